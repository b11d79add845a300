// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload came from: on the server, its sender; on the client, the local player. */
public interface IPayloadContext {
    Player player();
}
