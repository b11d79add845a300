package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.FieldWardBlockEntity;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The field ward's watch: no monster springs up out of the dark on warded ground, and nothing
 * tramples its farmland. Monsters from spawners, summons and the like are not the ward's business,
 * nor are animals.
 */
public final class WardEvents {

    private WardEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(WardEvents::onSpawnCheck);
        NeoForge.EVENT_BUS.addListener(WardEvents::onTrample);
    }

    /** The ways a monster comes of itself: the night's spawns, new chunks' and patrols. */
    private static boolean natural(EntitySpawnReason reason) {
        return reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION
                || reason == EntitySpawnReason.PATROL;
    }

    private static void onSpawnCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        if (event.getEntityType().getCategory() != MobCategory.MONSTER || !natural(event.getSpawnType())) {
            return;
        }
        Vec3 at = Vec3.atBottomCenterOf(event.getPos());
        // During chunk generation the level is a region of the world; the index knows the world.
        if (FieldWardBlockEntity.INDEX.covering(event.getLevel().getLevel(), at) != null) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    private static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getLevel() instanceof Level level
                && FieldWardBlockEntity.INDEX.covering(level, Vec3.atCenterOf(event.getPos())) != null) {
            event.setCanceled(true);
        }
    }
}
