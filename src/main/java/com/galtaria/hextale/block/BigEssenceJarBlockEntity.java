/*
 * Extends the essence tank with a fixed capacity of 4096 (64 × 64) and acts as the core of a
 * multiblock, keeping the formed-structure record that is saved with the block. When the core is
 * removed, it first runs the tank's own removal effects, then drops any seated sticker on the
 * server, then passes the stored record to Multiblocks.breakApart.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.item.EssenceStickerItem;
import com.galtaria.hextale.multiblock.MultiblockCore;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The big essence jar: the core of a multiblock essence tank holding {@value #CAPACITY}. A seated
 * {@linkplain com.galtaria.hextale.item.EssenceStickerItem essence sticker} drops when the core is removed.
 */
public class BigEssenceJarBlockEntity extends EssenceTankBlockEntity implements MultiblockCore {

    /** Essence held by the big jar. */
    public static final int CAPACITY = 64 * 64;

    /**
     * The formed-structure record; it is null until setFormed, and is saved only when non-null.
     */
    private @Nullable Formed formed;

    public BigEssenceJarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BIG_ESSENCE_JAR.get(), pos, state, CAPACITY);
    }

    @Override
    public @Nullable Formed formed() {
        return formed;
    }

    @Override
    public void setFormed(Formed formed) {
        this.formed = formed;
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drop the seated sticker.
        if (sticker() != null && level != null && !level.isClientSide()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), EssenceStickerItem.of(ModItems.ESSENCE_STICKER.get(), sticker()));
        }
        // Break the rest of the structure apart.
        if (level instanceof ServerLevel serverLevel) {
            // The core's own position is passed as both arguments, and formed may be null here.
            Multiblocks.breakApart(serverLevel, pos, pos, formed);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key leaves the jar unformed (null).
        formed = input.read("formed", Formed.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (formed != null) {
            output.store("formed", Formed.CODEC, formed);
        }
    }
}
