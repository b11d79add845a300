// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

/** A kind of fluid. */
public class Fluid {
    private final FluidState source;
    private final int tickDelay;

    Fluid(int tickDelay) {
        this.source = new FluidState(this);
        this.tickDelay = tickDelay;
    }

    /** The full, still state of this fluid (the empty state for {@link Fluids#EMPTY}). */
    public FluidState defaultFluidState() {
        return source;
    }

    /** The source state; nothing falls or flows, so {@code falling} changes nothing. */
    public FluidState getSource(boolean falling) {
        return source;
    }

    /** Ticks between two flow steps (fluids do not flow in the stand-in). */
    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }
}
