package com.galtaria.hextale.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.searchtree.SearchTree;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;

import org.junit.jupiter.api.Test;

/**
 * The client's jobs that have no game test, each through the client start: a client joined to the
 * running host, its knowledge synced from the server.
 */
class ClientJobsTest {

    /** The client, joined as its player, with that player's knowledge wiped. */
    private static Minecraft client() {
        StandInLauncher.start(true);
        Minecraft minecraft = Minecraft.getInstance();
        Research.forgetEverything(player(minecraft));
        return minecraft;
    }

    private static ServerPlayer player(Minecraft minecraft) {
        return minecraft.getConnection().serverPlayer();
    }

    /** An item the essence table knows. */
    private static Item withEssences() {
        return ResearchItems.canonical().keySet().stream()
                .filter(item -> ResearchItems.of(item) != null).findFirst().orElseThrow();
    }

    @Test
    void aStudiedItemShowsItsEssencesInItsTooltip() {
        Minecraft minecraft = client();
        Item item = withEssences();
        ItemStack stack = new ItemStack(item);
        assertEquals(List.of(), essenceStrengths(minecraft, stack));

        Research.study(player(minecraft), item);
        ItemEssences essences = ResearchItems.of(item);
        assertEquals(essences.essences().values().stream().map(String::valueOf).toList(),
                essenceStrengths(minecraft, stack));
    }

    /** The numbers the item's tooltip draws beside essence glyphs (its text lines are not plain strings). */
    private static List<String> essenceStrengths(Minecraft minecraft, ItemStack stack) {
        List<String> drawn = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT) {
            @Override
            public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
            }
        };
        graphics.setTooltipForNextFrame(minecraft.font, Screen.getTooltipFromItem(minecraft, stack), stack, 20, 20);
        graphics.extractDeferredElements();
        return drawn;
    }

    @Test
    void studiedItemsAreFoundByTheNameOfTheirEssences() {
        Minecraft minecraft = client();
        minecraft.tick();
        Item item = withEssences();
        Essence essence = ResearchItems.of(item).essences().keySet().iterator().next();
        String name = Component.translatable(essence.translationKey()).getString();
        SearchTree<ItemStack> search = minecraft.getConnection().searchTrees()
                .getSearchTree(CreativeModeTabSearchRegistry.getNameSearchKey(CreativeModeTabs.searchTab()));
        assertFalse(search.search(name).stream().anyMatch(stack -> stack.is(item)));
        assertEquals(List.of(), EssenceLookup.studiedWith(name));

        Research.study(player(minecraft), item);
        minecraft.tick();
        search = minecraft.getConnection().searchTrees()
                .getSearchTree(CreativeModeTabSearchRegistry.getNameSearchKey(CreativeModeTabs.searchTab()));
        assertTrue(search.search(name).stream().anyMatch(stack -> stack.is(item)));
        assertEquals(List.of(item), EssenceLookup.studiedWith(name.toUpperCase()));
    }

    @Test
    void theGogglesReadTheTankLookedAt() {
        Minecraft minecraft = client();
        ServerPlayer player = player(minecraft);
        ServerLevel level = player.level();
        // Eye level, two blocks south of the player, who faces south.
        BlockPos tank = player.blockPosition().south(2).above();
        level.setBlock(tank, ModBlocks.ESSENCE_TANK.get().defaultBlockState(), 3);
        ((EssenceTankBlockEntity) level.getBlockEntity(tank)).tank().set(EssenceMix.pure(Essence.FIRE, 40));
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        try {
            minecraft.tick();
            assertEquals(List.of(), readout(minecraft));

            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.RESEARCHERS_GOGGLES.get()));
            minecraft.tick();
            List<MutableComponent> readout = readout(minecraft);
            assertEquals("block.hextale.essence_tank", readout.getFirst().getKey());
            assertTrue(readout.stream().anyMatch(row -> "goggles.hextale.amount".equals(row.getKey())
                    && row.getArgs()[1].equals(40)));
            assertTrue(readout.stream().anyMatch(row -> "goggles.hextale.filled".equals(row.getKey())
                    && row.getArgs()[0].equals(40) && row.getArgs()[1].equals(EssenceTankBlockEntity.CAPACITY)));
        } finally {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            level.setBlock(tank, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** The text lines drawn by the GUI layers in one frame. */
    private static List<MutableComponent> readout(Minecraft minecraft) {
        List<MutableComponent> drawn = new ArrayList<>();
        minecraft.renderFrame(new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT) {
            @Override
            public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
                drawn.add((MutableComponent) text);
            }
        });
        return drawn;
    }

    @Test
    void theModTabListsEveryItemAndItsVariants() {
        client();
        Collection<ItemStack> shown = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Hextale.id("hextale")).getDisplayItems();
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("hextale")) {
                assertTrue(count(shown, item) > 0, "missing " + item);
            }
        }
        // A flask per primal plus an unknown one, every essence, a vial per brew, notes per topic,
        // and the skypack both plain and full.
        assertEquals(Essence.PRIMALS.size() + 1, count(shown, ModItems.ESSENCE_FLASK.get()));
        assertEquals(Essence.values().length, count(shown, ModItems.ESSENCE.get()));
        assertEquals(Brew.values().length, count(shown, ModItems.CHEM_VIAL.get()));
        assertEquals(ResearchTopics.all().size(), count(shown, ModItems.RESEARCH_NOTES.get()));
        assertEquals(2, count(shown, ModItems.HEXTECH_SKYPACK.get()));
    }

    private static long count(Collection<ItemStack> stacks, Item item) {
        return stacks.stream().filter(stack -> stack.is(item)).count();
    }
}
