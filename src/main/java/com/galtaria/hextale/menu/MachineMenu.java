package com.galtaria.hextale.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The server half shared by the plate-style machine screens (alembic, furnace, foundry,
 * separator) and the lab bench, lapidary and research table: the machine's own slots first, so
 * container slot i is menu slot i, then the player's inventory and hotbar, then the machine's
 * synced data values.
 */
public abstract class MachineMenu extends AbstractContainerMenu {

    /**
     * Top-left of the three main inventory rows, under the divider of {@code MachineScreen}. The
     * hotbar sits 58 pixels lower.
     */
    public static final int INVENTORY_X = 8, INVENTORY_Y = 102;

    /** For a machine that syncs no data values. */
    protected static final ContainerData NO_DATA = new SimpleContainerData(0);

    /** The machine, or a plain container of the same size on the client. */
    protected final Container container;

    private final ContainerData data;

    private final BlockPos pos;

    /** How many slots the machine added; the player's 36 follow them. */
    private final int machineSlots;

    protected MachineMenu(MenuType<?> type, int containerId, Inventory inv, Container container,
                          ContainerData data, BlockPos pos) {
        this(type, containerId, inv, container, data, pos, INVENTORY_X, INVENTORY_Y);
    }

    /** With the main inventory rows' top-left at ({@code inventoryX}, {@code inventoryY}). */
    protected MachineMenu(MenuType<?> type, int containerId, Inventory inv, Container container,
                          ContainerData data, BlockPos pos, int inventoryX, int inventoryY) {
        super(type, containerId);
        this.container = container;
        this.data = data;
        this.pos = pos;
        // Paired with stopOpen in removed().
        container.startOpen(inv.player);

        addMachineSlots(inv.player);
        machineSlots = slots.size();

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9..35 are the three main rows; the hotbar (0..8) follows.
                addSlot(playerSlot(inv, column + row * 9 + 9, inventoryX + column * 18, inventoryY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(playerSlot(inv, column, inventoryX + column * 18, inventoryY + 58));
        }

        addDataSlots(data);
    }

    /** Adds the machine's own slots, in container order. */
    protected abstract void addMachineSlots(Player player);

    /** One slot of the player's inventory; a menu whose slots can hide makes its own. */
    protected Slot playerSlot(Inventory inv, int index, int x, int y) {
        return new Slot(inv, index, x, y);
    }

    /** One synced data value; the client copy reads what the server last sent. */
    protected int data(int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    /**
     * A machine slot empties into the inventory, hotbar end first. An inventory stack goes to the
     * machine slots that take it, in slot order.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < machineSlots) {
            if (!moveItemStackTo(stack, machineSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            for (int i = 0; i < machineSlots && !stack.isEmpty(); i++) {
                // Output slots refuse placing, so nothing is ever merged into them.
                if (slots.get(i).mayPlace(stack)) moved |= moveItemStackTo(stack, i, i + 1, false);
            }
            if (!moved) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // For output slots this runs their take handling, such as awarding experience.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}
