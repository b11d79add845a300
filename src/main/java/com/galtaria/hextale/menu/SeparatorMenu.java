/*
 * Lays out the separator's five machine slots on top of what MachineMenu supplies and reads the
 * machine state from synced data values: charge, chosen essence, step and one port mode per side.
 * Button ids form three bands: side indices cycle that side's port mode, a special id chooses the
 * unknown option, and 99 up to 100 + Essence.COUNT − 1 pick no essence or one essence. Buttons act
 * only where the container is the real block entity, so on the client they return false.
 */
package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.PortMode;
import com.galtaria.hextale.block.SeparatorBlock;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.registry.ModMenus;
import com.galtaria.hextale.rune.Essence;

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

import org.jspecify.annotations.Nullable;

/**
 * The separator screen's server half: pour, reagent and supply in, two result slots out — extract up top,
 * rest below. The button range past the side cycles carries the chosen essence: {@code 100 + id},
 * {@code 99} for none.
 */
public class SeparatorMenu extends MachineMenu {
    public static final int POUR_X = 12, POUR_Y = 25;
    public static final int SUPPLY_X = 12, SUPPLY_Y = 61;
    public static final int REAGENT_X = 68, REAGENT_Y = 43;
    public static final int OUT_X = 130, EXTRACT_OUT_Y = 28, REST_OUT_Y = 58;

    public static final int CHOOSE = 100;

    /** Client side. */
    public SeparatorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The client mirrors five slots and DATA_COUNT values, filled by syncing; the server must
        // write the block position into the open packet.
        this(id, inventory, new SimpleContainer(5),
                new SimpleContainerData(SeparatorBlockEntity.DATA_COUNT), buf.readBlockPos());
    }

    public SeparatorMenu(int id, Inventory inventory, Container separator, ContainerData data, BlockPos pos) {
        super(ModMenus.SEPARATOR.get(), id, inventory, separator, data, pos);
    }

    @Override
    protected void addMachineSlots(Player player) {
        addSlot(machineSlot(0, POUR_X, POUR_Y));
        addSlot(machineSlot(1, REAGENT_X, REAGENT_Y));
        addSlot(machineSlot(2, SUPPLY_X, SUPPLY_Y));
        // Container slot 3 is the lower rest output and slot 4 the upper extract output.
        addSlot(machineSlot(3, OUT_X, REST_OUT_Y));
        addSlot(machineSlot(4, OUT_X, EXTRACT_OUT_Y));
    }

    /** Placement is decided by {@link SeparatorBlockEntity#accepts}. */
    private Slot machineSlot(int slot, int x, int y) {
        return new Slot(container, slot, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Which item may go in which slot is left entirely to the block entity's accepts
                // rule.
                return SeparatorBlockEntity.accepts(index, stack);
            }
        };
    }

    public int charge() {
        return data(0);
    }

    public @Nullable Essence chosen() {
        int index = data(1);
        // Values outside the essence range, as for no choice, give null.
        return index >= 0 && index < Essence.COUNT ? Essence.values()[index] : null;
    }

    public boolean chosenUnknown() {
        return data(1) == SeparatorBlockEntity.UNKNOWN_CHOICE;
    }

    public int step() {
        return data(2);
    }

    public PortMode mode(SeparatorBlock.Side side) {
        // Port modes start at data index 3, one per side in Side order.
        return PortMode.values()[data(3 + side.ordinal())];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client the container is a SimpleContainer, so every button is refused.
        if (container instanceof SeparatorBlockEntity separator) {
            if (id >= 0 && id < SeparatorBlock.Side.values().length) {
                separator.cycle(SeparatorBlock.Side.values()[id]);
                return true;
            }

            // Checked before the essence range, so this id wins even if it falls inside that
            // range.
            if (id == CHOOSE + SeparatorBlockEntity.UNKNOWN_CHOICE) {
                separator.chooseUnknown();
                return true;
            }

            // 99 clears the choice; 100 + n picks Essence.values()[n], so 102 picks the third
            // essence.
            if (id >= CHOOSE - 1 && id < CHOOSE + Essence.COUNT) {
                separator.choose(id < CHOOSE ? null : Essence.values()[id - CHOOSE]);
                return true;
            }

            return false;
        }

        return false;
    }
}
