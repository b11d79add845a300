/*
 * Tests client-side features by driving a started client whose connection holds the server player,
 * so each test changes server state and then ticks or renders the client to see the result. Every
 * test begins with client(), which starts the launcher and wipes the player's research, so what
 * one test studied never leaks into the next. Tests that move the player, place blocks or open
 * screens undo these in finally blocks, and most do their placing inside a Sandbox they close
 * afterwards. Drawn text is captured with anonymous GuiGraphicsExtractor subclasses whose text
 * overloads record what is drawn, which lets assertions check tooltips and HUD lines.
 */
package com.galtaria.hextale.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.client.screen.ResearchTableScreen;
import com.galtaria.hextale.client.screen.book.StarBookScreen;
import com.galtaria.hextale.client.screen.machine.AlembicScreen;
import com.galtaria.hextale.client.screen.machine.HexFoundryScreen;
import com.galtaria.hextale.client.screen.machine.HexFurnaceScreen;
import com.galtaria.hextale.client.screen.machine.HexWorkbenchScreen;
import com.galtaria.hextale.client.screen.machine.LabBenchScreen;
import com.galtaria.hextale.client.screen.machine.LapidaryScreen;
import com.galtaria.hextale.client.screen.machine.SeparatorScreen;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.item.ResearchersDiaryItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.menu.HexWorkbenchMenu;
import com.galtaria.hextale.menu.MachineMenu;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.transport.PylonLinking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.searchtree.SearchTree;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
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
        // Every test calls this first, so the research wipe below gives each one a player with no
        // knowledge, whatever an earlier test studied.
        StandInLauncher.start(true);
        Minecraft minecraft = Minecraft.getInstance();
        Research.forgetEverything(player(minecraft));
        return minecraft;
    }

    /**
     * The server's player object for the client's own connection; tests change it on the server
     * and then tick the client to observe the effect.
     */
    private static ServerPlayer player(Minecraft minecraft) {
        return minecraft.getConnection().serverPlayer();
    }

    /** An item the essence table knows. */
    private static Item withEssences() {
        // Walks the canonical items in the map's iteration order and takes the first one that
        // ResearchItems.of maps to essences; orElseThrow fails the test if no item has any.
        return ResearchItems.canonical().keySet().stream()
                .filter(item -> ResearchItems.of(item) != null).findFirst().orElseThrow();
    }

    @Test
    void aStudiedItemShowsItsEssencesInItsTooltip() {
        Minecraft minecraft = client();
        Item item = withEssences();
        ItemStack stack = new ItemStack(item);
        // extractDeferredElements draws the queued tooltip into the same graphics object, so the
        // capturing subclass sees its text within this one call.
        Consumer<GuiGraphicsExtractor> tooltip = graphics -> {
            graphics.setTooltipForNextFrame(minecraft.font, Screen.getTooltipFromItem(minecraft, stack), stack, 20, 20);
            graphics.extractDeferredElements();
        };
        // Before the item is studied, no number is drawn beside any glyph.
        assertEquals(List.of(), essenceStrengths(tooltip));

        Research.study(player(minecraft), item);
        ItemEssences essences = ResearchItems.of(item);
        // One drawn string per essence, in the map's value order: an item holding strengths 3 and
        // 1 is expected to draw ["3", "1"].
        assertEquals(essences.essences().values().stream().map(String::valueOf).toList(), essenceStrengths(tooltip));
    }

    /** The numbers a tooltip drawn by {@code frame} shows beside essence glyphs (its text lines are not plain strings). */
    private static List<String> essenceStrengths(Consumer<GuiGraphicsExtractor> frame) {
        List<String> drawn = new ArrayList<>();
        // Only the String overload of text is overridden, so the tooltip's Component lines are not
        // recorded and just the plain number strings are returned.
        frame.accept(new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT) {
            @Override
            public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    @Test
    void theLoupeHeldOverAnItemStudiesIt() {
        Minecraft minecraft = client();
        ServerPlayer player = player(minecraft);
        Vec3 home = player.position();
        try (Sandbox sandbox = new Sandbox()) {
            // Centres the player on the sandbox origin's column with yaw and pitch 0, the heading
            // placed() relies on when it puts the table one step ahead.
            player.snapTo(sandbox.origin.getX() + 0.5, 0.0, sandbox.origin.getZ() + 0.5, 0.0F, 0.0F);
            // Menu slot 4 (the main inventory's first) holds a feather, slot 5 nothing.
            player.getInventory().setItem(9, new ItemStack(Items.FEATHER));
            // Inventory index 9 is the first main-inventory slot after the nine hotbar slots;
            // index 10 is cleared so that menu slot 5 is surely empty.
            player.getInventory().setItem(10, ItemStack.EMPTY);
            // Placing the table and clicking it opens its menu on the server; the tick lets the
            // client open the matching screen before the menu is read.
            sandbox.click(player, placed(ModBlocks.RESEARCH_TABLE).apply(sandbox, player));
            minecraft.tick();
            AbstractContainerMenu menu = minecraft.player.containerMenu;
            // The 468 x 262 panel is centred; the loupe's head rests at 350, 131 of it.
            int left = (Minecraft.GUI_WIDTH - 468) / 2, top = (Minecraft.GUI_HEIGHT - 262) / 2;
            point(minecraft, left + 350, top + 131);
            // The press is held for the whole try block, and the finally below releases it so the
            // button is not left down for later tests.
            minecraft.mouseHandler.onButton(MouseButtonEvent.LEFT, true, 0);
            try {
                // Slot x and y are relative to the panel, and + 8 puts the pointer at the middle
                // of the 16-pixel slot.
                point(minecraft, left + menu.slots.get(5).x + 8, top + menu.slots.get(5).y + 8);
                // Holding the loupe over an empty slot for 35 ticks must study nothing.
                play(sandbox, 35);
                assertEquals(Set.of(), Research.of(player).studied());

                point(minecraft, left + menu.slots.get(4).x + 8, top + menu.slots.get(4).y + 8);
                // Moving onto the feather and holding for 40 ticks must record the feather as
                // studied.
                play(sandbox, 40);
                assertTrue(Research.of(player).hasStudied(BuiltInRegistries.ITEM.getKey(Items.FEATHER)));
            } finally {
                minecraft.mouseHandler.onButton(MouseButtonEvent.LEFT, false, 0);
            }
            // Let go, the loupe's view closes; over the feather, the table's tooltip shows its essences.
            play(sandbox, 5);
            // With the button released, a full frame is rendered and the only essence number drawn
            // is expected to be the feather's single one.
            assertEquals(List.of("3"), essenceStrengths(minecraft::renderFrame));
        } finally {
            // Cleanup runs even when an assertion fails: the screen is closed, the feather removed
            // and the player returned to where it started.
            closeScreen(minecraft);
            player.getInventory().setItem(9, ItemStack.EMPTY);
            player.snapTo(home.x, home.y, home.z, 0.0F, 0.0F);
        }
    }

    /** The mouse moves to x, y of the GUI. */
    private static void point(Minecraft minecraft, int x, int y) {
        // GUI coordinates are multiplied by GUI_SCALE to get window pixels; with a scale of 2, GUI
        // point 100 becomes pixel 200.
        minecraft.mouseHandler.onMove(x * Minecraft.GUI_SCALE, y * Minecraft.GUI_SCALE);
    }

    /** The game runs for the given ticks at its own pace, 20 a second. */
    private static void play(Sandbox sandbox, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The deadline is taken before the tick, so parking waits only for what remains of the
            // 50 ms; when the tick overruns, the wait is zero or negative and parkNanos returns at
            // once.
            long next = System.nanoTime() + 50_000_000L;
            sandbox.tick(1);
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    @Test
    void studiedItemsAreFoundByTheNameOfTheirEssences() {
        Minecraft minecraft = client();
        minecraft.tick();
        Item item = withEssences();
        // The first essence of the chosen item; its translated name is the search term for both
        // lookups.
        Essence essence = ResearchItems.of(item).essences().keySet().iterator().next();
        String name = Component.translatable(essence.translationKey()).getString();
        SearchTree<ItemStack> search = minecraft.getConnection().searchTrees()
                .getSearchTree(CreativeModeTabSearchRegistry.getNameSearchKey(CreativeModeTabs.searchTab()));
        // Before the item is studied, neither the creative search tree nor EssenceLookup finds it
        // by the essence's name.
        assertFalse(search.search(name).stream().anyMatch(stack -> stack.is(item)));
        assertEquals(List.of(), EssenceLookup.studiedWith(name));

        Research.study(player(minecraft), item);
        // The tick lets the client take in the study, and the tree is fetched again rather than
        // reused, so the search runs on what the connection holds after it.
        minecraft.tick();
        search = minecraft.getConnection().searchTrees()
                .getSearchTree(CreativeModeTabSearchRegistry.getNameSearchKey(CreativeModeTabs.searchTab()));
        assertTrue(search.search(name).stream().anyMatch(stack -> stack.is(item)));
        // The upper-cased query still finds the item, so the lookup ignores case.
        assertEquals(List.of(item), EssenceLookup.studiedWith(name.toUpperCase()));
    }

    @Test
    void theGogglesReadTheTankLookedAt() {
        Minecraft minecraft = client();
        ServerPlayer player = player(minecraft);
        ServerLevel level = player.level();
        // Eye level, two blocks south of the player, who faces south.
        BlockPos tank = player.blockPosition().south(2).above();
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(tank, ModBlocks.ESSENCE_TANK.get().defaultBlockState(), 3);
        ((EssenceTankBlockEntity) level.getBlockEntity(tank)).tank().set(EssenceMix.pure(Essence.FIRE, 40));
        // Keeps the position but resets yaw and pitch to 0, so the player looks horizontally south
        // at the tank.
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        try {
            minecraft.tick();
            // Without goggles, the frame draws no Component text at all.
            assertEquals(List.of(), readout(minecraft));

            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.RESEARCHERS_GOGGLES.get()));
            minecraft.tick();
            List<MutableComponent> readout = readout(minecraft);
            // The recorded lines keep their translation keys and arguments: the first is the
            // tank's block name, one amount row has 40 as its second argument, and one filled row
            // reads 40 of CAPACITY.
            assertEquals("block.hextale.essence_tank", readout.getFirst().getKey());
            assertTrue(readout.stream().anyMatch(row -> "goggles.hextale.amount".equals(row.getKey())
                    && row.getArgs()[1].equals(40)));
            assertTrue(readout.stream().anyMatch(row -> "goggles.hextale.filled".equals(row.getKey())
                    && row.getArgs()[0].equals(40) && row.getArgs()[1].equals(EssenceTankBlockEntity.CAPACITY)));
        } finally {
            // The helmet and the tank are removed even when an assertion fails.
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
                // The cast lets callers read each line's key and arguments; a Component that is
                // not mutable would fail the test here.
                drawn.add((MutableComponent) text);
            }
        });
        return drawn;
    }

    @Test
    void theModTabListsEveryItemAndItsVariants() {
        client();
        // The mod's own creative tab, looked up by its identifier in the registry.
        Collection<ItemStack> shown = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Hextale.id("hextale")).getDisplayItems();
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("hextale")) {
                // Every registered item in the hextale namespace must appear at least once.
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

    /**
     * Counts stacks of the item whatever their components, so the variants of one item add up.
     */
    private static long count(Collection<ItemStack> stacks, Item item) {
        return stacks.stream().filter(stack -> stack.is(item)).count();
    }

    @Test
    void eachMachineScreenOpensFromItsBlock() {
        Minecraft minecraft = client();
        ServerPlayer player = player(minecraft);
        Vec3 home = player.position();
        // Map.of gives no iteration order, which does not matter here because each machine is
        // built and checked in its own sandbox.
        Map<Class<? extends Screen>, BiFunction<Sandbox, ServerPlayer, BlockPos>> machines = Map.of(
                ResearchTableScreen.class, placed(ModBlocks.RESEARCH_TABLE),
                LabBenchScreen.class, placed(ModBlocks.LAB_BENCH),
                LapidaryScreen.class, placed(ModBlocks.HEX_LAPIDARY),
                HexWorkbenchScreen.class, placed(ModBlocks.HEX_WORKBENCH),
                AlembicScreen.class, placed(ModBlocks.ALEMBIC),
                HexFurnaceScreen.class, placed(ModBlocks.HEX_FURNACE),
                HexFoundryScreen.class, ClientJobsTest::formedFoundry,
                SeparatorScreen.class, placed(ModBlocks.SEPARATOR));
        machines.forEach((screen, machine) -> {
            // A new sandbox for each machine, closed once that machine's check is done.
            try (Sandbox sandbox = new Sandbox()) {
                player.snapTo(sandbox.origin.getX() + 0.5, 0.0, sandbox.origin.getZ() + 0.5, 0.0F, 0.0F);
                try {
                    BlockPos pos = machine.apply(sandbox, player);
                    sandbox.click(player, pos);
                    minecraft.tick();
                    // After a tick the client must show the machine's screen type, and its menu
                    // must point at the block that was clicked.
                    assertInstanceOf(screen, minecraft.gui.screen());
                    assertEquals(pos, menuPos(minecraft.player.containerMenu));
                } finally {
                    // Out of the corner before it closes, or the player goes with its entities.
                    closeScreen(minecraft);
                    player.snapTo(home.x, home.y, home.z, 0.0F, 0.0F);
                }
            }
        });
    }

    /** Places the block one step past the player, who faces it, as the player places it. */
    private static BiFunction<Sandbox, ServerPlayer, BlockPos> placed(Supplier<? extends Block> block) {
        return (sandbox, player) -> {
            // Uses the block item on the top face of the block below (0, 0, 1), which places it
            // there, then empties the hand so no stack remains for later steps.
            sandbox.useOn(player, new ItemStack(block.get()), sandbox.at(0, -1, 1), Direction.UP);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            return sandbox.at(0, 0, 1);
        };
    }

    /** A hex foundry formed round its hatch: a 3x3x3 frame of fire bricks, a cavity, the grate on top. */
    private static BlockPos formedFoundry(Sandbox sandbox, ServerPlayer player) {
        // Fills the 3 x 3 x 3 box from (-1, 0, 1) to (1, 2, 3), 27 blocks, with fire bricks; the
        // middle is then hollowed, the top centre set to iron bars, and the front centre replaced
        // by the hatch facing north, toward the player.
        for (BlockPos pos : BlockPos.betweenClosed(sandbox.at(-1, 0, 1), sandbox.at(1, 2, 3))) {
            sandbox.level.setBlock(pos, ModBlocks.FIRE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        sandbox.set(0, 1, 2, Blocks.AIR);
        sandbox.set(0, 2, 2, Blocks.IRON_BARS);
        BlockPos hatch = sandbox.set(0, 1, 1, ModBlocks.HEX_FOUNDRY.get().defaultBlockState()
                .setValue(HexFoundryBlock.FACING, Direction.NORTH));
        // The structure is found by passing hextech dust as the held item, and orElseThrow fails
        // the test if the pattern is not recognised.
        Map.Entry<Multiblock, MultiblockPattern.Placement> found = Multiblocks.find(
                sandbox.level, hatch, new ItemStack(ModItems.HEXTECH_DUST.get())).orElseThrow();
        Multiblocks.form(sandbox.level, found.getKey(), found.getValue(), null);
        return hatch;
    }

    /** The position of the block the client's copy of a machine's menu was opened for. */
    private static BlockPos menuPos(AbstractContainerMenu menu) {
        // The workbench's menu is not a MachineMenu, so it is checked first; every other machine's
        // menu is cast to MachineMenu.
        return menu instanceof HexWorkbenchMenu bench ? bench.pos() : ((MachineMenu) menu).pos();
    }

    private static void closeScreen(Minecraft minecraft) {
        // Closing through the screen's own onClose; nothing is done when no screen is open.
        if (minecraft.gui.screen() != null) minecraft.gui.screen().onClose();
    }

    @Test
    void theDiaryOpensTheStarBookForItsSignerOnly() {
        Minecraft minecraft = client();
        ServerPlayer player = player(minecraft);
        try (Sandbox sandbox = new Sandbox()) {
            // A second survival player in the sandbox, to sign a diary the test player does not
            // own.
            ServerPlayer other = sandbox.player(GameType.SURVIVAL);
            ItemStack theirs = new ItemStack(ModItems.RESEARCHERS_DIARY.get());
            // The other player uses the blank diary first and becomes its owner, so the test
            // player's use of it then fails and opens no screen.
            use(other, theirs);
            assertEquals(InteractionResult.FAIL, use(player, theirs));
            assertTrue(ResearchersDiaryItem.owner(theirs).is(other));
            assertNull(minecraft.gui.screen());

            ItemStack mine = new ItemStack(ModItems.RESEARCHERS_DIARY.get());
            // A blank diary used by the test player binds to it, and the next tick opens the star
            // book; the other player cannot use this one afterwards.
            assertEquals(InteractionResult.SUCCESS, use(player, mine));
            assertTrue(ResearchersDiaryItem.owner(mine).is(player));
            minecraft.tick();
            assertInstanceOf(StarBookScreen.class, minecraft.gui.screen());
            assertEquals(InteractionResult.FAIL, use(other, mine));
        } finally {
            // The diary is taken from the hand and any open book closed, even on failure.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            closeScreen(minecraft);
        }
    }

    @Test
    void aLeftClickInTheAirGivesUpAPylonLink() {
        Minecraft minecraft = client();
        ServerPlayer player = player(minecraft);
        Vec3 home = player.position();
        try (Sandbox sandbox = new Sandbox()) {
            // Looking straight up, at nothing.
            player.snapTo(sandbox.origin.getX() + 0.5, 0.0, sandbox.origin.getZ() + 0.5, 0.0F, -90.0F);
            // Clicking the pylon starts a link, seen on the server through linking and on the
            // client through clientFrom after a tick.
            sandbox.click(player, sandbox.set(2, 0, 0, ModBlocks.SENDING_PYLON.get()));
            minecraft.tick();
            assertTrue(PylonLinking.linking(player) && PylonLinking.clientFrom != null);
            // The asserts follow with no tick in between, so the attack into the air has to clear
            // the link on both sides at once.
            minecraft.startAttack();
            assertFalse(PylonLinking.linking(player));
            assertNull(PylonLinking.clientFrom);
        } finally {
            player.snapTo(home.x, home.y, home.z, 0.0F, 0.0F);
        }
    }

    /** The player uses the stack from its main hand, as a right-click into the air does. */
    private static InteractionResult use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The stack is set in the main hand first because useItem is run for that hand, as a
        // right-click into the air.
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }
}
