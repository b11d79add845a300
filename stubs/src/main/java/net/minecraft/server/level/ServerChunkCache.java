// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;

/** The server level's chunks, its player tracking and its (idle) generator. */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
