// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 main slots (0-8 the hotbar), then feet, legs, chest and head (36-39) and
 * the off hand (40). The main hand is the selected hotbar slot.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() { return selected; }

    public ItemStack getSelectedItem() { return items.get(selected); }

    /** The item in an equipment slot; the main hand is the selected hotbar slot. */
    public ItemStack getEquipped(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getSelectedItem() : equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setEquipped(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) items.set(selected, stack);
        else equipment.put(slot, stack);
    }

    /**
     * Puts the stack away, first onto stacks of the same item, then into free main slots; what
     * fits is taken from {@code stack}. True if all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(held) - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(getMaxStackSize(stack)));
            }
        }
        return stack.isEmpty();
    }

    /** Puts the stack away, dropping at the player's feet what does not fit. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false, prediction);
    }

    /** The first main slot holding the same item with the same components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return -1;
    }

    /** Whether any slot holds the same item with the same components. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack held = getItem(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) return true;
        }
        return false;
    }

    /** Whether any slot holds a stack that passes the test. */
    public boolean contains(java.util.function.Predicate<ItemStack> test) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (test.test(getItem(i))) return true;
        }
        return false;
    }

    @Override
    public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < INVENTORY_SIZE ? items.get(slot) : equipment.getOrDefault(EQUIPMENT[slot - INVENTORY_SIZE], ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else equipment.put(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack held = getItem(slot);
        return held.isEmpty() || amount <= 0 ? ItemStack.EMPTY : held.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack held = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return held;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) { return player.isAlive(); }

    @Override
    public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
        equipment.clear();
    }

    /** Copies every slot of {@code other}. */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i).copy());
        selected = other.selected;
    }
}
