// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

/** Hands out fake players, one per level and profile. */
public final class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(
            UUID.nameUUIDFromBytes("[Minecraft]".getBytes(StandardCharsets.UTF_8)), "[Minecraft]");
    private static final Map<ServerLevel, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {}

    /** The level's default fake player, named "[Minecraft]". */
    public static FakePlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, l -> new FakePlayer(l, MINECRAFT));
    }
}
