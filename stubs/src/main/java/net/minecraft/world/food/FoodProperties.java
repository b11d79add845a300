// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.food;

/** What eating the item gives: hunger points and saturation. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    public FoodProperties(int nutrition, float saturationModifier) {
        this(nutrition, nutrition * saturationModifier * 2.0F, false);
    }
}
