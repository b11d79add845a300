// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.ItemAbility;
import org.jspecify.annotations.Nullable;

/** Events about one block, posted on NeoForge.EVENT_BUS. */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A block changed and is about to tell its neighbours; cancelling keeps them uninformed. */
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        public NeighborNotifyEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }

    /** A player is about to break a block; cancelling keeps the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
        }
    }

    /** An entity is about to trample farmland; cancelling spares it. */
    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        public FarmlandTrampleEvent(LevelAccessor level, BlockPos pos, BlockState state, double fallDistance, Entity entity) {
            super(level, pos, state);
        }
    }

    /**
     * A tool is about to modify the clicked block with {@code ability} (an axe stripping it, ...);
     * a handler names the state it becomes. Left null, the block stays as it is.
     */
    public static class BlockToolModificationEvent extends BlockEvent {
        private final ItemAbility itemAbility;
        private @Nullable BlockState finalState;

        public BlockToolModificationEvent(BlockState originalState, UseOnContext context, ItemAbility itemAbility) {
            super(context.getLevel(), context.getClickedPos(), originalState);
            this.itemAbility = itemAbility;
        }

        public ItemAbility getItemAbility() {
            return itemAbility;
        }

        public @Nullable BlockState getFinalState() {
            return finalState;
        }

        public void setFinalState(@Nullable BlockState finalState) {
            this.finalState = finalState;
        }
    }
}
