package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.BigEssenceJarBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPartBlockEntity;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * The big jar: sixteen jars in one.
 *
 * <p>It is built as it is built in the world, felt by a crystal of Hextech Dust, woken by a slab
 * of the lid, and taken apart by the removal of any one block of the shell.</p>
 */
public final class MultiblockGameTests {
    /**
     * Lower corner of the 3×3 footprint. build clears one block beyond it on each side.
     */
    private static final BlockPos CORNER = new BlockPos(2, 1, 2);

    private MultiblockGameTests() {
    }

    /**
     * Clears the area and builds a 3×3 glass column three layers high under a slab lid; when
     * hollow, the two middle blocks inside stay empty.
     */
    private static void build(GameTestHelper helper, boolean hollow) {
        // Clears a 5×5×5 box first, so blocks left by an earlier build do not remain. A hollow
        // build after a full one depends on this.
        for (int y = 0; y < 5; y++) {
            for (int x = -1; x < 4; x++) {
                for (int z = -1; z < 4; z++) {
                    helper.setBlock(CORNER.offset(x, y, z), Blocks.AIR);
                }
            }
        }
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    // Only the centre column at heights 1 and 2 can be left empty. Its floor and
                    // lid stay.
                    boolean middle = x == 1 && z == 1 && (y == 1 || y == 2);
                    if (middle && hollow) {
                        continue;
                    }
                    // Height 3 is the slab lid; the three layers below are glass.
                    helper.setBlock(CORNER.offset(x, y, z), y == 3 ? Blocks.OAK_SLAB : Blocks.GLASS);
                }
            }
        }
    }

    @HexTest
    public static void theBigJarWakesUpAndFallsApart(GameTestHelper helper) {
        build(helper, false);
        ItemStack crystal = new ItemStack(ModItems.HEXTECH_DUST.get());
        helper.assertTrue(Multiblocks.find(helper.getLevel(), helper.absolutePos(CORNER), crystal)
                .isEmpty(), "a jar with a full middle is no jar");

        build(helper, true);
        helper.assertTrue(Multiblocks.find(helper.getLevel(), helper.absolutePos(CORNER),
                new ItemStack(ModItems.BRASS_INGOT.get())).isEmpty(),
                "brass does not wake it");

        // Started from a lid corner rather than the corner, so the search must work from any block
        // of the shell.
        Optional<Map.Entry<Multiblock, MultiblockPattern.Placement>> found = Multiblocks.find(
                helper.getLevel(), helper.absolutePos(CORNER.offset(2, 3, 0)), crystal);
        helper.assertTrue(found.isPresent(), "clicking a slab of the lid finds the jar");
        Multiblocks.form(helper.getLevel(), found.get().getKey(), found.get().getValue(), null);

        // The controller replaces the bottom centre glass.
        BlockPos controller = CORNER.offset(1, 0, 1);
        helper.assertBlockPresent(ModBlocks.BIG_ESSENCE_JAR.get(), controller);
        helper.assertBlockPresent(ModBlocks.MULTIBLOCK_PART.get(), CORNER.offset(1, 1, 1));
        // Even the hollow middle and the lid slabs become parts.
        helper.assertBlockPresent(ModBlocks.MULTIBLOCK_PART.get(), CORNER.offset(0, 3, 2));

        BigEssenceJarBlockEntity jar = helper.getBlockEntity(controller, BigEssenceJarBlockEntity.class);
        // 4096 is sixteen jars of 256 each.
        helper.assertTrue(jar.tank().capacity() == 4096, "it holds sixteen jars");

        // a pipe on a side part fills the jar
        MultiblockPartBlockEntity side = helper.getBlockEntity(
                CORNER.offset(0, 2, 1), MultiblockPartBlockEntity.class);
        // The side part passes what it receives on to the controller's tank.
        int taken = side.receive(Direction.WEST, EssenceMix.pure(Essence.FIRE, 300), false);
        helper.assertTrue(taken == 300 && jar.tank().amount() == 300,
                "a pipe on its side fills it, got " + taken);

        // one block removed and the whole jar falls apart into its blocks
        helper.setBlock(CORNER.offset(2, 3, 2), Blocks.AIR);
        // Every block returns to what it was before forming. The controller and side become glass
        // again and the hollow middle becomes air.
        helper.assertBlockPresent(Blocks.GLASS, controller);
        helper.assertBlockPresent(Blocks.GLASS, CORNER.offset(0, 2, 1));
        helper.assertBlockPresent(Blocks.OAK_SLAB, CORNER.offset(0, 3, 0));
        helper.assertBlockPresent(Blocks.AIR, CORNER.offset(1, 1, 1));
        helper.assertBlockPresent(Blocks.AIR, CORNER.offset(2, 3, 2));
        helper.succeed();
    }
}
