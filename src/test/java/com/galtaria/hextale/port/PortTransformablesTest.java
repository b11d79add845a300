/*
 * Checks that the hextech axe strips both magic logs and magic wood. It places each block lying
 * along x, uses the axe on its top face, and compares what is left with the stripped block lying
 * along the same axis.
 */
package com.galtaria.hextale.port;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class PortTransformablesTest {
    @Test
    void anAxeStripsMagicWoodAndKeepsItsAxis() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // The log and the wood go at x=1 and x=2, so the second placement does not overwrite
            // the first.
            assertEquals(alongX(ModBlocks.STRIPPED_MAGIC_LOG.get()), strip(box, player, ModBlocks.MAGIC_LOG.get(), 1));
            assertEquals(alongX(ModBlocks.STRIPPED_MAGIC_WOOD.get()), strip(box, player, ModBlocks.MAGIC_WOOD.get(), 2));
        }
    }

    /**
     * Fixes the axis at X, so the expected and the actual state can differ only in the block and
     * not in the orientation.
     */
    private static BlockState alongX(Block log) {
        return log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
    }

    /** The player right-clicks the log, lying along x, with the hextech axe; the block it leaves. */
    private static BlockState strip(Sandbox box, ServerPlayer player, Block log, int x) {
        BlockPos pos = box.set(x, 0, 2, alongX(log));
        // Uses the axe on the block's top face (UP), so the kept axis X is not the axis of the
        // clicked face.
        box.useOn(player, new ItemStack(ModItems.HEXTECH_AXE.get()), pos, Direction.UP);
        return box.level.getBlockState(pos);
    }
}
