package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The research table screen's server half. Menu slots 0..3 are the table's own (diary, hextech,
 * notes output, paper), 4..30 the main inventory and 31..39 the hotbar. The loupe and study
 * actions name slots by these menu indices.
 */
public class ResearchTableMenu extends MachineMenu {

    /** The table's slots, on the desk panel's shelf. The output sits apart, after the paper. */
    public static final int DIARY_X = 258, HEXTECH_X = 278, PAPER_X = 298, OUTPUT_X = 338, TABLE_Y = 116;

    /** Top-left of the three main inventory rows, centred under the panel. The hotbar sits 58 pixels lower. */
    public static final int INVENTORY_X = 280, INVENTORY_Y = 180;

    private static final int TABLE_SLOTS = ResearchTableBlockEntity.SLOTS;

    /** Client side: the slots hide while the screen shows the book. */
    private boolean slotsVisible = true;

    /** Client side: a plain four-slot container stands for the table. */
    public ResearchTableMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, new SimpleContainer(TABLE_SLOTS), buf.readBlockPos());
    }

    public ResearchTableMenu(int containerId, Inventory inventory, ResearchTableBlockEntity table, BlockPos pos) {
        this(containerId, inventory, (Container) table, pos);
    }

    private ResearchTableMenu(int id, Inventory inventory, Container table, BlockPos pos) {
        checkContainerSize(table, TABLE_SLOTS);
        super(ModMenus.RESEARCH_TABLE.get(), id, inventory, table, NO_DATA, pos, INVENTORY_X, INVENTORY_Y);
    }

    @Override
    protected void addMachineSlots(Player player) {
        // Container order, so table slot i is menu slot i.
        addSlot(new TableSlot(ResearchTableBlockEntity.DIARY, DIARY_X, TABLE_Y));
        addSlot(new TableSlot(ResearchTableBlockEntity.HEXTECH, HEXTECH_X, TABLE_Y));
        addSlot(new TableSlot(ResearchTableBlockEntity.OUTPUT, OUTPUT_X, TABLE_Y));
        addSlot(new TableSlot(ResearchTableBlockEntity.PAPER, PAPER_X, TABLE_Y));
    }

    @Override
    protected Slot playerSlot(Inventory inventory, int index, int x, int y) {
        return new PlayerSlot(inventory, index, x, y);
    }

    /** The container the table slots wrap. */
    public Container table() {
        return container;
    }

    /** Shows or hides every slot; hidden slots can't be seen or clicked. */
    public void setSlotsVisible(boolean visible) {
        this.slotsVisible = visible;
    }

    /**
     * The table at {@code pos}, if it is the player's open, still valid research table menu; null
     * otherwise. Actions from the screen are only carried out through this.
     */
    public static @Nullable ResearchTableBlockEntity openTable(ServerPlayer player, BlockPos pos) {
        return player.containerMenu instanceof ResearchTableMenu menu && menu.pos().equals(pos)
                && menu.stillValid(player)
                && player.level().getBlockEntity(pos) instanceof ResearchTableBlockEntity table ? table : null;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closing the desk lifts the loupe off whatever it rested on.
        if (player instanceof ServerPlayer serverPlayer && container instanceof ResearchTableBlockEntity entity) {
            entity.loupe(serverPlayer, -1);
        }
    }

    /** One of the table's slots, taking what the table takes. */
    private class TableSlot extends Slot {
        TableSlot(int slot, int x, int y) {
            super(ResearchTableMenu.this.container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            if (getContainerSlot() != ResearchTableBlockEntity.OUTPUT) {
                return ResearchTableBlockEntity.accepts(getContainerSlot(), stack);
            }
            // Drawn notes go back on the output to show their drawing. The client copy can't see
            // the sheet, so it only checks for a drawing.
            return container instanceof ResearchTableBlockEntity entity
                    ? entity.acceptsNotes(stack) : ResearchNotesItem.drawing(stack) != null;
        }

        @Override
        public boolean isActive() {
            return slotsVisible;
        }
    }

    /** A slot of the player's inventory, hidden with the table's. */
    private class PlayerSlot extends Slot {
        PlayerSlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean isActive() {
            return slotsVisible;
        }
    }
}
