// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/**
 * The server's side of what one player does in the world: its game mode, and the host's own paths
 * for the player's clicks and breaks. Reached as the player's {@link ServerPlayer#gameMode}.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    protected ServerLevel level;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    /** Switches the game mode and the player's abilities with it; false if it was already that mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        player.getAbilities().update(mode);
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }
}
