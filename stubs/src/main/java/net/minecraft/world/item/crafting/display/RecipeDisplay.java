// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting.display;

/** How a recipe is shown: its result slot (and, per kind, its input slots). */
public interface RecipeDisplay {
    SlotDisplay result();
}
