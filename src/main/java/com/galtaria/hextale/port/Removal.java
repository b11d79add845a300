package com.galtaria.hextale.port;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block removal hooks for {@code onRemove}: run a block entity's pre-removal side effects
 * {@code before} the super call and the block's neighbor update {@code after} it.
 */
public final class Removal {
    private Removal() {}

    /** Block-entity side effects that run before the block is removed. */
    public interface SideEffects {
        void preRemoveSideEffects(BlockPos pos, BlockState state);
    }

    /** Neighbor update run once the block is gone, on the server only. */
    public interface Neighbors {
        void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston);
    }

    /** Call at the top of {@code onRemove}, before the super call. */
    public static void before(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (state.is(newState.getBlock())) {
            return; // state-only change, not a removal
        }
        // Must run before the super call, while the block entity is still present.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof SideEffects sideEffects) {
            sideEffects.preRemoveSideEffects(pos, state);
        } else if (be != null) {
            vanilla(be, pos, state);
        }
    }

    /** Call after super.onRemove. */
    public static void after(Object block, BlockState state, Level level, BlockPos pos, BlockState newState,
                             boolean movedByPiston) {
        // Same removal check as before; only server levels run neighbor updates.
        if (!state.is(newState.getBlock()) && block instanceof Neighbors neighbors && level instanceof ServerLevel sl) {
            neighbors.affectNeighborsAfterRemoval(state, sl, pos, movedByPiston);
        }
    }

    /** Default side effect: drop a {@link Container}'s contents at the position. */
    public static void vanilla(BlockEntity be, BlockPos pos, BlockState state) {
        // A block entity with no level is skipped, since the drop needs a level.
        if (be instanceof Container container && be.getLevel() != null) {
            Containers.dropContents(be.getLevel(), pos, container);
        }
    }
}
