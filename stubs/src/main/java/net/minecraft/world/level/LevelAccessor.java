// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level. */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    long getGameTime();
}
