package com.galtaria.hextale.essence;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Finding essence jars near a position, and the particle effects of essence
 * drawn out of them.
 */
public final class JarReach {

    /**
     * How far (blocks) the search reaches past either corner of the searched area.
     */
    public static final int RADIUS = 5;

    private JarReach() {
    }

    /**
     * One draw from a jar: the jar's position and the essence drawn, or none. Can be
     * encoded with {@link #write} and decoded with {@link #read}.
     */
    public record Draw(BlockPos jar, @Nullable Essence essence) {
    }

    /**
     * The jars within {@link #RADIUS} of {@code pos}, nearest first.
     */
    public static List<EssenceTankBlockEntity> around(Level level, BlockPos pos) {
        return around(level, pos, pos);
    }

    /**
     * The jars within {@link #RADIUS} of the box from {@code min} to {@code max},
     * nearest to its middle first.
     */
    public static List<EssenceTankBlockEntity> around(Level level, BlockPos min, BlockPos max) {
        // The box is grown by RADIUS on every side. Example: pos (0, 64, 0) searches x and z from
        // -5 to 5 and y from 59 to 69.
        int x0 = min.getX() - RADIUS, y0 = min.getY() - RADIUS, z0 = min.getZ() - RADIUS;
        int x1 = max.getX() + RADIUS, y1 = max.getY() + RADIUS, z1 = max.getZ() + RADIUS;
        List<EssenceTankBlockEntity> jars = new ArrayList<>();
        // Visit just the loaded chunks the box overlaps and scan their block
        // entities, rather than every block in the box.
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
            for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                // Unloaded chunks are skipped, so the search never loads one.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                for (BlockEntity blockEntity : level.getChunk(cx, cz).getBlockEntities().values()) {
                    BlockPos at = blockEntity.getBlockPos();
                    // A chunk can extend past the box, so each entity is still checked against it.
                    // Removed jars are dropped.
                    if (blockEntity instanceof EssenceTankBlockEntity jar && !jar.isRemoved()
                            && at.getX() >= x0 && at.getX() <= x1 && at.getY() >= y0
                            && at.getY() <= y1 && at.getZ() >= z0 && at.getZ() <= z1) {
                        jars.add(jar);
                    }
                }
            }
        }
        // Nearest the middle first. Ties break by position, so the order does not
        // depend on the order the chunks were scanned in.
        Vec3 middle = new Vec3(
                (min.getX() + max.getX()) / 2.0,
                (min.getY() + max.getY()) / 2.0,
                (min.getZ() + max.getZ()) / 2.0);
        // Distance is measured to each jar's low corner, not its centre. Dividing by 2.0 keeps
        // half-blocks: min x 0 and max x 3 give a middle x of 1.5.
        jars.sort(Comparator
                .comparingDouble((EssenceTankBlockEntity jar) -> jar.getBlockPos()
                        .distToLowCornerSqr(middle.x, middle.y, middle.z))
                .thenComparingLong(jar -> jar.getBlockPos().asLong()));
        return jars;
    }

    /**
     * Where the essence leaves a jar: centred just above the top of its block.
     */
    public static Vec3 mouth(BlockPos jar) {
        // The extra 0.02 lifts the point just clear of the block's top face.
        return Vec3.atLowerCornerOf(jar).add(0.5, 1.02, 0.5);
    }

    /**
     * The point {@code t in [0, 1]} of the way along a quadratic curve from
     * {@code from} to {@code to}, bowed upwards more the longer the trip.
     */
    public static Vec3 arc(Vec3 from, Vec3 to, float t) {
        // The control point rises 0.45 plus 0.16 per block of distance. Example: 10 blocks apart
        // gives 2.05 above the midpoint, so the curve peaks about 1.03 above it at t = 0.5.
        Vec3 control = from.add(to).scale(0.5)
                .add(0.0, 0.45 + 0.16 * from.distanceTo(to), 0.0);
        float u = 1.0F - t;
        // Quadratic Bézier weights (1-t)², 2(1-t)t and t². t = 0 gives exactly from, and t = 1
        // gives exactly to.
        return from.scale(u * u).add(control.scale(2.0F * u * t)).add(to.scale(t * t));
    }

    /**
     * Occasionally spawn a wisp somewhere on the arc between {@code tail} and
     * {@code head}, drifting along it, and, while the tail is still at the start,
     * occasionally one at {@code from}.
     */
    public static void shed(Level level, Vec3 from, Vec3 to, int color,
            float head, float tail) {
        // Nothing spawns unless the head is strictly ahead of the tail.
        if (head <= tail) {
            return;
        }
        RandomSource random = level.getRandom();
        ColorParticleOption wisp = ModParticles.wisp(color);
        // Roughly one call in nine spawns a wisp on the arc.
        if (random.nextInt(9) == 0) {
            Vec3 at = arc(from, to, tail + random.nextFloat() * (head - tail));
            // Aim the drift at a slightly later point on the curve.
            Vec3 next = arc(from, to, Math.min(1.0F, tail + random.nextFloat()
                    * (head - tail) + 0.05F));
            // The drift is a fixed speed of 0.01 along the curve, with a small extra upward push.
            Vec3 drift = next.subtract(at).normalize().scale(0.01);
            level.addParticle(wisp, at.x, at.y, at.z, drift.x, drift.y + 0.004, drift.z);
        }
        // While the tail has not left t = 0, about one call in ten also puffs a wisp at the jar
        // mouth.
        if (tail <= 0.0F && random.nextInt(10) == 0) {
            level.addParticle(wisp, from.x + (random.nextDouble() - 0.5) * 0.3,
                    from.y - 0.08, from.z + (random.nextDouble() - 0.5) * 0.3, 0.0, 0.005, 0.0);
        }
    }

    /**
     * The colour of a draw: its essence's colour if known, else the jar's contents'
     * colour, and white when the jar is missing or empty.
     */
    public static int color(Level level, Draw draw) {
        if (draw.essence() != null) {
            return draw.essence().color();
        }
        return level.getBlockEntity(draw.jar()) instanceof EssenceTankBlockEntity jar
                && !jar.tank().isEmpty() ? jar.tank().contents().color() : 0xFFFFFFFF;
    }

    /**
     * Encode draws as four ints each: position, then essence ordinal + 1, zero
     * meaning none.
     */
    public static int[] write(List<Draw> draws) {
        // Example: two draws encode to eight ints.
        int[] out = new int[draws.size() * 4];
        for (int i = 0; i < draws.size(); i++) {
            Draw draw = draws.get(i);
            out[i * 4] = draw.jar().getX();
            out[i * 4 + 1] = draw.jar().getY();
            out[i * 4 + 2] = draw.jar().getZ();
            // Adding 1 frees zero to mean no essence. The codes follow Essence declaration order,
            // so reordering that enum changes what they decode to.
            out[i * 4 + 3] = draw.essence() == null ? 0 : draw.essence().ordinal() + 1;
        }
        return out;
    }

    public static List<Draw> read(int[] data) {
        List<Draw> draws = new ArrayList<>();
        // A trailing group of fewer than four ints is ignored. Codes outside the enum's range
        // decode as no essence.
        for (int i = 0; i + 3 < data.length; i += 4) {
            int essence = data[i + 3] - 1;
            draws.add(new Draw(new BlockPos(data[i], data[i + 1], data[i + 2]),
                    essence >= 0 && essence < Essence.values().length
                            ? Essence.values()[essence] : null));
        }
        return draws;
    }
}
