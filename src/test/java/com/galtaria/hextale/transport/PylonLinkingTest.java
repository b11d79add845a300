/*
 * Checks the two-click linking of a sending pylon. A first click on the pylon starts linking, and
 * a click on a chest ends it and records the chest as the pylon's first link. A new linking is
 * then started and cancelled by using a stick in the air, and the link count must stay at one.
 */
package com.galtaria.hextale.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A player ties a pylon to a chest by clicking the one, then the other; a click in the air gives up. */
class PylonLinkingTest {

    @Test
    void twoClicksTieAPylonToAChestAndAClickInTheAirGivesUp() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos at = box.set(0, 0, 2, ModBlocks.SENDING_PYLON.get());
            // The chest stands three blocks from the pylon, so the link joins two separate
            // positions.
            BlockPos chest = box.set(3, 0, 2, Blocks.CHEST);
            HexPylonBlockEntity pylon = box.entity(at);

            box.click(player, at);
            assertTrue(PylonLinking.linking(player));
            // The second click both ends linking and records the chest's position as the pylon's
            // first link.
            box.click(player, chest);
            assertFalse(PylonLinking.linking(player));
            assertEquals(chest, pylon.links().getFirst().pos());

            // A click on the pylon starts linking again, so the next step can show it being
            // cancelled.
            box.click(player, at);
            ItemStack stick = new ItemStack(Items.STICK);
            player.setItemInHand(InteractionHand.MAIN_HAND, stick);
            // Using the stick targets no block, which is the click in the air that cancels
            // linking.
            player.gameMode.useItem(player, box.level, stick, InteractionHand.MAIN_HAND);
            assertFalse(PylonLinking.linking(player));
            // The cancelled attempt adds no link, so only the chest link remains.
            assertEquals(1, pylon.links().size());
        }
    }
}
