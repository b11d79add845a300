// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A block-local shape kept as a plain list of boxes (block units, 0..1). */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The boxes are kept as they are; nothing to merge. */
    public VoxelShape optimize() {
        return this;
    }
}
