package com.galtaria.hextale.transport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * One pylon link: a world position plus which face of the container at that position the link uses.
 */
public record PylonLink(BlockPos pos, Direction face) {
    /**
     * Both fields are required when decoding.
     */
    public static final Codec<PylonLink> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(PylonLink::pos),
            Direction.CODEC.fieldOf("face").forGetter(PylonLink::face)
    ).apply(i, PylonLink::new));

    /** Where a flight enters the block: the centre of its top face. */
    public Vec3 entry() {
        // atCenterOf adds 0.5 on each axis, so another 0.5 reaches the top face, e.g. y=10 gives
        // 11.0.
        return Vec3.atCenterOf(pos).add(0, 0.5, 0);
    }

    /**
     * Where a flight hovers before reaching into this target: a little above its top face.
     */
    public Vec3 approach() {
        // 0.6 above the top face, e.g. y=10 gives 11.6.
        return Vec3.atCenterOf(pos).add(0, 1.1, 0);
    }
}
