/*
 * Runs game tests for the pylon blocks: gathering, sending, relay, siphon and sorting matrix. Each
 * test first clears the area around BASE, then builds containers, essence tanks and pylons at
 * positions relative to the test structure. It ties links either directly with toggleLink or
 * through PylonLinking's click methods. It then checks the results, either once per tick through
 * succeedWhen or after a fixed delay through runAfterDelay or a sequence. Positions stay relative
 * until a link is built; link() converts them with absolutePos because PylonLink is given world
 * coordinates. The flight test round-trips a PylonFlightsPayload through its stream codec without
 * placing any blocks.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.network.PylonFlightsPayload;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.PylonRune;
import com.galtaria.hextale.transport.PylonFlight;
import com.galtaria.hextale.transport.PylonLink;
import com.galtaria.hextale.transport.PylonLinking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Game tests for pylon transport. */
public final class PylonGameTests {

    /**
     * Only static tests and helpers live here, so the class is never instantiated.
     */
    private PylonGameTests() {
    }

    /**
     * Relative anchor for every test: most tests put the source container at BASE and the pylon at
     * BASE.above(), so the pylon sits on what it draws from.
     */
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    /** Clear the blocks around BASE and discard the loose items lying near it. */
    private static void clear(GameTestHelper helper, int reach) {
        // Blocks are cleared from reach behind BASE to reach + 12 ahead of it along x, but only
        // reach along z. With reach 10, x runs from -10 to 22 and z from -10 to 10. This is what
        // lets positions such as the chest at offset 10 in the relay tests start as air. The y
        // loop covers relative heights 0 to 3, because the offset subtracts one from y.
        for (int x = -reach; x <= reach + 12; x++)
            for (int z = -reach; z <= reach; z++)
                for (int y = 1; y <= 4; y++)
                    helper.setBlock(BASE.offset(x, y - 1, z), Blocks.AIR);
        // The item box is centered on BASE's absolute position and grows past the cleared blocks.
        // It grows by reach + 14 in x, 6 in y and reach + 2 in z. For reach 6 that is 20, 6 and 8
        // blocks. Leftover item entities from earlier runs are removed so they cannot be gathered
        // and spoil the counts.
        var area = new net.minecraft.world.phys.AABB(helper.absolutePos(BASE)).inflate(reach + 14, 6, reach + 2);
        helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, area).forEach(net.minecraft.world.entity.item.ItemEntity::discard);
    }

    /**
     * Sets the block, then returns its block entity as a HexPylonBlockEntity. So the pylon
     * argument has to be a block whose entity is of that type.
     */
    private static HexPylonBlockEntity place(GameTestHelper helper, net.minecraft.world.level.block.Block pylon, BlockPos pos) {
        helper.setBlock(pos, pylon);
        return helper.getBlockEntity(pos, HexPylonBlockEntity.class);
    }

    /**
     * spawnItem is given only the item at a relative position. The stack is then replaced so the
     * entity carries count items. Dropping 5 cobblestone gives one entity holding a stack of 5.
     */
    private static net.minecraft.world.entity.item.ItemEntity drop(GameTestHelper helper, Item item, int count, Vec3 at) {
        net.minecraft.world.entity.item.ItemEntity entity = helper.spawnItem(item, at);
        entity.setItem(new ItemStack(item, count));
        return entity;
    }

    /**
     * Adds up matching stacks over every slot, so items split across slots count together. A
     * container without the item gives 0, which the tests use to check that something was not
     * moved.
     */
    private static int count(Container container, Item item) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).is(item)) total += container.getItem(i).getCount();
        return total;
    }

    /**
     * Turns a relative test position into the absolute PylonLink that pylons store, together with
     * the face to insert through.
     */
    private static PylonLink link(GameTestHelper helper, BlockPos pos, Direction face) {
        return new PylonLink(helper.absolutePos(pos), face);
    }

    /**
     * The cobblestone lies about 5 blocks east of the pylon and the sticks about 4.5 blocks south.
     * The diamond lies about 9.5 blocks east, and the test expects it to stay. So the gathering
     * radius must reach the first two drops but stop short of the diamond.
     */
    @HexTest(maxTicks = 200)
    public static void gatheringPylonFillsTheChestBelow(GameTestHelper helper) {
        clear(helper, 10);
        helper.setBlock(BASE, Blocks.CHEST);
        var pylon = place(helper, ModBlocks.GATHERING_PYLON.get(), BASE.above());
        drop(helper, Items.COBBLESTONE, 5, new Vec3(6.5, 1.2, 1.5));
        drop(helper, Items.STICK, 3, new Vec3(1.5, 1.2, 5.5));
        var far = drop(helper, Items.DIAMOND, 1, new Vec3(10.5, 1.2, 1.5));
        var chest = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        helper.succeedWhen(() -> {
            // succeedWhen re-runs these assertions every tick until all pass or maxTicks runs out.
            // Partial counts during the move only delay success.
            helper.assertTrue(count(chest, Items.COBBLESTONE) == 5 && count(chest, Items.STICK) == 3,
                    "the items around are in the chest");
            helper.assertTrue(far.isAlive() && count(chest, Items.DIAMOND) == 0,
                    "an item beyond the radius stays where it lies");
            // A gathering move is expected to be recorded as a flight with gathered() true and a
            // three-point path. That path is what gets shown to clients.
            PylonFlight flight = pylon.lastFlights().isEmpty() ? null : pylon.lastFlights().getFirst();
            helper.assertTrue(flight != null && flight.gathered() && flight.path().size() == 3,
                    "the move was shown as a flight");
        });
    }

    /**
     * The same gathering pylon over a furnace has to tell items apart. Ore goes to slot 0, the
     * input, and coal to slot 1, the fuel, as in the vanilla furnace layout.
     */
    @HexTest(maxTicks = 200)
    public static void gatheringPylonFeedsAFurnaceFromTheTop(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.FURNACE);
        place(helper, ModBlocks.GATHERING_PYLON.get(), BASE.above());
        drop(helper, Items.RAW_IRON, 4, new Vec3(2.5, 1.2, 2.5));
        drop(helper, Items.COAL, 3, new Vec3(1.5, 1.2, 3.5));
        var furnace = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.FurnaceBlockEntity.class);
        helper.succeedWhen(() -> {
            helper.assertTrue(furnace.getItem(0).is(Items.RAW_IRON), "the ore went into the input slot");
            helper.assertTrue(furnace.getItem(1).is(Items.COAL), "the coal went into the fuel slot");
        });
    }

    /**
     * Both kinds are sent through a single link on the furnace's UP face. The slot each lands in
     * therefore depends on the item, not on the face.
     */
    @HexTest(maxTicks = 200)
    public static void aFurnaceGetsFuelAndOreInTheirSlots(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos furnacePos = BASE.offset(3, 0, 0);
        helper.setBlock(furnacePos, Blocks.FURNACE);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.COAL, 8));
        from.setItem(1, new ItemStack(Items.RAW_IRON, 8));
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        pylon.toggleLink(link(helper, furnacePos, Direction.UP));
        var furnace = helper.getBlockEntity(furnacePos, net.minecraft.world.level.block.entity.FurnaceBlockEntity.class);
        helper.succeedWhen(() -> {
            helper.assertTrue(count(from, Items.COAL) == 0 && count(from, Items.RAW_IRON) == 0, "coal and ore were sent");
            helper.assertTrue(furnace.getItem(1).is(Items.COAL), "coal went into the fuel slot");
            helper.assertTrue(furnace.getItem(0).is(Items.RAW_IRON), "ore went into the input");
        });
    }

    /**
     * The owner is a mock survival player who has studied coal's registry key. The pylon is given
     * that owner before the link is made, so coal arriving at the alembic can be known through the
     * owner's research.
     */
    @HexTest(maxTicks = 200)
    public static void anAlembicKnowsWhatThePylonOwnerStudied(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos alembicPos = BASE.offset(3, 0, 0);
        helper.setBlock(alembicPos, ModBlocks.ALEMBIC.get());
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.COAL, 4));
        net.minecraft.server.level.ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        owner.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        Research.of(owner).study(BuiltInRegistries.ITEM.getKey(Items.COAL));
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        pylon.setOwner(owner);
        // The link goes to the alembic's WEST face. The assertion requires toggleLink to return
        // true for an alembic, so alembics count as item targets.
        helper.assertTrue(pylon.toggleLink(link(helper, alembicPos, Direction.WEST)), "linked to the alembic's side");
        // Fill the alembic with water from every side.
        AlembicBlockEntity alembic = helper.getBlockEntity(alembicPos, AlembicBlockEntity.class);
        // Each of the four horizontal sides must take exactly 100 water. The loop gives the
        // alembic water before the coal arrives.
        for (Direction side : Direction.Plane.HORIZONTAL)
            helper.assertTrue(alembic.receiveWater(side, 100, true) == 100, "the alembic takes water from the " + side);
        helper.succeedWhen(() -> {
            helper.assertTrue(alembic.input().is(Items.COAL), "the coal went into the alembic");
            helper.assertTrue(alembic.inputKnown(), "the owner has studied coal, so it boils into its essences");
        });
    }

    /**
     * The furnace input starts at 62 raw iron, leaving room for 2 before the usual stack of 64.
     * The pylon must send nothing while its batch, pylon.amount(), does not fit.
     */
    @HexTest(maxTicks = 300)
    public static void sendingPylonWaitsForRoomForAWholeBatch(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos furnacePos = BASE.offset(3, 0, 0);
        helper.setBlock(furnacePos, Blocks.FURNACE);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.RAW_IRON, 32));
        var furnace = helper.getBlockEntity(furnacePos, net.minecraft.world.level.block.entity.FurnaceBlockEntity.class);
        furnace.setItem(0, new ItemStack(Items.RAW_IRON, 62));                 // room for two items only
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        // The batch size is read from the pylon, not fixed in the test. The later counts stay
        // right whatever amount() returns, as long as it fits the 32 in the chest.
        int batch = pylon.amount();
        pylon.toggleLink(link(helper, furnacePos, Direction.UP));
        // Held back: no part of the batch goes.
        helper.runAfterDelay(100, () -> {
            // After 100 ticks the source still holds all 32 and the pylon's cargo is empty.
            // Nothing was taken out and held in flight.
            helper.assertTrue(count(from, Items.RAW_IRON) == 32 && pylon.cargo().isEmpty(),
                    "room for two: nothing is sent");
            // Opening exactly one batch of room makes a full send possible. If amount() were 8,
            // the furnace input would be set to 56, and 64 would be expected 120 ticks later, with
            // 24 left in the chest.
            furnace.setItem(0, new ItemStack(Items.RAW_IRON, 64 - batch));
            helper.runAfterDelay(120, () -> {
                helper.assertTrue(furnace.getItem(0).getCount() == 64, "a whole batch came once there was room for it");
                // The count being exactly 32 - batch also shows that no part of the batch was
                // returned to the source.
                helper.assertTrue(count(from, Items.RAW_IRON) == 32 - batch,
                        "and only that batch: nothing flew back, got " + count(from, Items.RAW_IRON));
                helper.succeed();
            });
        });
    }

    /**
     * Two chests are linked, one 4 blocks east and one 4 blocks south. The 64 cobblestone must be
     * split between them, not all poured into the first link.
     */
    @HexTest(maxTicks = 300)
    public static void sendingPylonTakesItsLinksInTurn(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos east = BASE.offset(4, 0, 0);
        BlockPos south = BASE.offset(0, 0, 4);
        helper.setBlock(east, Blocks.CHEST);
        helper.setBlock(south, Blocks.CHEST);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var a = helper.getBlockEntity(east, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var b = helper.getBlockEntity(south, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        helper.assertTrue(pylon.toggleLink(link(helper, east, Direction.UP))
                && pylon.toggleLink(link(helper, south, Direction.UP)), "linked");
        helper.succeedWhen(() -> {
            helper.assertTrue(count(from, Items.COBBLESTONE) == 0, "everything was sent");
            // Each round visits one link, so the load alternates instead of going to one chest.
            int first = count(a, Items.COBBLESTONE), second = count(b, Items.COBBLESTONE);
            // The split may be uneven by at most 16. For example, 40 and 24 passes, but 48 and 16
            // fails.
            helper.assertTrue(first + second == 64 && Math.abs(first - second) <= 16,
                    "both chests got a share: " + first + " and " + second);
        });
    }

    /**
     * The simplest send: one chest to one linked chest. The recorded flight must have gathered()
     * false, which marks it apart from a gathering move.
     */
    @HexTest(maxTicks = 200)
    public static void sendingPylonEmptiesIntoItsLink(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos target = BASE.offset(4, 0, 0);
        helper.setBlock(target, Blocks.CHEST);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var to = helper.getBlockEntity(target, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        helper.assertTrue(pylon.toggleLink(link(helper, target, Direction.UP)), "linked");
        helper.succeedWhen(() -> {
            helper.assertTrue(count(to, Items.COBBLESTONE) == 20 && count(from, Items.COBBLESTONE) == 0,
                    "everything was sent");
            helper.assertTrue(!pylon.lastFlights().isEmpty() && !pylon.lastFlights().getFirst().gathered(),
                    "the move was shown as a flight");
        });
    }

    /**
     * A sending pylon on a furnace draws only from slot 2, the result slot. The 5 ingots leave,
     * while the 8 raw iron in slot 0 must still be there.
     */
    @HexTest(maxTicks = 200)
    public static void sendingPylonTakesOnlyTheFurnaceResult(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.FURNACE);
        BlockPos target = BASE.offset(3, 0, 0);
        helper.setBlock(target, Blocks.CHEST);
        var furnace = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.FurnaceBlockEntity.class);
        furnace.setItem(0, new ItemStack(Items.RAW_IRON, 8));
        furnace.setItem(2, new ItemStack(Items.IRON_INGOT, 5));
        var to = helper.getBlockEntity(target, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        pylon.toggleLink(link(helper, target, Direction.UP));
        helper.succeedWhen(() -> {
            helper.assertTrue(count(to, Items.IRON_INGOT) == 5, "the ingots were sent");
            helper.assertTrue(count(to, Items.RAW_IRON) == 0 && furnace.getItem(0).getCount() == 8,
                    "the ore stayed in the furnace");
        });
    }

    /**
     * Chain of sender, relay 5 blocks east, then a chest 10 blocks east. The relay is linked
     * first, so it already has its onward link when the sender links to it.
     */
    @HexTest(maxTicks = 300)
    public static void relaysPassItemsOn(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.IRON_INGOT, 6));
        from.setItem(1, new ItemStack(Items.COBBLESTONE, 6));
        BlockPos relayPos = BASE.offset(5, 0, 0);
        BlockPos farChest = BASE.offset(10, 0, 0);
        helper.setBlock(farChest, Blocks.CHEST);
        var relay = place(helper, ModBlocks.RELAY_PYLON.get(), relayPos);
        relay.toggleLink(link(helper, farChest, Direction.UP));
        var sender = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        sender.toggleLink(link(helper, relayPos, Direction.UP));
        var far = helper.getBlockEntity(farChest, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        helper.succeedWhen(() -> {
            helper.assertTrue(count(far, Items.IRON_INGOT) == 6 && count(far, Items.COBBLESTONE) == 6,
                    "everything went through the relay");
            // The flight path must contain the relay's gem position, so the shown flight bends
            // through the relay and does not jump straight to the far chest.
            helper.assertTrue(sender.lastFlights().getFirst().path().contains(relay.gem()),
                    "the flight passes the relay's gem");
        });
    }

    /**
     * Runs on a relay pylon placed directly at BASE. Only the range and link rules are checked, so
     * no containers are needed.
     */
    @HexTest(maxTicks = 20)
    public static void reachAndLinkLimit(GameTestHelper helper) {
        clear(helper, 2);
        var pylon = place(helper, ModBlocks.RELAY_PYLON.get(), BASE);
        BlockPos far = helper.absolutePos(BASE.offset(12, 0, 0));
        // far is already absolute, so it goes to reaches() and PylonLink as is. A target 12 blocks
        // east is out of range for a pylon without runes.
        helper.assertFalse(pylon.reaches(far), "12 blocks is too far without runes");
        ItemStack runed = new ItemStack(ModBlocks.RELAY_PYLON.get());
        // Putting two of the Shift rune on a pylon item and applying that stack's components to
        // the placed pylon must raise its range to 16.
        runed.set(ModDataComponents.PYLON_RUNES.get(),
                PickaxeRunes.EMPTY.with(PylonRune.SHIFT.rune(), 2));
        pylon.applyComponentsFromItemStack(runed);
        helper.assertTrue(pylon.range() == 16 && pylon.reaches(far), "Shift with two stars reaches 16 blocks");
        // Targets one block apart along z (0 to 3) give four distinct links, all accepted.
        for (int i = 0; i < 4; i++)
            helper.assertTrue(pylon.toggleLink(new PylonLink(far.offset(0, 0, i), Direction.UP)), "link " + i);
        // A fifth target, at z offset 9, is refused. Four links is the limit here, even though the
        // target is in range.
        helper.assertFalse(pylon.toggleLink(new PylonLink(far.offset(0, 0, 9), Direction.UP)), "no fifth link");
        // Toggling an existing link removes it.
        helper.assertTrue(pylon.toggleLink(new PylonLink(far, Direction.UP)) && pylon.links().size() == 3, "the same target again unlinks");
        helper.succeed();
    }

    /**
     * Drives linking the way a click would: start() on the pylon, then link() on a block and face.
     * The face from the click is what gets stored.
     */
    @HexTest(maxTicks = 20)
    public static void playersLinkByClicking(GameTestHelper helper) {
        clear(helper, 3);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos furnacePos = BASE.offset(2, 0, 0);
        helper.setBlock(furnacePos, Blocks.FURNACE);
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        PylonLinking.start(player, pylon);
        helper.assertTrue(PylonLinking.linking(player), "linking started");
        // An EAST face on the furnace is stored as given. The assertion message ties a side face
        // of a furnace to its fuel slot.
        PylonLinking.link(player, helper.absolutePos(furnacePos), Direction.EAST);
        helper.assertFalse(PylonLinking.linking(player), "the link is tied");
        helper.assertTrue(pylon.links().size() == 1 && pylon.links().getFirst().face() == Direction.EAST,
                "the furnace's side: fuel");
        // A second click on the pylon gives up linking.
        PylonLinking.start(player, pylon);
        PylonLinking.start(player, pylon);
        helper.assertFalse(PylonLinking.linking(player), "a second click on the pylon gives up");
        // clearLinks is expected to report true when it removed links, and to leave the list
        // empty.
        helper.assertTrue(pylon.clearLinks() && pylon.links().isEmpty(), "all links can be taken away");
        helper.succeed();
    }

    /**
     * A chest and a barrel are linked. Destroying the chest must remove only its link, and do so
     * by the time destroyBlock returns, since the assertion runs on the same tick.
     */
    @HexTest(maxTicks = 20)
    public static void aBrokenTargetDropsItsLinks(GameTestHelper helper) {
        clear(helper, 4);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos a = BASE.offset(3, 0, 0);
        BlockPos b = BASE.offset(0, 0, 3);
        helper.setBlock(a, Blocks.CHEST);
        helper.setBlock(b, Blocks.BARREL);
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        pylon.toggleLink(link(helper, a, Direction.UP));
        pylon.toggleLink(link(helper, b, Direction.UP));
        helper.destroyBlock(a);
        helper.assertTrue(pylon.links().size() == 1 && pylon.links().getFirst().pos().equals(helper.absolutePos(b)),
                "only the link to the broken chest went away");
        helper.succeed();
    }

    /**
     * Two pylons, at BASE.above() and two blocks south, both link the same chest. A single untie
     * call for that position must clear the link from each of them.
     */
    @HexTest(maxTicks = 20)
    public static void aBlockCanBeUntiedFromAllPylons(GameTestHelper helper) {
        clear(helper, 4);
        BlockPos target = BASE.offset(3, 0, 0);
        helper.setBlock(target, Blocks.CHEST);
        helper.setBlock(BASE, Blocks.CHEST);
        helper.setBlock(BASE.offset(0, 0, 2), Blocks.CHEST);
        var one = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        var two = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.offset(0, 1, 2));
        one.toggleLink(link(helper, target, Direction.UP));
        two.toggleLink(link(helper, target, Direction.UP));
        PylonLinking.untie(helper.makeMockServerPlayerInLevel(), helper.absolutePos(target));
        helper.assertTrue(one.links().isEmpty() && two.links().isEmpty(), "both pylons let go of it");
        helper.succeed();
    }

    /**
     * linkable is checked for stone under the UP face and must be false, since stone holds no
     * items. giveUp then ends the session without adding a link.
     */
    @HexTest(maxTicks = 20)
    public static void aClickElsewhereStopsLinking(GameTestHelper helper) {
        clear(helper, 3);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos stone = BASE.offset(2, 0, 0);
        helper.setBlock(stone, Blocks.STONE);
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        PylonLinking.start(player, pylon);
        helper.assertFalse(PylonLinking.linkable(helper.getLevel(), helper.absolutePos(stone), Direction.UP),
                "stone takes no items");
        PylonLinking.giveUp(player);
        helper.assertFalse(PylonLinking.linking(player), "the link was given up");
        helper.assertTrue(pylon.links().isEmpty(), "nothing was linked");
        helper.succeed();
    }

    // --- essence -------------------------------------------------------------

    @HexTest(maxTicks = 600)
    public static void siphonPoursEssenceAlongItsLinks(GameTestHelper helper) {
        // Tanks: source at BASE, one 3 blocks east, one 8 blocks south. A relay 4 blocks south
        // forwards to the far one. The siphon links to the near tank and to the relay.
        clear(helper, 6);
        helper.setBlock(BASE, ModBlocks.ESSENCE_TANK.get());
        BlockPos near = BASE.offset(3, 0, 0);
        BlockPos relayPos = BASE.offset(0, 0, 4);
        BlockPos far = BASE.offset(0, 0, 8);
        helper.setBlock(near, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(far, ModBlocks.ESSENCE_TANK.get());
        var source = helper.getBlockEntity(BASE, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        var first = helper.getBlockEntity(near, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        var last = helper.getBlockEntity(far, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        // Worked numbers: the source holds 200 water. The near tank starts at 216 and must end at
        // 256, so it takes 40. The remaining 160 must reach the far tank through the relay, which
        // empties the source (40 + 160 = 200).
        source.tank().set(EssenceMix.pure(Essence.WATER, 200));
        // The first jar is almost full and has room for only a little more.
        first.tank().set(EssenceMix.pure(Essence.WATER, 216));
        var relay = place(helper, ModBlocks.RELAY_PYLON.get(), relayPos);
        relay.toggleLink(link(helper, far, Direction.UP));
        var siphon = place(helper, ModBlocks.SIPHON_PYLON.get(), BASE.above());
        helper.assertTrue(siphon.toggleLink(link(helper, near, Direction.UP))
                && siphon.toggleLink(link(helper, relayPos, Direction.UP)), "linked");
        helper.succeedWhen(() -> {
            helper.assertTrue(first.tank().amount() == 256, "the first jar was filled up");
            helper.assertTrue(last.tank().amount() == 160
                    && source.tank().isEmpty(), "the rest went through the relay to the last jar");
            // An essence move is recorded as a flight with isEssence() true, the stream that
            // clients draw.
            helper.assertTrue(!siphon.lastFlights().isEmpty() && siphon.lastFlights().getFirst().isEssence(),
                    "the clients see a stream");
        });
    }

    /**
     * Checks PylonLinking.takes for each pylon kind against a tank, a chest and a relay. No
     * essence or items move. The siphon sits on the tank at jar, and the sender sits on the chest
     * at BASE.
     */
    @HexTest(maxTicks = 20)
    public static void pylonsLinkOnlyToWhatTakesTheirLoad(GameTestHelper helper) {
        clear(helper, 4);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos jar = BASE.offset(2, 0, 0);
        BlockPos chest = BASE.offset(0, 0, 2);
        BlockPos relayPos = BASE.offset(2, 0, 2);
        helper.setBlock(jar, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(chest, Blocks.CHEST);
        place(helper, ModBlocks.RELAY_PYLON.get(), relayPos);
        var sender = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        var siphon = place(helper, ModBlocks.SIPHON_PYLON.get(), jar.above());
        var level = helper.getLevel();
        // Sending pylons carry items, siphons carry essence, and each takes a relay.
        helper.assertFalse(PylonLinking.takes(level, sender, helper.absolutePos(jar), Direction.UP),
                "items do not go into a jar");
        helper.assertFalse(PylonLinking.takes(level, siphon, helper.absolutePos(chest), Direction.UP),
                "essence does not go into a chest");
        helper.assertTrue(PylonLinking.takes(level, sender, helper.absolutePos(relayPos), Direction.UP)
                && PylonLinking.takes(level, siphon, helper.absolutePos(relayPos), Direction.UP),
                "both go to a relay");
        // The relay is fetched again from its position because place()'s return value was dropped
        // above. A relay must accept both a tank and a chest.
        var relay = helper.getBlockEntity(relayPos, com.galtaria.hextale.block.HexPylonBlockEntity.class);
        helper.assertTrue(PylonLinking.takes(level, relay, helper.absolutePos(jar), Direction.UP)
                && PylonLinking.takes(level, relay, helper.absolutePos(chest), Direction.UP),
                "a relay links to a jar and to a chest");
        helper.succeed();
    }

    // -- filters ---------------------------------------------------------

    private static ItemStack filter(com.galtaria.hextale.transport.ItemFilter settings) {
        ItemStack stack = new ItemStack(ModItems.PYLON_FILTER.get());
        stack.set(ModDataComponents.ITEM_FILTER.get(), settings);
        return stack;
    }

    /**
     * Slot 0 is set to a one-item stack of item, then given add(0, count - 1). The count passed in
     * is the amount the tests rely on: 5 kept by KEEP, 8 as the LIMIT target.
     */
    private static com.galtaria.hextale.transport.ItemFilter only(Item item, int count) {
        com.galtaria.hextale.transport.ItemFilter settings
                = com.galtaria.hextale.transport.ItemFilter.EMPTY.with(0, new ItemStack(item));
        return settings.add(0, count - 1);
    }

    /**
     * With a whitelist holding cobblestone, only cobblestone is gathered. The dirt entity must
     * still be alive and the chest must hold no dirt.
     */
    @HexTest(maxTicks = 200)
    public static void aWhitelistGathersOnlyItsItems(GameTestHelper helper) {
        clear(helper, 8);
        helper.setBlock(BASE, Blocks.CHEST);
        var pylon = place(helper, ModBlocks.GATHERING_PYLON.get(), BASE.above());
        pylon.setFilter(filter(only(Items.COBBLESTONE, 1)));
        drop(helper, Items.COBBLESTONE, 5, new Vec3(3.5, 1.2, 1.5));
        var dirt = drop(helper, Items.DIRT, 5, new Vec3(1.5, 1.2, 3.5));
        var chest = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        helper.succeedWhen(() -> {
            helper.assertTrue(count(chest, Items.COBBLESTONE) == 5, "the cobblestone was gathered");
            helper.assertTrue(dirt.isAlive() && count(chest, Items.DIRT) == 0, "the dirt was left lying");
        });
    }

    /**
     * Stage one, with KEEP 5: from 20 cobblestone, 15 move and 5 remain. Dirt is not on the list,
     * so it stays. The check runs once, at a fixed 120 ticks, not per tick.
     */
    @HexTest(maxTicks = 300)
    public static void keepAndBlacklistRuleASendingPylon(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos target = BASE.offset(3, 0, 0);
        helper.setBlock(target, Blocks.CHEST);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var to = helper.getBlockEntity(target, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        from.setItem(1, new ItemStack(Items.DIRT, 10));
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        // Keep five cobblestone in the source chest.
        pylon.setFilter(filter(only(Items.COBBLESTONE, 5).withRule(com.galtaria.hextale.transport.ItemFilter.Rule.KEEP)));
        pylon.toggleLink(link(helper, target, Direction.UP));
        helper.runAfterDelay(120, () -> {
            helper.assertTrue(count(to, Items.COBBLESTONE) == 15 && count(from, Items.COBBLESTONE) == 5,
                    "five cobblestone stayed behind");
            helper.assertTrue(count(to, Items.DIRT) == 0, "dirt is not on the list");
            // Now everything but cobblestone: the dirt moves.
            pylon.setFilter(filter(com.galtaria.hextale.transport.ItemFilter.EMPTY
                    .with(0, new ItemStack(Items.COBBLESTONE)).withWhitelist(false)));
            helper.runAfterDelay(120, () -> {
                helper.assertTrue(count(to, Items.DIRT) == 10 && count(from, Items.COBBLESTONE) == 5,
                        "all but cobblestone went");
                helper.succeed();
            });
        });
    }

    /**
     * LIMIT 8 caps what the target holds, not what leaves the source. Of 32 raw iron, 8 arrive and
     * 24 stay. This is checked once, after 150 ticks.
     */
    @HexTest(maxTicks = 200)
    public static void fillUpToLimitsTheTarget(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        BlockPos target = BASE.offset(3, 0, 0);
        helper.setBlock(target, Blocks.CHEST);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var to = helper.getBlockEntity(target, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.RAW_IRON, 32));
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        pylon.setFilter(filter(only(Items.RAW_IRON, 8).withRule(com.galtaria.hextale.transport.ItemFilter.Rule.LIMIT)));
        pylon.toggleLink(link(helper, target, Direction.UP));
        helper.runAfterDelay(150, () -> {
            helper.assertTrue(count(to, Items.RAW_IRON) == 8 && count(from, Items.RAW_IRON) == 24,
                    "the target was filled up to 8");
            helper.succeed();
        });
    }

    /**
     * The relay's filter passes only iron ingots. The sender links to the relay first and then to
     * a chest 3 blocks south. Cobblestone cannot go through the relay, so all 6 must take the
     * other link.
     */
    @HexTest(maxTicks = 300)
    public static void filteredRelaysSort(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, Blocks.CHEST);
        var from = helper.getBlockEntity(BASE, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        from.setItem(0, new ItemStack(Items.IRON_INGOT, 6));
        from.setItem(1, new ItemStack(Items.COBBLESTONE, 6));
        BlockPos relayPos = BASE.offset(5, 0, 0);
        BlockPos ironChest = BASE.offset(10, 0, 0);
        BlockPos restChest = BASE.offset(0, 0, 3);
        helper.setBlock(ironChest, Blocks.CHEST);
        helper.setBlock(restChest, Blocks.CHEST);
        var relay = place(helper, ModBlocks.RELAY_PYLON.get(), relayPos);
        relay.setFilter(filter(only(Items.IRON_INGOT, 1)));
        relay.toggleLink(link(helper, ironChest, Direction.UP));
        // The sender lists both: iron goes through the relay, the rest to its own chest.
        var sender = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        sender.toggleLink(link(helper, relayPos, Direction.UP));
        sender.toggleLink(link(helper, restChest, Direction.UP));
        var iron = helper.getBlockEntity(ironChest, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        var rest = helper.getBlockEntity(restChest, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
        helper.succeedWhen(() -> {
            helper.assertTrue(count(iron, Items.IRON_INGOT) == 6 && count(iron, Items.COBBLESTONE) == 0,
                    "iron went through the relay");
            helper.assertTrue(count(rest, Items.COBBLESTONE) == 6 && count(rest, Items.IRON_INGOT) == 0,
                    "the rest took the other link");
        });
    }

    // -- stickers --------------------------------------------------------

    @HexTest(maxTicks = 300)
    public static void stickersNeverSplitAMixture(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, ModBlocks.ESSENCE_TANK.get());
        BlockPos fireAt = BASE.offset(3, 0, 0);
        BlockPos plainAt = BASE.offset(0, 0, 3);
        helper.setBlock(fireAt, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(plainAt, ModBlocks.ESSENCE_TANK.get());
        var source = helper.getBlockEntity(BASE, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        var fire = helper.getBlockEntity(fireAt, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        var plain = helper.getBlockEntity(plainAt, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        // 40 fire and 40 water: no link can take the fire without the water.
        source.tank().set(EssenceMix.pure(Essence.FIRE, 40).plus(EssenceMix.pure(Essence.WATER, 40)));
        fire.setSticker(Essence.FIRE);
        var siphon = place(helper, ModBlocks.SIPHON_PYLON.get(), BASE.above());
        siphon.toggleLink(link(helper, fireAt, Direction.UP));
        siphon.toggleLink(link(helper, plainAt, Direction.UP));
        // The sequence waits until the mixture has moved. It then refills the source with pure
        // fire, and 100 ticks later expects all 30 of it in the stickered tank.
        helper.startSequence().thenWaitUntil(() -> {
            helper.assertTrue(source.tank().isEmpty(), "the mixture went out");
            helper.assertTrue(fire.tank().isEmpty(), "no fire was split off into the fire jar");
            helper.assertTrue(plain.tank().contents().get(Essence.FIRE) == 40
                    && plain.tank().contents().get(Essence.WATER) == 40, "the plain jar got the whole mixture");
        }).thenExecute(() -> {
            // Pure fire goes to the fire jar.
            source.tank().set(EssenceMix.pure(Essence.FIRE, 30));
        }).thenExecuteAfter(100, () -> {
            helper.assertTrue(fire.tank().amount() == 30, "pure fire takes the fire way");
        }).thenSucceed();
    }

    /**
     * A creative tank is the source. The siphon's only link is a fire-stickered tank. Success
     * needs a positive amount made up wholly of fire.
     */
    @HexTest(maxTicks = 200)
    public static void aCreativeJarGivesTheStickersEssence(GameTestHelper helper) {
        clear(helper, 6);
        helper.setBlock(BASE, ModBlocks.CREATIVE_ESSENCE_TANK.get());
        BlockPos fireAt = BASE.offset(3, 0, 0);
        helper.setBlock(fireAt, ModBlocks.ESSENCE_TANK.get());
        var fire = helper.getBlockEntity(fireAt, com.galtaria.hextale.block.EssenceTankBlockEntity.class);
        fire.setSticker(Essence.FIRE);
        var siphon = place(helper, ModBlocks.SIPHON_PYLON.get(), BASE.above());
        siphon.toggleLink(link(helper, fireAt, Direction.UP));
        helper.succeedWhen(() -> helper.assertTrue(fire.tank().amount() > 0
                        && fire.tank().contents().get(Essence.FIRE) == fire.tank().amount(),
                "pure fire came from the creative jar"));
    }

    // -- flights ---------------------------------------------------------

    @HexTest(maxTicks = 20)
    public static void flightsReachTheClient(GameTestHelper helper) {
        // Twelve points, each with y at 64 + i * 0.5 and z at -i. This gives a path whose last
        // point differs in all three axes, so the distance check at the end is meaningful.
        java.util.List<net.minecraft.world.phys.Vec3> path = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) path.add(new net.minecraft.world.phys.Vec3(i, 64 + i * 0.5, -i));
        PylonFlight flight = new PylonFlight(new ItemStack(Items.IRON_INGOT), path, true);
        // Six copies of one gathered iron-ingot flight go into one payload. All six must come back
        // from the decode.
        PylonFlightsPayload payload = new PylonFlightsPayload(helper.absolutePos(BASE),
                java.util.Collections.nCopies(6, flight));
        // RegistryFriendlyByteBuf wraps a plain Netty buffer with the level's registry access,
        // which the codec needs to write the item stack icon.
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), helper.getLevel().registryAccess());
        PylonFlightsPayload.STREAM_CODEC.encode(buf, payload);
        PylonFlightsPayload back = PylonFlightsPayload.STREAM_CODEC.decode(buf);
        helper.assertTrue(back.flights().size() == 6, "every shown flight arrives");
        PylonFlight got = back.flights().getFirst();
        // The decoded flight keeps its icon, its gathered flag and its path length. Its last point
        // is within 0.001 of the original.
        helper.assertTrue(got.icon().is(Items.IRON_INGOT) && got.gathered()
                        && got.path().size() == path.size()
                        && got.path().getLast().distanceTo(path.getLast()) < 0.001,
                "the way arrives whole");
        // Essence flights carry a color instead of an item.
        PylonFlight stream = PylonFlight.essence(path, 0x3366FF);
        net.minecraft.network.RegistryFriendlyByteBuf buf2 = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), helper.getLevel().registryAccess());
        // The payload puts the essence flight before the item flight. The decode must give each
        // back its own kind: a color with an empty icon, then the iron ingot.
        PylonFlightsPayload.STREAM_CODEC.encode(buf2,
                new PylonFlightsPayload(helper.absolutePos(BASE), java.util.List.of(stream, flight)));
        PylonFlightsPayload mixed = PylonFlightsPayload.STREAM_CODEC.decode(buf2);
        helper.assertTrue(mixed.flights().getFirst().isEssence()
                        && mixed.flights().getFirst().color() == 0x3366FF
                        && mixed.flights().getFirst().icon().isEmpty()
                        && mixed.flights().get(1).icon().is(Items.IRON_INGOT),
                "an essence stream arrives");
        helper.succeed();
    }

    // -- drowsiness ------------------------------------------------------

    @HexTest(maxTicks = 200)
    public static void anIdlePylonSleeps(GameTestHelper helper) {
        // The source chest at BASE is empty, and the link goes to a position that clear() left as
        // air. The pylon has nothing to move.
        clear(helper, 2);
        helper.setBlock(BASE, Blocks.CHEST);
        var pylon = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.above());
        // Nothing to send, so it grows drowsy.
        pylon.toggleLink(link(helper, BASE.offset(2, 0, 0), Direction.UP));
        helper.runAfterDelay(150, () -> {
            // After 150 idle ticks drowsiness must have reached exactly 2. The message reads that
            // level as looking four times less often.
            helper.assertTrue(pylon.drowsiness() == 2,
                    "it looks four times rarer");
            helper.succeed();
        });
    }

    // -- the sorting matrix ----------------------------------------------

    private static net.minecraft.world.Container chest(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, Blocks.CHEST);
        return helper.getBlockEntity(pos, net.minecraft.world.level.block.entity.ChestBlockEntity.class);
    }

    @HexTest(maxTicks = 300)
    public static void aSortingMatrixSendsItemsHome(GameTestHelper helper) {
        // The matrix sits on the dump chest at BASE. Homes are chosen by what a container already
        // holds. Cobblestone goes to the chest east of it, which already holds one. Ore and coal
        // go to the linked furnace, which already burns coal. Diamond and sticks have no valid
        // home.
        clear(helper, 8);
        // The chest under the matrix is the dump; the chests around it are homes.
        var dump = chest(helper, BASE);
        dump.setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        dump.setItem(1, new ItemStack(Items.RAW_IRON, 4));
        dump.setItem(2, new ItemStack(Items.COAL, 3));
        dump.setItem(3, new ItemStack(Items.DIAMOND, 2));   // no home
        dump.setItem(4, new ItemStack(Items.STICK, 5));     // no home
        var cobble = chest(helper, BASE.offset(3, 0, 0));
        // The single cobblestone in slot 5 is what marks this chest as cobblestone's home. The
        // expected total of 11 is this 1 plus the 10 from the dump.
        cobble.setItem(5, new ItemStack(Items.COBBLESTONE, 1));
        var empty = chest(helper, BASE.offset(0, 0, 3));
        var fed = chest(helper, BASE.offset(-3, 0, 0));
        fed.setItem(0, new ItemStack(Items.DIAMOND, 1));
        // A chest under a pylon is not a home for its items.
        place(helper, ModBlocks.SENDING_PYLON.get(), BASE.offset(-3, 1, 0));
        BlockPos furnacePos = BASE.offset(3, 0, 3);
        helper.setBlock(furnacePos, Blocks.FURNACE);
        var furnace = helper.getBlockEntity(furnacePos, net.minecraft.world.level.block.entity.FurnaceBlockEntity.class);
        furnace.setItem(1, new ItemStack(Items.COAL, 1));
        var matrix = place(helper, ModBlocks.SORTING_MATRIX.get(), BASE.above());
        // The matrix reaches the furnace only through this explicit link. The chests around it are
        // found without links.
        matrix.toggleLink(link(helper, furnacePos, Direction.UP));
        helper.succeedWhen(() -> {
            helper.assertTrue(count(cobble, Items.COBBLESTONE) == 11, "the cobblestone went to the chest that keeps it");
            helper.assertTrue(count(dump, Items.RAW_IRON) == 0 && furnace.getItem(0).is(Items.RAW_IRON),
                    "the ore went into the furnace");
            helper.assertTrue(count(dump, Items.COAL) == 0 && furnace.getItem(1).is(Items.COAL),
                    "the furnace burning coal got the coal");
            // The chest that feeds a pylon is not a home, so diamond stays homeless.
            helper.assertTrue(count(dump, Items.DIAMOND) == 2 && count(fed, Items.DIAMOND) == 1,
                    "a chest under a pylon is no home");
            // Nothing keeps sticks, and the matrix is not linked to an empty chest, so they stay.
            helper.assertTrue(count(dump, Items.STICK) == 5 && count(empty, Items.STICK) == 0,
                    "what has no home stays in the dump chest");
            // An empty cargo shows the matrix finished all its moves and holds nothing in flight
            // when the checks pass.
            helper.assertTrue(matrix.cargo().isEmpty(), "nothing is still on its way");
        });
    }

    /**
     * A relay filtered to sticks, linked on to a chest, serves as the matrix's home for sticks. A
     * sender 3 blocks west feeds the matrix through a click link.
     */
    @HexTest(maxTicks = 300)
    public static void aFilteredRelayIsAHomeAndPylonsFeedTheMatrix(GameTestHelper helper) {
        clear(helper, 8);
        var dump = chest(helper, BASE);
        // A relay filtered to sticks is the matrix's home for them.
        BlockPos relayPos = BASE.offset(0, 0, 4);
        var sticks = chest(helper, BASE.offset(4, 0, 4));
        var relay = place(helper, ModBlocks.RELAY_PYLON.get(), relayPos);
        relay.setFilter(filter(only(Items.STICK, 1)));
        relay.toggleLink(link(helper, BASE.offset(4, 0, 4), Direction.UP));
        var matrix = place(helper, ModBlocks.SORTING_MATRIX.get(), BASE.above());
        matrix.toggleLink(link(helper, relayPos, Direction.UP));
        // Another pylon sends into the matrix; the link goes to the chest under it.
        var source = chest(helper, BASE.offset(-3, 0, 0));
        source.setItem(0, new ItemStack(Items.STICK, 6));
        var sender = place(helper, ModBlocks.SENDING_PYLON.get(), BASE.offset(-3, 1, 0));
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        PylonLinking.start(player, sender);
        // The click targets the matrix block itself at BASE.above(). The stored link must point at
        // BASE instead, the chest under the matrix, so items arrive in the matrix's dump.
        PylonLinking.link(player, helper.absolutePos(BASE.above()), Direction.UP);
        helper.assertTrue(sender.links().size() == 1
                        && sender.links().getFirst().pos().equals(helper.absolutePos(BASE)),
                "a link to the matrix goes into its chest");
        // All 6 sticks must end in the chest behind the relay. None may remain in the source or in
        // the dump, so the matrix passed them on and did not just collect them.
        helper.succeedWhen(() -> helper.assertTrue(
                count(sticks, Items.STICK) == 6 && count(dump, Items.STICK) == 0
                        && count(source, Items.STICK) == 0,
                "the sticks went through the matrix to the chest behind the filtered relay"));
    }
}
