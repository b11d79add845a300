// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/**
 * A menu: slots over containers, a few synced ints, and the item on the cursor. Clicks follow the
 * usual rules plainly: pick up / put down / swap, right-click halves, shift-click quick-moves.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final List<int[]> lastData = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size)
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
        lastData.add(new int[data.getCount()]);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void addSlotListener(ContainerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            broadcastChanges();
        }
    }

    /** Tells the listeners about every slot and synced int that changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                ItemStack copy = now.copy();
                lastSlots.set(i, copy);
                for (ContainerListener listener : List.copyOf(listeners)) listener.slotChanged(this, i, copy);
            }
        }
        int index = 0;
        for (int d = 0; d < dataSlots.size(); d++) {
            ContainerData data = dataSlots.get(d);
            int[] last = lastData.get(d);
            for (int i = 0; i < data.getCount(); i++, index++) {
                int value = data.get(i);
                if (last[i] != value) {
                    last[i] = value;
                    for (ContainerListener listener : List.copyOf(listeners)) listener.dataChanged(this, index, value);
                }
            }
        }
    }

    /** Sets a synced int by its index across all data slots (the client copy's path). */
    public void setData(int index, int value) {
        for (ContainerData data : dataSlots) {
            if (index < data.getCount()) {
                data.set(index, value);
                return;
            }
            index -= data.getCount();
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Closing: whatever is on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> swap(slotId, button, player);
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                if (!thrown.isEmpty()) player.drop(thrown, true);
            }
            case CLONE -> {
                if (slotId < 0 || !carried.isEmpty() || !player.hasInfiniteMaterials()) return;
                Slot slot = slots.get(slotId);
                if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
            }
            case PICKUP_ALL -> {
                if (slotId < 0 || carried.isEmpty()) return;
                for (Slot slot : slots) {
                    // This stub makes one forward pass in slot order and ignores the button.
                    // Minecraft makes two passes, partial stacks before full ones, and walks
                    // backwards on a right-button double-click.
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    ItemStack there = slot.getItem();
                    if (slot.hasItem() && ItemStack.isSameItemSameComponents(there, carried)
                            && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)) {
                        ItemStack taken = slot.safeTake(there.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
            // Drag-splitting does nothing in this stub. In Minecraft it spreads the carried stack
            // over the slots dragged across.
            case QUICK_CRAFT -> { }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        // Unlike Minecraft, no item gets first say through the stacked-on overrides here, so
        // bundle-style clicks act as a plain pickup, place or swap.
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                carried = slot.safeTake(amount, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = slot.safeTake(here.getCount(), Integer.MAX_VALUE, player);
                    slot.setByPlayer(carried);
                    carried = taken;
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                ItemStack taken = slot.safeTake(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
        slot.setChanged();
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        int hotbar = button == 40 ? 40 : button;
        ItemStack inHotbar = player.getInventory().getItem(hotbar);
        ItemStack here = slot.getItem();
        if (inHotbar.isEmpty() && here.isEmpty()) return;
        if (inHotbar.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            player.getInventory().setItem(hotbar, here);
            slot.setByPlayer(ItemStack.EMPTY);
            slot.onTake(player, here);
        } else if (here.isEmpty()) {
            if (!slot.mayPlace(inHotbar)) return;
            int fits = slot.getMaxStackSize(inHotbar);
            slot.setByPlayer(inHotbar.split(Math.min(fits, inHotbar.getCount())));
            player.getInventory().setItem(hotbar, inHotbar);
        } else if (slot.mayPickup(player) && slot.mayPlace(inHotbar) && inHotbar.getCount() <= slot.getMaxStackSize(inHotbar)) {
            slot.setByPlayer(inHotbar);
            player.getInventory().setItem(hotbar, here);
            slot.onTake(player, here);
        }
    }

    /**
     * Moves a stack into the slots {@code start..end-1}: first onto matching stacks, then into
     * empty slots. Returns true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(backwards ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int room = slot.getMaxStackSize(there) - there.getCount();
                    if (room > 0) {
                        int amount = Math.min(room, stack.getCount());
                        stack.shrink(amount);
                        there.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // This stub keeps filling empty slots until the stack is gone, while Minecraft fills at
        // most one empty slot per call.
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(backwards ? end - 1 - n : start + n);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.setByPlayer(stack.split(amount));
                slot.setChanged();
                moved = true;
            }
        }
        return moved;
    }
}
