// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.Codec;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/** A quarter-turn rotation about the vertical axis. */
public enum Rotation implements StringRepresentable {
    NONE("none", 0),
    CLOCKWISE_90("clockwise_90", 1),
    CLOCKWISE_180("180", 2),
    COUNTERCLOCKWISE_90("counterclockwise_90", 3);

    public static final Codec<Rotation> CODEC = StringRepresentable.fromEnum(Rotation::values);

    private final String name;
    private final int quarters;

    Rotation(String name, int quarters) {
        this.name = name;
        this.quarters = quarters;
    }

    /** The direction turned clockwise (seen from above) by this rotation; up and down stay. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        Direction turned = direction;
        for (int i = 0; i < quarters; i++) turned = turned.getClockWise();
        return turned;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
