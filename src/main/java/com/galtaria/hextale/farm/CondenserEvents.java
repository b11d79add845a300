package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.XpCondenserBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Experience that appears within a condenser's reach goes into the condenser as it appears, never
 * lying about as orbs. Orbs coming back with a loaded chunk are not new experience and are left
 * alone.
 */
public final class CondenserEvents {

    private CondenserEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(CondenserEvents::onJoin);
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() || !(event.getEntity() instanceof ExperienceOrb orb)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        XpCondenserBlockEntity condenser = XpCondenserBlockEntity.INDEX.covering(level, orb.position());
        if (condenser == null) {
            return;
        }
        int value = orb.getValue();
        int taken = condenser.fill(level, value, orb.position());
        // A full condenser takes nothing, and the orb joins as it is.
        if (taken <= 0) {
            return;
        }
        event.setCanceled(true);
        // A condenser that fills up partway leaves the rest as a smaller orb. It finds the condenser
        // full, so it joins.
        if (taken < value) {
            ExperienceOrb.award(level, orb.position(), value - taken);
        }
    }
}
