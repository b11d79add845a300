// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.material;

/**
 * The fluid in a block space, derived from its block state. Fluids do not flow in the stand-in,
 * so every fluid state is a still source (or empty).
 */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isSource() {
        return !isEmpty();
    }
}
