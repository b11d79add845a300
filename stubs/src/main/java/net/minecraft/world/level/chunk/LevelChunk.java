// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * One 16x16 column of a level: its block states (air where nothing is stored), how many of them
 * tick randomly in each 16-high section, and its block entities. Always loaded.
 */
public class LevelChunk {
    private final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Section y (block y >> 4) to the number of randomly ticking states in it; sections with none are left out. */
    private final Int2IntOpenHashMap randomlyTicking = new Int2IntOpenHashMap();

    private static long key(BlockPos pos) {
        return ((long) pos.getY() << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(key(pos));
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state and returns the one it replaced. Nothing else happens here; see {@link Level#setBlock}. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = state == Blocks.AIR.defaultBlockState() ? states.remove(key(pos)) : states.put(key(pos), state);
        if (old != null && old.isRandomlyTicking() && randomlyTicking.addTo(pos.getY() >> 4, -1) == 1) {
            randomlyTicking.remove(pos.getY() >> 4);
        }
        if (state.isRandomlyTicking()) randomlyTicking.addTo(pos.getY() >> 4, 1);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    public boolean hasRandomlyTickingStates() {
        return !randomlyTicking.isEmpty();
    }

    /** The y (block y >> 4) of each section holding a randomly ticking state. */
    public int[] randomlyTickingSections() {
        return randomlyTicking.keySet().toIntArray();
    }

    /** The block entities of this chunk by position, in the order they were added. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }
}
