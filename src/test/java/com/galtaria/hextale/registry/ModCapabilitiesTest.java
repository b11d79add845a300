/*
 * Checks what the item capability exposes on each side of the machines. Item handlers taken from
 * the top, east and bottom of a hex furnace insert into and extract from it inside one committed
 * transaction, and the furnace's slots are read afterwards. A pedestal's handler and a bare
 * multiblock part's missing handler are then checked as well.
 */
package com.galtaria.hextale.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.HexFurnaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** Hoppers and pipes reach the machines' slots through the item capability, by side. */
class ModCapabilitiesTest {

    @Test
    void hoppersReachTheMachinesBySide() {
        try (Sandbox box = new Sandbox()) {
            BlockPos at = box.set(0, 0, 0, ModBlocks.HEX_FURNACE.get());
            HexFurnaceBlockEntity furnace = box.entity(at);
            // Preloads the output with two ingots, so the bottom handler has something to extract.
            furnace.setItem(HexFurnaceBlockEntity.OUTPUT, new ItemStack(Items.IRON_INGOT, 2));
            // A hopper above feeds the inputs, one at the side the fuel, and one below takes the output only.
            ResourceHandler<ItemResource> top = items(box, at, Direction.UP), side = items(box, at, Direction.EAST),
                    bottom = items(box, at, Direction.DOWN);
            ItemResource ore = ItemResource.of(Items.RAW_IRON), coal = ItemResource.of(Items.COAL);
            // All inserts and extracts share one root transaction, and the slot checks after the
            // block rely on its commit.
            try (Transaction transaction = Transaction.openRoot()) {
                assertEquals(5, top.insert(ore, 5, transaction));
                // The side refuses ore, returning 0 of 5, because it only takes fuel.
                assertEquals(0, side.insert(ore, 5, transaction));
                assertEquals(3, side.insert(coal, 3, transaction));
                // Raw iron is not in the output, so the bottom extracts none of it.
                assertEquals(0, bottom.extract(ore, 5, transaction));
                // Five ingots are asked for but only the two preloaded ones exist, so 2 comes
                // back.
                assertEquals(2, bottom.extract(ItemResource.of(Items.IRON_INGOT), 5, transaction));
                transaction.commit();
            }
            // Slot 0 is where the top's ore must have landed.
            assertTrue(ItemStack.matches(new ItemStack(Items.RAW_IRON, 5), furnace.getItem(0)));
            assertTrue(ItemStack.matches(new ItemStack(Items.COAL, 3), furnace.getItem(HexFurnaceBlockEntity.FUEL)));
            assertTrue(furnace.getItem(HexFurnaceBlockEntity.OUTPUT).isEmpty());

            // A pedestal offers its slot on every side; a part of no formed multiblock offers nothing.
            BlockPos pedestal = box.set(2, 0, 0, ModBlocks.PEDESTAL.get());
            // Each of the six directions must expose a handler with exactly one slot.
            for (Direction direction : Direction.values()) assertEquals(1, items(box, pedestal, direction).size());
            assertNull(items(box, box.set(4, 0, 0, ModBlocks.MULTIBLOCK_PART.get()), Direction.UP));
        }
    }

    private static ResourceHandler<ItemResource> items(Sandbox box, BlockPos pos, Direction side) {
        return box.level.getCapability(Capabilities.Item.BLOCK, pos, side);
    }
}
