// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A level's chunks. All chunks are always loaded. */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }
}
