/*
 * Holds at most one item, always a single-count copy, and exposes it both through its own
 * place/take calls and through the one-slot Container interface. Changes made through place, take,
 * setItem, removeItem and clearContent pass through setChanged, which on the server also sends a
 * block update so that clients receive the new item through the update tag. A draw arrives as a
 * block event, and triggerEvent records the game time on whichever side handles it. Only the item
 * is saved and synced, so drawnAt is lost on reload.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The pedestal's single-item keep, synced to clients so the item can be
 * rendered on top of the block.
 */
public class PedestalBlockEntity extends BlockEntity implements Container {

    /** Block event sent when the item is drawn. */
    public static final int EVENT_DRAW = 1;

    /**
     * Never null; an empty keep is ItemStack.EMPTY.
     */
    private ItemStack item = ItemStack.EMPTY;
    /** Game time of the last draw. */
    private long drawnAt = Long.MIN_VALUE;

    public PedestalBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModBlockEntities.PEDESTAL.get(), worldPosition, blockState);
    }

    public ItemStack item() {
        return item;
    }

    public long drawnAt() {
        return drawnAt;
    }

    /** Place a single item from the stack; rejects when the keep is taken or the stack is empty. */
    public boolean place(ItemStack stack) {
        // A second item is refused even if it matches the first, which keeps the count at one.
        if (!item.isEmpty() || stack.isEmpty()) {
            return false;
        }
        // The caller's stack keeps its count, so removing the placed item from it is the caller's
        // job.
        item = stack.copyWithCount(1);
        setChanged();
        return true;
    }

    /** Remove and return the held item, leaving the keep empty. */
    public ItemStack take() {
        // On an empty keep this returns ItemStack.EMPTY and still marks the block changed.
        ItemStack taken = item;
        item = ItemStack.EMPTY;
        setChanged();
        return taken;
    }

    @Override
    public boolean triggerEvent(int id, int payload) {
        // Before the block entity is in a world, level is null and the event falls through to the
        // superclass.
        if (id == EVENT_DRAW && level != null) {
            drawnAt = level.getGameTime();
            return true;
        }
        return super.triggerEvent(id, payload);
    }

    /** A keep change is a render change — tell the watching clients along. */
    @Override
    public void setChanged() {
        super.setChanged();
        // Only the server sends the update; clients get the data through getUpdatePacket.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return item.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        // The slot index is ignored because there is only one slot.
        return item;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Any positive amount removes the whole item, which is only ever one.
        return amount > 0 ? take() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike take, this skips setChanged, so the chunk is not marked and clients are not told.
        ItemStack taken = item;
        item = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // A larger stack is cut to one copy, matching getMaxStackSize.
        item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        item = ItemStack.EMPTY;
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as empty, which matches saveAdditional leaving the key out for an
        // empty keep.
        item = input.read("item", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!item.isEmpty()) {
            output.store("item", ItemStack.OPTIONAL_CODEC, item);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same data that is saved, which is only the item.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
