// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.enchantment;

/** An enchantment; what it does is read by the code that checks for it (by its registry key). */
public record Enchantment(int maxLevel) {
}
