// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jspecify.annotations.Nullable;

/** A thin covering on any of the six faces of its cell, each face held by a flag. */
public class MultifaceBlock extends Block {
    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (BooleanProperty face : PipeBlock.PROPERTY_BY_DIRECTION.values()) state = state.setValue(face, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction face : Direction.values()) builder.add(PipeBlock.PROPERTY_BY_DIRECTION.get(face));
    }

    public static boolean hasFace(BlockState state, Direction face) {
        BooleanProperty property = PipeBlock.PROPERTY_BY_DIRECTION.get(face);
        return state.hasProperty(property) && state.getValue(property);
    }

    public static boolean hasAnyFace(BlockState state) {
        for (Direction face : Direction.values()) {
            if (hasFace(state, face)) return true;
        }
        return false;
    }

    /**
     * The cell's state with a covering on that face: the same state if it is there already, null if
     * the cell holds something else or the block on that side has no sturdy face to hold it.
     */
    public @Nullable BlockState getStateForPlacement(BlockState current, BlockGetter level, BlockPos pos, Direction face) {
        if (!current.isAir() && !current.is(this)) return null;
        if (current.is(this) && hasFace(current, face)) return current;
        BlockPos support = pos.relative(face);
        if (!level.getBlockState(support).isFaceSturdy(level, support, face.getOpposite())) return null;
        BlockState base = current.is(this) ? current : defaultBlockState();
        return base.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(face), true);
    }
}
