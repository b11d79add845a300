// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe, as looked up by the blocks that use it. */
public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>("crafting");
    public static final RecipeType<SmeltingRecipe> SMELTING = new RecipeType<>("smelting");
    public static final RecipeType<BlastingRecipe> BLASTING = new RecipeType<>("blasting");
    public static final RecipeType<SmokingRecipe> SMOKING = new RecipeType<>("smoking");

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
