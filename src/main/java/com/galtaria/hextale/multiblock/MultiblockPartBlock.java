package com.galtaria.hextale.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A cell of a formed structure.  It renders nothing, takes its shape from the
 * structure's definition and relays interactions and the port identity to the core.
 *
 * <p>{@link #getShape} asks the controller's multiblock for the cell's shape.
 */
public class MultiblockPartBlock extends BaseEntityBlock implements com.galtaria.hextale.block.EssenceMachine,
        net.minecraft.world.WorldlyContainerHolder {

    public MultiblockPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Asks the controller's multiblock for this cell's shape; full cube otherwise. */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                                                                  net.minecraft.world.level.BlockGetter level,
                                                                  BlockPos pos,
                                                                  net.minecraft.world.phys.shapes.CollisionContext context) {
        // Every link must hold: a part entity here, a core at its controller, and a formed state
        // on that core. If any link fails, the cell is a full cube.
        if (level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity part
                && level.getBlockEntity(part.controller()) instanceof MultiblockCore core
                && core.formed() != null) {
            Multiblock multiblock = Multiblocks.byId(core.formed().multiblock());
            if (multiblock != null) {
                MultiblockPattern.Placement placement = core.formed().placement();
                // Undoing the placement rotation recovers the pattern-space offset that partShape
                // expects. For example, under CLOCKWISE_90 a world offset of (-1, 0, 0) maps back
                // to (0, 0, 1).
                BlockPos offset = pos.subtract(part.controller())
                        .rotate(Multiblocks.inverse(placement.rotation()));
                return multiblock.partShape(offset);
            }
        }
        return net.minecraft.world.phys.shapes.Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) {
        // Parts draw nothing themselves.
        return RenderShape.INVISIBLE;
    }

    /**
     * The parts draw nothing, so full brightness keeps them from darkening the faces next to them.
     */
    @Override
    protected float getShadeBrightness(net.minecraft.world.level.block.state.BlockState state,
                                       net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    protected boolean propagatesSkylightDown(net.minecraft.world.level.block.state.BlockState state) {
        // Lets skylight pass through, so the invisible cells cast no shadow below.
        return true;
    }

    /** Every face is a port: essence and items are routed to the core. */
    @Override
    public boolean isPort(net.minecraft.world.level.block.state.BlockState state, Direction face) {
        // Every face is a port whatever the cell's shape or position, so pipes may attach anywhere
        // on the structure.
        return true;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, net.minecraft.world.level.block.state.BlockState state,
                                          net.minecraft.world.level.Level level, BlockPos pos,
                                          net.minecraft.world.entity.player.Player player,
                                          InteractionHand hand, net.minecraft.world.phys.BlockHitResult hitResult) {
        // Null only when there is no part entity here. An unbound part entity still yields
        // BlockPos.ZERO.
        BlockPos controller = controller(level, pos);
        if (controller == null) {
            return InteractionResult.PASS; // a part with no live binding is a wall, not an interface
        }
        // The core handles the click; it keys on the hit position, which here names the part, so
        // present the click as landing on the core itself.
        return level.getBlockState(controller).useItemOn(stack, level, player, hand, hitResult.withPosition(controller));
    }

    @Override
    protected InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state,
                                               net.minecraft.world.level.Level level, BlockPos pos,
                                               net.minecraft.world.entity.player.Player player,
                                               net.minecraft.world.phys.BlockHitResult hitResult) {
        BlockPos controller = controller(level, pos);
        if (controller == null) {
            return InteractionResult.PASS;
        }
        // As with item use, the hit is moved onto the controller so the core sees a click on
        // itself.
        return level.getBlockState(controller).useWithoutItem(level, player, hitResult.withPosition(controller));
    }

    @Override
    public net.minecraft.world.@org.jspecify.annotations.Nullable WorldlyContainer getContainer(
            net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.LevelAccessor level, BlockPos pos) {
        // Null when there is no part entity, or when the kind does not share its container.
        return level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity part
                ? part.sharedContainer() : null;
    }

    /** The part's controller, or null when there is no part entity here. */
    private static @org.jspecify.annotations.Nullable BlockPos controller(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity part ? part.controller() : null;
    }

    /** Drops what the block the part stands in for would drop. */
    @Override
    public void playerDestroy(Level level,
                              Player player, BlockPos pos,
                              net.minecraft.world.level.block.state.BlockState state,
                              net.minecraft.world.level.block.entity.@org.jspecify.annotations.Nullable BlockEntity blockEntity,
                              ItemStack destroyedWith) {
        // The mining stat and food exhaustion match what breaking a block by hand costs, but the
        // stat counts this block, not the original.
        player.awardStat(net.minecraft.stats.Stats.BLOCK_MINED.get(this));
        player.causeFoodExhaustion(0.005F);
        if (blockEntity instanceof MultiblockPartBlockEntity part) {
            // The loot comes from the original state with no block entity, while the tool is
            // passed on so its enchantments still apply.
            net.minecraft.world.level.block.Block.dropResources(part.original(), level, pos, null, player, destroyedWith);
        }
    }

    /** Middle-click picks the block the part stands in for. */
    @Override
    protected ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos,
                                          net.minecraft.world.level.block.state.BlockState state,
                                          boolean includeData) {
        // Gives an empty stack when there is no part entity.
        return level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity part
                ? new ItemStack(part.original().getBlock()) : ItemStack.EMPTY;
    }

    @Override
    public net.minecraft.world.level.block.entity.@org.jspecify.annotations.Nullable BlockEntity newBlockEntity(
            BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new MultiblockPartBlockEntity(pos, state);
    }
}
