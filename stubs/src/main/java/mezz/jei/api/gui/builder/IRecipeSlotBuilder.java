// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.builder;

import java.util.List;
import java.util.function.BiConsumer;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

/** One slot of a recipe layout: the stacks it cycles through and its tooltip. */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setOutputSlotBackground();

    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);

    IRecipeSlotBuilder addItemStack(ItemStack stack);

    IRecipeSlotBuilder add(ItemStack stack);

    /** Every item the ingredient accepts. */
    IRecipeSlotBuilder add(Ingredient ingredient);

    IRecipeSlotBuilder add(ItemStackTemplate template);

    /** Called with the slot and the tooltip being built whenever the slot's tooltip is shown. */
    IRecipeSlotBuilder addRichTooltipCallback(BiConsumer<IRecipeSlotView, ITooltipBuilder> callback);
}
