package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pump's works: while the pump stands in water it lifts a stroke of it up the pipe on its
 * top, to whatever water receiver the pipe reaches (an alembic, say). It keeps no state.
 */
public class PumpBlockEntity extends BlockEntity {

    /** Ticks between strokes. */
    public static final int STROKE_TICKS = 10;

    /** Water lifted per stroke, in mB: 200 mB a second. */
    public static final int STROKE_MB = 100;

    public PumpBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PUMP.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PumpBlockEntity pump) {
        // Only a pump standing in water has anything to lift. Strokes are staggered by position.
        if (!state.getValue(PumpBlock.WATERLOGGED)
                || Math.floorMod(level.getGameTime() + pos.asLong(), STROKE_TICKS) != 0) {
            return;
        }
        int lifted = EssenceNetwork.pushWater(level, pos, Direction.UP, STROKE_MB);
        // A stroke is heard only when it moved water; a pump with nowhere to send it stands still.
        if (lifted > 0) {
            level.playSound(null, pos, ModSounds.PUMP_STROKE.get(), SoundSource.BLOCKS,
                    0.4f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        }
    }
}
