// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/**
 * The slots a worldly container offers on one side, with its per-side insert and extract rules.
 * Without a side every slot is offered and only {@code canPlaceItem} is checked.
 */
public class WorldlyContainerWrapper extends VanillaContainerWrapper {
    private final WorldlyContainer worldly;
    private final @Nullable Direction side;
    private final int[] slots;

    public WorldlyContainerWrapper(WorldlyContainer container, @Nullable Direction side) {
        super(container);
        this.worldly = container;
        this.side = side;
        this.slots = side == null ? null : container.getSlotsForFace(side);
    }

    @Override
    protected int slot(int index) {
        return slots == null ? index : slots[index];
    }

    @Override
    public int size() {
        return slots == null ? worldly.getContainerSize() : slots.length;
    }

    @Override
    protected boolean mayInsert(int slot, ItemStack stack) {
        return worldly.canPlaceItem(slot, stack) && (side == null || worldly.canPlaceItemThroughFace(slot, stack, side));
    }

    @Override
    protected boolean mayExtract(int slot, ItemStack stack) {
        return side == null || worldly.canTakeItemThroughFace(slot, stack, side);
    }
}
