// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Glowing multiface cover. */
public class GlowLichenBlock extends MultifaceBlock {
    public GlowLichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** A light function: the given level while any face is covered, else dark. */
    public static ToIntFunction<BlockState> emission(int light) {
        return state -> MultifaceBlock.hasAnyFace(state) ? light : 0;
    }
}
