// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.jspecify.annotations.Nullable;

/** An axis-aligned box. */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static AABB ofSize(Vec3 center, double sx, double sy, double sz) {
        return new AABB(center.x - sx / 2, center.y - sy / 2, center.z - sz / 2,
                center.x + sx / 2, center.y + sy / 2, center.z + sz / 2);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    /** Grows the box towards the given offset on each axis. */
    public AABB expandTowards(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ,
                dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    /** The smallest box holding both boxes. */
    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    /**
     * Where the segment from {@code from} to {@code to} first enters one of the boxes (block-local,
     * placed at {@code pos}), with the face it enters through; null if it meets none.
     */
    public static @Nullable BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            double[] mins = {box.minX, box.minY, box.minZ};
            double[] maxs = {box.maxX, box.maxY, box.maxZ};
            double enter = 0.0;
            double exit = 1.0;
            Direction face = null;
            boolean missed = false;
            for (int i = 0; i < 3 && !missed; i++) {
                if (delta[i] == 0.0) {
                    missed = start[i] < mins[i] || start[i] > maxs[i];
                    continue;
                }
                double near = ((delta[i] > 0 ? mins[i] : maxs[i]) - start[i]) / delta[i];
                double far = ((delta[i] > 0 ? maxs[i] : mins[i]) - start[i]) / delta[i];
                if (near > enter) {
                    enter = near;
                    face = faces[i][delta[i] > 0 ? 0 : 1];
                }
                exit = Math.min(exit, far);
                missed = enter > exit;
            }
            if (!missed && face != null && enter < best) {
                best = enter;
                bestFace = face;
            }
        }
        return bestFace == null ? null : new BlockHitResult(from.lerp(to, best), bestFace, pos, false);
    }

    /**
     * Compares bounds with ==, so 0.0 and -0.0 count as equal and a NaN bound never does, while
     * Minecraft's AABB compares each bound with Double.compare.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
