// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/** The output slot of a crafting grid: taking from it uses up one of each grid item. */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        // On a client level this stub leaves no remainders at all, while Minecraft still gives
        // back each grid item's crafting remainder there.
        List<ItemStack> remaining = player.level() instanceof ServerLevel level
                ? level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                        .map(RecipeHolder::value).map(recipe -> recipe.getRemainingItems(input))
                        .orElseGet(() -> java.util.Collections.nCopies(input.size(), ItemStack.EMPTY))
                : java.util.Collections.nCopies(input.size(), ItemStack.EMPTY);
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int slot = x + positioned.left() + (y + positioned.top()) * craftSlots.getWidth();
                if (!craftSlots.getItem(slot).isEmpty()) craftSlots.removeItem(slot, 1);
                ItemStack left = remaining.get(x + y * input.width());
                if (left.isEmpty()) continue;
                if (craftSlots.getItem(slot).isEmpty()) craftSlots.setItem(slot, left);
                else if (!player.getInventory().add(left)) player.drop(left, false);
            }
        }
        super.onTake(player, stack);
    }
}
