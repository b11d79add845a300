package com.galtaria.hextale.item;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Per-wearer bookkeeping for Skypack launches.
 *
 * <p>Each wearer gets one boost per airborne period: a launch lasts
 * {@link #BOOST_TICKS} ticks, and no further launch boosts until the wearer
 * touches the ground or enters a liquid.
 */
public final class SkypackFlight {

    /**
     * Ticks a boost lasts.
     */
    public static final int BOOST_TICKS = 40;

    /**
     * Weak keys let entries go once a wearer is no longer referenced. All access goes through the
     * synchronized wrapper.
     */
    private static final Map<LivingEntity, State> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SkypackFlight() {
    }

    private static final class State {
        /** Whether the next launch may boost; rearmed on the ground or in a liquid. */
        boolean armed = true;
        boolean flying;
        /**
         * The game tick the boost ends on, or {@link Long#MIN_VALUE} if there
         * is none.
         */
        long boostEnds = Long.MIN_VALUE;
    }

    /**
     * Updates the wearer's state for this tick. Returns whether a boost
     * <em>begins</em> this tick.
     */
    public static boolean tick(LivingEntity wearer, ItemStack pack, long now) {
        State state = STATES.computeIfAbsent(wearer, unused -> new State());

        // Rearming comes before the launch check, so touching ground this tick already allows a
        // launch.
        if (wearer.onGround() || wearer.isInLiquid()) {
            state.armed = true;
        }

        boolean flying = wearer.isFallFlying();
        // Boosts only on the tick flight starts, when the previous tick was not flying.
        boolean launch = flying && !state.flying && state.armed && HextechSkypackItem.canLaunch(pack);
        if (launch) {
            state.armed = false;
            // For example, a launch at tick 1000 boosts while now is below 1040.
            state.boostEnds = now + BOOST_TICKS;
        }
        if (!flying) {
            // Leaving flight ends any boost in progress.
            state.boostEnds = Long.MIN_VALUE;
        }
        // Stored last, so the next tick can see whether flight has just begun.
        state.flying = flying;
        return launch;
    }

    /** Whether the wearer is flying with a boost still running. */
    public static boolean boosting(LivingEntity wearer, long now) {
        State state = STATES.get(wearer);
        return state != null && wearer.isFallFlying() && now < state.boostEnds;
    }

    /**
     * Ticks left on the wearer's boost, 0 once it has ended or when the wearer
     * is not flying.
     */
    public static int boostLeft(LivingEntity wearer, long now) {
        State state = STATES.get(wearer);
        return state != null && wearer.isFallFlying() && now < state.boostEnds
                ? (int) (state.boostEnds - now)
                : 0;
    }

    public static void forget(LivingEntity wearer) {
        // A wearer seen again afterwards starts fresh and armed.
        STATES.remove(wearer);
    }
}
