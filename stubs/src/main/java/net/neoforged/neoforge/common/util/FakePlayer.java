// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * A server player no one plays: machines act through it. It never joins the level; its connection
 * drops everything sent to it.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
        connection = new ServerGamePacketListenerImpl();
    }
}
