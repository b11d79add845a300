// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Takes the plugin's recipes and info pages. */
public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> type, List<T> recipes);

    /** An info page for the item's stacks. */
    void addIngredientInfo(ItemLike item, Component text);

    /** An info page for this exact stack. */
    void addItemStackInfo(ItemStack stack, Component text);
}
