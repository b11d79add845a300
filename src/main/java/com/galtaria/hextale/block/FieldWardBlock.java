package com.galtaria.hextale.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The field ward: watches the fields in its reach. It has no tick; its
 * {@link FieldWardBlockEntity} registers itself in the ward index, and {@code farm/WardEvents}
 * does the guarding.
 */
public class FieldWardBlock extends BaseEntityBlock {

    public FieldWardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FieldWardBlockEntity(pos, state);
    }
}
