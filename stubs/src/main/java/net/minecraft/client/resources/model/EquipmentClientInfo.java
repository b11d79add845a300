// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/** How worn equipment is drawn: in layers of given types, each with its texture. */
public final class EquipmentClientInfo {
    private EquipmentClientInfo() {
    }

    /** Which model an equipment layer is drawn on. */
    public enum LayerType {
        HUMANOID_BABY
    }

    /** One textured layer. */
    public record Layer(Identifier textureId) {
    }
}
