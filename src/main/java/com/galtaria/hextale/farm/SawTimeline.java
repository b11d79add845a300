package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.HexSawmillBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Where a shown saw is and how its tree falls, at {@code t} ticks since the launch. Shared by the
 * renderer and the mill's client tick; nothing here touches client-only classes.
 *
 * <p>The blade flies from the mill's hub to the trunk in {@code travel} ticks, saws back and forth
 * until {@code cut()}, and flies home while the tree tips over away from the mill, landing at
 * {@code done()}.
 */
public final class SawTimeline {
    /** How far off the trunk's centre the blade works, toward the mill. */
    private static final double BITE = 0.6;
    /** Half the width of a stroke across the trunk. */
    private static final double STROKE = 0.12;

    private SawTimeline() {}

    /** Where the blade works: against the foot log, on the mill's side of it. */
    private static Vec3 bite(HexSawmillBlockEntity.Shown sw) {
        Direction away = sw.away();
        return Vec3.atCenterOf(sw.foot()).add(-away.getStepX() * BITE, -0.1, -away.getStepZ() * BITE);
    }

    /** The blade's centre. */
    public static Vec3 position(BlockPos mill, HexSawmillBlockEntity.Shown sw, float t) {
        Vec3 hub = HexSawmillBlockEntity.hub(mill);
        Vec3 bite = bite(sw);
        if (t < sw.travel()) {
            return JarReach.arc(hub, bite, WhirlTimeline.smooth(t / Math.max(1, sw.travel())));
        }
        if (t < sw.cut()) {
            // Sawing: strokes across the trunk, square to the way the tree will fall.
            Direction across = sw.away().getClockWise();
            double stroke = Mth.sin((t - sw.travel()) * 0.9f) * STROKE;
            return bite.add(across.getStepX() * stroke, 0, across.getStepZ() * stroke);
        }
        return JarReach.arc(bite, hub, WhirlTimeline.smooth((t - sw.cut()) / HexSawmillBlockEntity.FALL_TICKS));
    }

    /**
     * How far the tree has fallen, 0 standing to 1 down, gathering speed as it goes. Negative
     * before the cut, while the tree still stands in the world.
     */
    public static float fall(HexSawmillBlockEntity.Shown sw, float t) {
        float p = (t - sw.cut()) / HexSawmillBlockEntity.FALL_TICKS;
        if (p < 0f) {
            return p;
        }
        p = Math.min(1f, p);
        return p * p;
    }

    /** The tree's tilt at {@code fall}: up to a quarter turn, away from the mill. */
    public static Quaternionf turn(HexSawmillBlockEntity.Shown sw, float fall) {
        Direction away = sw.away();
        // Up crossed with the way it falls: the level axis the tree tips about.
        return new Quaternionf().rotationAxis(Mth.clamp(fall, 0f, 1f) * Mth.HALF_PI,
                away.getStepZ(), 0f, -away.getStepX());
    }

    /** The foot's bottom edge on the far side from the mill, where the tree hinges as it falls. */
    public static Vec3 pivot(HexSawmillBlockEntity.Shown sw) {
        Direction away = sw.away();
        return Vec3.atBottomCenterOf(sw.foot()).add(away.getStepX() * 0.5, 0, away.getStepZ() * 0.5);
    }

    /**
     * Client tick: wisps along the stream from the jar being drawn, sawdust off the blade while it
     * cuts, and a spray of wood along the ground where a tree lands. The bite's sound is the
     * block's; nothing is played here.
     */
    public static void particles(Level level, HexSawmillBlockEntity mill, long now) {
        RandomSource random = level.getRandom();
        BlockPos pos = mill.getBlockPos();
        BlockPos jar = mill.drawing();
        if (jar != null) {
            // The same head and tail the renderer gives the stream: 12 ticks a length, tail 36 behind.
            float age = now - mill.drewAt();
            JarReach.shed(level, JarReach.mouth(jar), HexSawmillBlockEntity.crystal(pos), Essence.AIR.color(),
                    Math.min(1f, age / 12f), Math.max(0f, (age - 36f) / 12f));
        }
        for (HexSawmillBlockEntity.Shown sw : mill.shown) {
            if (sw.states().isEmpty()) {
                continue;
            }
            // The first state is a log: the blocks list the wood before the leaves.
            BlockParticleOption wood = new BlockParticleOption(ParticleTypes.BLOCK, sw.states().getFirst());
            long t = now - sw.start();
            if (t >= sw.travel() && t < sw.cut()) {
                Vec3 at = position(pos, sw, t);
                for (int i = 0; i < 2; i++) {
                    level.addParticle(wood, at.x, at.y, at.z, (random.nextDouble() - 0.5) * 0.3,
                            random.nextDouble() * 0.15, (random.nextDouble() - 0.5) * 0.3);
                }
            } else if (t == sw.done()) {
                // The trunk lies along the ground now, from the pivot out as far as the tree stood tall.
                Vec3 hinge = pivot(sw);
                Direction away = sw.away();
                int length = sw.top() - sw.foot().getY() + 1;
                for (int i = 0; i < 12; i++) {
                    double along = random.nextDouble() * length;
                    level.addParticle(wood, hinge.x + away.getStepX() * along + (random.nextDouble() - 0.5),
                            hinge.y + 0.1, hinge.z + away.getStepZ() * along + (random.nextDouble() - 0.5),
                            0.0, 0.12, 0.0);
                }
            }
        }
    }
}
