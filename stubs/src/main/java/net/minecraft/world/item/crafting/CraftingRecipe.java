// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** A crafting-grid recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    /** What each grid cell leaves behind (a bucket from a milk bucket, say), cell by cell. */
    default List<ItemStack> getRemainingItems(CraftingInput input) {
        List<ItemStack> left = new ArrayList<>(input.size());
        for (int i = 0; i < input.size(); i++) {
            ItemStackTemplate remainder = input.getItem(i).getCraftingRemainder();
            left.add(remainder == null ? ItemStack.EMPTY : remainder.create());
        }
        return left;
    }
}
