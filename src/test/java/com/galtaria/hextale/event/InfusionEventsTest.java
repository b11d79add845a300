/*
 * Writes an alloying recipe file into a data pack folder, runs /reload as the joined client's
 * server player, and checks that the recipe id appears in both the server-side and client-side
 * maps of AlloyRecipe.ALL. The reload helper runs the command and keeps each feedback message as
 * plain text. The finally block deletes what the test created and reloads again, so the last
 * assertion, which runs after that reload, shows the client map dropping the recipe.
 */
package com.galtaria.hextale.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.crafting.AlloyRecipe;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** A pack maker drops a recipe into a data pack and types {@code /reload}: the server and the joined client know it. */
class InfusionEventsTest {
    /**
     * Resolved against the process working directory.
     */
    private static final Path PACKS = Path.of("datapacks");
    private static final Path PACK = PACKS.resolve("junit_pack");

    @Test
    void reloadBringsAPacksRecipeToTheServerAndTheClient() throws IOException {
        // The reload helper reaches the player through the client's connection, so a client must
        // be running after this start.
        MinecraftServer server = StandInLauncher.start(true);
        Identifier id = Hextale.id("junit_alloy");
        // Only what the test makes is removed: the pack, or the whole folder if there was none.
        Path made = Files.exists(PACKS) ? PACK : PACKS;
        // The data pack layout data/<namespace>/<type folder>/<name>.json gives this file the id
        // hextale:junit_alloy, the same as id.
        Path file = PACK.resolve("data/hextale/hextale_alloying/junit_alloy.json");
        // Creates PACKS too when it is missing, which is why made falls back to the whole folder.
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"inputs": [{"ingredient": "minecraft:iron_ingot"}], "result": "hextale:zinc_ingot"}""");
        try {
            // The list must hold exactly the one success key, so any extra feedback fails the
            // test.
            assertEquals(List.of("commands.reload.success"), reload(server));
            assertTrue(AlloyRecipe.ALL.get(false).containsKey(id), "the server knows the recipe");
            assertTrue(AlloyRecipe.ALL.get(true).containsKey(id), "the client knows the recipe");
        } finally {
            try (Stream<Path> files = Files.walk(made)) {
                // Reverse path order puts children before their parents, so each directory is
                // already empty when it is deleted.
                for (Path path : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
            // Reloads with the pack gone so the recipe leaves both sides before the final check
            // and before other tests run.
            reload(server);
        }
        assertFalse(AlloyRecipe.ALL.get(true).containsKey(id), "gone from the client once the pack is gone");
    }

    /**
     * Builds a source from the server and the client's server player at permission level 4, the
     * highest; the lambda receives each feedback component and keeps its string.
     */
    private static List<String> reload(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        ServerPlayer player = Minecraft.getInstance().getConnection().serverPlayer();
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(server, player, 4, message -> out.add(message.getString())), "/reload");
        return out;
    }
}
