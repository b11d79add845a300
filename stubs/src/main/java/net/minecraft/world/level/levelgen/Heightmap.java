// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** Column heights, computed on demand from the block map. */
public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** The top of solid ground, below any fluid. */
        OCEAN_FLOOR_WG(state -> !state.isAir() && state.getFluidState().isEmpty()),
        /** The top of anything but air. */
        WORLD_SURFACE(state -> !state.isAir());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
