// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block.grower;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Which tree feature a sapling grows: one drawn from the plain trees, else the fallback. The
 * feature is looked up by key in the level's FEATURE registry and placed where the sapling stood;
 * if it is missing or will not fit, the sapling is put back.
 */
public final class TreeGrower {
    public static final TreeGrower OAK = vanilla("oak");
    public static final TreeGrower DARK_OAK = vanilla("dark_oak");

    private final WeightedList<ResourceKey<Feature>> trees;
    private final ResourceKey<Feature> fallback;

    public TreeGrower(String name, WeightedList<ResourceKey<Feature>> trees, WeightedList<ResourceKey<Feature>> megaTrees,
            WeightedList<ResourceKey<Feature>> flowerTrees, ResourceKey<Feature> fallback) {
        this.trees = trees;
        this.fallback = fallback;
    }

    private static TreeGrower vanilla(String name) {
        ResourceKey<Feature> key = ResourceKey.create(Registries.FEATURE, Identifier.withDefaultNamespace(name));
        return new TreeGrower(name, WeightedList.of(key), WeightedList.of(), WeightedList.of(), key);
    }

    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state,
            RandomSource random) {
        ResourceKey<Feature> key = trees.getRandom(random).orElse(fallback);
        Optional<Feature> feature = level.registryAccess().lookupOrThrow(Registries.FEATURE).get(key).map(Holder::value);
        if (feature.isEmpty()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_NONE);
        if (feature.get().place(level, generator, random, pos)) return true;
        level.setBlock(pos, state, Block.UPDATE_NONE);
        return false;
    }
}
