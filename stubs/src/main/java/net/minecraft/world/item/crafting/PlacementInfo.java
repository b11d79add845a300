// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

/** The ingredients a recipe book would place for a recipe, in slot order. */
public final class PlacementInfo {
    private final List<Ingredient> ingredients;
    private final boolean impossibleToPlace;

    private PlacementInfo(List<Ingredient> ingredients, boolean impossibleToPlace) {
        this.ingredients = ingredients;
        this.impossibleToPlace = impossibleToPlace;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return create(List.of(ingredient));
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return new PlacementInfo(List.copyOf(ingredients), false);
    }

    /** Only the filled cells of a pattern. */
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> cells) {
        return create(cells.stream().flatMap(Optional::stream).toList());
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public boolean isImpossibleToPlace() {
        return impossibleToPlace;
    }
}
