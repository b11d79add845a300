// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The crafting table's menu: crafting result (0), 3x3 grid (1-9), main inventory (10-36) and
 * hotbar (37-45). The grid and result are the same containers as the player's 2x2 grid.
 */
public class CraftingMenu extends AbstractContainerMenu {
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Level level;
    private final BlockPos pos;

    public CraftingMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        super(null, containerId);
        this.level = level;
        this.pos = pos;
        addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 124, 35));
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    /** A grid changed: on the server, its result is the matching crafting recipe's, or nothing. */
    static void slotChangedCraftingGrid(Level level, CraftingContainer craftSlots, ResultContainer resultSlots) {
        // The player is ignored here. Minecraft can refuse a recipe the player has not unlocked,
        // and it sends the new result slot to the client.
        if (level instanceof ServerLevel server) {
            CraftingInput input = craftSlots.asCraftInput();
            resultSlots.setItem(0, input.isEmpty() ? ItemStack.EMPTY : server.recipeAccess()
                    .getRecipeFor(RecipeType.CRAFTING, input, server)
                    .map(holder -> holder.value().assemble(input)).orElse(ItemStack.EMPTY));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        slotChangedCraftingGrid(level, craftSlots, resultSlots);
        super.slotsChanged(container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Here inventory slots never feed the grid, while Minecraft tries the 3x3 grid first for
        // them.
        boolean moved = index < 10 ? moveItemStackTo(stack, 10, 46, index == 0)
                : index < 37 ? moveItemStackTo(stack, 37, 46, false)
                : moveItemStackTo(stack, 10, 37, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (index == 0) {
            slot.onQuickCraft(stack, original);
            slot.onTake(player, original);
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // This stub checks only the block, while Minecraft also requires the player to be within
        // reach of it.
        return level.getBlockState(pos).is(Blocks.CRAFTING_TABLE);
    }

    /** Closing puts what is left in the grid back in the inventory. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }
}
