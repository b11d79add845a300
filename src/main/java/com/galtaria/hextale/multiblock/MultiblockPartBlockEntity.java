package com.galtaria.hextale.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The block entity of a part cell: it remembers its controller and the block it
 * replaced.  Essence offers pass straight through to the core, and the core's
 * container is shared when the kind allows it.
 */
public class MultiblockPartBlockEntity extends BlockEntity implements com.galtaria.hextale.essence.EssenceNetwork.Receiver {

    /**
     * BlockPos.ZERO and air until bind() runs. Loading falls back to the same values, so an
     * unbound part points at the origin.
     */
    private BlockPos controller = BlockPos.ZERO;
    private net.minecraft.world.level.block.state.BlockState original =
            net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();

    public MultiblockPartBlockEntity(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        super(com.galtaria.hextale.registry.ModBlockEntities.MULTIBLOCK_PART.get(), pos, state);
    }

    /**
     * setChanged() marks the entity dirty so the binding is saved with the chunk.
     */
    void bind(BlockPos controller, net.minecraft.world.level.block.state.BlockState original) {
        this.controller = controller;
        this.original = original;
        setChanged();
    }

    public BlockPos controller() {
        return controller;
    }

    /** What this cell stands in for; its drop and its identity. */
    public net.minecraft.world.level.block.state.BlockState original() {
        return original;
    }

    /** The controller's block entity, or null when there is none. */
    public @org.jspecify.annotations.Nullable BlockEntity core() {
        // Null before the entity is placed in a level, when there is no level to ask.
        return level == null ? null : level.getBlockEntity(controller);
    }

    /** The core's slots when the kind shares them with its parts, else nothing to route to. */
    public net.minecraft.world.@org.jspecify.annotations.Nullable WorldlyContainer sharedContainer() {
        // All four conditions must hold: the core is a MultiblockCore, it is a WorldlyContainer,
        // it is formed, and its kind opts in through sharesItems.
        if (core() instanceof MultiblockCore core
                && core instanceof net.minecraft.world.WorldlyContainer container
                && core.formed() != null) {
            Multiblock multiblock = Multiblocks.byId(core.formed().multiblock());
            return multiblock != null && multiblock.sharesItems() ? container : null;
        }
        return null;
    }

    @Override
    public int receive(Direction side, com.galtaria.hextale.essence.EssenceMix offer, boolean simulate) {
        // Pass straight through to the core; nothing is accepted when the core is no receiver.
        return core() instanceof com.galtaria.hextale.essence.EssenceNetwork.Receiver receiver
                ? receiver.receive(side, offer, simulate) : 0;
    }

    /** Removing a part on the server breaks the whole structure apart. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Runs only on the server. The controller and this cell's position are passed so the break
        // can start from here.
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel serverLevel) {
            Multiblocks.breakApart(serverLevel, controller, pos);
        }
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        // A missing field falls back to the constructor defaults.
        controller = input.read("controller", BlockPos.CODEC).orElse(BlockPos.ZERO);
        original = input.read("original", net.minecraft.world.level.block.state.BlockState.CODEC)
                .orElse(net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        // These keys must match the ones loadAdditional reads.
        output.store("controller", BlockPos.CODEC, controller);
        output.store("original", net.minecraft.world.level.block.state.BlockState.CODEC, original);
    }
}
