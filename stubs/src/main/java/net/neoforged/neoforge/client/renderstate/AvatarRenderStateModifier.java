// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.renderstate;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

/** Adds to a player-like entity's render state as it is extracted. */
public interface AvatarRenderStateModifier {
    <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state);
}
