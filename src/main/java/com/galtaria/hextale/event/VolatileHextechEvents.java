package com.galtaria.hextale.event;

import com.galtaria.hextale.item.UnstableHextechItem;
import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * <b>Unstable Hextech, detonated.</b> Live Unstable Hextech items caught in an explosion are taken out of the
 * entities it affects and burst on their own instead.
 */
@EventBusSubscriber(modid = "hextale")
public final class VolatileHextechEvents {

    private VolatileHextechEvents() {}

    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The live Unstable Hextech item entities the blast reaches.
        List<ItemEntity> airborne = event.getAffectedEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.isAlive()
                        && item.getItem().is(ModItems.UNSTABLE_HEXTECH.get()))
                .map(e -> (ItemEntity) e).toList();
        // With no orbs in range, the explosion's list is left untouched.
        if (airborne.isEmpty()) return;

        // Removed from the list, the orbs are neither pushed nor hurt by the blast itself. Their
        // own burst replaces that.
        event.getAffectedEntities().removeAll(airborne);
        for (ItemEntity shard : airborne) UnstableHextechItem.burst(level, shard);
    }
}
