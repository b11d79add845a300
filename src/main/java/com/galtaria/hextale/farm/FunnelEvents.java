package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.GreedyFunnelBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

import org.jspecify.annotations.Nullable;

/**
 * Hands the deaths inside a greedy funnel's reach to the funnel. The experience event comes before
 * the drops event for one death, which is the order the funnel needs to charge the death once for
 * both. A funnel that cannot pay for the death leaves it to fall as it lies.
 *
 * <p>Players are nobody's harvest: their deaths are left alone.
 */
public final class FunnelEvents {

    private FunnelEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(FunnelEvents::onExperience);
        NeoForge.EVENT_BUS.addListener(FunnelEvents::onDrops);
    }

    private static @Nullable GreedyFunnelBlockEntity funnel(ServerLevel level, LivingEntity dead) {
        return dead instanceof Player ? null : GreedyFunnelBlockEntity.INDEX.covering(level, dead.position());
    }

    private static void onExperience(LivingExperienceDropEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) return;
        GreedyFunnelBlockEntity funnel = funnel(level, dead);
        if (funnel == null) return;
        // Whatever the funnel and its condenser could not take still drops as orbs.
        event.setDroppedExperience(funnel.swallowExperience(level, dead, event.getDroppedExperience()));
    }

    private static void onDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) return;
        GreedyFunnelBlockEntity funnel = funnel(level, dead);
        if (funnel == null) return;
        // The funnel refills the collection with what it could not store, and that drops as usual.
        funnel.swallow(level, dead, event.getDrops());
    }
}
