package com.galtaria.hextale.transport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The transport pylon kinds, each with the height of its gem above the block's base.
 */
public enum PylonKind {
    /**
     * Heights are in blocks above the base; a sorting pylon at y=64 has its gem at 64.625.
     */
    GATHERING(0.5625), SENDING(0.53125), RELAY(0.9375), SIPHON(0.46875), SORTING(0.625);

    private final double gemHeight;

    PylonKind(double gemHeight) {
        this.gemHeight = gemHeight;
    }

    /** The gem's world position on {@code pos}'s pylon. */
    public Vec3 gem(BlockPos pos) {
        // Centred on the block horizontally.
        return new Vec3(pos.getX() + 0.5, pos.getY() + gemHeight, pos.getZ() + 0.5);
    }

    /** Every kind but the relay stands on a container. */
    public boolean standsOnContainer() {
        return this != RELAY;
    }

    /** Kinds that move liquid essence rather than items. */
    public boolean essence() {
        return this == SIPHON;
    }
}
