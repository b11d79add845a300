// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * The player this client plays as. It mirrors its player on the server the way the server's
 * updates keep the real one in step: {@link #syncFrom} copies position, look, inventory,
 * experience and game mode. Its menus are the client's copies.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ClientPacketListener connection;
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level, connection.serverPlayer().getGameProfile());
        this.connection = connection;
        syncFrom(connection.serverPlayer());
    }

    /** Takes the server player's position, look, inventory, experience and game mode. */
    public void syncFrom(ServerPlayer server) {
        snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        getInventory().replaceWith(server.getInventory());
        experienceLevel = server.experienceLevel;
        experienceProgress = server.experienceProgress;
        totalExperience = server.totalExperience;
        gameMode = server.gameMode();
        getAbilities().update(gameMode);
    }

    /** Closes the open menu on the server, then drops the client's copy (its screen closes it here). */
    @Override
    public void closeContainer() {
        connection.serverPlayer().closeContainer();
        containerMenu = inventoryMenu;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }
}
