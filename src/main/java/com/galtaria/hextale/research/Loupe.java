package com.galtaria.hextale.research;

import com.galtaria.hextale.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rules for studying items with the loupe.
 */
public final class Loupe {

    private Loupe() {}

    /** Study duration in ticks. */
    public static final int STUDY_TICKS = 27;

    /** Highest lens level. */
    public static final int LENSES = 3;

    /** Study ticks per additional lens level. */
    public static final int LENS_TICKS = 9;

    /** Grace ticks allowed while studying. */
    public static final int SLACK_TICKS = 4;

    /** Whether the stack can be studied: not empty, not an essence flask, and known to {@link ResearchItems}. */
    public static boolean studiable(ItemStack stack) {
        // The flask is rejected before the lookup even if it has an entry.
        if (stack.isEmpty() || stack.is(ModItems.ESSENCE_FLASK.get())) return false;
        return ResearchItems.of(stack) != null;
    }

    /** Lens level for the given study progress: one more every {@link #LENS_TICKS}, up to {@link #LENSES}. */
    public static int lenses(float progress) {
        // Negative progress counts as 0. For example, 0 to 8 gives 1, 9 to 17 gives 2, and 18 or
        // more is capped at 3.
        return Math.min(LENSES, 1 + (int) (Math.max(0, progress) / LENS_TICKS));
    }
}
