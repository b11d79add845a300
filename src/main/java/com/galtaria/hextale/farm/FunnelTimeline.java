package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * How a swallowed death is shown, at {@code age} ticks since it arrived. Shared by the funnel's and
 * the condenser's renderers and the funnel's client tick; nothing here touches client-only classes.
 *
 * <p>The drops are pulled in one after another from where the creature died to the funnel's mouth,
 * shrinking as they go, and the experience follows as motes to the crystal. All of it is over well
 * inside the 43 ticks a swallow is kept.
 */
public final class FunnelTimeline {
    /** The shadow tint of the vortex and the halos under swallowed drops. */
    public static final int SHADOW = Essence.SHADOW.color();

    /** When the first drop sets off, how far apart the drops leave, and how long each flies. */
    private static final float ICON_START = 2f;
    private static final float ICON_GAP = 4f;
    private static final float ICON_FLIGHT = 26f;
    /** The same for the experience motes, which leave a little after the drops begin. */
    private static final float MOTE_START = 4f;
    private static final float MOTE_GAP = 2f;
    private static final float MOTE_FLIGHT = 22f;
    /**
     * Most motes one swallow shows. The condenser staggers its motes 1.2 ticks over 14 ticks of
     * flight, so seven still land inside its 22 ticks.
     */
    private static final int MAX_MOTES = 7;

    private FunnelTimeline() {}

    /** How far drop {@code icon} is along its flight, or a value outside 0..1 when not flying. */
    private static float dropProgress(int icon, float age) {
        return (age - ICON_START - icon * ICON_GAP) / ICON_FLIGHT;
    }

    /** Where drop {@code icon} is, or null while it is not in the air. */
    public static @Nullable Vec3 drop(BlockPos funnel, GreedyFunnelBlockEntity.Shown death, int icon, float age) {
        float p = dropProgress(icon, age);
        if (p < 0f || p > 1f) {
            return null;
        }
        // Each drop leaves from its own side of the body, so they do not fly as one.
        float angle = icon * 1.7f + (death.seed() & 15);
        Vec3 from = death.from().add(Mth.cos(angle) * 0.25, 0.0, Mth.sin(angle) * 0.25);
        // Pulled in ever faster, as a greedy mouth would.
        return JarReach.arc(from, GreedyFunnelBlockEntity.mouth(funnel), p * p);
    }

    /** Drop {@code icon}'s size: popping up as it leaves, shrinking into the mouth. */
    public static float dropScale(int icon, float age) {
        float p = Mth.clamp(dropProgress(icon, age), 0f, 1f);
        float pop = Math.min(1f, p * ICON_FLIGHT / 3f);
        return pop * (1f - 0.75f * p * p);
    }

    /** How many motes show {@code experience} points: none for none, more for more, never many. */
    public static int motes(int experience) {
        if (experience <= 0) {
            return 0;
        }
        return Math.min(MAX_MOTES, 1 + (int) Math.sqrt(experience));
    }

    /** Where mote {@code i} is on its way from the death to the crystal, or null while it is not. */
    public static @Nullable Vec3 mote(BlockPos funnel, GreedyFunnelBlockEntity.Shown death, int i, float age) {
        float p = (age - MOTE_START - i * MOTE_GAP) / MOTE_FLIGHT;
        if (p < 0f || p > 1f) {
            return null;
        }
        // Successive motes rise from points about 120 degrees apart on a small ring.
        float angle = i * 2.1f + (death.seed() & 7);
        Vec3 from = death.from().add(Mth.cos(angle) * 0.3, 0.2, Mth.sin(angle) * 0.3);
        return JarReach.arc(from, GreedyFunnelBlockEntity.crystal(funnel), smooth(p));
    }

    /** Smoothstep of {@code t} clamped to 0..1: eases in and out, flat at both ends. */
    public static float smooth(float t) {
        float c = Mth.clamp(t, 0f, 1f);
        return c * c * (3f - 2f * c);
    }

    /**
     * Client tick: wisps along the stream from the jar being drawn, a breath of shadow where a
     * swallowed creature died, and a puff at the mouth as each drop goes down.
     */
    public static void particles(Level level, GreedyFunnelBlockEntity funnel, long now) {
        RandomSource random = level.getRandom();
        BlockPos pos = funnel.getBlockPos();
        BlockPos jar = funnel.drawing();
        if (jar != null) {
            // The same head and tail the renderer gives the stream: 12 ticks a length, tail 36 behind.
            float age = now - funnel.drewAt();
            JarReach.shed(level, JarReach.mouth(jar), GreedyFunnelBlockEntity.crystal(pos), Essence.DECAY.color(),
                    Math.min(1f, age / 12f), Math.max(0f, (age - 36f) / 12f));
        }
        Vec3 mouth = GreedyFunnelBlockEntity.mouth(pos);
        for (GreedyFunnelBlockEntity.Shown death : funnel.shown) {
            long age = now - death.start();
            if (age == 0) {
                for (int i = 0; i < 6; i++) {
                    level.addParticle(ModParticles.wisp(SHADOW), death.from().x + (random.nextDouble() - 0.5) * 0.5,
                            death.from().y + (random.nextDouble() - 0.5) * 0.5,
                            death.from().z + (random.nextDouble() - 0.5) * 0.5, 0.0, 0.02, 0.0);
                }
            }
            for (int i = 0; i < death.icons().size(); i++) {
                // The tick the drop's flight ends.
                if (age == (long) (ICON_START + i * ICON_GAP + ICON_FLIGHT)) {
                    level.addParticle(ModParticles.wisp(SHADOW), mouth.x, mouth.y + 0.1, mouth.z,
                            (random.nextDouble() - 0.5) * 0.04, -0.02, (random.nextDouble() - 0.5) * 0.04);
                }
            }
        }
    }
}
