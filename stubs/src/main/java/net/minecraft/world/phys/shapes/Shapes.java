// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** Makers of {@link VoxelShape}s. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /**
     * Swaps wrong-way bounds and keeps flat boxes, where Minecraft throws or returns empty.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    /**
     * Concatenates the boxes with overlaps kept, while Minecraft merges them into a voxel grid.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return new VoxelShape(boxes);
    }

    /**
     * Ignores op and always subtracts, as ONLY_FIRST does in Minecraft.
     */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (AABB cut : second.toAabbs()) {
            List<AABB> next = new ArrayList<>();
            for (AABB box : boxes) {
                subtract(box, cut, next);
            }
            boxes = next;
        }
        return new VoxelShape(boxes);
    }

    /** Adds the parts of {@code box} outside {@code cut}, as up to six boxes. */
    private static void subtract(AABB box, AABB cut, List<AABB> out) {
        if (!box.intersects(cut)) {
            out.add(box);
            return;
        }
        double minX = Math.max(box.minX, cut.minX), maxX = Math.min(box.maxX, cut.maxX);
        double minY = Math.max(box.minY, cut.minY), maxY = Math.min(box.maxY, cut.maxY);
        if (box.minX < minX) out.add(new AABB(box.minX, box.minY, box.minZ, minX, box.maxY, box.maxZ));
        if (maxX < box.maxX) out.add(new AABB(maxX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
        if (box.minY < minY) out.add(new AABB(minX, box.minY, box.minZ, maxX, minY, box.maxZ));
        if (maxY < box.maxY) out.add(new AABB(minX, maxY, box.minZ, maxX, box.maxY, box.maxZ));
        if (box.minZ < cut.minZ) out.add(new AABB(minX, minY, box.minZ, maxX, maxY, cut.minZ));
        if (cut.maxZ < box.maxZ) out.add(new AABB(minX, minY, cut.maxZ, maxX, maxY, box.maxZ));
    }
}
