// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory.tooltip;

/** Extra tooltip content an item hands to the client. */
public interface TooltipComponent {
}
