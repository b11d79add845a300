/*
 * Menu for the alembic: one input slot, a flask input slot and a flask output slot over a
 * three-slot container. Two synced values are read back as progress and a heated flag. Placing a
 * non-empty input on the server tells the alembic block entity which player the menu belongs to.
 */
package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AlembicMenu extends MachineMenu {
    public static final int INPUT_X = 44;
    public static final int INPUT_Y = 43;
    public static final int FLASK_X = 134;
    public static final int FLASK_IN_Y = 25;
    public static final int FLASK_OUT_Y = 61;

    /**
     * Builds a local three-slot container and two data values, then reads the block position, so
     * the buffer must begin with that position.
     */
    public AlembicMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, new SimpleContainer(3), new SimpleContainerData(2), buf.readBlockPos());
    }

    public AlembicMenu(int containerId, Inventory inv, Container container, ContainerData data, BlockPos pos) {
        super(ModMenus.ALEMBIC.get(), containerId, inv, container, data, pos);
    }

    @Override
    protected void addMachineSlots(Player player) {
        addSlot(new Slot(container, 0, INPUT_X, INPUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return AlembicBlockEntity.accepts(0, stack); }

            @Override public void setByPlayer(ItemStack stack, ItemStack previous) {
                super.setByPlayer(stack, previous);
                // On the server, tell the alembic which player placed the input.
                if (player instanceof ServerPlayer && container instanceof AlembicBlockEntity alembic && !stack.isEmpty()) {
                    alembic.boiledBy(player);
                }
            }
        });
        addSlot(new Slot(container, 1, FLASK_X, FLASK_IN_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return AlembicBlockEntity.accepts(1, stack); }
        });
        addSlot(new Slot(container, 2, FLASK_X, FLASK_OUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
    }

    /**
     * progress is the raw first data value, with no scaling applied.
     */
    public int progress() {return data(0);}

    /**
     * Any nonzero second data value counts as heated.
     */
    public boolean heated() {return data(1) != 0;}
}
