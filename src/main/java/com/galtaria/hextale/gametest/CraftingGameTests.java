/*
 * Game tests that drive the crafting blocks, items and cutting maths directly through
 * GameTestHelper, each in its own small structure. Every method builds its scene at relative
 * positions, calls block-entity or helper methods itself, and then asserts. A test passes in one
 * of three ways: succeed at once, a check after a fixed runAfterDelay, or succeedWhen polling
 * every tick until its maxTicks runs out. The tests share only the constant AT and keep no state
 * between runs.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.HexFurnaceBlockEntity;
import com.galtaria.hextale.block.HexWorkbenchBlockEntity;
import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.crafting.Cleavage;
import com.galtaria.hextale.event.BlockAwakening;
import com.galtaria.hextale.event.ResearcherRobeEvents;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.runework.PickaxeRunes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class CraftingGameTests {
    private CraftingGameTests() {}

    /**
     * Relative to the test structure, one block up; helper methods take it as is, while
     * world-level calls need helper.absolutePos(AT).
     */
    private static final BlockPos AT = new BlockPos(0, 1, 0);

    /** Dust on a crafting table wakes it into the workbench; on a furnace, the hex furnace. */
    @HexTest(maxTicks = 80)
    public static void dustWakesACraftingTableAndAFurnace(GameTestHelper helper) {
        BlockPos furnace = new BlockPos(1, 1, 0);
        helper.setBlock(AT, Blocks.CRAFTING_TABLE);
        helper.setBlock(furnace, Blocks.FURNACE);
        // BlockAwakening.start takes the level itself, so both positions are turned into absolute
        // coordinates first.
        BlockAwakening.start(helper.getLevel(), helper.absolutePos(AT), Direction.SOUTH, null, false);
        BlockAwakening.start(helper.getLevel(), helper.absolutePos(furnace), Direction.SOUTH, null, false);
        // At tick 20 the table must still be a crafting table, so the awakening is not instant;
        // succeedWhen then polls until both blocks have turned, failing if that hasn't happened by
        // tick 80.
        helper.runAfterDelay(20L, () -> helper.assertBlockPresent(Blocks.CRAFTING_TABLE, AT));
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(ModBlocks.HEX_WORKBENCH.get(), AT);
            helper.assertBlockPresent(ModBlocks.HEX_FURNACE.get(), furnace);
        });
    }

    /** The gear is as good as diamond, and still behind its research. */
    @HexTest
    public static void hexsteelGearIsAsGoodAsDiamond(GameTestHelper helper) {
        // Durability is compared through the max damage of fresh stacks, so any durability change
        // on either item breaks this equality.
        helper.assertTrue(new ItemStack(ModItems.HEXSTEEL_PICKAXE.get()).getMaxDamage()
                        == new ItemStack(Items.DIAMOND_PICKAXE).getMaxDamage(),
                "the pickaxe wears like a diamond one");
        helper.assertTrue(new ItemStack(ModItems.HEXSTEEL_CHESTPLATE.get()).getMaxDamage()
                        == new ItemStack(Items.DIAMOND_CHESTPLATE).getMaxDamage(),
                "the chestplate wears like a diamond one");
        helper.assertTrue(new ItemStack(ModItems.HEXSTEEL_PICKAXE.get())
                        .isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()),
                "the pickaxe mines obsidian");
        // Reference equality on the topic constant; the boots stand for the whole gear set here.
        helper.assertTrue(ResearchTopics.of(ModItems.HEXSTEEL_BOOTS.get()) == ResearchTopics.HEXSTEEL,
                "the gear waits for the hexsteel research");
        helper.succeed();
    }

    /** The robe is worn on the chest and softens sparks, flames and blasts. */
    @HexTest
    public static void theRobeKeepsSparksOff(GameTestHelper helper) {
        ItemStack robe = new ItemStack(ModItems.RESEARCHER_ROBE.get());
        helper.assertTrue(robe.get(net.minecraft.core.component.DataComponents.EQUIPPABLE).slot()
                        == net.minecraft.world.entity.EquipmentSlot.CHEST,
                "the robe is worn on the chest");
        helper.assertTrue(ResearchTopics.of(ModItems.RESEARCHER_ROBE.get()) == ResearchTopics.RESEARCHER_ROBE,
                "the robe waits for its research");
        var sources = helper.getLevel().damageSources();
        // explosion(null, null) builds a blast source with no entity behind it; the generic source
        // is the negative case isSparks must reject.
        helper.assertTrue(ResearcherRobeEvents.isSparks(sources.inFire())
                        && ResearcherRobeEvents.isSparks(sources.explosion(null, null))
                        && !ResearcherRobeEvents.isSparks(sources.generic()),
                "only sparks, flames and blasts are softened");
        // A zombie without AI stands in for a wearer; wearsRobe only sees the stack put in its
        // chest slot.
        var zombie = helper.spawnWithNoFreeWill(net.minecraft.world.entity.EntityTypes.ZOMBIE, AT);
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, robe);
        helper.assertTrue(ResearcherRobeEvents.wearsRobe(zombie), "a robe on the chest counts");
        helper.succeed();
    }

    /** Each researcher piece takes one rune of four. Trousers' Haste acts from the worn slot. */
    @HexTest
    public static void theClothesTakeOneRuneEach(GameTestHelper helper) {
        // Each of the four pieces must yield a non-null holder with exactly one slot and four
        // allowed runes.
        var pieces = java.util.List.of(
                com.galtaria.hextale.registry.ModItems.RESEARCHER_HOOD,
                com.galtaria.hextale.registry.ModItems.RESEARCHER_ROBE,
                com.galtaria.hextale.registry.ModItems.RESEARCHER_TROUSERS,
                com.galtaria.hextale.registry.ModItems.RESEARCHER_BOOTS);
        for (var piece : pieces) {
            var holder = com.galtaria.hextale.runework.RuneHolder.of(
                    new net.minecraft.world.item.ItemStack(piece.get()));
            helper.assertTrue(holder != null && holder.slots() == 1 && holder.holderRunes().size() == 4,
                    piece.getId() + " takes one of four runes");
        }
        // The rune lives on the worn piece itself; its effect reads it from there.
        var trousers = new net.minecraft.world.item.ItemStack(
                com.galtaria.hextale.registry.ModItems.RESEARCHER_TROUSERS.get());
        // Haste at strength 2 is written into the trousers' own rune data before they are worn, so
        // the later reads can only find it on the worn stack.
        com.galtaria.hextale.runework.RuneHolder.TROUSERS.set(trousers,
                PickaxeRunes.EMPTY.with(com.galtaria.hextale.runework.ClothesRune.TROUSERS_HASTE.rune(), 2));
        var stand = helper.spawnWithNoFreeWill(net.minecraft.world.entity.EntityTypes.ZOMBIE, AT);
        // Speed is sampled before the trousers go on, so any rise afterwards comes from the rune.
        double base = stand.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        stand.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, trousers);
        // The checks run two ticks later, after the zombie has ticked with the trousers in its
        // legs slot.
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(stand.getAttributeValue(
                            net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) > base,
                    "Haste on the trousers quickens the wearer");
            helper.assertTrue(com.galtaria.hextale.runework.ClothesEffects.strength(stand,
                            com.galtaria.hextale.runework.ClothesRune.TROUSERS_HASTE) == 2,
                    "the rune's strength is read off the worn trousers");
            helper.succeed();
        });
    }

    /** The workbench crafts only on its crystals' charge. */
    @HexTest
    public static void theWorkbenchCraftsOnItsCrystalsCharge(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.HEX_WORKBENCH.get());
        HexWorkbenchBlockEntity bench = helper.getBlockEntity(AT, HexWorkbenchBlockEntity.class);

        // Three brass ingots in the middle row, and no charge yet.
        for (int i = 0; i < 3; i++) bench.setItem(3 + i, new ItemStack(ModItems.BRASS_INGOT.get()));
        var found = com.galtaria.hextale.crafting.HexCraftingRecipe.find(bench.input().input(), false);
        helper.assertTrue(found != null && found.getValue().result().item().value() == ModItems.BRASS_PIPE.get(),
                "brass in a row is pipes");
        // With no crystal in slot 9 and no stored charge, even one unit of charge can't be paid.
        helper.assertFalse(bench.spend(1), "no crystal, no craft");

        // An unstable orb in the crystal slot is used up into charge.
        bench.setItem(9, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()));
        // Paying the recipe's charge takes the whole orb from slot 9; the next check expects 4
        // charge left over after the payment.
        helper.assertTrue(bench.spend(found.getValue().charge()), "an orb pays for it");
        helper.assertTrue(bench.charge() == 4 && bench.getItem(9).isEmpty(),
                "the orb was used up into charge, one of it spent");

        // A vanilla row of copper matches no hex recipe.
        java.util.List<ItemStack> vanilla = new java.util.ArrayList<>();
        // Copper fills indices 0 to 2, the top row of the 3 by 3 input, and the other six are
        // empty.
        for (int i = 0; i < 9; i++) vanilla.add(i < 3 ? new ItemStack(Items.COPPER_INGOT) : ItemStack.EMPTY);
        helper.assertTrue(com.galtaria.hextale.crafting.HexCraftingRecipe
                .find(net.minecraft.world.item.crafting.CraftingInput.of(3, 3, vanilla), false) == null,
                "copper in a row is nothing");
        helper.succeed();
    }

    /** Three copper and a zinc melt into four brass. */
    @HexTest(maxTicks = 400)
    public static void theFurnaceMeltsBrass(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.HEX_FURNACE.get());
        HexFurnaceBlockEntity furnace = helper.getBlockEntity(AT, HexFurnaceBlockEntity.class);
        // Slot roles here: 0 zinc, 2 the three copper, 3 fuel, 4 the output that succeedWhen polls
        // for four brass and empty metal slots.
        furnace.setItem(0, new ItemStack(ModItems.ZINC_INGOT.get()));
        furnace.setItem(2, new ItemStack(Items.COPPER_INGOT, 3));
        furnace.setItem(3, new ItemStack(Items.COAL));
        helper.succeedWhen(() -> {
            ItemStack out = furnace.getItem(4);
            helper.assertTrue(out.is(ModItems.BRASS_INGOT.get()) && out.getCount() == 4,
                    "three copper and a zinc melt into four brass");
            helper.assertTrue(furnace.getItem(0).isEmpty() && furnace.getItem(2).isEmpty(),
                    "the metals are used up");
        });
    }

    /** Without the research the furnace reports the alloy locked and keeps its fuel. */
    @HexTest(maxTicks = 80)
    public static void hexsteelWaitsForItsResearch(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.HEX_FURNACE.get());
        HexFurnaceBlockEntity furnace = helper.getBlockEntity(AT, HexFurnaceBlockEntity.class);
        // A fresh mock survival player owns the furnace, and the test expects this owner to lack
        // the hexsteel research.
        var owner = helper.makeMockServerPlayerInLevel();
        owner.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        furnace.setOwner(owner);
        furnace.setItem(0, new ItemStack(Items.IRON_INGOT));
        furnace.setItem(1, new ItemStack(ModItems.HEXTECH_DUST.get(), 2));
        furnace.setItem(2, new ItemStack(Items.COAL));
        // Coal sits in both slots 2 and 3, one each; after 40 ticks slot 3 must still hold exactly
        // 1, showing no fuel was taken for the locked alloy.
        furnace.setItem(3, new ItemStack(Items.COAL));
        helper.runAfterDelay(40L, () -> {
            helper.assertTrue("locked".equals(furnace.blocked()),
                    "it says the alloy is not researched, got " + furnace.blocked());
            helper.assertTrue(furnace.getItem(3).getCount() == 1, "and burns no fuel on it");
            helper.succeed();
        });
    }

    /** The disc cuts along the crystal's own planes; off them, or too long in the grind,
     *  and it cracks. Pure cut maths, no world. */
    @HexTest
    public static void cleavageCutsAlongThePlanes(GameTestHelper helper) {
        // Both Cut objects built from this seed must get the same planes, so the rough pass can
        // aim between the clean cut's planes.
        long seed = 12345L;
        // Grind each plane in strokes of up to 20 ticks.
        Cleavage.Cut clean = new Cleavage.Cut(Cleavage.Grade.FIRST, seed);
        // Each plane gets grindTicks of grinding split into strokes of at most 20; for example 50
        // ticks would go as 20, 20 and 10.
        for (float plane : clean.planes) {
            int left = Cleavage.Grade.FIRST.grindTicks;
            while (left > 0) {
                int n = Math.min(left, 20);
                clean.stroke(40, plane, n, 1F);
                left -= n;
            }
        }
        helper.assertTrue(clean.finished() && clean.cracks == 0,
                "every facet cut, no cracks: " + clean.facetsCut() + "/" + clean.cracks);

        // Halfway between two planes, a sustained pass shatters the crystal.
        Cleavage.Cut rough = new Cleavage.Cut(Cleavage.Grade.FIRST, seed);
        // With planes 180/facets apart, half that gap lands midway between two planes; with 6
        // facets that is 30/2, 15 past plane 0.
        float across = clean.planes[0] + (180F / Cleavage.Grade.FIRST.facets) / 2F;
        // One stroke lasting 8 times maxCracks ticks at the off-plane angle must be enough to
        // shatter the crystal.
        rough.stroke(100, across, 8 * Cleavage.Grade.FIRST.maxCracks, 1F);
        helper.assertTrue(rough.shattered(), "grinding across the planes shatters it");

        // Held on the disc too long, it cracks.
        Cleavage.Cut hot = new Cleavage.Cut(Cleavage.Grade.FIRST, seed,
                new int[Cleavage.Grade.FIRST.facets], 0, 39F);
        hot.stroke(0, hot.planes[0], 2, 1F);
        helper.assertTrue(hot.cracks == 1, "holding it on the disc too long cracks it");
        helper.succeed();
    }

    /** The clamp cuts a raw orb into a first-cut crystal, and the disc wears for it. */
    @HexTest(maxTicks = 400)
    public static void theLapidaryCutsAnOrbIntoACrystal(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.HEX_LAPIDARY.get());
        LapidaryBlockEntity lapidary = helper.getBlockEntity(AT, LapidaryBlockEntity.class);
        // Slot roles: 1 the disc, 0 the raw orb in the clamp, 2 the cut crystal; cut() must
        // already report a first-grade Cut once both are in.
        lapidary.setItem(1, new ItemStack(ModItems.CUTTING_DISC.get()));
        lapidary.setItem(0, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()));
        var worker = helper.makeMockServerPlayerInLevel();
        Cleavage.Cut cut = lapidary.cut();
        helper.assertTrue(cut != null && cut.grade == Cleavage.Grade.FIRST,
                "a raw orb on a cutting disc is a first cut");
        // A clean pass through the planes, one sustained grind apiece.
        for (int i = 0; i < cut.planes.length; i++) {
            // Copied into a local so the delayed lambda captures this iteration's plane.
            float plane = cut.planes[i];
            // Strokes run 70 ticks apart from tick 1, each with the full grindTicks; with 4 planes
            // they fall at 1, 71, 141 and 211.
            helper.runAfterDelay(1 + i * 70L, () -> lapidary.stroke(worker, plane, Cleavage.Grade.FIRST.grindTicks));
        }
        // Checked 70 ticks after the last stroke began, at 1 plus 70 times the plane count; with 4
        // planes, tick 281.
        helper.runAfterDelay(1 + cut.planes.length * 70L, () -> {
            helper.assertTrue(lapidary.getItem(2).is(ModItems.HEXTECH_CRYSTAL.get()),
                    "the orb is cut into a crystal");
            helper.assertTrue(lapidary.getItem(0).isEmpty(), "the orb is gone from the clamp");
            // Any wear counts: the disc's damage only has to reach 1.
            helper.assertTrue(lapidary.getItem(1).getDamageValue() >= 1, "the disc wore");
            helper.succeed();
        });
    }
}
