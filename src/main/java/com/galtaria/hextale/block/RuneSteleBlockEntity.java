/*
 * Keeps a stele's chosen rune and its 1 to 3 star count, saved and synced to clients. It also
 * keeps two game times: activeUntil, set by the EVENT_ACTIVE block event, and chosenAt, set when a
 * client load sees the rune change. choose changes the rune, and the overridden setChanged also
 * pushes each change to clients.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** Chosen rune and star count of a stele, plus the game times the renderer reads. */
public class RuneSteleBlockEntity extends BlockEntity {
    /**
     * Block event id whose param is the number of ticks the stele stays active.
     */
    public static final int EVENT_ACTIVE = 1;

    private @Nullable ComplexRune rune;
    private int stars = 1;
    /**
     * Both start at Long.MIN_VALUE, before any real game time, until they are set.
     */
    private long activeUntil = Long.MIN_VALUE;
    private long chosenAt = Long.MIN_VALUE;

    public RuneSteleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RUNE_STELE.get(), pos, state);
    }

    public @Nullable ComplexRune rune() {
        return rune;
    }

    public int stars() {
        return stars;
    }

    public long activeUntil() {
        return activeUntil;
    }

    public long chosenAt() {
        return chosenAt;
    }

    /** Sets or clears this stele's rune, clamps the stars to 1..3 and updates the LIT state. */
    public void choose(@Nullable ComplexRune rune, int stars) {
        this.rune = rune;
        // E.g. stars 0 becomes 1 and 5 becomes 3.
        this.stars = Math.max(1, Math.min(3, stars));
        if (level != null && !level.isClientSide()) {
            // LIT follows whether a rune is set, and only the server changes the block state.
            level.setBlock(worldPosition, getBlockState().setValue(RuneSteleBlock.LIT, rune != null), Block.UPDATE_ALL);
        }
        setChanged();
    }

    /** EVENT_ACTIVE marks the stele active for the given number of ticks. */
    @Override
    public boolean triggerEvent(int id, int param) {
        // Runs wherever the block event is delivered; any other id falls through to the default
        // handling.
        if (id == EVENT_ACTIVE && level != null) {
            activeUntil = level.getGameTime() + param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    @Override
    public void setChanged() {
        // Every change marked on the server, including those from choose, is also sent to clients.
        super.setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        var before = rune;
        rune = input.read("rune", ComplexRunes.CODEC).orElse(null);
        stars = input.getIntOr("stars", 1);
        // The rune is compared by reference and only on the client, so chosenAt marks when a newly
        // synced rune arrived.
        if (rune != before && level != null && level.isClientSide()) {
            chosenAt = level.getGameTime();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // With no rune nothing is written, so a cleared stele reloads with a null rune and 1 star.
        if (rune != null) {
            output.store("rune", ComplexRunes.CODEC, rune);
            output.putInt("stars", stars);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
