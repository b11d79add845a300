// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

/** Resolves block states into render states. */
public class BlockModelResolver {
    public void update(BlockModelRenderState state, BlockState blockState, BlockDisplayContext context) {
        state.blockState = blockState;
    }
}
