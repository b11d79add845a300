package com.galtaria.hextale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.event.LightningEvents;
import com.galtaria.hextale.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/**
 * The synced config tunes the lightning reaction: the server reads it at start from its file, and a
 * strike follows the values there.
 */
class ConfigTest {
    /** The config's file in the working directory's config folder. */
    private static final Path FILE = Path.of("config", "hextale-synced.toml");

    @Test
    void theConfigFileTunesTheLightning() throws IOException {
        try (Sandbox box = new Sandbox()) {
            String started = Files.readString(FILE);
            try {
                // Missing, the file is written with the defaults under their comments.
                Files.delete(FILE);
                StandInLauncher.loadConfigs();
                String written = Files.readString(FILE);
                assertTrue(written.contains("#Most unstable hextech orbs") && written.contains("maxOrbs = 1"), written);

                // The strike reaches one block on, and each block gives 2 or 3 orbs.
                Files.writeString(FILE, "chainRadius = 1\nminOrbs = 2\nmaxOrbs = 3\n");
                StandInLauncher.loadConfigs();
                int orbs = strike(box);
                assertTrue(orbs >= 4 && orbs <= 6, orbs + " orbs");
                assertTrue(box.level.getBlockState(box.at(2, 0, 0)).is(Blocks.AMETHYST_BLOCK));

                // Out of its range, the most falls back to its default, 1, under the fewest: 2 a block.
                Files.writeString(FILE, "chainRadius = 1\nminOrbs = 2\nmaxOrbs = 99\n");
                StandInLauncher.loadConfigs();
                assertEquals(4, strike(box));
            } finally {
                Files.writeString(FILE, started);
                StandInLauncher.loadConfigs();
            }
        }
    }

    /** Lightning through a row of three amethyst blocks: the orbs it leaves, which are then taken away. */
    private static int strike(Sandbox box) {
        for (int x = 0; x < 3; x++) box.set(x, 0, 0, Blocks.AMETHYST_BLOCK);
        LightningEvents.strike(box.level, box.origin);
        box.tick(2 * LightningEvents.RING_TICKS);
        int orbs = box.entities(ItemEntity.class).stream().map(ItemEntity::getItem)
                .filter(orb -> orb.is(ModItems.UNSTABLE_HEXTECH.get())).mapToInt(ItemStack::getCount).sum();
        box.entities(ItemEntity.class).forEach(ItemEntity::discard);
        return orbs;
    }
}
