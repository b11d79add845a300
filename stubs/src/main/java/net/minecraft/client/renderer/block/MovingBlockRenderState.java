// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import org.jspecify.annotations.Nullable;

/** A block drawn away from its place (falling, pushed, swung), with what its model needs to know. */
public class MovingBlockRenderState {
    public BlockState blockState = Blocks.AIR.defaultBlockState();
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockPos randomSeedPos = BlockPos.ZERO;
    public @Nullable Holder<Biome> biome;
    public @Nullable LevelLightEngine lightEngine;
}
