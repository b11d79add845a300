// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Rules shared by tree features. */
public final class TreeFeature {
    private TreeFeature() {}

    /** Whether a tree may put a block here: air, a replaceable plant, or leaves. */
    public static boolean validTreePos(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.is(BlockTags.LEAVES) || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }
}
