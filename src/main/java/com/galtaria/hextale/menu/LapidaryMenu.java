package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The lapidary screen's server half: the stone, the cutting disc and the cut output (menu slots
 * 0..2) beside the cutting field, then the player's inventory. Strokes arrive as
 * {@code LapidaryStrokePayload}s, checked against this menu's position.
 */
public class LapidaryMenu extends MachineMenu {

    /** The column right of the cutting field: stone on top, disc below it, the output at the foot. */
    public static final int COLUMN_X = 210;
    public static final int INPUT_Y = 30, DISC_Y = 66, OUTPUT_Y = 124;

    /** Top-left of the three main inventory rows, under the inventory label. The hotbar sits 58 pixels lower. */
    public static final int INVENTORY_X = 37, INVENTORY_Y = 162;

    private static final int BENCH_SLOTS = LapidaryBlockEntity.SIZE;

    /** Client side: a plain three-slot container stands for the lapidary. */
    public LapidaryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, new SimpleContainer(BENCH_SLOTS), buf.readBlockPos());
    }

    public LapidaryMenu(int id, Inventory inventory, LapidaryBlockEntity bench, BlockPos pos) {
        this(id, inventory, (Container) bench, pos);
    }

    /** Opening sets the wheel working (startOpen); closing the menu stops it. */
    private LapidaryMenu(int id, Inventory inventory, Container bench, BlockPos pos) {
        checkContainerSize(bench, BENCH_SLOTS);
        super(ModMenus.LAPIDARY.get(), id, inventory, bench, NO_DATA, pos, INVENTORY_X, INVENTORY_Y);
    }

    /** Shift-clicked in, stones go to the input and discs to the disc slot; the output takes nothing. */
    @Override
    protected void addMachineSlots(Player player) {
        addSlot(new BenchSlot(LapidaryBlockEntity.INPUT, COLUMN_X, INPUT_Y));
        addSlot(new BenchSlot(LapidaryBlockEntity.DISC, COLUMN_X, DISC_Y));
        addSlot(new BenchSlot(LapidaryBlockEntity.OUTPUT, COLUMN_X, OUTPUT_Y));
    }

    /** One of the lapidary's slots, taking what the lapidary takes. */
    private class BenchSlot extends Slot {
        BenchSlot(int slot, int x, int y) {
            super(LapidaryMenu.this.container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return LapidaryBlockEntity.accepts(getContainerSlot(), stack);
        }
    }
}
