package com.galtaria.hextale.port;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;

/** Helpers for building item interaction results. */
public final class Interactions {
    private Interactions() {}

    public static InteractionResultHolder<ItemStack> holder(InteractionResult result, ItemStack held) {
        return new InteractionResultHolder<>(result, held);
    }

    /** Lift a plain {@link InteractionResult} into {@code useItemOn}'s richer result. */
    public static ItemInteractionResult itemOn(InteractionResult result) {
        // The switch has no default, so a new result constant breaks compilation until it is
        // mapped.
        return switch (result) {
            // There is no separate counterpart for SUCCESS_NO_ITEM_USED, so it becomes SUCCESS.
            case SUCCESS, SUCCESS_NO_ITEM_USED -> ItemInteractionResult.SUCCESS;
            case CONSUME -> ItemInteractionResult.CONSUME;
            case CONSUME_PARTIAL -> ItemInteractionResult.CONSUME_PARTIAL;
            case FAIL -> ItemInteractionResult.FAIL;
            // PASS still lets the block's default interaction run.
            case PASS -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }

    /** Identity overload, so call sites can pass either result type. */
    public static ItemInteractionResult itemOn(ItemInteractionResult result) {
        return result;
    }
}
