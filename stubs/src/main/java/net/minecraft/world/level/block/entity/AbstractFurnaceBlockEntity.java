// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A furnace's three slots: 0 the input (from the top), 1 the fuel (from the sides), 2 the result
 * (taken from the bottom). It holds items only; it does not cook.
 */
public abstract class AbstractFurnaceBlockEntity extends VanillaContainerBlockEntity implements WorldlyContainer {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;
    private static final int[] SLOTS_FOR_UP = {SLOT_INPUT};
    private static final int[] SLOTS_FOR_DOWN = {SLOT_RESULT, SLOT_FUEL};
    private static final int[] SLOTS_FOR_SIDES = {SLOT_FUEL};

    AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, String name) {
        super(type, pos, state, name, 3);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? SLOTS_FOR_DOWN : side == Direction.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    /** Only an empty bucket leaves through the bottom from the fuel slot. */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.DOWN || slot != SLOT_FUEL || stack.is(Items.BUCKET);
    }

    /** Nothing goes into the result; the fuel slot takes fuel, or one bucket if it holds none. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_RESULT) return false;
        if (slot != SLOT_FUEL) return true;
        return stack.has(DataComponents.COOKING_FUEL)
                || (stack.is(Items.BUCKET) && !getItem(SLOT_FUEL).is(Items.BUCKET));
    }
}
