package com.galtaria.hextale.transport;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * One animated transfer along a path of points: an item carried from the source through every
 * relay to the destination, or, with a colour set, a liquid-essence stream.
 */
public record PylonFlight(ItemStack icon, List<Vec3> path, boolean gathered, int color) {
    /**
     * Coordinates travel as floats, so positions lose precision far from the origin.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Vec3> VEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, v -> (float) v.x,
            ByteBufCodecs.FLOAT, v -> (float) v.y,
            ByteBufCodecs.FLOAT, v -> (float) v.z,
            (fx, fy, fz) -> new Vec3(fx, fy, fz));
    /**
     * Decoding accepts at most 12 path points.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PylonFlight> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, PylonFlight::icon,
            VEC.apply(ByteBufCodecs.list(12)), PylonFlight::path,
            ByteBufCodecs.BOOL, PylonFlight::gathered,
            ByteBufCodecs.INT, PylonFlight::color,
            PylonFlight::new);

    /** Lead-in ticks per leg of a {@link Move#STREAM}, before the mote's own travel time. */
    public static final int MOTE_SPAWN_TICKS = 8;
    /** A last leg shorter than this sinks into the destination instead of sliding. */
    private static final double SINK_BELOW = 1.5;

    public PylonFlight {
        path = List.copyOf(path);
    }

    public PylonFlight(ItemStack icon, List<Vec3> path, boolean gathered) {
        // A colour of -1 marks an item flight, so isEssence() is false.
        this(icon, path, gathered, -1);
    }

    /** Ticks for a mote to travel a corridor of {@code length} blocks. */
    public static float moteTicks(double length) {
        // The travel part stays within 12..48 before the fixed 6 is added. A 4-block corridor
        // gives 10 + 14 = 24, then 30 ticks.
        return (float) Mth.clamp(10.0 + length * 3.5, 12.0, 48.0) + 6.0F;
    }

    /**
     * A liquid-essence stream: no item, and the colour masked to RGB so {@link #isEssence()} holds.
     */
    public static PylonFlight essence(List<Vec3> path, int color) {
        // The mask clears the high byte so the colour is never negative, e.g. 0xFF00FF00 becomes
        // 0x00FF00.
        return new PylonFlight(ItemStack.EMPTY, path, false, color & 0xffffff);
    }

    public boolean isEssence() {
        return color >= 0;
    }

    /** The scripted beats. REACH, GRAB, DRAG and ABSORB play on the source leg; EXTEND and SLIDE
     * cross each later leg, and SINK ends a short last leg. */
    public enum Move {
        REACH, GRAB, DRAG, ABSORB, EXTEND, SLIDE, SINK,
        /** An essence stream crossing one leg. */
        STREAM;
    }

    /** A scheduled piece of the performance: {@code move} on leg {@code leg} (0 = the leg leaving
     * the source), starting at tick {@code start} of the flight and lasting {@code length} ticks. */
    public record Phase(Move move, int leg, float start, float length) {
        public float progress(float age) {
            // Clamped, so this is 0 before the phase starts and 1 after it ends.
            return Mth.clamp((age - start) / length, 0.0F, 1.0F);
        }
    }

    /**
     * The flight's script. The source plays REACH → GRAB → DRAG → ABSORB on leg 0; each later leg
     * gets an EXTEND then a SLIDE, except a short last leg, which SINKs into the destination. An
     * essence flight is one STREAM per leg. Empty when the path has fewer than two points.
     */
    public List<Phase> phases() {
        var out = new ArrayList<Phase>();
        // A leg needs two points.
        if (path.size() < 2) return out;
        float at = 0;
        if (isEssence()) {
            // Each leg: the spawn lead-in plus the mote's travel time along that leg.
            for (int leg = 0; leg < path.size() - 1; leg++) {
                at = add(out, Move.STREAM, leg, at, MOTE_SPAWN_TICKS + moteTicks(legLength(leg)));
            }
            return out;
        }
        double pull = legLength(0);
        // For a 5-block pull, REACH is 4 + 5.5 = 9.5 ticks and DRAG 7 + 7.5 = 14.5, so leg 0 takes
        // 9.5 + 6 + 14.5 + 5 = 35 ticks.
        at = add(out, Move.REACH, 0, at, (float) Mth.clamp(4.0 + pull * 1.1, 6.0, 16.0));
        at = add(out, Move.GRAB, 0, at, 6.0F);
        at = add(out, Move.DRAG, 0, at, (float) Mth.clamp(7.0 + pull * 1.5, 9.0, 26.0));
        at = add(out, Move.ABSORB, 0, at, 5.0F);
        // Leg 0 is covered by the source beats above. The last leg index is path.size() - 2.
        for (int leg = 1; leg < path.size() - 1; leg++) {
            double length = legLength(leg);
            // Only the final leg may sink; a short middle leg still extends and slides.
            if (leg == path.size() - 2 && length < SINK_BELOW) {
                at = add(out, Move.SINK, leg, at, 8.0F);
            } else {
                at = add(out, Move.EXTEND, leg, at, (float) Mth.clamp(3.0 + length * 0.6, 5.0, 12.0));
                at = add(out, Move.SLIDE, leg, at, (float) Mth.clamp(5.0 + length * 1.3, 8.0, 24.0));
            }
        }
        return out;
    }

    private static float add(List<Phase> out, Move move, int leg, float at, float length) {
        out.add(new Phase(move, leg, at, length));
        // Returns the phase's end, so the next phase starts exactly there with no gap.
        return at + length;
    }

    public double legLength(int leg) {
        return path.get(leg).distanceTo(path.get(leg + 1));
    }

    /** The flight's full lifetime — the last phase's end, or 1 with no phases. */
    public int duration() {
        var phases = phases();
        if (phases.isEmpty()) return 1;
        var last = phases.getLast();
        // Rounded to the nearest whole tick.
        return Math.round(last.start() + last.length());
    }

    /** The phase at {@code age}; null once the script has run out. */
    public Phase phaseAt(List<Phase> phases, float age) {
        for (var phase : phases) {
            // Relies on phases being in start order, as phases() builds them.
            if (age < phase.start() + phase.length()) return phase;
        }
        return null;
    }

    /**
     * The transport curve: a straight rail between two points, lifted into a parabola that grows
     * with the span and apexes mid-span. Legs of 1.2 blocks or less stay straight.
     */
    public Vec3 curve(int leg, float t) {
        Vec3 a = path.get(leg);
        Vec3 b = path.get(leg + 1);
        double length = a.distanceTo(b);
        Vec3 straight = a.lerp(b, t);
        // The apex is at t = 0.5, where 4t(1 - t) = 1. A 5-block leg rises 0.25 + 0.6 = 0.85
        // blocks.
        double lift = length > 1.2 ? 0.25 + 0.12 * length : 0.0;
        return straight.add(0, lift * 4.0 * t * (1.0F - t), 0);
    }

    /** Cosine ease-in-out over a clamped {@code t}. */
    public static float smooth(float t) {
        // smooth(0) = 0, smooth(0.5) = 0.5, smooth(1) = 1.
        return 0.5F - 0.5F * Mth.cos(Mth.clamp(t, 0.0F, 1.0F) * Mth.PI);
    }

    /** Ease-out-cubic over a clamped {@code t}. */
    public static float out(float t) {
        float u = 1.0F - Mth.clamp(t, 0.0F, 1.0F);
        return 1.0F - u * u * u;
    }

    /**
     * Keeps the first {@code max} flights, returning the list itself when it already fits.
     */
    public static List<PylonFlight> limit(List<PylonFlight> flights, int max) {
        // When it fits, the same list comes back rather than a copy.
        return flights.size() <= max ? flights : new ArrayList<>(flights.subList(0, max));
    }

    /** A flight being shown: its phases and duration measured once, the landing latched once. */
    public static final class Shown {
        public final PylonFlight flight;
        public final List<Phase> phases;
        public final long start;
        public final int duration;
        /**
         * The only mutable field, so the landing is handled once.
         */
        public boolean landed;

        public Shown(PylonFlight flight, long start) {
            this.flight = flight;
            // phases() rebuilds its list on every call, so it is measured once here.
            this.phases = flight.phases();
            this.start = start;
            this.duration = flight.duration();
        }
    }
}
