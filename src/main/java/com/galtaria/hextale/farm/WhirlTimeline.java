package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Where a shown whirl is and how it looks at a given age, in ticks since its launch. Shared by the
 * renderer and the reaper's client tick; nothing here touches client-only classes.
 *
 * <p>The whirl hops from the reaper's crystal to the foot of its target over {@code travel} ticks,
 * swells there while it works for {@code kind.work()} ticks, and fades over the 12 ticks after
 * {@code done()}.
 */
public final class WhirlTimeline {
    /** Sky-blue wind, the whirl's own colour. */
    private static final int WIND = 0x8FE6FF;
    /** Ticks the fade after {@code done()} lasts; the renderer keeps whirls exactly this long. */
    private static final float FADE = 12f;
    /** Ticks a whirl takes to swell after arriving. */
    private static final float SWELL = 5f;

    private WhirlTimeline() {}

    /** The bottom centre of the target block, where a working whirl stands. */
    public static Vec3 foot(BlockPos target) {
        return Vec3.atBottomCenterOf(target);
    }

    /** The whirl's foot: on the arc from the crystal while travelling, then at the target. */
    public static Vec3 position(BlockPos reaper, WhirlReaperBlockEntity.Shown whirl, float age) {
        float t = smooth(age / Math.max(1, whirl.travel()));
        return JarReach.arc(WhirlReaperBlockEntity.crystal(reaper), foot(whirl.target()), t);
    }

    /** How tall the working whirl stands: a crop's worth, a gourd's, or the carried column and a bit. */
    public static float height(WhirlReaperBlockEntity.Shown whirl) {
        return switch (whirl.kind()) {
            case CROP -> 1.1f;
            case GOURD -> 1.5f;
            case STALK -> whirl.column().size() + 1.2f;
        };
    }

    /** The whirl's width: the small travelling size, swelling in the first ticks of work. */
    public static float size(WhirlReaperBlockEntity.Shown whirl, float age) {
        return 0.22f + 0.23f * smooth((age - whirl.travel()) / SWELL);
    }

    /** 0 until the work is done, then rising to 1 over the fade. */
    public static float fading(WhirlReaperBlockEntity.Shown whirl, float age) {
        return Mth.clamp((age - whirl.done()) / FADE, 0f, 1f);
    }

    /** How far along the work is, 0 on arrival to 1 when done. */
    public static float work(WhirlReaperBlockEntity.Shown whirl, float age) {
        int work = whirl.kind().work();
        if (work <= 0) {
            return age >= whirl.travel() ? 1f : 0f;
        }
        return Mth.clamp((age - whirl.travel()) / work, 0f, 1f);
    }

    /** Smoothstep of {@code t} clamped to 0..1: eases in and out, flat at both ends. */
    public static float smooth(float t) {
        float c = Mth.clamp(t, 0f, 1f);
        return c * c * (3f - 2f * c);
    }

    /** Client tick: wisps along the stream from the jar being drawn, wind and chaff at working whirls. */
    public static void particles(Level level, WhirlReaperBlockEntity reaper, long now) {
        RandomSource random = level.getRandom();
        BlockPos jar = reaper.drawing();
        if (jar != null) {
            // The same head and tail the renderer gives the stream: 12 ticks a length, tail 36 behind.
            float age = now - reaper.drewAt();
            JarReach.shed(level, JarReach.mouth(jar), WhirlReaperBlockEntity.crystal(reaper.getBlockPos()),
                    Essence.AIR.color(), Math.min(1f, age / 12f), Math.max(0f, (age - 36f) / 12f));
        }
        for (WhirlReaperBlockEntity.Shown whirl : reaper.shown) {
            float age = now - whirl.start();
            if (age < whirl.travel() || age > whirl.done()) {
                continue;
            }
            Vec3 foot = foot(whirl.target());
            if (random.nextInt(2) == 0) {
                // A wisp thrown off the side of the whirl, drifting round it and up.
                float angle = random.nextFloat() * Mth.TWO_PI;
                double radius = size(whirl, age) + random.nextDouble() * 0.15;
                double up = random.nextDouble() * height(whirl);
                level.addParticle(ModParticles.wisp(WIND), foot.x + Mth.cos(angle) * radius, foot.y + up,
                        foot.z + Mth.sin(angle) * radius, -Mth.sin(angle) * 0.08, 0.03, Mth.cos(angle) * 0.08);
            }
            BlockState cut = level.getBlockState(whirl.target());
            if (whirl.kind() == WhirlKind.CROP && !cut.isAir() && random.nextInt(3) == 0) {
                // Chaff off the crop being cut.
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, cut),
                        foot.x + (random.nextDouble() - 0.5) * 0.6, foot.y + random.nextDouble() * 0.6,
                        foot.z + (random.nextDouble() - 0.5) * 0.6, 0.0, 0.1, 0.0);
            }
        }
    }
}
