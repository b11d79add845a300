// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting.display;

public record FurnaceRecipeDisplay(SlotDisplay ingredient, SlotDisplay result, int duration, float experience)
        implements RecipeDisplay {
}
