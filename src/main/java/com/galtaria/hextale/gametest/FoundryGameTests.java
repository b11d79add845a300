package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.block.HexFoundryBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPartBlockEntity;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * The hex foundry kiln end to end: forming and falling apart with its runes and contents kept,
 * sharing through its bricks, essence through brick pipes, burning fire from a neighbouring jar,
 * and swallowing what falls on its top grate.
 *
 * <p>The test frame: 3×3×3 {@code hextale:fire_bricks} with an air cavity at the centre, iron
 * bars at the top centre, and the hatch in the middle of the +Z wall, facing south.
 */
public final class FoundryGameTests {

    private static final BlockPos CORNER = new BlockPos(1, 1, 1); // the 3×3×3 structure's −x−y−z corner
    private static final BlockPos HATCH = CORNER.offset(1, 1, 2); // the hatch in the +Z face, facing south

    private FoundryGameTests() {}

    /** Builds the 3×3×3 frame with the hatch; returns the hatch's foundry for runes and inventory. */
    private static HexFoundryBlockEntity build(GameTestHelper helper) {
        // Fills the whole 3×3×3 with bricks first, then carves out the cavity and sets the grate
        // and hatch.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    helper.setBlock(CORNER.offset(x, y, z), ModBlocks.FIRE_BRICKS.get());
                }
            }
        }
        helper.setBlock(CORNER.offset(1, 1, 1), Blocks.AIR);             // the cavity
        helper.setBlock(CORNER.offset(1, 2, 1), Blocks.IRON_BARS);       // the grate, dead center of the top
        // South is +Z, so a hatch in the +Z wall faces out of the frame.
        helper.setBlock(HATCH, ModBlocks.HEX_FOUNDRY.get().defaultBlockState()
                .setValue(HexFoundryBlock.FACING, Direction.SOUTH));
        return helper.getBlockEntity(HATCH, HexFoundryBlockEntity.class);
    }

    /** Checks that hextech dust, not flint and steel, finds the frame, and forms the kiln. */
    private static void light(GameTestHelper helper) {
        // Flint and steel must not match, so that only hextech dust forms the kiln.
        helper.assertTrue(Multiblocks.find(helper.getLevel(), helper.absolutePos(CORNER),
                        new ItemStack(Items.FLINT_AND_STEEL)).isEmpty(),
                "flint and steel no longer wakes the kiln");
        Optional<Map.Entry<Multiblock, MultiblockPattern.Placement>> hit = Multiblocks.find(
                helper.getLevel(), helper.absolutePos(CORNER), new ItemStack(ModItems.HEXTECH_DUST.get()));
        helper.assertTrue(hit.isPresent() && hit.get().getKey() == Multiblocks.HEX_FOUNDRY,
                "hextech dust on a brick finds the kiln");
        Multiblocks.form(helper.getLevel(), hit.get().getKey(), hit.get().getValue(), null);
    }

    /** Forms the kiln and breaks it again; its runes and contents are kept. */
    @HexTest
    public static void theFoundryIsLitAndFallsApart(GameTestHelper helper) {
        HexFoundryBlockEntity hatch = build(helper);
        // Runes and contents are set before forming, so that after the kiln falls apart the test
        // can tell they were kept.
        PickaxeRunes runes = PickaxeRunes.EMPTY.with(ComplexRunes.byKey("metal_fire"), 2);
        hatch.setRunes(runes);
        hatch.setItem(0, new ItemStack(Items.RAW_IRON, 5));

        // Without its grate there is nothing to match
        helper.setBlock(CORNER.offset(1, 2, 1), Blocks.GLASS);
        helper.assertTrue(Multiblocks.find(helper.getLevel(), helper.absolutePos(CORNER),
                new ItemStack(ModItems.HEXTECH_DUST.get())).isEmpty(), "no grate on top, no kiln");
        // The grate goes back before lighting, or the kiln would not be found.
        helper.setBlock(CORNER.offset(1, 2, 1), Blocks.IRON_BARS);

        light(helper);

        helper.assertTrue(helper.getBlockState(HATCH).getValue(HexFoundryBlock.FORMED),
                "the hatch is the kiln's heart");
        // Forming turns every frame block into a part, even the air of the cavity.
        helper.assertBlockPresent(ModBlocks.MULTIBLOCK_PART.get(), CORNER);
        helper.assertBlockPresent(ModBlocks.MULTIBLOCK_PART.get(), CORNER.offset(1, 1, 1));
        HexFoundryBlockEntity foundry = helper.getBlockEntity(HATCH, HexFoundryBlockEntity.class);
        helper.assertTrue(foundry.isFormed(), "it stands as a kiln");

        // Every brick is a door: shared inventory, fire-only inputs
        MultiblockPartBlockEntity any = helper.getBlockEntity(CORNER.offset(0, 1, 1),
                MultiblockPartBlockEntity.class);
        helper.assertTrue(any.sharedContainer() == foundry,
                "its bricks share the hatch's contents with hoppers");
        // West is this brick's outer face. All 10 fire are taken, but none of the water.
        helper.assertTrue(any.receive(Direction.WEST, EssenceMix.pure(Essence.FIRE, 10), false) == 10,
                "a pipe of fire feeds it");
        helper.assertTrue(any.receive(Direction.WEST, EssenceMix.pure(Essence.WATER, 10), false) == 0,
                "water does not");

        // Knock a hole in the bottom ring
        helper.setBlock(CORNER.offset(2, 0, 0), Blocks.AIR);

        // One missing brick breaks the whole kiln, and every other block goes back to what it was.
        helper.assertBlockPresent(ModBlocks.FIRE_BRICKS.get(), CORNER);
        helper.assertBlockPresent(Blocks.IRON_BARS, CORNER.offset(1, 2, 1));
        helper.assertBlockPresent(Blocks.AIR, CORNER.offset(1, 1, 1)); // the cavity is air again
        helper.assertFalse(helper.getBlockState(HATCH).getValue(HexFoundryBlock.FORMED),
                "the hatch is a plain hatch again");
        HexFoundryBlockEntity after = helper.getBlockEntity(HATCH, HexFoundryBlockEntity.class);
        helper.assertTrue(!after.isFormed() && after.runes().equals(runes), "it keeps its runes");
        helper.assertTrue(after.getItem(0).is(Items.RAW_IRON) && after.getItem(0).getCount() == 5,
                "and what was in it");
        helper.succeed();
    }

    /** Nine ores melt at once; hot, it is twice as fast per ingot as a furnace. */
    @HexTest(maxTicks = 300)
    public static void theFoundryMeltsNineAtOnce(GameTestHelper helper) {
        build(helper);
        light(helper);
        HexFoundryBlockEntity foundry = helper.getBlockEntity(HATCH, HexFoundryBlockEntity.class);
        // As this test uses them: slots 0–8 take the ore, 9–17 hold the ingots, 18 the fuel.
        for (int i = 0; i < 9; i++) {
            foundry.setItem(i, new ItemStack(Items.RAW_IRON));
        }
        foundry.setItem(18, new ItemStack(Items.COAL));
        foundry.setHeat(1000); // hot

        helper.succeedWhen(() -> {
            int ingots = 0;
            for (int i = 9; i < 18; i++) {
                ItemStack out = foundry.getItem(i);
                ingots += out.is(Items.IRON_INGOT) ? out.getCount() : 0;
            }
            helper.assertTrue(ingots == 9, "all nine melt together, got " + ingots);
            // A vanilla furnace needs 200 ticks per item, so twice as fast is 100; the 140-tick
            // bound leaves slack for the kiln getting going.
            helper.assertTrue(helper.getTick() <= 140, "hot, it melts twice as fast as a furnace");
        });
    }

    /** It warms from a neighbouring jar's fire, showing the stream. */
    @HexTest(maxTicks = 100)
    public static void theFoundryBurnsFireFromAJar(GameTestHelper helper) {
        build(helper);
        // The frame covers x offsets 0–2 from the corner, so this jar at offset 4 leaves one block
        // of air between them.
        BlockPos jar = CORNER.offset(4, 0, 1); // east of the frame, at its bottom level
        helper.setBlock(jar, ModBlocks.ESSENCE_TANK.get());
        // The jar is filled before lighting, so the fire is already there when the kiln forms.
        helper.getBlockEntity(jar, EssenceTankBlockEntity.class).tank().set(EssenceMix.pure(Essence.FIRE, 100));

        light(helper);
        HexFoundryBlockEntity foundry = helper.getBlockEntity(HATCH, HexFoundryBlockEntity.class);
        foundry.setItem(0, new ItemStack(Items.COBBLESTONE, 4)); // something to be warm about

        helper.succeedWhen(() -> {
            helper.assertTrue(foundry.fire() > 0 && foundry.heat() > 0, "it burns and warms on the jar's fire");
            BlockPos from = foundry.drawing();
            helper.assertTrue(from != null, "the stream shows where it came from");
            // The stream must come from the jar, and the jar must have lost fire.
            helper.assertTrue(from.equals(helper.absolutePos(jar))
                            && helper.getBlockEntity(jar, EssenceTankBlockEntity.class).tank().amount() < 100,
                    "the jar gave fire");
        });
    }

    /**
     * What falls on the grate and melts goes into the first nine slots; a stick, which does not
     * melt, stays on top.
     */
    @HexTest(maxTicks = 60)
    public static void theFoundrySwallowsWhatFallsOnItsTop(GameTestHelper helper) {
        build(helper);
        light(helper);
        HexFoundryBlockEntity foundry = helper.getBlockEntity(HATCH, HexFoundryBlockEntity.class);

        // Drop over the grate
        Vec3 topCenter = helper.absoluteVec(Vec3.atLowerCornerOf(CORNER).add(1.5, 3.1, 1.5));
        ItemEntity ore = new ItemEntity(helper.getLevel(), topCenter.x, topCenter.y, topCenter.z,
                new ItemStack(Items.RAW_COPPER, 3));
        // 0.8 east of the grate centre is x offset 2.3, over the brick next to the grate.
        ItemEntity stick = new ItemEntity(helper.getLevel(), topCenter.x + 0.8, topCenter.y, topCenter.z,
                new ItemStack(Items.STICK));
        helper.getLevel().addFreshEntity(ore);
        helper.getLevel().addFreshEntity(stick);

        helper.succeedWhen(() -> {
            int copper = 0;
            for (int i = 0; i < 9; i++) {
                copper += foundry.getItem(i).is(Items.RAW_COPPER) ? foundry.getItem(i).getCount() : 0;
            }
            // The ore entity is gone once it is taken into the kiln.
            helper.assertTrue(copper == 3 && !ore.isAlive(), "the ore falls in through the grate");
            helper.assertTrue(stick.isAlive(), "a stick does not melt, so it stays on top");
        });
    }
}
