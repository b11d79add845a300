/*
 * Checks shift-click movement between the player's hotbar and the slots of several machines. Each
 * machine is placed at the same position, replacing the one before, and its menu is opened by a
 * click. For each stack and slot pair, the helper copies the stack into hotbar slot 0,
 * shift-clicks it and checks where it ended up. An accepted stack is shift-clicked back, must land
 * in hotbar slot 8, and is then cleared; a slot of -1 marks a stack the machine refuses.
 */
package com.galtaria.hextale.menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.block.LabBenchBlockEntity;
import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** Shift-clicking in the machines' menus, opened by right-clicking the machines. */
class MenusTest {

    @Test
    void shiftClickMovesAStackIntoTheSlotThatTakesItAndBack() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            ItemStack hextech = new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), dirt = new ItemStack(Items.DIRT);
            // Paper goes to the paper slot and unstable hextech to the hextech slot; dirt is
            // refused.
            shiftClick(box, player, box.set(2, 0, 0, ModBlocks.RESEARCH_TABLE.get()), new ItemStack(Items.PAPER, 5),
                    ResearchTableBlockEntity.PAPER, hextech, ResearchTableBlockEntity.HEXTECH, dirt, -1);
            // Lab bench: the bottle goes to the flask slot, dirt to the sample slot, and research
            // notes are refused.
            shiftClick(box, player, box.set(2, 0, 0, ModBlocks.LAB_BENCH.get()), new ItemStack(Items.GLASS_BOTTLE),
                    LabBenchBlockEntity.FLASK, dirt, LabBenchBlockEntity.SAMPLE,
                    new ItemStack(ModItems.RESEARCH_NOTES.get()), -1);
            // No stack goes into an output, not even to join the one there.
            BlockPos lapidary = box.set(2, 0, 0, ModBlocks.HEX_LAPIDARY.get());
            ItemStack gem = new ItemStack(ModItems.HEXTECH_GEMSTONE.get());
            // A copy goes in, so the gem passed below as a test stack is a separate object from
            // the output's own stack.
            box.<LapidaryBlockEntity>entity(lapidary).setItem(LapidaryBlockEntity.OUTPUT, gem.copy());
            // The refused gem shows that even a stack matching the output is not added to it.
            shiftClick(box, player, lapidary, hextech, LapidaryBlockEntity.INPUT,
                    new ItemStack(ModItems.CUTTING_DISC.get()), LapidaryBlockEntity.DISC, gem, -1);
            BlockPos alembic = box.set(2, 0, 0, ModBlocks.ALEMBIC.get());
            AlembicBlockEntity flasks = box.entity(alembic);
            // The flask input is full at 64, so the single bottle below has nowhere to go, and the
            // output holding a bottle is not joined either.
            flasks.setItem(AlembicBlockEntity.FLASK_IN, new ItemStack(Items.GLASS_BOTTLE, 64));
            flasks.setItem(AlembicBlockEntity.FLASK_OUT, new ItemStack(Items.GLASS_BOTTLE));
            // Three planks go into the input slot.
            shiftClick(box, player, alembic, new ItemStack(Items.OAK_PLANKS, 3), AlembicBlockEntity.INPUT,
                    new ItemStack(Items.GLASS_BOTTLE), -1);
        }
    }

    /**
     * Opens the machine's menu, then shift-clicks each stack in from the first hotbar slot: it lands
     * in the machine slot given and shift-clicks back to the last hotbar slot, or (-1) stays put.
     */
    private static void shiftClick(Sandbox box, ServerPlayer player, BlockPos machine, Object... stacksAndSlots) {
        box.click(player, machine);
        AbstractContainerMenu menu = player.containerMenu;
        // The last nine menu slots are the hotbar, so this index is hotbar slot 0, which inventory
        // slot 0 fills, and inventory slot 8 is the last hotbar slot.
        int hotbar = menu.slots.size() - 9;
        for (int i = 0; i < stacksAndSlots.length; i += 2) {
            ItemStack stack = (ItemStack) stacksAndSlots[i];
            // The array alternates stack and slot, so i + 1 is always the slot paired with stack
            // i.
            int slot = (int) stacksAndSlots[i + 1];
            // A copy goes in so the original stays unchanged for the comparisons.
            player.getInventory().setItem(0, stack.copy());
            menu.quickMoveStack(player, hotbar);
            if (slot < 0) {
                // ItemStack.matches compares item, count and components, so an unchanged slot 0
                // means nothing moved.
                assertTrue(ItemStack.matches(stack, player.getInventory().getItem(0)), menu + " took " + stack);
                continue;
            }
            assertTrue(ItemStack.matches(stack, menu.getSlot(slot).getItem()), menu + " put " + stack);
            // Shift-clicking the machine slot sends the stack back to the player's slots, where
            // the check below expects it in hotbar slot 8.
            menu.quickMoveStack(player, slot);
            assertTrue(menu.getSlot(slot).getItem().isEmpty());
            assertTrue(ItemStack.matches(stack, player.getInventory().getItem(8)));
            // Clearing slot 8 lets the next returned stack land there as well.
            player.getInventory().setItem(8, ItemStack.EMPTY);
        }
    }
}
