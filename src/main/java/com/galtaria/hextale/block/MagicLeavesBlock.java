package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The magic tree's leaves. They keep and decay like any leaves (DISTANCE, PERSISTENT), and let
 * pale magic leaves drift down from their undersides.
 */
public class MagicLeavesBlock extends LeavesBlock {

    public MagicLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);
        // About one leaf in twenty ticks, and only where there is open air to fall through.
        if (random.nextInt(20) == 0 && level.getBlockState(pos.below()).isAir()) {
            level.addParticle(ModParticles.MAGIC_LEAF.get(),
                    pos.getX() + random.nextDouble(), pos.getY() - 0.05, pos.getZ() + random.nextDouble(),
                    0.0, 0.0, 0.0);
        }
    }
}
