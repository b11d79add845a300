/*
 * Builds an amethyst block under a lightning rod in a sandbox world, drops a stone item beside the
 * rod, and drives three commands through the server console while the world ticks. The console
 * helper feeds the commands through a pipe from a virtual thread and captures everything the
 * console prints. The writer closes the pipe only after each command has printed a line and
 * another half second has passed. The checks then expect the amethyst gone, at least one unstable
 * hextech item left, the stone struck and no bolt entity remaining.
 */
package com.galtaria.hextale.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** Lightning summoned on the console onto a rod over amethyst, with the world ticking under the console. */
class LightningEventsTest {

    @Test
    void aSummonedBoltShattersTheAmethystIntoOrbsItThenSpares() throws Exception {
        try (Sandbox box = new Sandbox()) {
            BlockPos amethyst = box.at(0, 0, 0);
            // above() is one block up, so the rod sits directly on the amethyst, and the bolt is
            // summoned one block above the rod.
            BlockPos rod = amethyst.above();
            // A dropped stone beside the rod, which the bolt does strike.
            ItemEntity stone = new ItemEntity(box.level, rod.getX() + 1.5, 0, rod.getZ() + 0.5,
                    new ItemStack(Items.STONE));
            // Added before the console runs so it is in the world when the bolt lands; an x of
            // rod.getX() + 1.5 puts it in the next block column east of the rod.
            box.level.addFreshEntity(stone);
            // The writer waits for one printed line per command, so these three commands must
            // print three lines before the half-second wait starts.
            String out = console(box, "/setblock " + xyz(amethyst) + " minecraft:amethyst_block",
                    "/setblock " + xyz(rod) + " minecraft:lightning_rod",
                    "/summon minecraft:lightning_bolt " + xyz(rod.above()));
            // The printed output is the failure message, so a failed summon shows what the console
            // said.
            assertTrue(out.contains("commands.summon.success"), out);
            assertTrue(box.level.getBlockState(amethyst).isAir());
            // Keeps only the unstable hextech items; the stone is also an item entity and is left
            // out.
            List<ItemEntity> orbs = box.entities(ItemEntity.class).stream()
                    .filter(item -> item.getItem().is(ModItems.UNSTABLE_HEXTECH.get())).toList();
            assertFalse(orbs.isEmpty(), "the amethyst left orbs the bolt spared");
            assertTrue(stone.isRemoved(), "the bolt struck the stone");
            // An empty list shows the bolt had already run its course and been removed while the
            // console stayed open.
            assertTrue(box.entities(LightningBolt.class).isEmpty());
        }
    }

    /**
     * Formats a position as space-separated x y z for command arguments.
     */
    private static String xyz(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /**
     * Types the lines into the console; once each has printed its answer, leaves it open half a second
     * more while the server ticks. What it printed.
     */
    private static String console(Sandbox box, String... lines) throws IOException {
        PipedOutputStream typed = new PipedOutputStream();
        // Connected to typed, so the bytes the writer thread writes become the console's input.
        PipedInputStream in = new PipedInputStream(typed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer needs its own thread because piped streams block a single thread that both
        // writes and reads them.
        Thread.ofVirtual().start(() -> {
            // Closing typed when this block ends ends the console's input.
            try (typed) {
                for (String line : lines) typed.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                typed.flush();
                while (out.toString(StandardCharsets.UTF_8).lines().count() < lines.length) Thread.sleep(10);
                Thread.sleep(500);
            } catch (IOException | InterruptedException e) {
                // Rethrown unchecked because the lambda cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
        });
        // autoflush is true, so each printed line reaches out at once, where the writer's polling
        // can count it.
        StandInLauncher.console(box.server, in, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }
}
