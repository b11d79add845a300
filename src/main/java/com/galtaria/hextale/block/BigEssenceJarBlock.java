package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The core of a formed big essence jar, standing in for the glass block in the middle of its
 * floor. It is used like an essence tank (flasks, stickers, pipes on every face), while the whole
 * jar is drawn by its renderer, so the core itself draws nothing.
 */
public class BigEssenceJarBlock extends EssenceTankBlock {

    public BigEssenceJarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A shell cell, so a full cube like the glass it replaced.
        return Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Middle-click picks the glass the core stands in for, as the shell's cells do. */
    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(Items.GLASS);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BigEssenceJarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The tank's own ticks, bound to the big jar's type; the client tick draws it as a big jar.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.BIG_ESSENCE_JAR.get(), EssenceTankBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.BIG_ESSENCE_JAR.get(), EssenceTankBlockEntity::serverTick);
    }
}
