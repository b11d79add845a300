// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

/** Names a kind of recipe; recipes and catalysts are filed under it, and one category shows it. */
public interface IRecipeType<T> {
    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new Type<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    Identifier getUid();

    /** Two types with the same id and class are the same type. */
    record Type<T>(Identifier uid, Class<? extends T> recipeClass) implements IRecipeType<T> {
        @Override
        public Identifier getUid() {
            return uid;
        }
    }
}
