package com.galtaria.hextale.farm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Where the loaded block entities of one kind stand, so "which of them reaches this point" is a
 * look at a few cells instead of a sweep of the area. Positions are bucketed per dimension into
 * cubic cells about {@code radius} blocks wide; a lookup checks the cells a reach could come from,
 * and the block entity itself has the last word through {@code covers}.
 *
 * <p>Server levels only; the block entities add themselves in {@code onLoad} and take themselves
 * out in {@code setRemoved}. It is kept in memory only, and {@link #clearAll} empties every index
 * when the server stops.
 */
public final class ReachIndex<T extends BlockEntity> {
    /** Every index made, so {@link #clearAll} reaches them all. */
    private static final List<ReachIndex<?>> ALL = new ArrayList<>();

    private final Class<T> type;
    /** Cell width in blocks; never below 1. */
    private final int cell;
    /**
     * How far from its own block a member may reach along any axis. One more than the radius, so
     * a reach measured from the block's centre, plus half a block, still falls inside.
     */
    private final int reach;
    private final BiPredicate<T, Vec3> covers;
    /** cell -> the positions in it, per dimension. */
    private final Map<ResourceKey<Level>, Map<BlockPos, Set<BlockPos>>> cells = new HashMap<>();

    public ReachIndex(Class<T> type, int radius, BiPredicate<T, Vec3> covers) {
        this.type = type;
        this.cell = Math.max(1, radius);
        this.reach = radius + 1;
        this.covers = covers;
        ALL.add(this);
    }

    private BlockPos cellOf(double x, double y, double z) {
        return new BlockPos(Mth.floor(x / cell), Mth.floor(y / cell), Mth.floor(z / cell));
    }

    public void add(Level level, BlockPos pos) {
        // immutable() keeps a mutable position from changing after it is stored.
        cells.computeIfAbsent(level.dimension(), d -> new HashMap<>())
                .computeIfAbsent(cellOf(pos.getX(), pos.getY(), pos.getZ()), c -> new HashSet<>())
                .add(pos.immutable());
    }

    public void remove(Level level, BlockPos pos) {
        Map<BlockPos, Set<BlockPos>> map = cells.get(level.dimension());
        if (map == null) {
            return;
        }
        BlockPos key = cellOf(pos.getX(), pos.getY(), pos.getZ());
        Set<BlockPos> members = map.get(key);
        // An emptied cell is dropped, so the map only holds cells with someone in them.
        if (members != null && members.remove(pos) && members.isEmpty()) {
            map.remove(key);
        }
    }

    /**
     * The member whose reach covers {@code at}, the one whose block centre is nearest when several
     * do; null when none does. Entries whose block entity is gone or of another kind are dropped
     * on the way.
     */
    public @Nullable T covering(Level level, Vec3 at) {
        Map<BlockPos, Set<BlockPos>> map = cells.get(level.dimension());
        if (map == null) {
            return null;
        }
        BlockPos low = cellOf(at.x - reach, at.y - reach, at.z - reach);
        BlockPos high = cellOf(at.x + reach, at.y + reach, at.z + reach);
        T best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int cx = low.getX(); cx <= high.getX(); cx++) {
            for (int cy = low.getY(); cy <= high.getY(); cy++) {
                for (int cz = low.getZ(); cz <= high.getZ(); cz++) {
                    BlockPos key = new BlockPos(cx, cy, cz);
                    Set<BlockPos> members = map.get(key);
                    if (members == null) {
                        continue;
                    }
                    for (Iterator<BlockPos> it = members.iterator(); it.hasNext(); ) {
                        BlockPos pos = it.next();
                        // Unloaded chunks are skipped rather than loaded.
                        if (!level.isLoaded(pos)) {
                            continue;
                        }
                        BlockEntity found = level.getBlockEntity(pos);
                        if (!type.isInstance(found) || found.isRemoved()) {
                            // A stale entry: whatever stood there is gone.
                            it.remove();
                            continue;
                        }
                        T member = type.cast(found);
                        double distance = Vec3.atCenterOf(pos).distanceToSqr(at);
                        if (distance < bestDistance && covers.test(member, at)) {
                            best = member;
                            bestDistance = distance;
                        }
                    }
                    if (members.isEmpty()) {
                        map.remove(key);
                    }
                }
            }
        }
        return best;
    }

    /** Empties every index; called when the server stops. */
    public static void clearAll() {
        for (ReachIndex<?> index : ALL) {
            index.cells.clear();
        }
    }
}
