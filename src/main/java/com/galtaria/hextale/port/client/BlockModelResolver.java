package com.galtaria.hextale.port.client;

import net.minecraft.world.level.block.state.BlockState;

/// Resolves a block model render state: the baked model comes from the block renderer
/// when submitting, so this only records the state to submit.
public final class BlockModelResolver {
    public static final BlockModelResolver INSTANCE = new BlockModelResolver();

    /**
     * Only records the state. The baked model is looked up later, at submit time.
     */
    public void update(BlockModelRenderState output, BlockState state, BlockDisplayContext context) {
        output.blockState = state;
    }
}
