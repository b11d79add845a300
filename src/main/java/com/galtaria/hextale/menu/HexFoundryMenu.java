/*
 * Menu for the hex foundry: a 3×3 input grid, a 3×3 output grid and one fuel slot over a 19-slot
 * container. Eleven synced values give heat, fire, and one melt value for each of the nine inputs.
 * Taking from an output slot asks the foundry block entity to award experience. Shift-clicking
 * from indices 19 and up sends items to fuel first, then to the inputs.
 */
package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.HexFoundryBlockEntity;
import com.galtaria.hextale.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Foundry slot map (indices line up with {@link HexFoundryBlockEntity}):
 * 0–8 inputs, 9–17 outputs, 18 fuel.
 */
public class HexFoundryMenu extends MachineMenu {
    public static final int INPUT_X = 8;
    public static final int OUTPUT_X = 116;
    public static final int GRID_Y = 22;
    public static final int FUEL_X = 80;
    public static final int FUEL_Y = 62;

    public HexFoundryMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, new SimpleContainer(19), new SimpleContainerData(11), buf.readBlockPos());
    }

    public HexFoundryMenu(int containerId, Inventory inv, Container container, ContainerData data, BlockPos pos) {
        super(ModMenus.HEX_FOUNDRY.get(), containerId, inv, container, data, pos);
    }

    @Override
    protected void addMachineSlots(Player player) {
        for (int i = 0; i < 9; i++) {
            // Slots run left to right, then down, 18 pixels apart: i = 4 sits at column 1, row 1,
            // so x 26 and y 40.
            addSlot(new Slot(container, i, INPUT_X + (i % 3) * 18, GRID_Y + (i / 3) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(container, 9 + i, OUTPUT_X + (i % 3) * 18, GRID_Y + (i / 3) * 18) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }

                @Override public void onTake(Player taker, ItemStack stack) {
                    super.onTake(taker, stack);
                    // Experience is awarded only when the container is the foundry block entity,
                    // not the SimpleContainer the buffer constructor makes.
                    if (container instanceof HexFoundryBlockEntity foundry) {
                        foundry.awardExperience(taker);
                    }
                }
            });
        }
        addSlot(new Slot(container, 18, FUEL_X, FUEL_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return HexFoundryBlockEntity.accepts(18, stack); }
        });
    }

    public int heat() {return data(0);}

    /**
     * fire is stored scaled by 1000, so a synced 750 reads as 0.75.
     */
    public float fire() {return data(1) / 1000f;}

    /** Melt progress of the given input slot, as the synced value divided by 100. */
    public float melt(int slot) {return data(2 + slot) / 100f;}

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        int machine = 19;
        Slot slot = slots.get(index);
        if (index < machine || !slot.hasItem()) return super.quickMoveStack(player, index);
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // If the item is not fuel, or slot 18 takes none of it, the stack tries input slots 0–8;
        // if those take none either, nothing moves and EMPTY is returned.
        boolean fuel = HexFoundryBlockEntity.accepts(18, stack) && moveItemStackTo(stack, 18, 19, false);
        if (!fuel && !moveItemStackTo(stack, 0, 9, false)) return ItemStack.EMPTY;

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when the count is unchanged tells the caller nothing moved; otherwise
        // the copy made before the move is returned.
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }
}
