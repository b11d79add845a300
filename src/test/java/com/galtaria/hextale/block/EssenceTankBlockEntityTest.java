/*
 * Checks that a jar's essence survives a survival player breaking it and placing it again. The
 * test fills the block entity's tank, breaks the block through the player's game mode, and takes
 * the item entity the break leaves. It then places that item on the floor through the sandbox's
 * use path and reads the new block entity's tank.
 */
package com.galtaria.hextale.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** The essence jar as a player breaks and places it. */
class EssenceTankBlockEntityTest {

    @Test
    void aBrokenJarKeepsItsEssenceWhenPlacedAgain() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos at = box.set(0, 0, 2, ModBlocks.ESSENCE_TANK.get());
            box.<EssenceTankBlockEntity>entity(at).tank().set(EssenceMix.pure(Essence.LIGHT, 40));
            player.gameMode.destroyBlock(at);
            List<ItemEntity> drops = box.entities(ItemEntity.class);
            // Exactly one drop is required, so the first entry is the jar itself and not some
            // other item.
            assertEquals(1, drops.size());
            ItemStack jar = drops.getFirst().getItem();
            BlockPos floor = box.at(3, -1, 0);
            box.useOn(player, jar, floor, Direction.UP);
            // The click hits the top face of the floor block at y -1, so the jar is placed one
            // block above it.
            assertEquals(40, box.<EssenceTankBlockEntity>entity(floor.above()).tank().contents().get(Essence.LIGHT));
        }
    }
}
