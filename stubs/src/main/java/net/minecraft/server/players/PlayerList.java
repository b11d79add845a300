// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jspecify.annotations.Nullable;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /**
     * The player joins: it enters its level and the list, and gets the server's data. A player
     * that comes with a connection (the client side's own) keeps it.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (player.connection == null) player.connection = new ServerGamePacketListenerImpl();
        players.add(player);
        player.level().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
    }

    /** After a reload: every player gets the server's new data (OnDatapackSyncEvent with no player). */
    public void reloadResources() {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
    }

    /**
     * A dead player's respawn: a new player of its profile, at the level's spawn, takes over from
     * it ({@code restoreFrom}: what outlives death, or everything when {@code keepEverything}) with
     * its connection and game mode, and takes its place in the list and the level.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        ServerLevel level = server.overworld();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile());
        respawned.connection = player.connection;
        respawned.restoreFrom(player, keepEverything);
        respawned.setGameMode(player.gameMode());
        BlockPos spawn = level.spawnPos();
        respawned.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.discard();
        players.set(players.indexOf(player), respawned);
        level.addFreshEntity(respawned);
        return respawned;
    }

    /** The player leaves the server and its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.discard();
    }
}
