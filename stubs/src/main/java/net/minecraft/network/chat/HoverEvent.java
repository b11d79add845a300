// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

/** What a piece of text shows when hovered. */
public sealed interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
