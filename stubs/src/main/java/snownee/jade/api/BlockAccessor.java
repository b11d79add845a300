// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The block the player looks at. */
public interface BlockAccessor {
    Block getBlock();

    BlockState getBlockState();

    /** Null when the block has no block entity. */
    @Nullable BlockEntity getBlockEntity();

    /** The face the player looks at. */
    Direction getSide();
}
