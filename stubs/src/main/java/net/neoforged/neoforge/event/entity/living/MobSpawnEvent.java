// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

/** Events about mobs spawning. */
public final class MobSpawnEvent {
    private MobSpawnEvent() {}

    /** Asks whether a mob of a type may be placed at a spot; listeners may forbid it. The stand-in's
     * natural spawner weighs the default outcome itself, so the random source and the default are only taken. */
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final ServerLevel level;
        private final EntitySpawnReason spawnType;
        private final BlockPos pos;
        private Result result = Result.DEFAULT;

        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevel level, EntitySpawnReason spawnType,
                                   BlockPos pos, RandomSource random, boolean defaultResult) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
        }

        public EntityType<?> getEntityType() { return entityType; }

        public ServerLevel getLevel() { return level; }

        public EntitySpawnReason getSpawnType() { return spawnType; }

        public BlockPos getPos() { return pos; }

        public Result getResult() { return result; }

        public void setResult(Result result) { this.result = result; }

        /** What the listeners decided. */
        public enum Result { DEFAULT, FAIL }
    }
}
