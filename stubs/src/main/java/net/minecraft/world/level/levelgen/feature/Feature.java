// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * A placeable piece of world generation (a tree, a cave patch). Features are data: a JSON object
 * whose "type" names a codec in the feature-type registry.
 */
public interface Feature {
    /** Decodes a feature by its "type" from {@link BuiltInRegistries#FEATURE_TYPE}. */
    Codec<Feature> DIRECT_CODEC = BuiltInRegistries.FEATURE_TYPE.byNameCodec().dispatch("type", Feature::codec, codec -> codec);

    MapCodec<? extends Feature> codec();

    boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin);
}
