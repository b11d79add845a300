package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.LabBenchBlockEntity;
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
 * The lab bench screen's server half: the bench's flask, sample and notes slots (menu slots 0..2),
 * then the player's inventory. The bench's actions arrive as {@code LabActionPayload}s, checked
 * against this menu's position.
 */
public class LabBenchMenu extends AbstractContainerMenu {

    /** Under the flask and sample captions on the left, and the notes caption on the right. */
    public static final int FLASK_X = 28, FLASK_Y = 199;
    public static final int SAMPLE_X = 28, SAMPLE_Y = 233;
    public static final int OUTPUT_X = 256, OUTPUT_Y = 199;

    /** Top-left of the three main inventory rows, under the inventory label. The hotbar sits 58 pixels lower. */
    public static final int INVENTORY_X = 69, INVENTORY_Y = 188;

    private static final int BENCH_SLOTS = LabBenchBlockEntity.SIZE;

    /** The bench, or a plain three-slot container on the client. */
    private final Container bench;

    private final BlockPos pos;

    /** Client side. */
    public LabBenchMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, new SimpleContainer(BENCH_SLOTS), buf.readBlockPos());
    }

    public LabBenchMenu(int id, Inventory inventory, LabBenchBlockEntity bench, BlockPos pos) {
        this(id, inventory, (Container) bench, pos);
    }

    private LabBenchMenu(int id, Inventory inventory, Container bench, BlockPos pos) {
        super(ModMenus.LAB_BENCH.get(), id);
        this.bench = bench;
        this.pos = pos;
        checkContainerSize(bench, BENCH_SLOTS);

        addSlot(new BenchSlot(LabBenchBlockEntity.FLASK, FLASK_X, FLASK_Y));
        addSlot(new BenchSlot(LabBenchBlockEntity.SAMPLE, SAMPLE_X, SAMPLE_Y));
        addSlot(new BenchSlot(LabBenchBlockEntity.OUTPUT, OUTPUT_X, OUTPUT_Y));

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
            // A bottle goes to the flask first; anything else the bench takes is a sample.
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

    /** One of the bench's slots; the notes output takes nothing. */
    private class BenchSlot extends Slot {
        BenchSlot(int slot, int x, int y) {
            super(bench, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return LabBenchBlockEntity.accepts(getContainerSlot(), stack);
        }
    }
}
