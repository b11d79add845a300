package com.galtaria.hextale.transport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.Test;

/** A gathering pylon feeds what a blast furnace or a smoker cooks into its input, by the host's recipes. */
class PylonInsertTest {
    private static final int INPUT = AbstractFurnaceBlockEntity.SLOT_INPUT;

    @Test
    void gatheringPylonsFeedABlastFurnaceAndASmoker() {
        try (Sandbox box = new Sandbox()) {
            AbstractFurnaceBlockEntity blast = underPylon(box, 0, Blocks.BLAST_FURNACE, new ItemStack(Items.RAW_IRON, 4));
            AbstractFurnaceBlockEntity smoker = underPylon(box, 10, Blocks.SMOKER, new ItemStack(Items.MUTTON, 2));
            box.tick(100);
            assertTrue(blast.getItem(INPUT).is(Items.RAW_IRON), "raw iron in the blast furnace's input");
            assertTrue(smoker.getItem(INPUT).is(Items.MUTTON), "mutton in the smoker's input");
        }
    }

    /** A furnace at x with a gathering pylon on it, and the stack lying two blocks away. */
    private static AbstractFurnaceBlockEntity underPylon(Sandbox box, int x, Block furnace, ItemStack lying) {
        BlockPos pos = box.set(x, 0, 0, furnace);
        box.set(x, 1, 0, ModBlocks.GATHERING_PYLON.get());
        box.level.addFreshEntity(new ItemEntity(box.level, pos.getX() + 2.5, pos.getY() + 0.2, pos.getZ() + 0.5, lying));
        return box.entity(pos);
    }
}
