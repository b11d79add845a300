// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;

/** What a block entity renderer reads while submitting; the host fills it from the block entity each frame (the stand-in draws no world). */
public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public int lightCoords;
}
