/*
 * Places a separator filled with 40 units of fire in front of the started client's player and
 * checks that the first three lines Jade reports for the block looked at describe its three tanks.
 * The mixture line shows the fire mix and 40 out of the tank's capacity, while the concentrate and
 * rest tanks read empty. Keys appear untranslated, and the block is removed even if an assertion
 * fails.
 */
package com.galtaria.hextale.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

import snownee.jade.api.JadeRegistrations;

/** Jade's part: Jade loads the plugin when the client starts, and shows the machine the player looks at. */
class HextaleJadePluginTest {

    @Test
    void showsTheTanksOfTheSeparatorLookedAt() {
        StandInLauncher.start(true);
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = minecraft.getConnection().serverPlayer();
        ServerLevel level = player.level();
        // Eye level, two blocks south of the player, who faces south.
        BlockPos pos = player.blockPosition().south(2).above();
        level.setBlock(pos, ModBlocks.SEPARATOR.get().defaultBlockState(), Block.UPDATE_ALL);
        SeparatorBlockEntity separator = (SeparatorBlockEntity) level.getBlockEntity(pos);
        separator.mix().fill(EssenceMix.pure(Essence.FIRE, 40), false);
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        try {
            minecraft.tick();
            List<String> lines = JadeRegistrations.loaded().lookedAt(minecraft).stream()
                    .map(Component::getString).toList();
            // The expected mix text is built by describe on an equal mix, so the test does not
            // depend on how fire is named.
            String fire = EssenceMix.pure(Essence.FIRE, 40).describe().getString();
            assertEquals(List.of("jade.hextale.mixture: " + fire + " (40/" + separator.mix().capacity() + ")",
                    "jade.hextale.concentrate: block.hextale.essence.empty",
                    "jade.hextale.rest: block.hextale.essence.empty"), lines.subList(0, 3));
        } finally {
            // The block is removed even if the assertion fails, so later tests find the spot
            // empty.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
