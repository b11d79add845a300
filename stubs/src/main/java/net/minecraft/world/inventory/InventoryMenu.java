// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu: crafting result (0), 2x2 grid (1-4), armour (5-8, head first), main
 * inventory (9-35), hotbar (36-44) and offhand (45).
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        boolean equipment = inventory.getContainerSize() > 40;
        for (int i = 0; i < 4; i++) addSlot(new Slot(equipment ? inventory : craftSlots, equipment ? 39 - i : 0, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        if (equipment) addSlot(new Slot(inventory, 40, 77, 62));
    }

    /** The grid changed: work out the result on the server. */
    @Override
    public void slotsChanged(Container container) {
        CraftingMenu.slotChangedCraftingGrid(owner.level(), craftSlots, resultSlots);
        super.slotsChanged(container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Minecraft first sends an armour piece to its empty armour slot and an offhand item to
        // slot 45, while this stub only moves between the result, grid and armour slots, the main
        // inventory and the hotbar.
        boolean moved = index < 9 ? moveItemStackTo(stack, 9, 45, index == 0)
                : index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : moveItemStackTo(stack, 9, 36, false);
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
        return true;
    }

    /** Closing puts what is left in the grid back in the inventory. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        // This runs on both sides, while Minecraft puts the grid back into the inventory only on
        // the server.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }
}
