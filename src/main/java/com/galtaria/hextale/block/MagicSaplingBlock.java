/*
 * Grows a magic tree from this sapling and celebrates it once it stands. advanceTree notes whether
 * the sapling was already at stage 1 before the vanilla growth step runs, and only then checks
 * whether a magic log now fills the spot; if so, bloom measures the trunk and sends server
 * particles and sounds to nearby clients. animateTick is a separate client-side idle sparkle that
 * runs while the block is still a sapling.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.world.MagicTreeFeature;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sapling that grows into a magic tree, and blooms with particles and sound the moment
 * the tree stands.
 */
public class MagicSaplingBlock extends SaplingBlock {

    public MagicSaplingBlock(BlockBehaviour.Properties properties) {
        super(MagicTreeFeature.GROWER, properties);
    }

    @Override
    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        // Read before super runs, because the vanilla step either advances stage 0 to 1 or tries
        // to grow from stage 1, so the state afterwards can no longer tell which of these
        // happened.
        boolean ripe = state.getValue(STAGE) == 1;
        super.advanceTree(level, pos, state, random);
        // Only a tree actually standing blooms.
        if (ripe && level.getBlockState(pos).is(ModBlocks.MAGIC_LOG.get())) {
            bloom(level, pos);
        }
    }

    /** The tree erupts: glints up the trunk, leaves and glints over the crown, a ring at the base. */
    private static void bloom(ServerLevel level, BlockPos pos) {
        double cx = pos.getX() + 0.5, cz = pos.getZ() + 0.5;
        int height = 0;
        // Counts magic logs stacked directly above the base, stopping at 12. A trunk five logs
        // tall gives height 4, so glints appear at five levels and the crown effects centre at the
        // base's y plus 5.5.
        while (height < 12 && level.getBlockState(pos.above(height + 1)).is(ModBlocks.MAGIC_LOG.get())) {
            height++;
        }
        for (int y = 0; y <= height; y++) {
            level.sendParticles(ModParticles.glint(0xFFD27A),
                    cx, pos.getY() + y + 0.5, cz, 6, 0.35, 0.4, 0.35, 0.02);
        }
        level.sendParticles(ModParticles.MAGIC_LEAF.get(), cx, pos.getY() + height + 1.5, cz, 40, 2.5, 1.2, 2.5, 0.0);
        level.sendParticles(ModParticles.glint(0xFFD27A),
                cx, pos.getY() + height + 1.5, cz, 30, 2.0, 1.0, 2.0, 0.05);
        // A count of zero sends one particle whose spread values act as its parameters, not a
        // random scatter of many.
        level.sendParticles(ModParticles.ring(0xFFD27A), cx, pos.getY() + 0.1, cz, 0, 3.0, 1.0, 0, 1);
        level.playSound(null, pos, ModSounds.BLOCK_AWAKEN.get(), SoundSource.BLOCKS, 1f, 0.7f);
        level.playSound(null, pos, SoundEvents.CHERRY_LEAVES_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Fires on about one call in five, at a random spot inside the sapling's middle.
        if (random.nextInt(5) == 0) {
            level.addParticle(ModParticles.glint(0xFFD27A),
                    pos.getX() + 0.3 + random.nextDouble() * 0.4,
                    pos.getY() + 0.4 + random.nextDouble() * 0.4,
                    pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.02, 0);
        }
    }
}
