// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** Which players see which chunks. */
public class ChunkMap {
    /** How many chunks away a player still sees a chunk. */
    private static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players within view distance of the chunk ({@code onlyOnEdge} is not told apart). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> seeing = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            int dx = (player.blockPosition().getX() >> 4) - pos.x();
            int dz = (player.blockPosition().getZ() >> 4) - pos.z();
            if (Math.max(Math.abs(dx), Math.abs(dz)) <= VIEW_DISTANCE) seeing.add(player);
        }
        return seeing;
    }
}
