/*
 * Game tests for tool runes, run through the HexTest annotation. They check that every rune holder
 * maps its items back to itself and lists each rune once, with a readable amount and an essence
 * cost. They also check that logs map to their saplings and that a reforging furnace turns a worn
 * sword into ingots. The rest check tool effects on blocks: the gravity axe on a tree and on bare
 * logs, the erosion shovel on dirt and stone, and taking a bee nest from a felled tree. The tool
 * helper writes runes onto a stack, and dig breaks one block with that stack as a mock player
 * would.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.HexFurnaceBlockEntity;
import com.galtaria.hextale.farm.Felling;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.runework.FurnaceRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;
import com.galtaria.hextale.runework.ToolEffects;
import com.galtaria.hextale.runework.ToolRune;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The tool rune gifts: what each holder takes, and the right effect for the tool that used it.
 */
public final class RuneGiftGameTests {

    /**
     * Anchor one block above the structure origin; each test offsets from it so the setups stay
     * apart.
     */
    private static final BlockPos AT = new BlockPos(0, 1, 0);

    /**
     * Holds only static tests, so it is never instantiated.
     */
    private RuneGiftGameTests() {
    }

    @HexTest
    public static void everyHolderKnowsItsRunes(GameTestHelper helper) {
        // Round-trip check: every item a holder lists must resolve back to that same holder
        // through RuneHolder.of.
        for (RuneHolder holder : RuneHolder.values()) {
            for (ItemStack item : holder.items()) {
                helper.assertTrue(RuneHolder.of(item) == holder, item + " is a " + holder);
            }
            // Set.add returns false for a key already seen, so a rune listed twice under one
            // holder fails the assertion.
            Set<String> seen = new HashSet<>();
            for (HolderRune rune : holder.holderRunes()) {
                helper.assertTrue(seen.add(rune.rune().key()), holder + " takes " + rune.rune().key() + " once");
                // Strengths 1 to 4 are checked: the text must exist and must not end in ".0%", so
                // "5%" passes and "5.0%" fails.
                for (int strength = 1; strength <= 4; strength++) {
                    helper.assertTrue(rune.amountText(strength) != null, rune + " has a number at " + strength);
                    helper.assertFalse(rune.amountText(strength).endsWith(".0%"),
                            rune + " shows a whole percent without decimals at " + strength);
                }
                // Only strength 1 is checked for a non-empty essence cost.
                helper.assertFalse(rune.cost(1).isEmpty(), rune + " costs essence");
            }
            helper.assertTrue(holder.holderRunes().size() >= 4, holder + " takes several runes");
        }

        // The saplings, matched to the woods they come from.
        helper.assertTrue(ToolEffects.saplingOf(Blocks.OAK_LOG.defaultBlockState()) == Items.OAK_SAPLING,
                "oak logs grow from oak saplings");
        // Nether stems map to their fungus item, not to an item named as a sapling.
        helper.assertTrue(ToolEffects.saplingOf(Blocks.CRIMSON_STEM.defaultBlockState()) == Items.CRIMSON_FUNGUS,
                "stems from fungi");
        helper.assertTrue(ToolEffects.saplingOf(Blocks.MANGROVE_LOG.defaultBlockState()) == Items.MANGROVE_PROPAGULE,
                "mangroves from propagules");
        // Mod blocks and items come from registry suppliers, so get() is needed before comparing.
        helper.assertTrue(ToolEffects.saplingOf(ModBlocks.MAGIC_LOG.get().defaultBlockState()) == ModItems.MAGIC_SAPLING.get(),
                "the magic tree from its sprout");
        // Reached only if no assertion above threw.
        helper.succeed();
    }

    /**
     * The extra ticks leave time for the fuel to burn and the furnace to finish.
     */
    @HexTest(maxTicks = 400)
    public static void theFurnaceReforgesOldTools(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.HEX_FURNACE.get());
        HexFurnaceBlockEntity furnace = helper.getBlockEntity(AT, HexFurnaceBlockEntity.class);
        // Reforging goes on at strength 2, not the strength 1 that the tool helper uses.
        furnace.setRunes(PickaxeRunes.EMPTY.with(FurnaceRune.REFORGING.rune(), 2));

        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // A damaged sword, so the input counts as a worn tool.
        sword.setDamageValue(100);
        furnace.setItem(0, sword);
        // The sword goes in slot 0 and coal in slot 3, and slot 4 is read as the output below.
        furnace.setItem(3, new ItemStack(Items.COAL));

        // The check is retried each tick until it passes or maxTicks runs out.
        helper.succeedWhen(() -> {
            ItemStack out = furnace.getItem(4);
            helper.assertTrue(out.is(Items.IRON_INGOT) && out.getCount() == 2,
                    "the sword came back as two ingots, got " + out);
        });
    }

    // -- per-tool effects ----------------------------------------------------

    /** Puts each of the given runes on the stack once. */
    private static ItemStack tool(ItemStack stack, ToolRune... runes) {
        // Starts from no runes and adds each given rune at strength 1.
        PickaxeRunes on = PickaxeRunes.EMPTY;
        for (ToolRune rune : runes) {
            on = on.with(rune.rune(), 1);
        }
        // Writes the runes onto the stack and returns the same stack, so it can be passed straight
        // into dig.
        PickaxeRunes.set(stack, on);
        return stack;
    }

    /** One block dug by {@code tool}: its drops as a player holding the tool gets them, then the block removed. */
    private static void dig(GameTestHelper helper, ItemStack tool, BlockPos pos) {
        // Level calls need world coordinates, so the relative position is converted first.
        BlockPos abs = helper.absolutePos(pos);
        BlockState state = helper.getLevel().getBlockState(abs);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The player stands on top of the block's centre with pitch 90, looking straight down at
        // it.
        player.snapTo(abs.getX() + 0.5, abs.getY() + 1, abs.getZ() + 0.5, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        // The state is read before removal, because dropResources needs it. The player and tool
        // are passed so that drops and effects that depend on the tool apply.
        Block.dropResources(state, helper.getLevel(), abs, null, player, tool);
        helper.getLevel().removeBlock(abs, false);
    }

    /** The axe of gravity fells a tree from the root, but leaves logs that are no tree. */
    @HexTest(maxTicks = 40)
    public static void theAxeFellsAWholeTree(GameTestHelper helper) {
        // The trunk foot sits on dirt, with four logs upward, leaves on the four sides of the top
        // log, and one leaf block above.
        BlockPos foot = AT.offset(1, 0, 1);
        helper.setBlock(foot.below(), Blocks.DIRT);
        for (int y = 0; y < 4; y++) {
            helper.setBlock(foot.above(y), Blocks.OAK_LOG);
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            helper.setBlock(foot.above(3).relative(side), Blocks.OAK_LEAVES);
        }
        helper.setBlock(foot.above(4), Blocks.OAK_LEAVES);

        // Only the bottom log is dug; anything else that is removed comes from the rune.
        dig(helper, tool(new ItemStack(ModItems.HEXTECH_AXE.get()), ToolRune.GRAVITY), foot);

        // The trunk and the top of the crown are gone.
        for (int y = 1; y < 4; y++) {
            helper.assertBlockPresent(Blocks.AIR, foot.above(y));
        }
        helper.assertBlockPresent(Blocks.AIR, foot.above(4));

        // The same axe on a log that is not timber: just the log.
        BlockPos wall = AT.offset(-2, 0, 1);
        for (int y = 0; y < 3; y++) {
            helper.setBlock(wall.above(y), Blocks.OAK_LOG);
        }
        dig(helper, tool(new ItemStack(ModItems.HEXTECH_AXE.get()), ToolRune.GRAVITY), wall);
        helper.assertBlockPresent(Blocks.OAK_LOG, wall.above());
        helper.succeed();
    }

    /** The shovel of erosion turns a square of dirt. */
    @HexTest(maxTicks = 40)
    public static void theShovelDigsAnArea(GameTestHelper helper) {
        // A 3 by 3 patch of dirt with air above, except the (+1, +1) corner, which is stone.
        BlockPos centre = AT.offset(0, 0, -3);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                helper.setBlock(centre.offset(x, 0, z), (x == 1 && z == 1) ? Blocks.STONE : Blocks.DIRT);
                helper.setBlock(centre.offset(x, 1, z), Blocks.AIR);
            }
        }
        // Only the centre is dug; the corner and edge checks below show the effect spread out.
        dig(helper, tool(new ItemStack(ModItems.HEXTECH_SHOVEL.get()), ToolRune.EROSION), centre);

        helper.assertBlockPresent(Blocks.AIR, centre.offset(-1, 0, -1));
        helper.assertBlockPresent(Blocks.AIR, centre.offset(1, 0, 0));
        // The shovel works dirt, not stone.
        helper.assertBlockPresent(Blocks.STONE, centre.offset(1, 0, 1));
        helper.succeed();
    }

    /** A felled tree takes its bee nest along. */
    @HexTest(maxTicks = 40)
    public static void theSawmillTakesBeeNestsWhole(GameTestHelper helper) {
        // The rule, on a felled tree: the nest comes down as an item.
        BlockPos log = AT.offset(3, 0, 3);
        // A full-honey-level nest beside a single log, so the nest is an item and not a falling
        // block.
        BlockPos nest = log.east();
        helper.setBlock(log, Blocks.OAK_LOG);
        helper.setBlock(nest, Blocks.BEE_NEST.defaultBlockState()
                .setValue(BeehiveBlock.HONEY_LEVEL, 5));

        BlockPos abs = helper.absolutePos(log);
        // The tree is built directly around the one log instead of being found in the world, so
        // only takeNests is exercised.
        Felling.Tree tree = new Felling.Tree(abs, List.of(abs), List.of(abs), List.of());
        List<ItemStack> nests = Felling.takeNests(helper.getLevel(), tree);
        // Exactly one stack is expected, and it must be a bee nest.
        helper.assertTrue(nests.size() == 1 && nests.getFirst().is(Items.BEE_NEST),
                "the nest came down as an item, got " + nests);
        // The nest block must also be gone from the world.
        helper.assertBlockPresent(Blocks.AIR, nest);
        helper.succeed();
    }
}
