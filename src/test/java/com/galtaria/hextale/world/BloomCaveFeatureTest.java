package com.galtaria.hextale.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** {@code /place feature hextale:bloom_caves} on a cave built by hand, as a pack maker tries it. */
class BloomCaveFeatureTest {

    @Test
    void bloomsAndMossGrowOnlyInsideABloomRegion() {
        // Chunks of the stand-in's world (seed 0): one well inside a bloom region, one far from every region.
        List<String> inside = placeInCave(new BlockPos(1200, 0, 20224));
        assertTrue(inside.getFirst().startsWith("commands.place.feature.success"), inside.getFirst());
        assertTrue(inside.contains("shimmerbloom") && inside.contains("shimmer_moss"), inside.toString());

        assertEquals(List.of("commands.place.feature.failed"), placeInCave(new BlockPos(176, 0, 20000)));
    }

    /**
     * Roofs the chunk at {@code corner} over the corner's stone floor (a cave 16 high), places the
     * feature there from the console, and returns what the console printed, then the ids of the
     * hextale blocks in the cave.
     */
    private static List<String> placeInCave(BlockPos corner) {
        try (Sandbox box = new Sandbox(corner)) {
            for (BlockPos pos : BlockPos.betweenClosed(box.at(0, 16, 0), box.at(15, 16, 15))) {
                box.level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
            List<String> out = new ArrayList<>();
            box.server.getCommands().performPrefixedCommand(new CommandSourceStack(box.server,
                    box.player(GameType.CREATIVE), 4, message -> out.add(message.getString())),
                    "/place feature hextale:bloom_caves " + corner.getX() + " 0 " + corner.getZ());
            for (BlockPos pos : BlockPos.betweenClosed(box.at(0, -1, 0), box.at(15, 15, 15))) {
                Identifier id = BuiltInRegistries.BLOCK.getKey(box.level.getBlockState(pos).getBlock());
                if (id.getNamespace().equals("hextale")) out.add(id.getPath());
            }
            return out;
        }
    }
}
