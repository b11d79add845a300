// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A flip across the north-south or east-west line. */
public enum Mirror {
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that turns a block facing that way the same as this mirror does. */
    public Rotation getRotation(Direction facing) {
        Direction.Axis axis = facing.getAxis();
        boolean flips = (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X);
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
