// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import org.jspecify.annotations.Nullable;

/**
 * The client's copy of the level. Client and server run in one process here, so instead of a
 * copy kept up to date by packets it is a view over the server level's chunks (blocks and block
 * entities), entities and time, as the client side (isClientSide true). Its players are the
 * client's own.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final List<AbstractClientPlayer> players = new java.util.ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return server.getChunk(chunkX, chunkZ);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return server.getEntitiesOfClass(type, area, filter);
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        return server.getEntity(id);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    /** A player of this client enters the level. */
    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
    }
}
