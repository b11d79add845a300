package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A hex wisp: a mote of placed hextech light hanging in the air. It can't be walked into, any block
 * placed there replaces it, and it sheds a few glints.
 */
public class HexWispBlock extends Block {

    /** The small mote in the middle of the block, which is all there is to aim at. */
    private static final VoxelShape SHAPE = Block.box(5, 5, 5, 11, 11, 11);

    public HexWispBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        // A glint drifts off the mote about one tick in three, within 0.2 of the centre.
        if (random.nextInt(3) == 0) {
            level.addParticle(ModParticles.glint(ModParticles.HEX_LIGHT),
                    x + (random.nextDouble() - 0.5) * 0.4, y + (random.nextDouble() - 0.5) * 0.4,
                    z + (random.nextDouble() - 0.5) * 0.4, 0.0, 0.01, 0.0);
        }
    }
}
