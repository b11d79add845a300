package com.galtaria.hextale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.event.LightningEvents;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The synced config tunes the lightning reaction: with the server's values changed, a strike follows them. */
class ConfigTest {

    @Test
    void theServersValuesTuneTheLightning() {
        int radius = Config.CHAIN_RADIUS.get(), min = Config.MIN_ORBS.get(), max = Config.MAX_ORBS.get();
        try (Sandbox box = new Sandbox()) {
            // The strike reaches one block on, and each block gives the most orbs there may be.
            Config.CHAIN_RADIUS.set(1);
            Config.MIN_ORBS.set(16);
            Config.MAX_ORBS.set(16);
            for (int x = 0; x < 3; x++) box.set(x, 0, 0, Blocks.AMETHYST_BLOCK);
            LightningEvents.strike(box.level, box.origin);
            box.tick(2 * LightningEvents.RING_TICKS);
            assertFalse(LightningEvents.waving());
            assertTrue(box.level.getBlockState(box.at(1, 0, 0)).isAir());
            assertTrue(box.level.getBlockState(box.at(2, 0, 0)).is(Blocks.AMETHYST_BLOCK));
            assertEquals(32, box.entities(ItemEntity.class).stream().map(ItemEntity::getItem)
                    .filter(orb -> orb.is(ModItems.UNSTABLE_HEXTECH.get())).mapToInt(ItemStack::getCount).sum());
        } finally {
            Config.CHAIN_RADIUS.set(radius);
            Config.MIN_ORBS.set(min);
            Config.MAX_ORBS.set(max);
        }
    }
}
