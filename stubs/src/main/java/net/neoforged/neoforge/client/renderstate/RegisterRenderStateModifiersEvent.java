// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.renderstate;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: code that adds to entities' render states. */
public class RegisterRenderStateModifiersEvent extends Event {
    private final List<AvatarRenderStateModifier> avatarModifiers = new ArrayList<>();

    public void registerAvatarEntityModifier(AvatarRenderStateModifier modifier) {
        avatarModifiers.add(modifier);
    }
}
