package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The alembic boils research items over a heat source into essence. Every horizontal side is a
 * port: water comes in through any of them, and the essence goes out through them too, starting
 * at the front. The work happens in {@link AlembicBlockEntity}.
 */
public class AlembicBlock extends BaseEntityBlock implements EssenceMachine {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** True while there is heat below: a lit chem burner, a campfire, fire, magma or lava. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public AlembicBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The ports start off; placement and updateShape turn on the ones that face pipes.
        BlockState state = stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false);
        for (Direction d : Direction.Plane.HORIZONTAL) state = state.setValue(PORTS.get(d), false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
        for (Direction d : Direction.Plane.HORIZONTAL) builder.add(PORTS.get(d));
    }

    @Override
    public boolean isPort(BlockState state, Direction side) {
        return side.getAxis().isHorizontal();
    }

    /** Whether the block below heats the alembic; nothing else sets LIT. */
    private static boolean heated(BlockState below) {
        return CrucibleBlockEntity.heat(below) > 0;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(LIT, heated(level.getBlockState(pos.below())));
        return EssenceMachine.connectAll(level, pos, state);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbour, RandomSource random) {
        // A burner below lights only while the alembic wants heat, so its LIT flip arrives here
        // as a change of the block below.
        if (direction == Direction.DOWN) state = state.setValue(LIT, heated(neighbour));
        return EssenceMachine.connect(state, direction, neighbour);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner's studies decide what hopper-fed items boil into.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof AlembicBlockEntity alembic) {
            alembic.setOwner(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AlembicBlockEntity alembic) {
            player.openMenu(alembic, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Bubbles only while something is actually boiling, not merely while it is warm.
        if (!state.getValue(LIT) || !(level.getBlockEntity(pos) instanceof AlembicBlockEntity alembic)
                || alembic.clientProgress <= 0) {
            return;
        }
        double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
        // A bubble breaks at the surface within 0.15 of the centre, every other tick or so.
        if (random.nextInt(2) == 0) {
            int color = alembic.tank().isEmpty() ? ModParticles.WATER : alembic.tank().contents().color();
            level.addParticle(ModParticles.bubble(color),
                    x + (random.nextDouble() - 0.5) * 0.3, pos.getY() + 0.8,
                    z + (random.nextDouble() - 0.5) * 0.3, 0.0, 0.02, 0.0);
        }
        if (random.nextInt(4) == 0) {
            level.addParticle(ModParticles.vapour(ModParticles.STEAM), x, pos.getY() + 1.05, z,
                    0.0, 0.03, 0.0);
        }
        // An occasional bubbling, with pitch 0.9–1.1 so repeats differ.
        if (random.nextInt(30) == 0) {
            level.playLocalSound(pos, ModSounds.ALEMBIC_BUBBLE.get(), SoundSource.BLOCKS,
                    0.4f, 0.9f + random.nextFloat() * 0.2f, false);
        }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return EssenceMachine.rotatePorts(
                state.setValue(FACING, rotation.rotate(state.getValue(FACING))), rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlembicBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.ALEMBIC.get(), AlembicBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.ALEMBIC.get(), AlembicBlockEntity::serverTick);
    }
}
