// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Spilling items into the world. */
public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /** Drops the stack as an item entity in the block space at (x, y, z), with a small random toss. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemEntity entity = new ItemEntity(level, Math.floor(x) + 0.125 + level.getRandom().nextDouble() * 0.75,
                Math.floor(y) + 0.125 + level.getRandom().nextDouble() * 0.75, Math.floor(z) + 0.125 + level.getRandom().nextDouble() * 0.75,
                stack.split(stack.getCount()),
                level.getRandom().nextGaussian() * 0.05, level.getRandom().nextGaussian() * 0.05 + 0.2,
                level.getRandom().nextGaussian() * 0.05);
        level.addFreshEntity(entity);
    }
}
