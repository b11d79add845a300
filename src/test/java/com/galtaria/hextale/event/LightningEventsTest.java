package com.galtaria.hextale.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Lightning summoned on the console onto a rod over amethyst. */
class LightningEventsTest {

    @Test
    void aSummonedBoltShattersTheAmethystIntoOrbsItThenSpares() {
        try (Sandbox box = new Sandbox()) {
            BlockPos amethyst = box.set(0, 0, 0, Blocks.AMETHYST_BLOCK);
            BlockPos rod = box.set(0, 1, 0, Blocks.LIGHTNING_ROD.weathering().unaffected());
            // A dropped stone beside the rod, which the bolt does strike.
            ItemEntity stone = new ItemEntity(box.level, rod.getX() + 1.5, 0, rod.getZ() + 0.5,
                    new ItemStack(Items.STONE));
            box.level.addFreshEntity(stone);
            StringBuilder out = new StringBuilder();
            CommandSourceStack console =
                    new CommandSourceStack(box.server, null, 4, line -> out.append(line.getString()));
            box.server.getCommands().performPrefixedCommand(console,
                    "/summon minecraft:lightning_bolt " + rod.getX() + " " + (rod.getY() + 1) + " " + rod.getZ());
            assertTrue(out.toString().startsWith("commands.summon.success"), out.toString());
            box.tick(5);
            assertTrue(box.level.getBlockState(amethyst).isAir());
            List<ItemEntity> orbs = box.entities(ItemEntity.class).stream()
                    .filter(item -> item.getItem().is(ModItems.UNSTABLE_HEXTECH.get())).toList();
            assertFalse(orbs.isEmpty(), "the amethyst left orbs the bolt spared");
            assertTrue(stone.isRemoved(), "the bolt struck the stone");
            assertTrue(box.entities(LightningBolt.class).isEmpty());
            // A type that refuses summoning is not made.
            out.setLength(0);
            box.server.getCommands().performPrefixedCommand(console, "/summon hextale:the_void 0 0 0");
            assertEquals("commands.summon.failed", out.toString());
        }
    }
}
