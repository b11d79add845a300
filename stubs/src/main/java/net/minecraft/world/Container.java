// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Numbered item slots. */
public interface Container extends Clearable {
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    /** NeoForge: a set made by a transfer handler, possibly inside a transaction. */
    default void setItem(int slot, ItemStack stack, boolean insideTransaction) {
        setItem(slot, stack);
    }

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(ContainerUser user) {
    }

    default void stopOpen(ContainerUser user) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return true;
    }

    static boolean stillValidBlockEntity(BlockEntity entity, Player player) {
        return stillValidBlockEntity(entity, player, DEFAULT_DISTANCE_BUFFER);
    }

    /** The block entity is still in its level and the player is within reach of it. */
    static boolean stillValidBlockEntity(BlockEntity entity, Player player, float distance) {
        BlockPos pos = entity.getBlockPos();
        if (entity.getLevel() == null || entity.getLevel().getBlockEntity(pos) != entity) return false;
        double reach = distance + 4.5;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= reach * reach;
    }
}
