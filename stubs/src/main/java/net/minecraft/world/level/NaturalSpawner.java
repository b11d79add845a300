// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * The host's natural spawning of monsters, plainly: each tick, for each player who is not a
 * spectator, one try at a random column within {@link #RANGE} blocks. The spot is on top of the
 * column's highest block, at least {@link #MIN_DISTANCE} and at most {@link #RANGE} blocks from
 * every player, and only while fewer than {@link #MONSTER_CAP} monsters are within range of the
 * player. A monster is picked, NeoForge's SpawnPlacementCheck is posted with the NATURAL reason
 * and the block below's own verdict (a sturdy top that is not too bright), and it spawns there
 * unless that verdict or a listener refuses. Light, time of day and difficulty are not simulated,
 * so they forbid nothing.
 */
public final class NaturalSpawner {
    /** How far from a player spawns are tried, and the farthest a spawned monster may stand. */
    private static final int RANGE = 128;
    /** No monster springs up closer than this to a player. */
    private static final int MIN_DISTANCE = 24;
    /** The host's monster cap, here counted around each player. */
    private static final int MONSTER_CAP = 70;
    /** The common monsters of the stand-in's one biome. */
    private static final List<EntityType<?>> MONSTERS = List.of(EntityTypes.ZOMBIE, EntityTypes.SKELETON,
            EntityTypes.CREEPER);

    private NaturalSpawner() {
    }

    public static void spawnForPlayers(ServerLevel level, RandomSource random) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || monstersNear(level, player) >= MONSTER_CAP) continue;
            int x = player.blockPosition().getX() + random.nextInt(2 * RANGE + 1) - RANGE;
            int z = player.blockPosition().getZ() + random.nextInt(2 * RANGE + 1) - RANGE;
            BlockPos spot = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
            if (spot.getY() > level.getMinY() && farEnough(level, Vec3.atBottomCenterOf(spot))) {
                spawn(level, MONSTERS.get(random.nextInt(MONSTERS.size())), spot, random);
            }
        }
    }

    private static int monstersNear(ServerLevel level, ServerPlayer player) {
        return level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(RANGE),
                entity -> entity.getType().getCategory() == MobCategory.MONSTER).size();
    }

    /** Whether the spot is outside every player's {@link #MIN_DISTANCE} and within some player's {@link #RANGE}. */
    private static boolean farEnough(ServerLevel level, Vec3 spot) {
        double nearest = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) nearest = Math.min(nearest, player.distanceToSqr(spot));
        }
        return nearest >= MIN_DISTANCE * MIN_DISTANCE && nearest <= RANGE * RANGE;
    }

    private static void spawn(ServerLevel level, EntityType<?> type, BlockPos spot, RandomSource random) {
        boolean valid = level.getBlockState(spot.below()).isValidSpawn(level, spot.below(), type);
        MobSpawnEvent.SpawnPlacementCheck check = NeoForge.EVENT_BUS.post(
                new MobSpawnEvent.SpawnPlacementCheck(type, level, EntitySpawnReason.NATURAL, spot, random, valid));
        if (!valid || check.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.FAIL) return;
        Entity entity = type.create(level, EntitySpawnReason.NATURAL);
        if (entity == null) return;
        entity.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(entity);
    }
}
