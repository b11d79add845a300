package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.LabBenchBlockEntity;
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
 * The lab bench screen's server half: the bench's flask, sample and notes slots (menu slots 0..2),
 * then the player's inventory. The bench's actions arrive as {@code LabActionPayload}s, checked
 * against this menu's position.
 */
public class LabBenchMenu extends MachineMenu {

    /** Under the flask and sample captions on the left, and the notes caption on the right. */
    public static final int FLASK_X = 28, FLASK_Y = 199;
    public static final int SAMPLE_X = 28, SAMPLE_Y = 233;
    public static final int OUTPUT_X = 256, OUTPUT_Y = 199;

    /** Top-left of the three main inventory rows, under the inventory label. The hotbar sits 58 pixels lower. */
    public static final int INVENTORY_X = 69, INVENTORY_Y = 188;

    private static final int BENCH_SLOTS = LabBenchBlockEntity.SIZE;

    /** Client side: a plain three-slot container stands for the bench. */
    public LabBenchMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, new SimpleContainer(BENCH_SLOTS), buf.readBlockPos());
    }

    public LabBenchMenu(int id, Inventory inventory, LabBenchBlockEntity bench, BlockPos pos) {
        this(id, inventory, (Container) bench, pos);
    }

    private LabBenchMenu(int id, Inventory inventory, Container bench, BlockPos pos) {
        checkContainerSize(bench, BENCH_SLOTS);
        super(ModMenus.LAB_BENCH.get(), id, inventory, bench, NO_DATA, pos, INVENTORY_X, INVENTORY_Y);
    }

    /** Shift-clicked in, a bottle goes to the flask first; anything else the bench takes is a sample. */
    @Override
    protected void addMachineSlots(Player player) {
        addSlot(new BenchSlot(LabBenchBlockEntity.FLASK, FLASK_X, FLASK_Y));
        addSlot(new BenchSlot(LabBenchBlockEntity.SAMPLE, SAMPLE_X, SAMPLE_Y));
        addSlot(new BenchSlot(LabBenchBlockEntity.OUTPUT, OUTPUT_X, OUTPUT_Y));
    }

    /** One of the bench's slots; the notes output takes nothing. */
    private class BenchSlot extends Slot {
        BenchSlot(int slot, int x, int y) {
            super(LabBenchMenu.this.container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return LabBenchBlockEntity.accepts(getContainerSlot(), stack);
        }
    }
}
