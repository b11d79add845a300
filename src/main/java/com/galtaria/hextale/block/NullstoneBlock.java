package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

/**
 * A stone that holds calm. Its {@link #SATURATION} rises as it is filled
 * and drains again on random ticks; snares nearby draw on the stones that
 * are not yet full.
 */
public class NullstoneBlock extends Block {

    /**
     * Saturation runs 0 to 3, and FULL must stay equal to the upper bound because fill and thirsty
     * compare against it.
     */
    public static final IntegerProperty SATURATION = IntegerProperty.create("saturation", 0, 3);
    public static final int FULL = 3;

    /** Snares look this far for depleted stones, and draw on the nearest few. */
    public static final int RADIUS = 6;
    /**
     * This caps both the list thirsty returns and the count calm accepts. At .12 each, four stones
     * give a multiplier of 1 - 0.48 = 0.52.
     */
    public static final int MAX_STONES = 4;
    /** What each stone takes off the calm multiplier. */
    public static final float CALM_PER_STONE = .12f;

    public static final int FILL_TICKS = 300;

    /** The colour of the glint and ring particles. */
    private static final int VIOLET = 0x9A6CF0;

    public NullstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SATURATION, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SATURATION);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only stones with some saturation tick, so randomTick can subtract one without ever going
        // below zero.
        return state.getValue(SATURATION) > 0;
    }

    /**
     * A saturated stone drains one step on roughly one random tick in four.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Three random ticks in four do nothing.
        if (random.nextInt(4) != 0) {
            return;
        }
        level.setBlock(pos, state.setValue(SATURATION, state.getValue(SATURATION) - 1), UPDATE_ALL);
        Vec3 centre = Vec3.atCenterOf(pos);
        level.sendParticles(ModParticles.glint(VIOLET), centre.x, centre.y + 0.5, centre.z, 6, 0.3, 0.2, 0.3, 0.01);
    }

    /** A faint glint above the stone, more often the fuller it is. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        int saturation = state.getValue(SATURATION);
        // The bound 8 - 2s gives 1 in 6 at saturation 1, 1 in 4 at 2 and 1 in 2 at 3. An empty
        // stone never glints.
        if (saturation > 0 && random.nextInt(8 - saturation * 2) == 0) {
            level.addParticle(ModParticles.glint(VIOLET),
                    pos.getX() + random.nextDouble(), pos.getY() + 1.02, pos.getZ() + random.nextDouble(),
                    0, 0.02, 0);
        }
    }

    /**
     * The stones around {@code centre} that are not yet full, the nearest first.
     *
     * @return no more than {@value #MAX_STONES} of them
     */
    public static List<BlockPos> thirsty(Level level, BlockPos centre) {
        List<BlockPos> stones = new ArrayList<>();
        // The box is 13 by 5 by 13, which is 845 blocks, reaching only two blocks up and down.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-RADIUS, -2, -RADIUS), centre.offset(RADIUS, 2, RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.NULLSTONE.get()) && state.getValue(SATURATION) < FULL) {
                // betweenClosed hands out one reused mutable position, so each kept position must
                // be copied.
                stones.add(pos.immutable());
            }
        }
        // Squared distance orders the same as distance. List.sort is stable, so ties keep scan
        // order.
        stones.sort((a, b) -> Double.compare(a.distSqr(centre), b.distSqr(centre)));
        // The result may be a subList view of the sorted list rather than a separate list.
        return stones.size() > MAX_STONES ? stones.subList(0, MAX_STONES) : stones;
    }

    /**
     * The calm multiplier for a snare drawing on this many stones.
     *
     * @return one, less {@link #CALM_PER_STONE} per stone up to {@value #MAX_STONES}
     */
    public static float calm(int depleted) {
        // Counts above four are clamped. Zero stones give 1.
        return 1f - Math.min(depleted, MAX_STONES) * CALM_PER_STONE;
    }

    /** Raise a nullstone's saturation by one; a stone that becomes full rings out. */
    public static void fill(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A position that is no longer a nullstone, or is already full, is left alone.
        if (!state.is(ModBlocks.NULLSTONE.get()) || state.getValue(SATURATION) >= FULL) {
            return;
        }
        int saturation = state.getValue(SATURATION) + 1;
        level.setBlock(pos, state.setValue(SATURATION, saturation), UPDATE_ALL);
        if (saturation == FULL) {
            Vec3 centre = Vec3.atCenterOf(pos);
            // With a count of zero, one particle is sent and the three offsets become its motion
            // values, scaled by speed 1.
            level.sendParticles(ModParticles.ring(VIOLET), centre.x, centre.y, centre.z, 0, 1.6, 0, 0, 1);
            // A null player means every nearby player hears it.
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8f, 0.5f);
        }
    }
}
