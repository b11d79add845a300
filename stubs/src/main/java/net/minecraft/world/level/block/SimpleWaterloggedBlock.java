// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** A block that can stand in water (its own WATERLOGGED property says whether it does). */
public interface SimpleWaterloggedBlock {
}
