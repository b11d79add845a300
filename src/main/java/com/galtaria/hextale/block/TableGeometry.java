package com.galtaria.hextale.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The oak table model as data: anchor points in local model space (pixel units) and the
 * solid boxes from which the per-part, per-facing collision shapes are built.
 */
public final class TableGeometry {
    private TableGeometry() {}

    /**
     * Anchors are in the main block's local space before rotation, so x may lie outside 0..16
     * where the model reaches over the other part.
     */
    public static final Vec3 ORB = new Vec3(-4.5d, 20.6d, 7.5d);
    public static final Vec3 PARCHMENT = new Vec3(-4.5d, 14.25d, 7.5d);
    // The loupe's pivot.
    public static final Vec3 LOUPE_PIVOT = new Vec3(-14.0d, 14.0d, 2.5d);
    /** Where the eye looks down the lens. */
    public static final Vec3 LOUPE_LOOK = new Vec3(-6.0d, 19.5d, 2.8d);
    // Where the diary sits.
    public static final Vec3 DIARY = new Vec3(8.5d, 17.2d, 12.5d);

    // Solid parts as [x0, y0, z0, x1, y1, z1] in local model space, x spanning both parts (0..32).
    private static final double[][] BOXES = {
        {  0,12,  1, 32,14, 15 }, // top
        {  0, 0,  1,  4,12,  5 }, // leg
        { 28, 0,  1, 32,12,  5 }, // leg
        {  0, 0, 11,  4,12, 15 }, // leg
        { 28, 0, 11, 32,12, 15 }, // leg
        {  4, 0,  4, 14,12, 15 },
        { 18, 0,  4, 28,12, 15 },
        {  2,14,  9, 13,16, 16 },
        {  2,14,  2,  7,16,  7 },
        { 18,14, 12, 23,16, 15 },
    };

    // Shapes are precomputed once per facing.
    private static final Map<Direction, VoxelShape> MAIN_SHAPES = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> SIDE_SHAPES = new EnumMap<>(Direction.class);
    static {
        // Only horizontal facings are stored; any other facing finds no entry and yields null.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            MAIN_SHAPES.put(facing, shape(16.0d, facing));
            SIDE_SHAPES.put(facing, shape(32.0d, facing));
        }
    }

    /** Collision shape for one facing — the shared cached instance, never modified. */
    public static VoxelShape shape(TablePart part, Direction facing) {
        return (part == TablePart.MAIN ? MAIN_SHAPES : SIDE_SHAPES).get(facing);
    }

    private static VoxelShape shape(double offset, Direction facing) {
        return shape(BOXES, offset, facing);
    }

    /** Shape of the given boxes for one part and facing; boxes are clipped to this part's half. */
    public static VoxelShape shape(double[][] boxes, TablePart part, Direction facing) {
        return shape(boxes, part == TablePart.MAIN ? 16.0d : 32.0d, facing);
    }

    private static VoxelShape shape(double[][] boxes, double offset, Direction facing) {
        VoxelShape shape = Shapes.empty();
        for (double[] b : boxes) {
            // Model x is mirrored into local x = offset - modelX, keeping the part's own 16
            // pixels. Main (offset 16) keeps the top as 0..16; the leg 28..32 becomes -12 on main,
            // skipped, and 0..4 on the side (offset 32).
            double x0 = Math.max(0.0d, offset - b[3]);
            double x1 = Math.min(16.0d, offset - b[0]);
            // Drops boxes that lie wholly in the other half or only touch its edge.
            if (x1 <= x0) continue;
            // Only x and z rotate; heights are taken straight from the box.
            double[] from = rotate(x0, b[2], facing);
            double[] to = rotate(x1, b[5], facing);
            // Rotation can swap or mirror corners, so min/max restores a valid box.
            shape = Shapes.or(shape, Block.box(
                    Math.min(from[0], to[0]), b[1], Math.min(from[1], to[1]),
                    Math.max(from[0], to[0]), b[4], Math.max(from[1], to[1])));
        }
        return shape.optimize();
    }

    /** World position of a local model point. */
    public static Vec3 toWorld(BlockPos mainPos, Direction facing, Vec3 local) {
        // Pixels become blocks by dividing by 16, e.g. y 20.6 is 1.2875 blocks up.
        double[] rotated = rotate(local.x, local.z, facing);
        return new Vec3(mainPos.getX() + rotated[0] / 16.0d,
                mainPos.getY() + local.y / 16.0d,
                mainPos.getZ() + rotated[1] / 16.0d);
    }

    /** Culling bounds covering both parts, extended one block upwards. */
    public static AABB renderBounds(BlockPos mainPos, Direction facing) {
        BlockPos sidePos = mainPos.relative(TablePart.MAIN.toOther(facing));
        // Covers both blocks, then raises the top by one block.
        return new AABB(mainPos).minmax(new AABB(sidePos)).expandTowards(0.0d, 1.0d, 0.0d);
    }

    // Rotates a local (x, z) point about the block centre (8, 8) for the facing; north is unrotated.
    private static double[] rotate(double x, double z, Direction facing) {
        double dx = x - 8.0d;
        double dz = z - 8.0d;
        // Example point (12, 4): EAST gives (12, 12), SOUTH (4, 12), WEST (4, 4).
        return switch (facing) {
            case EAST -> new double[]{8.0d - dz, 8.0d + dx};
            case SOUTH -> new double[]{8.0d - dx, 8.0d - dz};
            case WEST -> new double[]{8.0d + dz, 8.0d - dx};
            default -> new double[]{x, z};
        };
    }
}
