package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The lapidary screen's server half: the stone, the cutting disc and the cut output (menu slots
 * 0..2) beside the cutting field, then the player's inventory. Strokes arrive as
 * {@code LapidaryStrokePayload}s, checked against this menu's position.
 */
public class LapidaryMenu extends AbstractContainerMenu {

    /** The column right of the cutting field: stone on top, disc below it, the output at the foot. */
    public static final int COLUMN_X = 210;
    public static final int INPUT_Y = 30, DISC_Y = 66, OUTPUT_Y = 124;

    /** Top-left of the three main inventory rows, under the inventory label. The hotbar sits 58 pixels lower. */
    public static final int INVENTORY_X = 37, INVENTORY_Y = 162;

    private static final int BENCH_SLOTS = LapidaryBlockEntity.SIZE;

    /** The lapidary, or a plain three-slot container on the client. */
    private final Container bench;

    private final BlockPos pos;

    /** Client side. */
    public LapidaryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, new SimpleContainer(BENCH_SLOTS), buf.readBlockPos());
    }

    public LapidaryMenu(int id, Inventory inventory, LapidaryBlockEntity bench, BlockPos pos) {
        this(id, inventory, (Container) bench, pos);
    }

    private LapidaryMenu(int id, Inventory inventory, Container bench, BlockPos pos) {
        super(ModMenus.LAPIDARY.get(), id);
        this.bench = bench;
        this.pos = pos;
        checkContainerSize(bench, BENCH_SLOTS);
        // Opening sets the wheel working; stopOpen in removed() stops it.
        bench.startOpen(inventory.player);

        addSlot(new BenchSlot(LapidaryBlockEntity.INPUT, COLUMN_X, INPUT_Y));
        addSlot(new BenchSlot(LapidaryBlockEntity.DISC, COLUMN_X, DISC_Y));
        addSlot(new BenchSlot(LapidaryBlockEntity.OUTPUT, COLUMN_X, OUTPUT_Y));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, INVENTORY_Y + 58));
        }
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < BENCH_SLOTS) {
            if (!moveItemStackTo(stack, BENCH_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Stones go to the input and discs to the disc slot; the output takes nothing.
            boolean moved = false;
            for (int i = 0; i < BENCH_SLOTS && !stack.isEmpty(); i++) {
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
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return bench.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        bench.stopOpen(player);
    }

    /** One of the lapidary's slots, taking what the lapidary takes. */
    private class BenchSlot extends Slot {
        BenchSlot(int slot, int x, int y) {
            super(bench, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return LapidaryBlockEntity.accepts(getContainerSlot(), stack);
        }
    }
}
