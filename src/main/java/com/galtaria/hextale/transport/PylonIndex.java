package com.galtaria.hextale.transport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The reverse index behind "what points at this container". Links are stored one-way on the
 * pylons, so this map answers the other direction: target position to the pylons linking it,
 * per dimension. It is kept in memory only.
 */
public final class PylonIndex {
    /** target -> the pylons linking it, per dimension. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Set<BlockPos>>> BY_TARGET = new HashMap<>();

    private PylonIndex() {
    }

    private static Map<BlockPos, Set<BlockPos>> of(Level level) {
        // A dimension's map is created on first use.
        return BY_TARGET.computeIfAbsent(level.dimension(), d -> new HashMap<>());
    }

    public static void add(Level level, BlockPos pylon, BlockPos target) {
        // immutable() keeps a mutable position from changing after it is stored as a key or set
        // member.
        of(level).computeIfAbsent(target.immutable(), t -> new HashSet<>()).add(pylon.immutable());
    }

    public static void remove(Level level, BlockPos pylon, BlockPos target) {
        var map = of(level);
        var pylons = map.get(target);
        // An emptied set is removed so isTarget turns false once the last pylon unlinks.
        if (pylons != null && pylons.remove(pylon) && pylons.isEmpty()) map.remove(target);
    }

    /** Unhook one pylon from every target in {@code links}. */
    public static void removeAll(Level level, BlockPos pylon, List<PylonLink> links) {
        for (var link : links) remove(level, pylon, link.pos());
    }

    public static Set<BlockPos> linkingTo(Level level, BlockPos target) {
        var map = BY_TARGET.get(level.dimension());
        var pylons = map == null ? null : map.get(target);
        // A copy, so callers may add or remove links while iterating the result.
        return pylons == null ? Set.of() : new HashSet<>(pylons);
    }

    /** Is {@code pos} linked by any pylon? */
    public static boolean isTarget(Level level, BlockPos pos) {
        var map = BY_TARGET.get(level.dimension());
        return map != null && map.containsKey(pos);
    }

    /** Drops the whole index. */
    public static void clear() {
        BY_TARGET.clear();
    }
}
