/*
 * A lantern block with its own standing and hanging outlines, each a cage plus stepped caps, which
 * now and then gives off a glint particle near its centre.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HextechLampBlock extends LanternBlock {
    /**
     * Block.column takes a width, then bottom and top heights, in sixteenths of a block and
     * centred; the cage is 8 wide from 3 to 13.
     */
    private static final VoxelShape CAGE = Block.column(8.0, 3.0, 13.0);
    private static final VoxelShape SHAPE_STANDING = Shapes.or(CAGE,
            Block.column(6.0, 0.0, 2.0),
            Block.column(2.0, 2.0, 3.0),
            Block.column(6.0, 13.0, 14.0),
            Block.column(2.0, 14.0, 15.0));
    /**
     * Mirrors the standing caps, with a narrow post rising to 16 so the outline reaches the block
     * above.
     */
    private static final VoxelShape SHAPE_HANGING = Shapes.or(CAGE,
            Block.column(2.0, 1.0, 2.0),
            Block.column(6.0, 2.0, 3.0),
            Block.column(6.0, 13.0, 14.0),
            Block.column(2.0, 14.0, 16.0));

    public HextechLampBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HANGING) ? SHAPE_HANGING : SHAPE_STANDING;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one call in five makes a particle.
        if (random.nextInt(5) != 0) return;
        // x and z are spread up to 0.15 either side of the centre, at mid height, with a slow
        // upward drift.
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.3;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.3;
        level.addParticle(ModParticles.glint(0x5CC8F2), x, pos.getY() + 0.5, z, 0, 0.01, 0);
    }
}
