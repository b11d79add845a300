package com.galtaria.hextale.transport;

import java.util.UUID;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * Who a pylon's movement is being made for, bound for the length of one insertion so that checks
 * running inside it can ask {@link #current()}.
 *
 * <p>{@code null} means a pylon with no one behind it.
 */
public final class Deliverer {
    private static final ScopedValue<UUID> WHO = ScopedValue.newInstance();

    private Deliverer() {}

    /**
     * Everything the pylon moves inside {@code insertion} does so as this player. With no player the
     * insertion runs unbound.
     */
    public static <T> T as(@Nullable UUID player, Supplier<T> insertion) {
        // With no player nothing is rebound, so a binding from an enclosing call stays visible to
        // current() inside the insertion.
        return player == null ? insertion.get() : ScopedValue.where(WHO, player).call(insertion::get);
    }

    /** {@code null} outside the scope. */
    public static @Nullable UUID current() {
        // The isBound check is needed because get() on an unbound ScopedValue throws instead of
        // returning null.
        return WHO.isBound() ? WHO.get() : null;
    }
}
