/*
 * Game tests for the shimmer chain: where bloom regions fall in the world, a shimmerbloom
 * spreading, an axolotl tank shedding regenerative slime, slime turning boiling crucible water
 * into raw shimmer, a still refining that, the refined vial's drink effects, and a pink brazier
 * growing wheat. Most tests place blocks through the helper, then drive the block entities by
 * calling their methods directly rather than through player interaction. Slow processes are
 * checked inside succeedWhen, which reruns its assertions every tick until they all pass or the
 * test's tick limit runs out.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.AxolotlTankBlockEntity;
import com.galtaria.hextale.block.ChemBurnerBlock;
import com.galtaria.hextale.block.ChemBurnerBlockEntity;
import com.galtaria.hextale.block.ChemStillBlockEntity;
import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.block.PinkBrazierBlockEntity;
import com.galtaria.hextale.block.ShimmerbloomBlock;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.TankRune;
import com.galtaria.hextale.world.BloomRegions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class ShimmerGameTests {
    /**
     * Relative to the test structure; the chemistry test puts a burner at AT.below() so the
     * crucible sits on it.
     */
    private static final BlockPos AT = new BlockPos(1, 2, 1);

    private ShimmerGameTests() {
    }

    @HexTest
    public static void bloomCavesClusterAndMostOfTheWorldHasNone(GameTestHelper helper) {
        // Bloom regions should cover a modest share of the chunks and come in
        // contiguous patches rather than scattered single chunks.
        for (long seed : new long[]{0L, 42L, -7_000_000_123L, 987654321L}) {
            // Counters are reset per seed, so each seed must pass both checks on its own.
            int chunks = 0;
            int bloom = 0;
            int sameAsNeighbour = 0;
            // A 300 by 300 grid of chunks, from -150 to 149 on each axis, gives 90,000 samples per
            // seed.
            for (int cx = -150; cx < 150; cx++) {
                for (int cz = -150; cz < 150; cz++) {
                    // cx * 16 + 8 is the middle block of the chunk and +24 is the middle of the
                    // chunk to the east; for cx = 2 the samples are x = 40 and x = 56.
                    boolean here = BloomRegions.strength(seed, cx * 16 + 8, cz * 16 + 8) > 0;
                    boolean east = BloomRegions.strength(seed, cx * 16 + 24, cz * 16 + 8) > 0;
                    chunks++;
                    if (here) bloom++;
                    // Counts chunks that agree with their eastern neighbour, so only a region's
                    // edge lowers the count; scattered single chunks would make many edges.
                    if (here == east) sameAsNeighbour++;
                }
            }
            // For example 18,000 bloom chunks out of 90,000 gives 0.2, inside the 0.10 to 0.35
            // band.
            float share = (float) bloom / chunks;
            helper.assertTrue(share > 0.10f && share < 0.35f,
                    "seed " + seed + ": bloom regions cover " + share + " of the chunks");
            // More than 0.9 means fewer than 9,000 of the 90,000 east-west pairs may cross a
            // region edge.
            helper.assertTrue((float) sameAsNeighbour / chunks > 0.9f,
                    "seed " + seed + ": regions come in patches, not a sprinkle");
        }
        helper.succeed();
    }

    @HexTest
    public static void bonemealPlantsANewBloomNearby(GameTestHelper helper) {
        // Lays a 7 by 7 stone floor at y = 1 under and around the bloom at (3, 2, 3).
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++) {
            helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        BlockPos bloom = new BlockPos(3, 2, 3);
        helper.setBlock(bloom, ModBlocks.SHIMMERBLOOM.get());
        // spread is given the absolute position and returns the new bloom's position, or null when
        // nothing was planted.
        BlockPos grown = ShimmerbloomBlock.spread(helper.getLevel(), helper.getLevel().getRandom(),
                helper.absolutePos(bloom));
        helper.assertTrue(grown != null, "a new bloom took root");
        // The level is queried directly here, so grown is read as an absolute position, not a
        // test-relative one.
        helper.assertTrue(helper.getLevel().getBlockState(grown).is(ModBlocks.SHIMMERBLOOM.get()),
                "and it is a shimmerbloom");
        helper.succeed();
    }

    @HexTest(maxTicks = 800)
    public static void aFedAxolotlShedsSlime(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.AXOLOTL_TANK.get());
        AxolotlTankBlockEntity tank = helper.getBlockEntity(AT, AxolotlTankBlockEntity.class);
        helper.assertTrue(tank.letIn(new ItemStack(Items.AXOLOTL_BUCKET)), "the axolotl goes in");
        // The second bucket is refused because the tank already holds an axolotl.
        helper.assertFalse(tank.letIn(new ItemStack(Items.AXOLOTL_BUCKET)), "only one per tank");
        // Three levels of the haste rune and one of the lens rune.
        tank.setRunes(PickaxeRunes.EMPTY
                .with(TankRune.HASTE.rune(), 3)
                .with(TankRune.LENS.rune(), 1));
        // feed returns how many items it took; both cod are expected to go in.
        helper.assertTrue(tank.feed(new ItemStack(Items.COD, 2)) == 2, "it takes fish");
        helper.succeedWhen(() -> {
            helper.assertTrue(tank.output().is(ModItems.REGENERATIVE_SLIME.get()),
                    "it shed regenerative slime");
            // takeOut is only reached once the slime check has passed, and it must hand back the
            // axolotl in a bucket.
            ItemStack out = tank.takeOut();
            helper.assertTrue(out.is(Items.AXOLOTL_BUCKET), "the axolotl comes back out in its bucket");
        });
    }

    @HexTest(maxTicks = 900)
    public static void slimeTurnsTheWaterIntoRawShimmerAndTheStillRefinesIt(GameTestHelper helper) {
        helper.setBlock(AT.below(), ModBlocks.CHEM_BURNER.get());
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        ChemBurnerBlockEntity burner = helper.getBlockEntity(AT.below(), ChemBurnerBlockEntity.class);
        burner.feed(ChemVialItem.of(Brew.FUEL, 4));
        CrucibleBlockEntity crucible = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        // One thousand units of water; the burner below must heat it before the slime can be
        // added.
        crucible.fillWater(1000, false);

        // The player adding the slime has researched raw shimmer.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The same player is later passed to crucible.take, so the research has to be done before
        // then.
        com.galtaria.hextale.knowledge.Research.research(player, com.galtaria.hextale.research.ResearchTopics.RAW_SHIMMER);

        // A second burner under a still refines the raw shimmer.
        BlockPos still = new BlockPos(5, 2, 5);
        helper.setBlock(still.below(), ModBlocks.CHEM_BURNER.get());
        helper.setBlock(still, ModBlocks.CHEM_STILL.get());
        ChemBurnerBlockEntity stillBurner = helper.getBlockEntity(still.below(), ChemBurnerBlockEntity.class);
        ChemStillBlockEntity distiller = helper.getBlockEntity(still, ChemStillBlockEntity.class);

        // One-element arrays let the succeedWhen lambda keep state from one tick to the next,
        // since captured locals must be effectively final.
        boolean[] brewed = {false};
        boolean[] sawPink = {false};
        helper.succeedWhen(() -> {
            // Runs once: until the water boils, the assertion below throws and succeedWhen retries
            // on a later tick; after it passes, brewed stops the pour and bottling from repeating.
            if (!brewed[0]) {
                helper.assertTrue(crucible.boiling(), "the water boils");
                // Six rift and four light essence go in before the slime.
                crucible.pour(EssenceMix.pure(Essence.RIFT, 6).plus(EssenceMix.pure(Essence.LIGHT, 4)));
                helper.assertTrue(crucible.take(new ItemStack(ModItems.REGENERATIVE_SLIME.get()), 1, true, player) == 1,
                        "the slime goes in");
                // The slime should leave the water as three doses of raw shimmer.
                helper.assertTrue(crucible.brew() == Brew.RAW_SHIMMER && crucible.doses() == 3,
                        "the water is three doses of raw shimmer");

                // Two bottles feed the still.
                ItemStack first = crucible.bottle();
                ItemStack second = crucible.bottle();
                helper.assertTrue(ChemVialItem.brew(first) == Brew.RAW_SHIMMER, "a bottle takes raw shimmer");
                helper.assertTrue(distiller.feed(first) == 1 && distiller.feed(second) == 1,
                        "the still takes raw vials");
                // The still's own burner is fed a raw shimmer vial; the test expects that fuel to
                // give the pink flame checked below.
                helper.assertTrue(stillBurner.feed(ChemVialItem.of(Brew.RAW_SHIMMER)) == 1,
                        "a burner takes raw shimmer");
                brewed[0] = true;
            }
            // Remember whether the still's burner was ever seen burning pink.
            if (ChemBurnerBlock.isLit(helper.getBlockState(still.below())) && stillBurner.pink()) {
                sawPink[0] = true;
            }
            // These assertions fail, and the poll repeats, until the still has used both raw vials
            // and produced refined shimmer, within 900 ticks.
            helper.assertTrue(ChemVialItem.brew(distiller.output()) == Brew.REFINED_SHIMMER,
                    "two raw vials became refined shimmer");
            helper.assertTrue(distiller.input().isEmpty(), "both raw vials were used");
            helper.assertTrue(sawPink[0], "the still's burner burned shimmer's pink flame");
        });
    }

    @HexTest
    public static void refinedShimmerIsDrunkForBuffsOnly(GameTestHelper helper) {
        ItemStack vial = ChemVialItem.of(Brew.REFINED_SHIMMER);
        // The vial must carry both the consumable component and a cooldown after use.
        helper.assertTrue(vial.has(DataComponents.CONSUMABLE) && vial.has(DataComponents.USE_COOLDOWN),
                "the vial is drunk and rests after");

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Drinking is simulated by finishing the item's use on the mock player, which should apply
        // the brew's effects.
        vial.finishUsingItem(helper.getLevel(), player);
        helper.assertTrue(player.hasEffect(MobEffects.STRENGTH) && player.hasEffect(MobEffects.REGENERATION)
                        && player.hasEffect(MobEffects.SPEED) && player.hasEffect(MobEffects.RESISTANCE),
                "it gives its buffs");
        // allMatch would also pass with no effects at all, so it depends on the check above that
        // the four buffs are present.
        helper.assertTrue(player.getActiveEffects().stream().allMatch(effect -> effect.getEffect().value().isBeneficial()),
                "and nothing bad");
        // Checked on the vial stack after drinking: it must name a glass bottle as what is left
        // behind.
        helper.assertTrue(vial.has(DataComponents.USE_REMAINDER), "the glass bottle is left");

        // Raw shimmer is only a fuel and ingredient; it must not be drinkable.
        helper.assertFalse(ChemVialItem.of(Brew.RAW_SHIMMER).has(DataComponents.CONSUMABLE),
                "raw shimmer is not drunk");
        helper.succeed();
    }

    @HexTest(maxTicks = 1200)
    public static void thePinkBrazierMakesCropsGrow(GameTestHelper helper) {
        BlockPos brazier = new BlockPos(4, 2, 4);
        // Every wheat is placed at age 0, so the ages start at a sum of zero.
        int start = 0;
        // Fills x and z from 1 to 7, skipping the brazier's spot, which gives 48 wheat plants on
        // farmland.
        for (int x = 1; x < 8; x++) for (int z = 1; z < 8; z++) {
            BlockPos crop = new BlockPos(x, 2, z);
            if (crop.equals(brazier)) continue;
            helper.setBlock(crop.below(), Blocks.FARMLAND);
            helper.setBlock(crop, Blocks.WHEAT);
        }
        helper.setBlock(brazier.below(), Blocks.STONE);
        helper.setBlock(brazier, ModBlocks.PINK_BRAZIER.get());
        PinkBrazierBlockEntity fire = helper.getBlockEntity(brazier, PinkBrazierBlockEntity.class);

        // Only refined shimmer fuels it.
        helper.assertTrue(fire.feed(ChemVialItem.of(Brew.REFINED_SHIMMER)) == 1, "it takes refined shimmer");
        // Combustible mix is refused, and feed reports 0 items taken.
        helper.assertTrue(fire.feed(ChemVialItem.of(Brew.FUEL)) == 0, "but not combustible mix");
        helper.succeedWhen(() -> {
            int ages = 0;
            for (int x = 1; x < 8; x++) for (int z = 1; z < 8; z++) {
                BlockState state = helper.getBlockState(new BlockPos(x, 2, z));
                // Adds up the growth stage of each wheat; wheat ages run from 0 to 7, so 48 plants
                // can reach at most 336.
                if (state.is(Blocks.WHEAT)) ages += state.getValue(CropBlock.AGE);
            }
            helper.assertTrue(fire.burn() > 0, "it burns");
            // More than 3 means at least four growth steps in total, for example four plants each
            // grown one stage, within 1200 ticks.
            helper.assertTrue(ages > start + 3, "the wheat in its light grew (" + ages + ")");
        });
    }
}
