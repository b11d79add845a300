/*
 * Menu for the hex furnace: three input slots in a row, a fuel slot and an output slot over a
 * five-slot container. Four synced values are read as cook progress, cook total and fuel burn
 * progress. Taking from the output asks the furnace block entity to award experience to the taker.
 */
package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.HexFurnaceBlockEntity;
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

public class HexFurnaceMenu extends MachineMenu {
    public static final int INPUT_X = 26;
    public static final int INPUT_Y = 22;
    public static final int FUEL_X = 44;
    public static final int FUEL_Y = 62;
    public static final int OUTPUT_X = 130;
    public static final int OUTPUT_Y = 40;

    public HexFurnaceMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, new SimpleContainer(5), new SimpleContainerData(4), buf.readBlockPos());
    }

    public HexFurnaceMenu(int containerId, Inventory inv, Container container, ContainerData data, BlockPos pos) {
        super(ModMenus.HEX_FURNACE.get(), containerId, inv, container, data, pos);
    }

    @Override
    protected void addMachineSlots(Player player) {
        for (int i = 0; i < 3; i++) {
            // Inputs sit 18 pixels apart, at x 26, 44 and 62.
            addSlot(new Slot(container, i, INPUT_X + i * 18, INPUT_Y));
        }
        addSlot(new Slot(container, 3, FUEL_X, FUEL_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return HexFurnaceBlockEntity.accepts(3, stack); }
        });
        addSlot(new Slot(container, 4, OUTPUT_X, OUTPUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }

            @Override public void onTake(Player taker, ItemStack stack) {
                super.onTake(taker, stack);
                // Only a container that is the furnace block entity awards experience; the plain
                // container from the buffer constructor does not.
                if (container instanceof HexFurnaceBlockEntity furnace) {
                    furnace.awardExperience(taker);
                }
            }
        });
    }

    public int progress() {return data(0);}

    /**
     * Clamped to at least 1, so dividing progress by it never divides by zero. Fuel below is
     * data(2) over data(3): 150 of 300 gives 0.5, and a non-positive data(3) yields 0.
     */
    public int total() {return Math.max(1, data(1));}

    /** Current fuel burn progress, 0–1. */
    public float fuel() {return data(3) <= 0 ? 0f : (float) data(2) / data(3);}
}
