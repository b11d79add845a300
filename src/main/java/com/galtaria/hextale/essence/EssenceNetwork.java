package com.galtaria.hextale.essence;

import com.galtaria.hextale.block.BrassPipeBlock;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.PipeSide;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The graph of brass pipes. A network is the connected set of pipe blocks reachable
 * from a starting pipe, joined along faces whose sides are both plain pipe, plus the
 * neighbouring positions that the pipes' open sides face, the endpoints through which
 * essence enters or leaves.
 *
 * <p>Essence is not stored in the pipes: a push hands its offer straight to the first
 * endpoint vessel that accepts any of it, and a draw takes straight from the first
 * non-empty tank it finds.</p>
 *
 * <p>Walked networks are remembered in {@link #CACHES} for up to {@value #CACHE_TICKS}
 * ticks on server levels; {@link #invalidate()} bumps the cache epoch so every cached
 * walk is dropped early.</p>
 */
public final class EssenceNetwork {

    /**
     * Cap on one network's pipe blocks, bounding how far a single walk goes.
     */
    public static final int MAX_PIPES = 256;

    /**
     * How long a walked network is trusted before it is walked again, unless the
     * {@link #EPOCH} invalidates it earlier.
     */
    private static final int CACHE_TICKS = 100;

    /**
     * Global invalidation counter. Each level's Cache compares its own epoch with this and clears
     * itself on the next lookup after a bump. It is atomic, so invalidate() needs no lock.
     */
    private static final AtomicInteger EPOCH = new AtomicInteger();

    /**
     * The walked networks per level. Weak keys, so an unloaded level's cache goes
     * with it.
     */
    private static final Map<Level, Cache> CACHES = new WeakHashMap<>();

    private EssenceNetwork() {
    }

    /**
     * The connected pipe set from a start position and the endpoints around it.
     */
    private record Network(Set<BlockPos> pipes, List<Outlet> outlets) {
    }

    /** A position outside the network faced by one pipe's open side. */
    private record Outlet(BlockPos at, Direction direction, PipeSide side) {
    }

    /** One walked graph and the game time it was walked at. */
    private record Entry(long builtAt, Network network) {
    }

    /** One level's walked networks, tagged with the epoch they were walked in. */
    private static final class Cache {
        /** Seeded to the global epoch, so a level sees only later invalidations. */
        int epoch = EPOCH.get();

        /**
         * Keyed by the start position's packed long. Two starts in the same network each hold
         * their own walk and expire separately.
         */
        final Long2ObjectOpenHashMap<Entry> networks = new Long2ObjectOpenHashMap<>();
    }

    /**
     * An endpoint that accepts essence, and says which of its own faces push
     * essence out.
     */
    public interface Receiver {
        /**
         * Receive up to {@code offer}'s volume, simulating when asked, and return the
         * volume accepted.
         */
        int receive(Direction side, EssenceMix offer, boolean simulate);

        /** Whether this vessel pushes through {@code face}. */
        default boolean isOutlet(Direction face) {
            return false;
        }
    }

    /**
     * An endpoint that accepts plain water volume, the counterpart of
     * {@link Receiver} for water.
     */
    public interface WaterReceiver {
        /**
         * Receive up to {@code offer} volume of water, simulating when asked, and
         * return the volume accepted.
         */
        int receiveWater(Direction side, int offer, boolean simulate);
    }

    /** Hands an offer to one vessel and returns how much it took. */
    private interface Taker {
        int take(BlockEntity vessel, Direction side);
    }

    /**
     * Offer {@code offer} into whatever is at {@code from.relative(face)} and return
     * the amount accepted by the first endpoint that took any. An endpoint's
     * {@code side} argument is the face it was reached through.
     */
    public static int push(Level level, BlockPos from, Direction face, EssenceMix offer) {
        // An empty offer returns before any block lookup or network walk.
        if (offer.isEmpty()) {
            return 0;
        }
        return deliver(level, from, face, null,
                (vessel, side) -> vessel instanceof Receiver receiver
                        ? receiver.receive(side, offer, false) : 0);
    }

    /**
     * Like {@link #push}, but when delivering through pipes the tank {@code jar}
     * itself is never chosen as a destination, so essence does not loop back into
     * its source.
     */
    public static int pushOutOf(Level level, BlockPos from, Direction face, EssenceMix offer,
                                EssenceTankBlockEntity jar) {
        if (offer.isEmpty()) {
            return 0;
        }
        return deliver(level, from, face, jar,
                (vessel, side) -> vessel instanceof Receiver receiver
                        ? receiver.receive(side, offer, false) : 0);
    }

    /** Offer {@code volume} water to a {@link WaterReceiver} through the network. */
    public static int pushWater(Level level, BlockPos from, Direction face, int volume) {
        if (volume <= 0) {
            return 0;
        }
        return deliver(level, from, face, null,
                (vessel, side) -> vessel instanceof WaterReceiver receiver
                        ? receiver.receiveWater(side, volume, false) : 0);
    }

    private static int deliver(Level level, BlockPos from, Direction face,
            @Nullable EssenceTankBlockEntity excluded, Taker taker) {
        BlockPos start = from.relative(face);
        BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof BrassPipeBlock)) {
            // No pipe: offer straight to the adjacent block entity, if any.
            BlockEntity vessel = level.getBlockEntity(start);
            // The vessel is told its own face toward the sender, the opposite of face.
            return vessel == null ? 0 : taker.take(vessel, face.getOpposite());
        }
        // The start pipe's side facing the sender must be an outOfBlock side to take essence in.
        // Destinations below must instead be intoBlock sides.
        if (!BrassPipeBlock.side(startState, face.getOpposite()).outOfBlock()) {
            return 0;
        }
        Network network = cached(level, start);
        // The first endpoint that takes anything wins. The sender, the excluded jar
        // and vessels that would push straight back into this network are skipped.
        for (Outlet outlet : network.outlets()) {
            BlockPos at = outlet.at();
            // Skipping from keeps an offer from going straight back into the sender. Unloaded
            // endpoints are never touched.
            if (!outlet.side().intoBlock() || at.equals(from) || !level.isLoaded(at)) {
                continue;
            }
            BlockEntity vessel = level.getBlockEntity(at);
            // The excluded jar is matched by reference against what EssenceTankBlockEntity.at
            // returns for this position.
            if (vessel == null || excluded != null
                    && EssenceTankBlockEntity.at(level, at) == excluded) {
                continue;
            }
            // The receiver's face toward this pipe is exempt. Only its other outlet faces that
            // touch the same pipes count as feeding back.
            if (vessel instanceof Receiver receiver
                    && feedsBack(at, receiver, network.pipes(), outlet.direction().getOpposite())) {
                continue;
            }
            int got = taker.take(vessel, outlet.direction().getOpposite());
            // The first endpoint that takes a positive amount ends the search. Whatever it left is
            // not offered to later outlets.
            if (got > 0) {
                return got;
            }
        }
        return 0;
    }

    /**
     * Draw up to {@code amount} volume from the network at {@code to.relative(face)}
     * for {@code vessel}. Only essence tanks are sources; the result is empty when
     * nothing can be drawn.
     */
    public static EssenceMix draw(Level level, BlockPos to, Direction face,
            int amount, Receiver vessel) {
        // A non-positive amount returns EMPTY before any lookup.
        if (amount <= 0) {
            return EssenceMix.EMPTY;
        }
        BlockPos start = to.relative(face);
        BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof BrassPipeBlock)) {
            // No pipe: draw directly from an adjacent tank, if there is one.
            EssenceTankBlockEntity here = EssenceTankBlockEntity.at(level, start);
            return here == null ? EssenceMix.EMPTY : take(here, amount);
        }
        // Drawing needs the start pipe's side facing the requester to be an intoBlock side, the
        // mirror of push.
        if (!BrassPipeBlock.side(startState, face.getOpposite()).intoBlock()) {
            return EssenceMix.EMPTY;
        }
        Network network = cached(level, start);
        // A requester that would push back into these same pipes gets nothing, so essence cannot
        // circle through one network.
        if (feedsBack(to, vessel, network.pipes(), face)) {
            return EssenceMix.EMPTY;
        }
        for (Outlet outlet : network.outlets()) {
            BlockPos at = outlet.at();
            // Sources are outlets on outOfBlock sides. The requester's own position is never a
            // source.
            if (!outlet.side().outOfBlock() || at.equals(to) || !level.isLoaded(at)) {
                continue;
            }
            EssenceTankBlockEntity tank = EssenceTankBlockEntity.at(level, at);
            // The first non-empty tank serves the whole draw, even if it holds less than amount.
            // No second tank makes up the rest.
            if (tank != null && !tank.tank().isEmpty()) {
                return take(tank, amount);
            }
        }
        return EssenceMix.EMPTY;
    }

    private static EssenceMix take(EssenceTankBlockEntity tank, int amount) {
        // The tank is marked changed only when something actually left it.
        EssenceMix drawn = tank.tank().drain(amount, false);
        if (!drawn.isEmpty()) {
            tank.setChanged();
        }
        return drawn;
    }

    /**
     * The connected pipe component containing {@code start}, without the outlets.
     */
    public static Set<BlockPos> network(Level level, BlockPos start) {
        return walk(level, start).pipes();
    }

    private static Network cached(Level level, BlockPos start) {
        if (level.isClientSide()) {
            // Client levels are not cached: walk every time.
            return walk(level, start);
        }
        // When the global epoch has moved, every network cached for this level is dropped at once.
        Cache cache = CACHES.computeIfAbsent(level, l -> new Cache());
        int epoch = EPOCH.get();
        if (cache.epoch != epoch) {
            cache.epoch = epoch;
            cache.networks.clear();
        }
        long now = level.getGameTime();
        Entry entry = cache.networks.get(start.asLong());
        // Walk again when missing, too old, or built at a later game time than now.
        if (entry == null || now - entry.builtAt() > CACHE_TICKS || now < entry.builtAt()) {
            entry = new Entry(now, walk(level, start));
            cache.networks.put(start.asLong(), entry);
        }
        return entry.network();
    }

    private static Network walk(Level level, BlockPos start) {
        Set<BlockPos> pipes = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        pipes.add(start);
        queue.add(start);
        // The cap is checked once per polled position. A last pass can add up to six more, and
        // positions still queued are never expanded.
        while (!queue.isEmpty() && pipes.size() < MAX_PIPES) {
            BlockPos pipe = queue.poll();
            BlockState state = level.getBlockState(pipe);
            // The start need not be a pipe. From a non-pipe position, any neighbour whose facing
            // side is open joins.
            boolean isPipe = state.getBlock() instanceof BrassPipeBlock;
            for (Direction direction : Direction.values()) {
                BlockPos next = pipe.relative(direction);
                // Unloaded neighbours are never joined, so a walk stops at unloaded chunks.
                if (pipes.contains(next) || !level.isLoaded(next)) {
                    continue;
                }
                PipeSide back = BrassPipeBlock.side(level.getBlockState(next), direction.getOpposite());
                // Two pipes join only when both sides of the shared face are plain
                // pipe; from a non-pipe position, a neighbour joins when its side
                // facing back is open.
                boolean joined = isPipe
                        ? BrassPipeBlock.side(state, direction) == PipeSide.PIPE && back == PipeSide.PIPE
                        : back.open();
                if (joined) {
                    pipes.add(next);
                    queue.add(next);
                }
            }
        }
        // Outlets are collected from every member pipe, including ones added but never expanded
        // because of the cap.
        List<Outlet> outlets = new ArrayList<>();
        for (BlockPos pipe : pipes) {
            BlockState state = level.getBlockState(pipe);
            for (Direction direction : Direction.values()) {
                BlockPos at = pipe.relative(direction);
                PipeSide side = BrassPipeBlock.side(state, direction);
                // Only sides that move essence into or out of a block are endpoints. A position
                // already in the pipe set is never an outlet.
                if ((side.intoBlock() || side.outOfBlock()) && !pipes.contains(at)) {
                    outlets.add(new Outlet(at, direction, side));
                }
            }
        }
        return new Network(pipes, List.copyOf(outlets));
    }

    /**
     * Whether the receiver at {@code at} has an outlet face, other than
     * {@code side}, that touches one of {@code pipes}, so it would push back into
     * the same network.
     */
    private static boolean feedsBack(BlockPos at, Receiver receiver,
            Set<BlockPos> pipes, Direction side) {
        // Skipping side exempts the face the network reached the receiver through.
        for (Direction face : Direction.values()) {
            if (face != side && receiver.isOutlet(face)
                    && pipes.contains(at.relative(face))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drop the cached networks of every level.
     */
    public static void invalidate() {
        // Caches are not cleared here. Each level notices the new epoch on its next lookup and
        // clears then.
        EPOCH.incrementAndGet();
    }
}
