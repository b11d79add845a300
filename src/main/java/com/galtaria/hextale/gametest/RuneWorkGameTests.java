/*
 * Game tests that build altar circles in a real level and check what comes out of them: writing a
 * rune on a scroll, waking the altar into a Hexcore, infusing an iron pickaxe, and engraving runes
 * into a hextech pickaxe. Other tests check the stele's refusal rules, the pickaxe runes' effects
 * when mining, rune costs, recipes and grindstone stripping. Most ritual tests go through
 * circle(), then optionally stele() and researcher(), then start the altar and poll its centre and
 * tank with succeedWhen. The fixed ALTAR, PEDESTALS, STELE and TANK positions are shared by every
 * helper. circle() clears the ground first, so the stele and any extra pedestals must be placed
 * after it.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HexcoreBlockEntity;
import com.galtaria.hextale.block.HextechAltarBlockEntity;
import com.galtaria.hextale.block.PedestalBlockEntity;
import com.galtaria.hextale.block.RuneSteleBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.infusion.InfusionRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HextechPickaxe;
import com.galtaria.hextale.runework.HextechPickaxeItem;
import com.galtaria.hextale.runework.PickaxeGrindstone;
import com.galtaria.hextale.runework.PickaxeRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.PylonRune;
import com.galtaria.hextale.runework.RuneHolder;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.GrindstoneEvent;

import org.jspecify.annotations.Nullable;

/**
 * The ritual, and the pickaxe from end to end: the altar, the stele, the
 * runes, the upgrading, and the grindstone — all in a real world.
 */
public final class RuneWorkGameTests {
    private RuneWorkGameTests() {}

    /**
     * Positions are relative to the test structure and turned into world positions by the helper;
     * ALTAR is the centre every other position is laid out around.
     */
    private static final BlockPos ALTAR = new BlockPos(3, 2, 3);
    /**
     * The four cardinal pedestals, each two blocks from the altar: north (z-2), east (x+2), south
     * (z+2) and west (x-2), in the order circle() fills them.
     */
    private static final List<BlockPos> PEDESTALS = List.of(new BlockPos(3, 2, 1), new BlockPos(5, 2, 3),
            new BlockPos(3, 2, 5), new BlockPos(1, 2, 3));
    /**
     * The stele sits on the north-west diagonal corner of the circle, a spot none of the cardinal
     * pedestals uses.
     */
    private static final BlockPos STELE = new BlockPos(1, 2, 1);
    /**
     * Three blocks off the altar on both x and z, still inside the area circle() clears.
     */
    private static final BlockPos TANK = new BlockPos(6, 2, 6);

    /** Builds a hextech pickaxe with the given runes, each at one star. */
    private static ItemStack pickaxe(PickaxeRune... runes) {
        // Each call starts from a plain hextech-model stack, so no runes carry over between calls.
        ItemStack tool = new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get());
        PickaxeRunes set = PickaxeRunes.EMPTY;
        // Every rune goes in at one star; with no arguments the loop is skipped and the empty rune
        // set is still written to the tool.
        for (PickaxeRune rune : runes) set = set.with(rune, 1);
        PickaxeRunes.set(tool, set);
        return tool;
    }

    /** Breaks a block with a tool at a relative position, as a player would. */
    private static void mine(GameTestHelper helper, ItemStack tool, BlockPos pos) {
        // Relative to world coordinates first, because both the level lookups and the player's
        // position work in absolute coordinates.
        BlockPos abs = helper.absolutePos(pos);
        var state = helper.getLevel().getBlockState(abs);
        var player = helper.makeMockServerPlayerInLevel();
        // The player stands centred on top of the target block with pitch 90, looking straight
        // down at it, as a player digging downward would.
        player.snapTo(abs.getX() + 0.5, abs.getY() + 1, abs.getZ() + 0.5, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        // Drops are computed from the state read before removal and with the player holding the
        // tool, so any rune effect tied to the tool or the player can fire. The tests assert right
        // after this call without waiting any ticks.
        Block.dropResources(state, helper.getLevel(), abs, null, player, tool);
        // The block is removed only after the drops are made, because dropResources needs the
        // original state still in place.
        helper.getLevel().removeBlock(abs, false);
    }

    // --- the ritual ------------------------------------------------------

    /** Plants an altar, fills its pedestals, and fills its tank. */
    private static HextechAltarBlockEntity circle(GameTestHelper helper, ItemStack center,
                                                  List<ItemStack> items, EssenceMix essences) {
        // clear the area around the altar, from y 1 to 4
        for (int x = ALTAR.getX() - 8; x <= ALTAR.getX() + 8; x++)
            for (int z = ALTAR.getZ() - 8; z <= ALTAR.getZ() + 8; z++)
                for (int y = 1; y <= 4; y++)
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
        // The clearing loop above covers x and z from -5 to 11 at heights 1 to 4, 17 × 17 × 4 =
        // 1156 blocks. That area includes every pedestal, the stele corner and the tank, so
        // anything placed there earlier is wiped.
        helper.setBlock(ALTAR, ModBlocks.HEXTECH_ALTAR.get());
        HextechAltarBlockEntity altar = helper.getBlockEntity(ALTAR, HextechAltarBlockEntity.class);
        // The altar block entity exists only after setBlock, which is why the lookup and place
        // follow it.
        altar.place(center);
        // All four pedestals are always placed, and only the first items.size() get an item. An
        // empty list leaves every pedestal bare, and items past the fourth are ignored.
        for (int i = 0; i < PEDESTALS.size(); i++) {
            helper.setBlock(PEDESTALS.get(i), ModBlocks.PEDESTAL.get());
            if (i < items.size())
                helper.getBlockEntity(PEDESTALS.get(i), PedestalBlockEntity.class).place(items.get(i));
        }
        helper.setBlock(TANK, ModBlocks.ESSENCE_TANK.get());
        // The tank is set to exactly the given mix, so tests that fill it with a ritual's precise
        // cost can check afterwards that it ran dry.
        helper.getBlockEntity(TANK, EssenceTankBlockEntity.class).tank().set(essences);
        return altar;
    }

    /** Carves a rune into the stele within reach. */
    private static void stele(GameTestHelper helper, PickaxeRune rune, int stars) {
        // Placing the block again on each call lets one test change the carved rune several times
        // over the same circle.
        helper.setBlock(STELE, ModBlocks.RUNE_STELE.get());
        helper.getBlockEntity(STELE, RuneSteleBlockEntity.class)
                .choose(rune.rune(), stars);
    }

    /** A player standing by the circle, who has researched the given topic, if any. */
    private static ServerPlayer researcher(GameTestHelper helper,
                                                       @Nullable ResearchTopic topic) {
        // The player is placed in absolute coordinates via absoluteVec, at the altar's height and
        // half a block inside its x, 2.5 blocks along +z from the altar's corner.
        var player = helper.makeMockServerPlayerInLevel();
        var at = helper.absoluteVec(new Vec3(ALTAR.getX() + 0.5, ALTAR.getY(), ALTAR.getZ() + 2.5));
        player.snapTo(at.x, at.y, at.z, 0, 0);
        // With a null topic the player stays unlearned, which the pickaxe test uses to check the
        // research gate.
        if (topic != null) Research.research(player, topic);
        return player;
    }

    @HexTest(maxTicks = 300)
    public static void theAltarWritesARuneOnABlankScroll(GameTestHelper helper) {
        // The tank holds exactly the writing cost for two stars, so the later isEmpty check fails
        // if any part of that cost is left undrawn.
        EssenceMix cost = Ritual.writingCost(PickaxeRune.SMELTING.rune(), 2);
        HextechAltarBlockEntity altar = circle(helper,
                new ItemStack(ModItems.BLANK_SCROLL.get()), List.of(), cost);
        stele(helper, PickaxeRune.SMELTING, 2);

        // No player is passed; this writing ritual starts from the altar, the stele and the tank
        // alone.
        altar.startOrAbort(null);
        helper.assertTrue(altar.active() && altar.kind() == Ritual.Kind.WRITE, "the writing starts");
        // succeedWhen keeps re-running the block each tick until both assertions pass or the
        // 300-tick limit ends the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(RuneScrollItem.rune(altar.center()) == PickaxeRune.SMELTING.rune()
                    && RuneScrollItem.stars(altar.center()) == 2, "a two-star scroll of Smelting");
            helper.assertTrue(helper.getBlockEntity(TANK, EssenceTankBlockEntity.class)
                    .tank().isEmpty(), "the rune's essence was drawn twice");
        });
    }

    @HexTest(maxTicks = 700)
    public static void theAltarWakesIntoAHexcore(GameTestHelper helper) {
        // These four fill the cardinal pedestals through circle(); the three corner items below
        // make seven pedestal items in all.
        List<ItemStack> items = List.of(
                new ItemStack(ModItems.HEXTECH_CRYSTAL.get()), new ItemStack(ModItems.HEXTECH_CRYSTAL.get()),
                new ItemStack(ModItems.HEXSTEEL_INGOT.get()), new ItemStack(ModItems.HEXSTEEL_INGOT.get()));
        // The essence totals 32 + 24 + 16 = 72.
        EssenceMix essence = EssenceMix.of(Map.of(
                Essence.MAGIC, 32, Essence.CIRCUIT, 24, Essence.CRYSTAL, 16));
        HextechAltarBlockEntity altar = circle(helper, new ItemStack(ModItems.HEXTECH_GEMSTONE.get()), items, essence);
        // three more pedestals on the corners
        List<ItemStack> more = List.of(new ItemStack(ModItems.CRYSTAL_BATTERY.get()),
                new ItemStack(ModItems.REGENERATIVE_SLIME.get()),
                new ItemStack(Items.LIGHTNING_ROD.weathering().unaffected()));
        // The north-west corner (1,2,1) is left out; it is the spot the stele uses in other tests.
        List<BlockPos> corners = List.of(
                new BlockPos(5, 2, 1), new BlockPos(5, 2, 5), new BlockPos(1, 2, 5));
        for (int i = 0; i < corners.size(); i++) {
            // These corners are placed after circle(), because its clearing pass would otherwise
            // remove them.
            helper.setBlock(corners.get(i), ModBlocks.PEDESTAL.get());
            helper.getBlockEntity(corners.get(i), PedestalBlockEntity.class).place(more.get(i));
        }
        // The returned player is not used again. It is created before startOrAbort(null), so a
        // player with the Hexcore topic researched is standing by the circle when the start
        // happens.
        researcher(helper, ResearchTopics.HEXCORE);

        altar.startOrAbort(null);
        helper.assertTrue(altar.active(), "the awakening starts");
        helper.succeedWhen(() -> {
            // Success needs the block at ALTAR to have become a Hexcore. The same position is then
            // read as an altar entity, and the Hexcore entity must be an instance of that class.
            helper.assertBlockPresent(ModBlocks.HEXCORE.get(), ALTAR);
            HextechAltarBlockEntity core =
                    helper.getBlockEntity(ALTAR, HextechAltarBlockEntity.class);
            helper.assertTrue(core instanceof HexcoreBlockEntity
                    && core.center().isEmpty() && !core.active(),
                    "a Hexcore stands where the altar was, with nothing left in it");
        });
    }

    /**
     * Pure arithmetic on instabilityOf, with no blocks placed.
     */
    @HexTest
    public static void heavyRitualsAreUnstable(GameTestHelper helper) {
        // bigger rituals are less stable
        helper.assertTrue(HexcoreBlockEntity.instabilityOf(7, 72, 0) > HexcoreBlockEntity.instabilityOf(4, 36, 0)
                && HexcoreBlockEntity.instabilityOf(0, 24, 1) < 0.1f,
                "instability follows the ritual's weight");
        // The triple 7, 72 matches the Hexcore circle above (seven items, 72 essence), and 4, 36
        // matches the pickaxe circle (four items, 16 + 12 + 8 = 36). The larger pair must give
        // more instability, and the third argument of 1 with zeros must stay under 0.1.
        helper.succeed();
    }

    private static Ritual.Circle scan(GameTestHelper helper) {
        // The circle is rescanned on each call, so a case that re-carves the stele sees the
        // current rune rather than an earlier one.
        return Ritual.Circle.scan(helper.getLevel(), helper.absolutePos(ALTAR));
    }

    // --- what can be carved ----------------------------------------------

    @HexTest
    public static void steleOffersOnlyRunesForTheAltarItem(GameTestHelper helper) {
        // The tank is empty because this test only queries what the stele may offer and never
        // starts a ritual.
        HextechAltarBlockEntity altar = circle(helper,
                new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get()), List.of(), EssenceMix.EMPTY);
        stele(helper, PickaxeRune.SMELTING, 1);

        // altarOf is given the stele's absolute position and must return the very altar block
        // entity circle() placed, compared by identity.
        helper.assertTrue(Ritual.altarOf(helper.getLevel(), helper.absolutePos(STELE)) == altar,
                "the stele finds its altar");
        // a pickaxe takes every pickaxe rune, and not a rune no pickaxe takes
        Set<ComplexRune> forPickaxe = Ritual.runesFor(altar.center(), false);
        // Membership is checked for every PickaxeRune constant, so a new constant that the pickaxe
        // refuses fails here.
        for (PickaxeRune rune : PickaxeRune.values())
            helper.assertTrue(forPickaxe.contains(rune.rune()), "a pickaxe takes " + rune);
        helper.assertFalse(forPickaxe.contains(ComplexRunes.byKey("fire_water")),
                "but not a rune no pickaxe takes");
        // An empty set, not null, means the item accepts no rune at all.
        helper.assertTrue(Ritual.runesFor(new ItemStack(Items.IRON_PICKAXE), false).isEmpty(),
                "an iron pickaxe needs no rune to become a hextech one");
        // the altar's own summary shows what it will actually do
        List<Ritual.RuneUse> uses = Ritual.usesFor(altar.center(), false);
        // uses is indexed in step with PickaxeRune.values(), so the summary's order must match the
        // enum's declaration order exactly, and each entry must name a holder.
        for (int i = 0; i < PickaxeRune.values().length; i++)
            helper.assertTrue(uses.get(i).rune() == PickaxeRune.values()[i].rune()
                            && uses.get(i).holder() != null,
                    "the pickaxe's runes come in the book's order, got "
                            + uses.get(i).rune() + " at " + i);
        // Only the first rune's two-star cost is compared, as a sample that the summary's cost
        // matches the rune's own cost function.
        helper.assertTrue(uses.getFirst().cost(2).equals(PickaxeRune.values()[0].cost(2)),
                "the list shows what the altar draws for each rune");
        // a blank scroll takes any carvable rune, so it shows the whole book
        List<Ritual.RuneUse> scroll = Ritual.usesFor(new ItemStack(ModItems.BLANK_SCROLL.get()), false);
        // 72 is the count of every carvable rune, and every entry must be a writing use rather
        // than an engraving.
        helper.assertTrue(scroll.size() == 72 && scroll.stream().allMatch(Ritual.RuneUse::writes),
                "any rune can be written on a blank scroll");
        helper.assertTrue(Ritual.runesFor(new ItemStack(Items.DIRT), false).isEmpty(),
                "dirt takes no rune");
        // Null is kept apart from the empty set: with nothing on the altar, no restriction applies
        // at all.
        helper.assertTrue(Ritual.runesFor(ItemStack.EMPTY, false) == null,
                "an empty altar takes any rune");
        helper.succeed();
    }

    @HexTest
    public static void stelesKeepTheCircleSensible(GameTestHelper helper) {
        // Pylon runes are taken here through their ComplexRune, the form steleRefusal compares.
        ItemStack pylon = new ItemStack(ModItems.GATHERING_PYLON.get());
        ComplexRune tempering = PylonRune.SHIFT.rune();
        ComplexRune bellows = PylonRune.MOTOR.rune();
        ComplexRune forge = PylonRune.LIFT.rune();
        ComplexRune lens = PylonRune.LENS.rune();

        // the first rune goes, the same one again does not
        helper.assertTrue(Ritual.steleRefusal(pylon, List.of(), tempering) == null,
                "the first rune goes");
        // steleRefusal returns null when the rune is allowed and a non-null reason when it is
        // refused, and every check below relies on that convention.
        helper.assertTrue(Ritual.steleRefusal(pylon, List.of(tempering), tempering) != null,
                "the same rune twice does not");
        // three slots: the third fills the last, a fourth has none
        helper.assertTrue(Ritual.steleRefusal(pylon, List.of(tempering, bellows), forge) == null,
                "the third fills the last slot");
        // With three runes already listed, the pylon's three slots are full, so a fourth distinct
        // rune is refused.
        helper.assertTrue(Ritual.steleRefusal(pylon, List.of(tempering, bellows, forge), lens) != null,
                "a fourth has no slot");
        // the carried rune counts against the slots: raising it goes, a fourth does not
        ItemStack carrying = pylon.copy();
        // The copy carries lens at one star, so tempering, bellows and lens fill all three slots
        // between the list and the item.
        RuneHolder.PYLON.set(carrying, PickaxeRunes.EMPTY.with(lens, 1));
        // Lens is already held, so choosing it again raises its stars rather than taking a new
        // slot.
        helper.assertTrue(Ritual.steleRefusal(carrying, List.of(tempering, bellows), lens) == null,
                "raising a carried rune goes");
        // Forge would be a fourth distinct rune once the carried lens is counted.
        helper.assertTrue(Ritual.steleRefusal(carrying, List.of(tempering, bellows), forge) != null,
                "but the carried one counts");
        // clashing runes are refused too
        ItemStack pickaxe = new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get());
        // Clash checks are made on the pickaxe as holder, with drill already listed and erosion
        // proposed.
        helper.assertTrue(Ritual.steleRefusal(pickaxe, List.of(PickaxeRune.DRILL.rune()),
                PickaxeRune.EROSION.rune()) != null, "Drill and Erosion clash");
        helper.succeed();
    }

    // --- the pickaxe -----------------------------------------------------

    @HexTest
    public static void smeltingSmeltsDrops(GameTestHelper helper) {
        // The ore sits at height 1, below the height-2 layer that circle() uses; this test does
        // not build a circle.
        helper.setBlock(new BlockPos(0, 1, 0), Blocks.IRON_ORE);
        mine(helper, pickaxe(PickaxeRune.SMELTING), new BlockPos(0, 1, 0));
        // Drops are gathered from a box one block around the ore, grown by 2 in every direction,
        // to catch item entities that spawn offset from the block.
        var drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(new BlockPos(0, 1, 0))).inflate(2));
        helper.assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(Items.IRON_INGOT)),
                "raw iron comes out as an ingot");
        helper.assertTrue(drops.stream().noneMatch(drop -> drop.getItem().is(Items.RAW_IRON)),
                "no raw iron left");
        helper.succeed();
    }

    @HexTest
    public static void drillDigsAnArea(GameTestHelper helper) {
        // A 3 × 3 stone patch with the mined block at its centre (1,1,1), so a one-block radius
        // around it covers the whole patch.
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        // The area digging has to happen within mine() itself, since the assertions follow with no
        // delay.
        mine(helper, pickaxe(PickaxeRune.DRILL), new BlockPos(1, 1, 1));
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                helper.assertBlockPresent(Blocks.AIR, new BlockPos(x, 1, z));
        helper.succeed();
    }

    @HexTest
    public static void erosionTakesTheWholeVein(GameTestHelper helper) {
        // A row of four iron ores along x, with one stone block beside the first.
        for (int x = 0; x < 4; x++) helper.setBlock(new BlockPos(x, 1, 0), Blocks.IRON_ORE);
        helper.setBlock(new BlockPos(0, 1, 1), Blocks.STONE);
        mine(helper, pickaxe(PickaxeRune.EROSION), new BlockPos(0, 1, 0));
        // The three ores connected to the mined one must all be gone, while the adjacent stone
        // must stay, so the vein spreads only through matching ore.
        for (int x = 1; x < 4; x++) helper.assertBlockPresent(Blocks.AIR, new BlockPos(x, 1, 0));
        helper.assertBlockPresent(Blocks.STONE, new BlockPos(0, 1, 1));
        helper.succeed();
    }

    @HexTest
    public static void aLensStrengthensTheOtherRunes(GameTestHelper helper) {
        // Strength starts equal to stars when no lens is present: three stars give strength 3.
        PickaxeRunes runes = PickaxeRunes.EMPTY.with(PickaxeRune.DRILL, 3);
        helper.assertTrue(runes.strength(PickaxeRune.DRILL) == 3, "drill at three stars");
        runes = runes.with(PickaxeRune.LENS, 1);
        // Adding a one-star lens raises the other rune by one: 3 + 1 = 4.
        helper.assertTrue(runes.strength(PickaxeRune.DRILL) == 4, "a lens makes it four");
        // The lens's own strength stays at its stars, 1, so it does not add to itself.
        helper.assertTrue(runes.strength(PickaxeRune.LENS) == 1, "the lens does not focus itself");
        helper.assertTrue(runes.strength(PickaxeRune.MAGNET) == 0, "a rune the pickaxe lacks has no strength");
        helper.succeed();
    }

    // --- the upgrading ---------------------------------------------------

    /** The essences the pickaxe ritual draws. */
    private static final EssenceMix PICKAXE_ESSENCE = EssenceMix.of(Map.of(
            Essence.METAL, 16, Essence.ORE, 12, Essence.MAGIC, 8));

    /**
     * The four items the pickaxe infusion expects on the pedestals; the tests compare other item
     * sets against this one.
     */
    private static List<ItemStack> pickaxeItems() {
        return List.of(new ItemStack(ModItems.HEXTECH_CRYSTAL.get()),
                new ItemStack(ModItems.BRASS_INGOT.get()), new ItemStack(ModItems.BRASS_INGOT.get()),
                new ItemStack(Items.AMETHYST_SHARD));
    }

    @HexTest
    public static void everyPickaxeRuneHasItsEssence(GameTestHelper helper) {
        for (PickaxeRune rune : PickaxeRune.values()) {
            // Costs are read at one and three stars to check both the essence kind and the
            // scaling.
            EssenceMix one = rune.cost(1);
            EssenceMix three = rune.cost(3);
            // the compound of its two primals, or both primals where there is none
            Essence pair = Essence.pair(rune.rune().action(), rune.rune().target());
            // When the rune's action and target form a compound, the one-star cost must be that
            // single pure essence. Otherwise it must hold exactly two entries, both primals above
            // zero.
            helper.assertTrue(pair != null
                            ? one.pureEssence() == pair
                            : one.get(rune.rune().action()) > 0 && one.get(rune.rune().target()) > 0
                                    && one.asMap().size() == 2,
                    rune + " costs the compound of its primals, or both primals");
            // Cost must scale linearly with stars: for example, a one-star total of 8 requires a
            // three-star total of 24.
            helper.assertTrue(three.total() == one.total() * 3,
                    rune + " costs three times as much at three stars");
        }
        helper.succeed();
    }

    @HexTest
    public static void thePickaxeRecipesLoad(GameTestHelper helper) {
        // every pickaxe kind has its altar recipe
        for (HextechPickaxe kind : HextechPickaxe.values()) {
            // Each recipe is looked up under the mod id made from the kind's own id, so a kind
            // without a matching recipe file fails the null check.
            var recipe = InfusionRecipes.get(false).get(Hextale.id(kind.id()));
            helper.assertTrue(recipe != null, kind.id() + " has an altar recipe");
            helper.assertTrue(recipe.result().item().value() == ModItems.pickaxe(kind).get(),
                    kind.id() + " makes itself");
            // keepComponents is asserted for each kind so an upgraded pickaxe keeps its runes and
            // enchantments through the ritual.
            helper.assertTrue(recipe.keepComponents(), kind.id() + " keeps runes and enchantments");
        }
        // each model is made from the one before it
        helper.assertTrue(InfusionRecipes.get(false).get(Hextale.id("refined_hextech_pickaxe"))
                        .center().test(new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get())),
                "the refined pickaxe is made from the plain one");
        helper.succeed();
    }

    @HexTest
    public static void theHextechToolsHaveTheirRecipes(GameTestHelper helper) {
        var irons = Map.of(
                "hextech_axe", new ItemStack(Items.IRON_AXE),
                "hextech_shovel", new ItemStack(Items.IRON_SHOVEL),
                "hextech_sword", new ItemStack(Items.IRON_SWORD));
        var tools = Map.of(
                "hextech_axe", new ItemStack(ModItems.HEXTECH_AXE.get()),
                "hextech_shovel", new ItemStack(ModItems.HEXTECH_SHOVEL.get()),
                "hextech_sword", new ItemStack(ModItems.HEXTECH_SWORD.get()));
        // Both maps share the same keys, so each id finds its iron input and its hextech output.
        for (String id : irons.keySet()) {
            var recipe = InfusionRecipes.get(false).get(Hextale.id(id));
            helper.assertTrue(recipe != null, id + " has an altar recipe");
            // The recipe's centre ingredient must accept the matching iron tool.
            helper.assertTrue(recipe.center().test(irons.get(id)), id + " is made from its iron tool");
            helper.assertTrue(recipe.result().item().value() == tools.get(id).getItem(), id + " makes itself");
            // A non-null research topic for each tool's item means crafting it is gated behind
            // research.
            helper.assertTrue(ResearchTopics.of(tools.get(id).getItem()) != null, id + " needs its research");
        }
        // the models the recipes make
        helper.assertTrue(tools.get("hextech_axe").has(DataComponents.BLOCK_TRANSFORMER),
                "the axe strips logs");
        // The shovel's destroy speed on dirt must exceed 6.
        helper.assertTrue(tools.get("hextech_shovel").getDestroySpeed(Blocks.DIRT
                        .defaultBlockState()) > 6f, "the shovel digs dirt fast");
        helper.assertTrue(tools.get("hextech_sword").is(ItemTags.SWORDS),
                "the sword counts as a sword");
        helper.succeed();
    }

    @HexTest(maxTicks = 360)
    public static void theAltarMakesTheHextechPickaxe(GameTestHelper helper) {
        ItemStack iron = new ItemStack(Items.IRON_PICKAXE);
        // Efficiency II is put on the input so the result can be checked for a kept enchantment.
        iron.enchant(helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.EFFICIENCY), 2);
        // The tank holds the exact pickaxe cost plus 10 extra ore: 12 + 10 = 22 ore, 16 metal, 8
        // magic.
        HextechAltarBlockEntity altar = circle(helper, iron, pickaxeItems(),
                PICKAXE_ESSENCE.plus(EssenceMix.pure(Essence.ORE, 10)));

        // an unlearned smith starts nothing
        ServerPlayer smith = researcher(helper, null);
        // The smith is set to survival before the first attempt, so the refused start is checked
        // for a survival player.
        smith.setGameMode(GameType.SURVIVAL);
        // This first attempt must leave the altar inactive, because the smith lacks the pickaxe
        // research.
        altar.startOrAbort(smith);
        helper.assertFalse(altar.active(), "a smith who has not researched the pickaxe starts nothing");

        // After researching, the same smith can start the ritual.
        Research.research(smith, ResearchTopics.HEXTECH_PICKAXE);
        altar.startOrAbort(smith);
        // The smith is removed right after the start, so the ritual must finish without the player
        // being present.
        smith.discard();
        helper.assertTrue(altar.active() && altar.kind() == Ritual.Kind.INFUSE, "once researched, the ritual starts");

        // Success polls the centre and tank each tick until the pickaxe is made or the 360-tick
        // limit runs out.
        helper.succeedWhen(() -> {
            helper.assertTrue(altar.center().is(ModItems.pickaxe(HextechPickaxe.HEXTECH).get()),
                    "the centre became a Hextech Pickaxe");
            helper.assertTrue(altar.center().isEnchanted(), "it kept its enchantment");
            // the essences were drawn; the extra one stayed in the tank
            EssenceMix left = helper.getBlockEntity(TANK, EssenceTankBlockEntity.class).tank().contents();
            // Of 22 ore, the recipe draws 12 and leaves 10; metal falls from 16 to 0.
            helper.assertTrue(left.get(Essence.ORE) == 10 && left.get(Essence.METAL) == 0,
                    "the essences were drawn, left " + left);
        });
    }

    @HexTest(maxTicks = 300)
    public static void theAltarBurnsARuneIntoAPickaxe(GameTestHelper helper) {
        // With no runes passed, the starting pickaxe holds no runes, so the carved Smelting must
        // be new.
        ItemStack tool = pickaxe();
        EssenceMix cost = PickaxeRune.SMELTING.cost(2);
        // The tank holds the two-star Smelting cost plus 10 ore, as a control that the ritual
        // draws only the rune's essence.
        HextechAltarBlockEntity altar = circle(helper, tool, List.of(), cost.plus(EssenceMix.pure(Essence.ORE, 10)));
        stele(helper, PickaxeRune.SMELTING, 2);
        // No player is passed; with a stele carrying a rune and a hextech pickaxe on the altar,
        // the ritual must start as an engraving.
        altar.startOrAbort(null);
        helper.assertTrue(altar.active() && altar.kind() == Ritual.Kind.ENGRAVE, "the rune burning starts");

        helper.succeedWhen(() -> {
            helper.assertTrue(PickaxeRunes.of(altar.center()).stars(PickaxeRune.SMELTING) == 2,
                    "Smelting with two stars");
            EssenceMix left = helper.getBlockEntity(TANK, EssenceTankBlockEntity.class).tank().contents();
            // The cost's pure essence must be fully used while the extra 10 ore remain.
            helper.assertTrue(left.get(cost.pureEssence()) == 0 && left.get(Essence.ORE) == 10,
                    "only the rune's essence was drawn, left " + left);
        });
    }

    // --- runes on the altar ----------------------------------------------

    @HexTest
    public static void runeBurningFollowsItsRules(GameTestHelper helper) {
        // the altar is built once; each case carves one stele over it
        circle(helper, pickaxe(PickaxeRune.EROSION), List.of(), EssenceMix.EMPTY);

        // clash: drill and erosion
        stele(helper, PickaxeRune.DRILL, 1);
        // engraving() gets its own pickaxe stack, not the altar's centre, so each case can test a
        // different pickaxe against the same scanned stele.
        helper.assertTrue("clash".equals(Ritual.engraving(pickaxe(PickaxeRune.EROSION), scan(helper)).refusal()),
                "drill and erosion clash");
        // one right-click rune only: quake over insight
        stele(helper, PickaxeRune.QUAKE, 1);
        // Quake and insight must be refused with the same clash reason as drill and erosion.
        helper.assertTrue("clash".equals(Ritual.engraving(pickaxe(PickaxeRune.INSIGHT), scan(helper)).refusal()),
                "one right-click rune only");
        // the pickaxe runs out of slots at four
        stele(helper, PickaxeRune.MAGNET, 1);
        // Four one-star runes already fill the pickaxe, so the magnet on the stele has no slot
        // left.
        ItemStack full = pickaxe(PickaxeRune.SMELTING, PickaxeRune.TEMPERING, PickaxeRune.FORGE, PickaxeRune.MOTOR);
        helper.assertTrue("full".equals(Ritual.engraving(full, scan(helper)).refusal()), "four runes are all a pickaxe holds");
        // raising a held rune is the upgrade case, and the one that costs
        stele(helper, PickaxeRune.SMELTING, 3);
        // Raising Smelting from one star to three adds no rune, so the full pickaxe can still take
        // it.
        Ritual.Engraving raise = Ritual.engraving(full, scan(helper));
        helper.assertTrue(raise.possible() && raise.after().stars(PickaxeRune.SMELTING) == 3,
                "more stars raise a rune it already has");
        // The raise is charged the full three-star cost, not the difference from one star: three
        // times the one-star total rather than twice.
        helper.assertTrue(raise.cost().total() == PickaxeRune.SMELTING.cost(3).total(),
                "paid for the stars it gets");
        // fewer stars is no ritual at all
        stele(helper, PickaxeRune.SMELTING, 1);
        // One star is below the held one star plus nothing new, so the engraving has no effect and
        // is refused.
        helper.assertTrue("nothing_new".equals(Ritual.engraving(full, scan(helper)).refusal()),
                "fewer stars change nothing");
        // and a rune no pickaxe takes is refused
        helper.getBlockEntity(STELE, RuneSteleBlockEntity.class)
                .choose(ComplexRunes.byKey("fire_water"), 1);
        // The steam rune is chosen directly on the stele's block entity, since it is not a
        // PickaxeRune the stele() helper accepts.
        helper.assertTrue("not_pickaxe".equals(Ritual.engraving(pickaxe(), scan(helper)).refusal()),
                "steam does not take to a pickaxe");
        helper.succeed();
    }

    @HexTest
    public static void anExtraItemSpoilsTheCircle(GameTestHelper helper) {
        // Brass, brass and crystal are right, but dirt takes the place of the amethyst shard.
        HextechAltarBlockEntity altar = circle(helper, new ItemStack(Items.IRON_PICKAXE),
                List.of(new ItemStack(ModItems.BRASS_INGOT.get()), new ItemStack(ModItems.BRASS_INGOT.get()),
                        new ItemStack(ModItems.HEXTECH_CRYSTAL.get()), new ItemStack(Items.DIRT)),
                PICKAXE_ESSENCE);
        // With a wrong item on a pedestal, the ritual must not start even though the essence is
        // present.
        altar.startOrAbort(null);
        helper.assertFalse(altar.active(), "a circle with a wrong item does not start");

        Ritual.Hint hint = Ritual.hint(altar.center(), scan(helper), false);
        // The pedestal order here differs from pickaxeItems(), yet only the shard and the dirt are
        // reported, so the hint does not compare item by position.
        helper.assertTrue(hint.missing().size() == 1 && hint.extra().size() == 1,
                "the shard is missing and the dirt is extra, got " + hint);
        helper.succeed();
    }

    // --- stalling and creativity -----------------------------------------

    @HexTest(maxTicks = 360)
    public static void aRitualShortOfEssenceStalls(GameTestHelper helper) {
        // no magic essence at all
        HextechAltarBlockEntity altar = circle(helper, new ItemStack(Items.IRON_PICKAXE), pickaxeItems(),
                EssenceMix.of(Map.of(Essence.METAL, 16, Essence.ORE, 12)));
        // A researched smith is placed before the start and removed right after it, as in the
        // other null-player starts.
        ServerPlayer smith = researcher(helper, ResearchTopics.HEXTECH_PICKAXE);
        altar.startOrAbort(null);
        smith.discard();

        // The check runs after 300 ticks, inside the 360-tick limit, long enough that an unstalled
        // ritual would have moved on.
        helper.runAfterDelay(300, () -> {
            // Magic is missing from the tank, so the ritual must remain active but waiting rather
            // than aborting.
            helper.assertTrue(altar.active() && altar.stalled(), "without energy essence the ritual waits");
            // The centre stays an iron pickaxe, so nothing is consumed or transformed while
            // stalled.
            helper.assertTrue(altar.center().is(Items.IRON_PICKAXE), "and the centre is untouched");
            helper.succeed();
        });
    }

    @HexTest(maxTicks = 320)
    public static void aPlayerStartsARitualWithCreativeTanks(GameTestHelper helper) {
        // all the essence a ritual spends, from one creative tank
        HextechAltarBlockEntity altar = circle(helper, new ItemStack(Items.IRON_PICKAXE), pickaxeItems(), EssenceMix.EMPTY);
        // The spring tank sits at (6,2,0), away from the empty regular tank circle() places at
        // TANK, so only the creative tank can supply the essence.
        BlockPos spring = new BlockPos(6, 2, 0);
        helper.setBlock(spring, ModBlocks.CREATIVE_ESSENCE_TANK.get());
        helper.getBlockEntity(spring, EssenceTankBlockEntity.class).tank().set(EssenceTankBlockEntity.CREATIVE);
        // A one-star Smelting stele is present too, but the ritual must still complete the pickaxe
        // infusion.
        stele(helper, PickaxeRune.SMELTING, 1);

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Research.research(player, ResearchTopics.HEXTECH_PICKAXE);
        // Sneaking with an empty hand is the gesture that starts a ritual through the altar
        // block's use handler.
        player.setShiftKeyDown(true);
        BlockPos abs = helper.absolutePos(ALTAR);
        // The hit aims at the altar's centre on its top face, as a click from above would.
        BlockHitResult hit =
                new BlockHitResult(
                        Vec3.atCenterOf(abs), Direction.UP, abs, false);
        // The click goes through the block state's useWithoutItem rather than startOrAbort, so it
        // exercises the player-facing interaction path.
        helper.getLevel().getBlockState(abs).useWithoutItem(helper.getLevel(), player, hit);
        helper.assertTrue(altar.active(), "sneak + empty hand starts the ritual");

        // The test finishes once the centre becomes the hextech pickaxe within 320 ticks.
        helper.succeedWhen(() -> helper.assertTrue(altar.center()
                .is(ModItems.pickaxe(HextechPickaxe.HEXTECH).get()), "the ritual finishes"));
    }

    @HexTest
    public static void aGrindstoneTakesTheRunesOff(GameTestHelper helper) {
        // A two-rune pickaxe goes in the first slot with nothing in the second, so the output
        // depends on the pickaxe alone.
        var event = new GrindstoneEvent.OnPlaceItem(
                pickaxe(PickaxeRune.SMELTING, PickaxeRune.DRILL), ItemStack.EMPTY, 0);
        // The handler is called directly with the event rather than through a real grindstone
        // block.
        PickaxeGrindstone.onPlace(event);
        // The output is cast to HextechPickaxeItem, so any other output item fails with a cast
        // error; it must keep its kind and lose all runes.
        helper.assertTrue(HextechPickaxe.HEXTECH == ((HextechPickaxeItem)
                event.getOutput().getItem()).kind() && PickaxeRunes.of(event.getOutput()).isEmpty(),
                "the pickaxe comes out without runes");
        helper.succeed();
    }
}
