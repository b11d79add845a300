package com.galtaria.hextale.gametest;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.AlembicBlock;
import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.block.BrassPipeBlock;
import com.galtaria.hextale.block.DrainValveBlock;
import com.galtaria.hextale.block.EssenceMachine;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.InkSupply;
import com.galtaria.hextale.block.PipeSide;
import com.galtaria.hextale.block.PortMode;
import com.galtaria.hextale.block.PumpBlock;
import com.galtaria.hextale.block.Requirement;
import com.galtaria.hextale.block.ResearchTableBlock;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.block.SeparatorBlock;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.block.TablePart;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.item.DiaryOwner;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.item.ResearchersDiaryItem;
import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.loot.RuneScrollLoot;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.HexGrid;
import com.galtaria.hextale.research.ItemEssenceResolver;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchBoard;
import com.galtaria.hextale.research.ResearchBoards;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.research.ResearchSheet;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HextechPickaxe;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** GameTests for research, the essence machines and rune knowledge. */
public final class ResearchGameTests {

    /**
     * The desk's main half stands here, relative to the structure.
     */
    private static final BlockPos TABLE = new BlockPos(0, 1, 0);
    /**
     * Used only in the stars test.
     */
    private static final ComplexRune SMELTING = ComplexRunes.byKey("fire_earth");
    /**
     * The circle, used by most of the drawing tests.
     */
    private static final ResearchTopic TOPIC = ResearchTopics.CIRCLE;

    private ResearchGameTests() {
    }

    // ------ The research parchments --------------------------------------------------------

    /**
     * Every board of the research table follows the layout rules, can be deduced without a
     * guess and has a plain drawing that reaches every point; its thresholds come from that
     * drawing.
     */
    @HexTest(maxTicks = 400)
    public static void everyBoardCanBeFinished(GameTestHelper helper) {
        // Wall-clock time, only for the log line at the end.
        long start = System.nanoTime();
        // Point counts per tier. Index 0 is unused because tiers run from 1 to 3.
        int[] points = {0, 3, 4, 6};
        // Per tier, the shortest and longest plain drawing, for the log. The minimum starts at
        // Integer.MAX_VALUE so the first board always lowers it.
        int[][] lengths = new int[4][2];
        int[] darkShare = new int[4];
        int[] curseShare = new int[4];
        int[] boards = new int[4];
        for (int[] range : lengths) {
            range[0] = Integer.MAX_VALUE;
        }
        for (ResearchTopic topic : ResearchTopics.table()) {
            ResearchBoard board = ResearchBoards.get(topic);
            // tier indexes the per-tier arrays below, so a tier outside 0 to 3 would throw.
            int tier = board.tier();
            ResearchBoard.Par par = board.par();
            helper.assertTrue(board.points().size() == points[tier], topic.id() + " has "
                    + points[tier] + " points");
            // Six directions around the hexagon: three different inks below tier 3, six at tier 3.
            int inks = tier < 3 ? 3 : 6;
            // Always six direction entries. The number of distinct inks is three below tier 3 and
            // six at tier 3.
            helper.assertTrue(board.essences().size() == 6 && board.inks().size() == inks,
                    topic.id() + ": " + inks + " different inks around the hexagon, got "
                            + board.essences());
            // Below tier 3 opposite directions pay the same ink.
            for (int d = 0; d < 6 && tier < 3; d++) {
                // Direction d and (d + 3) % 6 point opposite ways on the hexagon. Example: 1 and
                // 4, 5 and 2.
                helper.assertTrue(board.essence(d) == board.essence((d + 3) % 6),
                        topic.id() + ": opposite directions share an ink");
            }
            // Tier 1 boards use primal inks only.
            if (tier == 1) {
                helper.assertTrue(board.inks().stream().allMatch(Essence::isPrimal),
                        topic.id() + ": a first parchment asks for primal inks only");
            }
            // Both primals of the theme are inks of the board, and the points carry its essences.
            helper.assertTrue(board.essences().contains(topic.action())
                    && board.essences().contains(topic.target()),
                    topic.id() + ": both primals of the theme are there");
            // A point whose essence is not among the board's inks could never be paid for.
            for (ResearchBoard.Point point : board.points()) {
                helper.assertTrue(board.essences().contains(point.element()),
                        topic.id() + ": points carry essences of the parchment");
            }
            // par.three equals the plain drawing's length, and par.two must be strictly longer.
            // Example: a plain drawing of 9 steps gives three = 9 and two >= 10.
            helper.assertTrue(par.three() >= 1 && par.three() == par.plain()
                            && par.two() > par.three(), topic.id() + ": sane thresholds " + par);
            // The orb is the start of every drawing, so it can be neither stone nor dark.
            helper.assertTrue(!board.wall(HexGrid.CENTRE) && !board.dark(HexGrid.CENTRE),
                    topic.id() + ": the orb is never walled in");
            int darkCount = 0;
            int curseCount = 0;
            for (int cell = 0; cell < HexGrid.COUNT; cell++) {
                if (board.dark(cell)) {
                    darkCount++;
                    // Dark fields never touch the orb and never carry a point.
                    helper.assertTrue(HexGrid.steps(HexGrid.CENTRE, cell) > 1, topic.id()
                            + ": the orb's neighbours are never dark");
                    // pointAt returns a negative value where there is no point.
                    helper.assertTrue(board.pointAt(cell) < 0,
                            topic.id() + ": no point lies in a dark field");
                }
                // Cursed implies dark: a curse on a light section fails here.
                helper.assertTrue(!board.cursed(cell) || board.dark(cell),
                        topic.id() + ": only dark sections are cursed");
                if (board.cursed(cell)) {
                    curseCount++;
                    helper.assertTrue(HexGrid.steps(HexGrid.CENTRE, cell) > 1
                            && board.pointAt(cell) < 0,
                            topic.id() + ": curses keep off the orb and the points");
                }
                // The corners hold only the ink wells: walled, but not stone, not dark, not cursed
                // and without a point.
                if (HexGrid.isCorner(cell)) {
                    helper.assertTrue(board.wall(cell) && !board.stone(cell) && !board.dark(cell)
                                    && !board.cursed(cell) && board.pointAt(cell) < 0,
                            topic.id() + ": the corners hold the ink wells and nothing else");
                }
            }
            helper.assertTrue(darkCount > 0, topic.id() + ": every parchment has dark fields");
            helper.assertTrue(ResearchBoards.deducible(board), topic.id() + ": solvable without a guess");
            darkShare[tier] += darkCount;
            curseShare[tier] += curseCount;
            boards[tier]++;
            // Every board must hold a curse, so a board can be lost.
            helper.assertTrue(curseCount > 0, topic.id() + ": every parchment can be lost on a curse");
            // The plain drawing is the reference solution; the thresholds and the length log are
            // taken from it.
            int[] tree = ResearchBoards.plainTree(board);
            helper.assertTrue(tree != null, topic.id() + ": a plain drawing exists");
            // The plain drawing must pass the same tracing rules a player's drawing does, with no
            // burst and every point reached.
            ResearchSheet.Trace trace = ResearchSheet.trace(board, tree);
            helper.assertTrue(trace != null && trace.complete(board),
                    topic.id() + ": the plain drawing follows the rules and reaches every point");
            // Each step takes two ints, so tree.length / 2 is the number of steps.
            helper.assertTrue(tree.length / 2 == par.plain(),
                    topic.id() + ": the thresholds come from that drawing");
            // par.plain equals the step count, as checked just above, so the per-tier range is the
            // range of plain drawing lengths.
            lengths[tier][0] = Math.min(lengths[tier][0], par.plain());
            lengths[tier][1] = Math.max(lengths[tier][1], par.plain());
        }
        // Average dark and cursed sections per board of each tier.
        Hextale.LOGGER.info("Dark sections per board by tier: 1 {}, 2 {}, 3 {}; "
                        + "curses: 1 {}, 2 {}, 3 {}",
                darkShare[1] / Math.max(1, boards[1]), darkShare[2] / Math.max(1, boards[2]),
                darkShare[3] / Math.max(1, boards[3]), curseShare[1] / Math.max(1, boards[1]),
                curseShare[2] / Math.max(1, boards[2]), curseShare[3] / Math.max(1, boards[3]));
        // Only for the log: each topic with the six direction inks of its board.
        StringBuilder themes = new StringBuilder();
        for (ResearchTopic topic : ResearchTopics.table()) {
            themes.append(topic.id()).append('=').append(ResearchBoards.get(topic).essences())
                    .append("; ");
        }
        Hextale.LOGGER.info("Board themes: {}", themes);
        Hextale.LOGGER.info("Checked {} research boards in {} ms; plain drawings by tier: "
                        + "1 {}-{}, 2 {}-{}, 3 {}-{}", ResearchTopics.table().size(),
                (System.nanoTime() - start) / 1_000_000L,
                lengths[1][0], lengths[1][1], lengths[2][0], lengths[2][1],
                lengths[3][0], lengths[3][1]);
        helper.succeed();
    }

    // ------ The rules of inking ----------------------------------------------------------------

    /** Lines from the orb, two lines and branches from inked sections are allowed — but never
     *  a jump, never a start off the ink, never back to the orb, never twice onto the same
     *  section and never into stone. */
    @HexTest
    public static void theInkFollowsTheRules(GameTestHelper helper) {
        // TOPIC is the circle, a board the later helpers also draw on.
        ResearchBoard board = ResearchBoards.get(TOPIC);
        // The plain drawing's first step leaves the orb, so plain[1] is a neighbour of the orb and
        // reachable in one step.
        int[] plain = ResearchBoards.plainTree(board);
        int first = plain[1];

        // The orb alone is a drawing (the empty sheet).
        helper.assertTrue(ResearchSheet.trace(board, new int[0]) != null, "a bare orb is a drawing");

        // No jump: the ink goes step by step.
        int far = -1;
        // Looks for an open cell three steps out. If none exists, far stays -1.
        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            if (HexGrid.steps(HexGrid.CENTRE, cell) == 3 && !board.wall(cell)) {
                far = cell;
                break;
            }
        }
        // A step from the orb straight to a cell three steps away is a jump.
        helper.assertTrue(ResearchSheet.trace(board, new int[]{HexGrid.CENTRE, far}) == null,
                "the ink never jumps");

        // A step starts on inked parchment.
        helper.assertTrue(ResearchSheet.trace(board, new int[]{first, HexGrid.CENTRE}) == null,
                "a step starts at inked parchment");

        // Never back onto the orb, never twice onto the same section.
        helper.assertTrue(ResearchSheet.trace(board, new int[]{HexGrid.CENTRE, first,
                first, HexGrid.CENTRE}) == null, "the ink never returns to the orb");
        // The second step starts at the orb and lands on first again, so first would be inked
        // twice.
        helper.assertTrue(ResearchSheet.trace(board, new int[]{HexGrid.CENTRE, first,
                HexGrid.CENTRE, first}) == null, "no section is inked twice");

        // Two lines leaving the orb in non-adjacent directions.
        int[] around = HexGrid.neighbours(HexGrid.CENTRE);
        // a is the first open neighbour of the orb. b is the first later open neighbour not
        // adjacent to a, so the two lines leave in non-adjacent directions.
        int a = -1;
        int b = -1;
        for (int n : around) {
            if (!board.wall(n)) {
                if (a < 0) {
                    a = n;
                } else if (b < 0 && !HexGrid.adjacent(a, n)) {
                    b = n;
                }
            }
        }
        helper.assertTrue(ResearchSheet.trace(board,
                new int[]{HexGrid.CENTRE, a, HexGrid.CENTRE, b}) != null, "two lines from the orb");

        // A branch off an inked section.
        int branch = -1;
        // The last open neighbour of a, other than the orb and b, becomes the branch; a later
        // match overwrites an earlier one.
        for (int n : HexGrid.neighbours(a)) {
            if (n != HexGrid.CENTRE && n != b && !board.wall(n)) {
                branch = n;
            }
        }
        // The third step starts from a, which the first step inked, so the step branches off a
        // drawn line rather than off the orb.
        helper.assertTrue(ResearchSheet.trace(board,
                new int[]{HexGrid.CENTRE, a, HexGrid.CENTRE, b, a, branch}) != null,
                "a branch from an inked section");

        // The ink reaches the section before a wall, but not the wall itself.
        int wall = -1;
        int before = -1;
        // Takes the first wall cell in index order that has an open neighbour, and that neighbour
        // as the section before it. The outer loop stops once one is found.
        for (int cell = 0; cell < HexGrid.COUNT && wall < 0; cell++) {
            if (board.wall(cell)) {
                for (int n : HexGrid.neighbours(cell)) {
                    if (!board.wall(n)) {
                        wall = cell;
                        before = n;
                        break;
                    }
                }
            }
        }
        // pathTo avoids curses, so the way to the section before the wall has no burst.
        int[] path = ResearchSheet.fromPath(pathTo(board, before));
        // Adds one more step, from the section before the wall onto the wall itself.
        int[] through = Arrays.copyOf(path, path.length + 2);
        through[path.length] = before;
        through[path.length + 1] = wall;
        helper.assertTrue(ResearchSheet.trace(board, path) != null, "the way to the stone is open");
        helper.assertTrue(ResearchSheet.trace(board, through) == null, "stone blocks the ink");
        helper.succeed();
    }

    /** The step onto a curse bursts the drawing, and a section counts the curses around it. */
    @HexTest
    public static void cursedSectionsBurstTheOrb(GameTestHelper helper) {
        // A deeper board with a reachable curse.
        ResearchBoard board = cursedBoard();
        // A drawing whose last step lands on the curse.
        int cursed = cursedCell(board);
        // A drawing is a flat list of (from, to) cell pairs, one pair per step, as the indexing
        // throughout these tests bears out. A path of n cells becomes n - 1 steps ending on the
        // curse.
        int[] tree = ResearchSheet.fromPath(pathTo(board, cursed));
        ResearchSheet.Trace trace = ResearchSheet.trace(board, tree);
        // Steps are numbered from 0, so the last of tree.length / 2 steps has index tree.length /
        // 2 - 1. Example: a three-cell path gives two steps, and the burst is on step 1.
        helper.assertTrue(trace != null && trace.burst() == tree.length / 2 - 1,
                "the step onto the curse bursts");
        helper.assertFalse(trace.complete(board), "a burst drawing never binds");
        // The section before the curse counts the curses around it.
        int counted = 0;
        // tree[tree.length - 2] is the "from" cell of the last step: the section the ink stood on
        // just before it stepped onto the curse.
        for (int n : HexGrid.neighbours(tree[tree.length - 2])) {
            if (board.cursed(n)) {
                counted++;
            }
        }
        // counted >= 1 holds by construction, because the curse itself is one of that section's
        // neighbours.
        helper.assertTrue(board.danger(tree[tree.length - 2]) == counted && counted >= 1,
                "a section counts the curses around it");
        helper.succeed();
    }

    /** A step pays the ink of its direction, or of the point it reaches. */
    @HexTest
    public static void stepsPayTheInkOfTheirDirection(GameTestHelper helper) {
        ResearchBoard board = ResearchBoards.get(TOPIC);
        int[] tree = ResearchBoards.plainTree(board);
        ResearchSheet.Trace trace = ResearchSheet.trace(board, tree);
        int[] ink = new int[Essence.values().length];
        // Steps are read in drawing order, so paying()[i] lines up with step i.
        for (int i = 0; i < tree.length / 2; i++) {
            // A step onto a point pays ten of the point's essence, any other step one of its
            // direction's ink.
            int point = board.pointAt(tree[2 * i + 1]);
            // toward gives the ink of the direction from the step's start to its end.
            Essence colour = point >= 0 ? board.points().get(point).element()
                    : ResearchSheet.toward(board, tree[2 * i], tree[2 * i + 1]);
            helper.assertTrue(trace.paying()[i] == colour,
                    "step " + i + " costs the ink of its direction, or of the point it reaches");
            // A step onto a point adds 10 of the point's essence, any other step 1 of its
            // direction's ink. Example: three points and five other steps cost 30 + 5 drops in
            // all.
            ink[colour.ordinal()] += point >= 0 ? 10 : 1;
        }
        // The steps from the orb already pay every ink of the board, and no step pays another.
        Set<Essence> fromCentre = EnumSet.noneOf(Essence.class);
        // Collects the ink of every step between neighbours anywhere on the grid. Together with
        // the orb's six steps, this shows the inks depend only on direction.
        Set<Essence> anywhere = EnumSet.noneOf(Essence.class);
        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            for (int next : HexGrid.neighbours(cell)) {
                anywhere.add(ResearchSheet.toward(board, cell, next));
                if (cell == HexGrid.CENTRE) {
                    fromCentre.add(ResearchSheet.toward(board, cell, next));
                }
            }
        }
        // The comparison is between sets, so a direction ink listed twice in inks() still matches.
        helper.assertTrue(fromCentre.equals(new HashSet<>(board.inks())),
                "the six steps from the orb pay every ink of the parchment, got " + fromCentre);
        helper.assertTrue(anywhere.equals(new HashSet<>(board.inks())),
                "the inks are the parchment's essences");
        // The ink of the trace is the sum of its steps.
        helper.assertTrue(Arrays.equals(ink, trace.ink()),
                "the ink needed is the sum of the steps, a point ten of its own essence");
        helper.succeed();
    }

    // ------ The research book --------------------------------------------------------------

    /** The three chapters hold all 72 runes; chapter I has six. */
    @HexTest
    public static void chaptersHoldAllRunes(GameTestHelper helper) {
        helper.assertTrue(ResearchBook.runes(1).size() == 6,
                "chapter I has Smelting and its ring of five runes");
        // The three chapters together must hold exactly 72 runes.
        helper.assertTrue(ResearchBook.runes(1).size() + ResearchBook.runes(2).size()
                        + ResearchBook.runes(3).size() == 72, "the chapters hold all 72 runes");
        helper.succeed();
    }

    // ------ Items and their elements ------------------------------------------------------

    /** Every item carries one to three essences; the canonical items keep theirs. */
    @HexTest
    public static void everyItemCarriesElements(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // Resolves elements for every item from the server's recipes.
        Map<Item, ItemEssences> all = ItemEssenceResolver.resolve(server.getRecipeManager(),
                server.registryAccess());
        for (Item item : BuiltInRegistries.ITEM) {
            // Air is skipped and may have no elements at all.
            if (item == Items.AIR) {
                continue;
            }
            ItemEssences elements = all.get(item);
            helper.assertTrue(elements != null,
                    BuiltInRegistries.ITEM.getKey(item) + " carries elements");
            // One to three kinds per item, each amount between 1 and 32.
            helper.assertTrue(!elements.essences().isEmpty() && elements.essences().size() <= 3,
                    item + ": one to three essences");
            elements.essences().values().forEach(points ->
                    helper.assertTrue(points >= 1 && points <= 32, item + ": amount 1-32"));
        }
        // Every essence has carriers and is the strongest essence of some item.
        int[] carriers = new int[Essence.COUNT];
        int[] strongest = new int[Essence.COUNT];
        // Bucket size is capped at 6, so an item with more kinds cannot index past the array. Only
        // buckets 1 to 3 are logged.
        int[] sizes = new int[7];
        for (ItemEssences essences : all.values()) {
            essences.essences().keySet().forEach(e -> carriers[e.ordinal()]++);
            strongest[essences.main().ordinal()]++;
            sizes[Math.min(6, essences.essences().size())]++;
        }
        java.util.List<String> rare = new java.util.ArrayList<>();
        java.util.List<String> noReagent = new java.util.ArrayList<>();
        for (Essence essence : Essence.values()) {
            // Fewer than three carriers makes an essence rare, and each rare essence fails the
            // test.
            if (carriers[essence.ordinal()] < 3) {
                rare.add(essence.id() + "=" + carriers[essence.ordinal()]);
            }
            if (strongest[essence.ordinal()] < 1) {
                noReagent.add(essence.id());
            }
        }
        helper.assertTrue(rare.isEmpty(),
                "every essence is carried by at least three items, short: " + rare);
        helper.assertTrue(noReagent.isEmpty(),
                "every essence is the strongest of some item (its clearest source), missing: "
                        + noReagent);
        Hextale.LOGGER.info("Items by number of essences 1-3: {} {} {}",
                sizes[1], sizes[2], sizes[3]);
        // The canonical items keep what they were given.
        for (Map.Entry<Item, ItemEssences> entry : ResearchItems.canonical().entrySet()) {
            // A canonical item must come out exactly as given. Derivation from recipes must not
            // overwrite it.
            helper.assertTrue(entry.getValue().equals(all.get(entry.getKey())),
                    entry.getKey() + " keeps its base elements");
        }
        // A sample of derived elements for the log.
        StringBuilder sample = new StringBuilder();
        // Only for the log: a spread of raw, crafted and rare items to eyeball the derived
        // elements.
        for (Item item : List.of(Items.OAK_LOG, Items.OAK_PLANKS, Items.STICK, Items.CRAFTING_TABLE,
                Items.IRON_PICKAXE, Items.IRON_BLOCK, Items.GLASS, Items.BREAD, Items.TNT,
                Items.PISTON, Items.ENDER_EYE, Items.WOOL.pick(DyeColor.WHITE),
                Items.DIAMOND_SWORD, Items.COOKED_BEEF, Items.NETHERITE_SWORD, Items.SPONGE,
                Items.BOOKSHELF, Items.LANTERN, Items.SHULKER_BOX, Items.ELYTRA,
                Items.DRAGON_EGG, Items.MUSIC_DISC_CAT, Items.ZOMBIE_SPAWN_EGG, Items.DIRT,
                Items.STONE_BRICKS)) {
            sample.append(BuiltInRegistries.ITEM.getKey(item).getPath()).append('=').append(all.get(item)).append("; ");
        }
        Hextale.LOGGER.info("Item elements sample: {}", sample);
        helper.succeed();
    }

    // ------ The table (server side) -------------------------------------------------------

    /** The loupe studies only the item it rests on, and only after a while. */
    @HexTest(maxTicks = 200)
    public static void theLoupeStudiesWhatItRestsOn(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper);
        ResearchTableBlockEntity table = stockedTable(helper);
        // Three glass, so the count check later shows the study took none.
        player.getInventory().setItem(0, new ItemStack(Items.GLASS, 3));
        player.getInventory().setItem(1, new ItemStack(Items.DIRT));
        // The menu is opened by hand on the player, with container id 1, so the table's loupe and
        // study calls can look up slots by menu index.
        player.containerMenu = new ResearchTableMenu(1, player.getInventory(), table, table.getBlockPos());
        // Menu slot 31 is the hotbar's first slot and 32 its second, as the assertion below
        // checks. The glass sits in the first and the dirt in the second.
        int glass = 31;
        int dirt = glass + 1;
        helper.assertTrue(player.containerMenu.slots.get(glass).getItem().is(Items.GLASS),
                "the hotbar's first slot holds the glass");
        Identifier glassId = BuiltInRegistries.ITEM.getKey(Items.GLASS);
        // The loupe rests on the glass. The look starts here and the study counts only once enough
        // ticks have passed.
        table.loupe(player, glass);
        helper.assertTrue(table.isLooking(), "the arm swings over the desk for everyone");
        // Called in the same tick the look began, so the study is not yet due.
        table.studyUnderLoupe(player, glass);
        helper.assertFalse(Research.of(player).hasStudied(glassId), "a glance is not a study");
        // The study takes time.
        helper.runAfterDelay(27, () -> {
            // Dirt is not under the loupe, so studying it must fail even though the glass's time
            // has passed.
            table.studyUnderLoupe(player, dirt);
            helper.assertFalse(Research.of(player).hasStudied(BuiltInRegistries.ITEM.getKey(Items.DIRT)),
                    "only what the loupe rests on");
            table.studyUnderLoupe(player, glass);
            helper.assertTrue(Research.of(player).hasStudied(glassId), "the glass is studied");
            // Three glass were placed, and still three are there.
            helper.assertTrue(player.getInventory().getItem(0).getCount() == 3, "studying costs nothing");
            // Moving the loupe to the dirt starts a new look; the dirt study is again too early.
            table.loupe(player, dirt);
            table.studyUnderLoupe(player, dirt);
            helper.assertFalse(Research.of(player).hasStudied(BuiltInRegistries.ITEM.getKey(Items.DIRT)),
                    "a new item needs its own look");
            // -1 lifts the loupe off every slot.
            table.loupe(player, -1);
            helper.assertFalse(table.isLooking(), "put back, the arm returns to its rest");
            player.discard();
            helper.succeed();
        });
    }

    // ------ The essence flask and its alembic ---------------------------------------------------

    /** Parts keep a mixture's proportions; what is left over is the rest. */
    @HexTest
    public static void essencePartsKeepTheirProportions(GameTestHelper helper) {
        EssenceMix mixture = EssenceMix.of(Map.of(Essence.LIFE, 12, Essence.EARTH, 4));
        // 8 of a 16-drop mixture at 12:4 keeps the ratio: 6 life and 2 earth.
        EssenceMix part = mixture.part(8);
        helper.assertTrue(part.get(Essence.LIFE) == 6 && part.get(Essence.EARTH) == 2,
                "a part keeps three life to one earth: " + part);
        // 16 - 8 = 8 left: 6 life and 2 earth.
        helper.assertTrue(mixture.minus(part).total() == 8, "what is left is the rest");
        helper.assertTrue(mixture.pureEssence() == null && mixture.kinds() == 2,
                "two elements make a mixture");
        helper.assertTrue(EssenceMix.pure(Essence.FIRE, 3).pureEssence() == Essence.FIRE,
                "one element makes a concentrate");
        // Rounding never loses or invents drops.
        EssenceMix odd = EssenceMix.of(Map.of(Essence.FIRE, 1, Essence.WATER, 1, Essence.AIR, 1));
        // 2 of three single drops is 2/3 each. The rounding must still hand out exactly 2 drops in
        // all.
        helper.assertTrue(odd.part(2).total() == 2, "rounding never loses or makes drops");
        helper.succeed();
    }

    /** The alembic boils a studied item into its mixture. */
    @HexTest(maxTicks = 300)
    public static void anAlembicBoilsAnItemIntoAMixture(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        // Magma under the alembic heats it; LIT is set as well, so the alembic counts as lit from
        // the first tick.
        helper.setBlock(at.below(), Blocks.MAGMA_BLOCK);
        helper.setBlock(at, ModBlocks.ALEMBIC.get().defaultBlockState().setValue(AlembicBlock.LIT, true));
        AlembicBlockEntity alembic = helper.getBlockEntity(at, AlembicBlockEntity.class);
        alembic.setItem(0, new ItemStack(Items.OAK_PLANKS));
        // The one who boils it has studied oak planks.
        ServerPlayer boiler = player(helper);
        // Set to survival on purpose: the creative test below shows creative mode gives no
        // research for free.
        boiler.setGameMode(GameType.SURVIVAL);
        // Only the boiler's own studies count, and it has studied oak planks.
        Research.of(boiler).study(Identifier.withDefaultNamespace("oak_planks"));
        alembic.boiledBy(boiler);
        // Two bottles, so one used leaves one as proof.
        alembic.setItem(1, new ItemStack(Items.GLASS_BOTTLE, 2));
        // 1000 mB of water to start with.
        alembic.fillWater(1000, false);
        // The expected mixture of one oak plank, computed by the same rule the alembic uses.
        EssenceMix expected = EssenceMix.boiled(ResearchItems.of(Items.OAK_PLANKS), 1);
        helper.succeedWhen(() -> {
            EssenceMix boiled = EssenceFlaskItem.contents(alembic.getItem(2));
            helper.assertTrue(boiled.equals(expected),
                    "oak planks boil into " + expected + ", got " + boiled);
            helper.assertTrue(alembic.getItem(1).getCount() == 1, "one glass bottle was used");
            // One item boiled takes 250 mB of the 1000, leaving 750.
            helper.assertTrue(alembic.water() == 750, "and the item took its water");
        });
    }

    /** An item its boiler has not studied comes out as unknown essence. */
    @HexTest(maxTicks = 300)
    public static void anUnstudiedItemBoilsIntoUnknownEssence(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at.below(), Blocks.MAGMA_BLOCK);
        helper.setBlock(at, ModBlocks.ALEMBIC.get().defaultBlockState().setValue(AlembicBlock.LIT, true));
        AlembicBlockEntity alembic = helper.getBlockEntity(at, AlembicBlockEntity.class);
        alembic.setItem(0, new ItemStack(Items.OAK_PLANKS));
        // player() studies no item, so nothing is known to this boiler.
        ServerPlayer stranger = player(helper); // one who studied none of it
        stranger.setGameMode(GameType.SURVIVAL);
        alembic.boiledBy(stranger);
        alembic.setItem(1, new ItemStack(Items.GLASS_BOTTLE));
        alembic.fillWater(1000, false);
        // The unknown essence keeps the total amount the studied mixture would have had.
        int total = EssenceMix.boiled(ResearchItems.of(Items.OAK_PLANKS), 1).total();
        helper.succeedWhen(() -> {
            EssenceMix boiled = EssenceFlaskItem.contents(alembic.getItem(2));
            helper.assertTrue(boiled.equals(EssenceMix.unknown(total)),
                    "unstudied oak planks boil into " + total + " mB of unknown essence, got "
                            + boiled);
        });
    }

    /** Without water there is no boiling. */
    @HexTest(maxTicks = 200)
    public static void aDryAlembicDoesNotBoil(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at.below(), Blocks.MAGMA_BLOCK);
        helper.setBlock(at, ModBlocks.ALEMBIC.get().defaultBlockState().setValue(AlembicBlock.LIT, true));
        AlembicBlockEntity alembic = helper.getBlockEntity(at, AlembicBlockEntity.class);
        alembic.setItem(0, new ItemStack(Items.OAK_PLANKS));
        // 120 ticks is longer than the other alembic tests need to boil one item.
        helper.runAfterDelay(120, () -> {
            helper.assertTrue(alembic.input().getCount() == 1 && alembic.tank().isEmpty(),
                    "no water, no boiling");
            helper.succeed();
        });
    }

    /** A pump standing in water fills the alembic through a pipe. */
    @HexTest(maxTicks = 100)
    public static void aPumpInWaterFillsTheAlembic(GameTestHelper helper) {
        // Pump in the water, the pipe straight up, to the alembic's back.
        BlockPos pump = new BlockPos(1, 2, 3);
        // Pump at (1, 2, 3), pipe at (1, 3, 3), alembic at (1, 3, 2). Facing north, the alembic's
        // south face is its back, where the pipe meets it.
        BlockPos alembicAt = new BlockPos(1, 3, 2);
        // Waterlogged, the pump counts as standing in water.
        helper.setBlock(pump, ModBlocks.PUMP.get().defaultBlockState().setValue(PumpBlock.WATERLOGGED, true));
        helper.setBlock(pump.above(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(alembicAt, ModBlocks.ALEMBIC.get().defaultBlockState().setValue(AlembicBlock.FACING, Direction.NORTH));
        AlembicBlockEntity alembic = helper.getBlockEntity(alembicAt, AlembicBlockEntity.class);
        // The machine shows a port where the pipe joins it.
        helper.assertTrue(helper.getBlockState(alembicAt).getValue(EssenceMachine.PORTS.get(Direction.SOUTH)),
                "the pipe joins the alembic's back");
        // Passes as soon as 500 mB have arrived; the full 1000 is not needed.
        helper.succeedWhen(() -> helper.assertTrue(alembic.water() >= 500,
                "the pump fills the flask, got " + alembic.water() + " mB"));
    }

    /** A separator draws from a jar through a pipe. */
    @HexTest(maxTicks = 100)
    public static void aSeparatorDrawsFromAPipedJar(GameTestHelper helper) {
        // The separator, a pipe south of it and a jar beyond the pipe, each on a stone floor.
        BlockPos separatorAt = new BlockPos(3, 2, 3);
        // Two blocks south, with the pipe between the separator and the jar.
        BlockPos jarAt = separatorAt.south(2);
        // Stone under both, so they rest on something.
        helper.setBlock(separatorAt.below(), Blocks.STONE);
        helper.setBlock(jarAt.below(), Blocks.STONE);
        helper.setBlock(separatorAt, ModBlocks.SEPARATOR.get());
        helper.setBlock(jarAt, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(separatorAt.south(), ModBlocks.BRASS_PIPE.get());
        EssenceTankBlockEntity jar = helper.getBlockEntity(jarAt, EssenceTankBlockEntity.class);
        jar.tank().set(EssenceMix.pure(Essence.FIRE, 40));
        // Either side of the transfer is enough: some essence in the separator, or less than 40
        // left in the jar.
        SeparatorBlockEntity separator = helper.getBlockEntity(separatorAt, SeparatorBlockEntity.class);
        // No fuel and no chosen essence — the separator still draws from the jar.
        helper.succeedWhen(() -> helper.assertTrue(separator.mix().amount() > 0 || jar.tank().amount() < 40,
                "the separator draws from the jar through the pipe: jar " + jar.tank().amount()
                        + ", separator " + separator.mix().amount()));
    }

    /** A separator also draws from a big jar through a pipe. */
    @HexTest(maxTicks = 100)
    public static void aSeparatorDrawsFromAPipedBigJar(GameTestHelper helper) {
        // A glass frame with a slab lid, hollow in its middle column.
        BlockPos corner = new BlockPos(1, 2, 4);
        // A 3 by 3 by 4 frame: glass walls, a slab lid on top, and an empty middle for y = 1 and
        // 2.
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    if (x == 1 && z == 1 && (y == 1 || y == 2)) {
                        continue; // the volume
                    }
                    helper.setBlock(corner.offset(x, y, z), y == 3 ? Blocks.OAK_SLAB : Blocks.GLASS);
                }
            }
        }
        // Hextech dust is the item used to form the structure. The search starts from the frame's
        // corner block.
        Optional<Map.Entry<Multiblock, MultiblockPattern.Placement>> found =
                Multiblocks.find(helper.getLevel(), helper.absolutePos(corner), new ItemStack(ModItems.HEXTECH_DUST.get()));
        helper.assertTrue(found.isPresent(), "the big jar is found");
        // Formed with no player.
        Multiblocks.form(helper.getLevel(), found.get().getKey(), found.get().getValue(), null);
        // Fill the formed jar through its bottom centre.
        EssenceTankBlockEntity jar = helper.getBlockEntity(corner.offset(1, 0, 1), EssenceTankBlockEntity.class);
        // The bottom centre at offset (1, 0, 1) holds the big jar's block entity.
        jar.tank().set(EssenceMix.pure(Essence.FIRE, 40));
        // A pipe in front of the big jar leads to the separator.
        BlockPos separatorAt = corner.offset(1, 0, -2);
        // Two blocks in front of the frame, with the pipe at offset (1, 0, -1) touching the
        // frame's front row.
        helper.setBlock(separatorAt, ModBlocks.SEPARATOR.get());
        helper.setBlock(separatorAt.south(), ModBlocks.BRASS_PIPE.get());
        SeparatorBlockEntity separator = helper.getBlockEntity(separatorAt, SeparatorBlockEntity.class);
        helper.succeedWhen(() -> helper.assertTrue(separator.mix().amount() > 0,
                "the separator draws from the big jar: jar " + jar.tank().amount()
                        + ", separator " + separator.mix().amount()));
    }

    /** A shut drain valve lets nothing out; opened, it drains what comes through the pipe. */
    @HexTest(maxTicks = 100)
    public static void anOpenValveDrainsWhatComes(GameTestHelper helper) {
        // A jar over a pipe, with a shut valve beside the pipe.
        BlockPos tankAt = new BlockPos(1, 3, 1);
        // The valve sits beside the pipe, not beside the tank.
        BlockPos valveAt = new BlockPos(2, 2, 1);
        helper.setBlock(tankAt, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(tankAt.below(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(valveAt, ModBlocks.DRAIN_VALVE.get());
        EssenceTankBlockEntity tank = helper.getBlockEntity(tankAt, EssenceTankBlockEntity.class);
        tank.tank().set(EssenceMix.pure(Essence.FIRE, 12));
        // Thirty ticks with the valve shut. Nothing may leave in that time.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(tank.tank().amount() == 12, "a shut valve lets nothing out");
            // Only the valve's state changes; the pipe and tank stay as they are.
            helper.setBlock(valveAt, helper.getBlockState(valveAt).setValue(DrainValveBlock.OPEN, true));
            helper.succeedWhen(() -> helper.assertTrue(tank.tank().isEmpty(),
                    "the open valve drains the tank"));
        });
    }

    /** No fire, no boiling: a cold alembic changes nothing. */
    @HexTest(maxTicks = 120)
    public static void aColdAlembicDoesNothing(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        // Stone underneath gives no heat.
        helper.setBlock(at.below(), Blocks.STONE);
        helper.setBlock(at, ModBlocks.ALEMBIC.get().defaultBlockState());
        AlembicBlockEntity alembic = helper.getBlockEntity(at, AlembicBlockEntity.class);
        alembic.setItem(0, new ItemStack(Items.COAL, 2));
        // After 100 ticks both coal remain and progress has not begun.
        helper.runAfterDelay(100, () -> {
            helper.assertTrue(alembic.input().getCount() == 2 && alembic.progress() == 0,
                    "no heat, no boiling");
            helper.succeed();
        });
    }

    // ------ The separator: draw out one chosen essence ----------------------------------------

    /** The chosen essence is drawn out of a mixture into the product, the rest stays behind,
     *  and blaze powder is burnt for it. */
    @HexTest(maxTicks = 400)
    public static void theChosenEssenceIsSeparated(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState());
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        // 8 life and 8 earth, 16 in all.
        EssenceMix mixture = EssenceMix.of(Map.of(Essence.LIFE, 8, Essence.EARTH, 8));
        separator.setItem(0, EssenceFlaskItem.filled(mixture));
        // Three powders, so burning one leaves two as proof.
        separator.setItem(1, new ItemStack(Items.BLAZE_POWDER, 3));
        // Draw out the earth.
        separator.choose(Essence.EARTH);
        // Two bottles for the two outputs: the rest goes to slot 3 and the drawn essence to slot
        // 4.
        separator.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 2));
        helper.succeedWhen(() -> {
            EssenceMix rest = EssenceFlaskItem.contents(separator.getItem(3));
            EssenceMix drawn = EssenceFlaskItem.contents(separator.getItem(4));
            // The life is left with unknown essence on top, so the rest is no concentrate.
            helper.assertTrue(rest.equals(EssenceMix.pure(Essence.LIFE, 8).plus(EssenceMix.unknown(4)))
                            && rest.pureEssence() == null,
                    "drawing earth leaves the life with a dark unknown essence on top, no concentrate, got " + rest);
            // All 8 earth are drawn out, pure.
            helper.assertTrue(drawn.equals(EssenceMix.pure(Essence.EARTH, 8)), "and draws out pure earth, got " + drawn);
            // The eight mB of earth burn one of the three powders.
            helper.assertTrue(separator.getItem(1).getCount() == 2, "one blaze powder draws the eight mB of earth");
        });
    }

    /** Choosing the unknown essence draws it out and leaves the fire clean. */
    @HexTest(maxTicks = 300)
    public static void theUnknownEssenceIsFilteredOut(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState());
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        // 8 fire and 8 unknown.
        separator.setItem(0, EssenceFlaskItem.filled(EssenceMix.pure(Essence.FIRE, 8).plus(EssenceMix.unknown(8))));
        separator.setItem(1, new ItemStack(Items.BLAZE_POWDER, 2));
        // The unknown essence is chosen, so it is drawn out like an ordinary essence.
        separator.chooseUnknown();
        separator.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 2));
        helper.succeedWhen(() -> {
            EssenceMix rest = EssenceFlaskItem.contents(separator.getItem(3));
            EssenceMix drawn = EssenceFlaskItem.contents(separator.getItem(4));
            // Drawing out the unknown adds no new unknown to the rest, so the fire is pure again.
            helper.assertTrue(rest.equals(EssenceMix.pure(Essence.FIRE, 8)), "the fire comes out clean, a concentrate again, got " + rest);
            helper.assertTrue(drawn.equals(EssenceMix.unknown(8)), "the unknown essence is drawn out, got " + drawn);
        });
    }

    /** The separator burns only while essence is actually drawn out: no fire before an
     *  essence is chosen, fire while it is drawn, out again once the mixture is split. */
    @HexTest(maxTicks = 300)
    public static void theSeparatorBurnsOnlyWhileItDrawsAnEssenceOut(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState());
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        separator.setItem(0, EssenceFlaskItem.filled(EssenceMix.of(Map.of(Essence.FIRE, 8, Essence.EARTH, 8))));
        // Bottles are ready, but no essence is chosen and no powder is given yet.
        separator.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 2));
        // No essence chosen — there is nothing to draw out, so no fire yet.
        helper.runAfterDelay(10, () -> {
            // Lit only while it draws out an essence.
            helper.assertTrue(!helper.getBlockState(at).getValue(SeparatorBlock.LIT),
                    "no fire before an essence is chosen");
            separator.choose(Essence.FIRE);
            // The powder comes after the choice; the check below runs five ticks later.
            separator.setItem(1, new ItemStack(Items.BLAZE_POWDER));
            helper.runAfterDelay(5, () -> {
                helper.assertTrue(helper.getBlockState(at).getValue(SeparatorBlock.LIT),
                        "the powder burns while fire is drawn out");
                // The fire must go out once the mixture is empty.
                helper.succeedWhen(() -> {
                    helper.assertTrue(separator.mix().isEmpty(), "the mixture is split");
                    helper.assertTrue(!helper.getBlockState(at).getValue(SeparatorBlock.LIT),
                            "and the fire goes out");
                });
            });
        });
    }

    /** Without a chosen essence or without blaze powder nothing is drawn out — and an essence
     *  the mixture does not hold burns no powder. */
    @HexTest(maxTicks = 300)
    public static void withoutAChosenEssenceNothingIsSplit(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState());
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        separator.setItem(0, EssenceFlaskItem.filled(EssenceMix.of(Map.of(Essence.LIFE, 8, Essence.EARTH, 8))));
        // The separator is given a mixture only; after 80 ticks nothing has moved.
        helper.runAfterDelay(80, () -> {
            helper.assertTrue(separator.mix().amount() == 16 && separator.rest().isEmpty(),
                    "the mixture waits for a chosen essence");
            // blocked() names the first missing thing: first the essence, then the fuel, then
            // whether the mixture holds the chosen essence.
            helper.assertTrue("no_essence".equals(separator.blocked()), "and the screen says so");
            separator.choose(Essence.EARTH);
            // Read right after choosing, without waiting a tick.
            helper.assertTrue("no_fuel".equals(separator.blocked()), "then for blaze powder");
            // Powder at the ready, but the chosen essence is not in the mixture.
            separator.choose(Essence.AIR);
            // One powder, so its count after 100 ticks shows whether any burned.
            separator.setItem(1, new ItemStack(Items.BLAZE_POWDER));
            helper.runAfterDelay(100, () -> {
                helper.assertTrue(separator.mix().amount() == 16 && separator.rest().isEmpty()
                                && separator.extract().isEmpty(),
                        "a mixture without the chosen essence stays in the flask, got mix "
                                + separator.mix().contents());
                // "missing" means the chosen essence is not in the mixture.
                helper.assertTrue("missing".equals(separator.blocked()), "and the screen says the mixture holds none of it");
                helper.assertTrue(separator.getItem(1).getCount() == 1, "and burns no powder");
                helper.succeed();
            });
        });
    }

    /** A separator between two jars loses no essence: the rest runs on into the jar in front,
     *  the chosen essence stays in the separator. */
    @HexTest(maxTicks = 400)
    public static void aSeparatorChainLosesNoEssence(GameTestHelper helper) {
        // The separator is in the middle, with the source jar behind it and the sink jar in front.
        BlockPos at = new BlockPos(2, 2, 2);
        // Source jar behind (south) over a pipe, the separator facing north, a pipe and the
        // sink jar in front of it.
        helper.setBlock(at.south(2).above(), ModBlocks.ESSENCE_TANK.get());
        // Two pipes carry from the source jar on top of the first pipe to the separator's back.
        helper.setBlock(at.south(2), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(at.south(), ModBlocks.BRASS_PIPE.get());
        // Facing north, the back is south and the front north.
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState().setValue(SeparatorBlock.FACING, Direction.NORTH));
        helper.setBlock(at.north(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(at.north(2), ModBlocks.ESSENCE_TANK.get());
        // Refresh the sides after all parts stand, so the state reads this arrangement.
        helper.setBlock(at, SeparatorBlock.withLooks(helper.getBlockState(at), helper.getLevel(), helper.absolutePos(at)));
        // The source jar stands on the back pipe, one block up.
        EssenceTankBlockEntity source = helper.getBlockEntity(at.south(2).above(), EssenceTankBlockEntity.class);
        EssenceTankBlockEntity sink = helper.getBlockEntity(at.north(2), EssenceTankBlockEntity.class);
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        // 12 life and 12 earth; one powder is enough to draw out the 12 earth.
        source.tank().set(EssenceMix.of(Map.of(Essence.LIFE, 12, Essence.EARTH, 12)));
        // One blaze powder, and the earth is drawn out.
        separator.setItem(1, new ItemStack(Items.BLAZE_POWDER, 1));
        // Earth is chosen, so all the earth stays in the separator and the rest flows on.
        separator.choose(Essence.EARTH);
        // The unknown amount in the sink is not pinned, only that some is there.
        helper.succeedWhen(() -> {
            helper.assertTrue(source.tank().isEmpty() && separator.mix().isEmpty(), "the mixture was worked off");
            // The sink holds all the life and unknown essence, but no earth.
            helper.assertTrue(sink.tank().contents().get(Essence.LIFE) == 12 && sink.tank().contents().isUnknown()
                            && sink.tank().contents().get(Essence.EARTH) == 0,
                    "the rest ran on into the tank in front, got " + sink.tank().contents()
                            + ", separator rest " + separator.rest().contents());
            // The pure chosen essence waits in the separator.
            helper.assertTrue(separator.extract().contents().equals(EssenceMix.pure(Essence.EARTH, 12)),
                    "the concentrate waits in the separator, got " + separator.extract().contents());
        });
    }

    /** The rest runs through the pipes into a tank and never back into the separator. */
    @HexTest(maxTicks = 400)
    public static void theRestNeverFlowsBackIntoTheSeparator(GameTestHelper helper) {
        // The separator faces north, with pipes on its front, on its east and a path running to
        // the tank's underside.
        BlockPos at = new BlockPos(2, 3, 2);
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState().setValue(SeparatorBlock.FACING, Direction.NORTH));
        // Pipes north, north-east, east, below north-east and below the tank. The tank's only fed
        // side is from beneath.
        for (BlockPos pipe : new BlockPos[]{at.north(), at.north().east(), at.east(), at.north().east().below(),
                at.north().east(2).below()}) {
            helper.setBlock(pipe, ModBlocks.BRASS_PIPE.get());
        }
        // The tank stands two blocks east of the separator's front pipe.
        helper.setBlock(at.north().east(2), ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity tank = helper.getBlockEntity(at.north().east(2), EssenceTankBlockEntity.class);
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        // 8 earth and 8 air; earth is drawn out, so the air is the rest.
        separator.setItem(0, EssenceFlaskItem.filled(EssenceMix.of(Map.of(Essence.EARTH, 8, Essence.AIR, 8))));
        separator.setItem(1, new ItemStack(Items.BLAZE_POWDER, 1));
        separator.choose(Essence.EARTH);
        // After 200 ticks the check runs once. Any rest still in the separator means it flowed
        // back.
        helper.runAfterDelay(200, () -> {
            helper.assertTrue(separator.mix().isEmpty(),
                    "the mixture was worked off, left " + separator.mix().contents());
            // All 8 air reached the tank.
            helper.assertTrue(tank.tank().contents().get(Essence.AIR) == 8 && separator.rest().isEmpty(),
                    "the air went into the tank from below, got rest " + separator.rest().contents()
                            + ", tank " + tank.tank().contents());
            helper.succeed();
        });
    }

    /** The separator's inlets draw from a tank at its back and from a piped tank. */
    @HexTest(maxTicks = 100)
    public static void aSeparatorInletDrawsFromTanks(GameTestHelper helper) {
        // Facing north, south is the back.
        BlockPos at = new BlockPos(2, 2, 2);
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState().setValue(SeparatorBlock.FACING, Direction.NORTH));
        // A tank directly behind the separator, with no pipe between them.
        helper.setBlock(at.south(), ModBlocks.ESSENCE_TANK.get());
        // A pipe on the east side, toward a second tank.
        helper.setBlock(at.east(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(at.east(2), ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity back = helper.getBlockEntity(at.south(), EssenceTankBlockEntity.class);
        EssenceTankBlockEntity piped = helper.getBlockEntity(at.east(2), EssenceTankBlockEntity.class);
        back.tank().set(EssenceMix.pure(Essence.LIFE, 8));
        piped.tank().set(EssenceMix.pure(Essence.EARTH, 8));
        SeparatorBlockEntity separator = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        helper.succeedWhen(() -> {
            helper.assertTrue(back.tank().isEmpty() && piped.tank().isEmpty(), "both tanks were drawn empty");
            // 8 life from the back and 8 earth from the pipe, 16 in all.
            helper.assertTrue(separator.mix().amount() == 16,
                    "into the separator's mixture, got " + separator.mix().contents());
        });
    }

    /** A creative tank holds every essence, takes nothing in and refills itself. */
    @HexTest(maxTicks = 60)
    public static void aCreativeTankNeverRunsDry(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.CREATIVE_ESSENCE_TANK.get());
        EssenceTankBlockEntity tank = helper.getBlockEntity(at, EssenceTankBlockEntity.class);
        // After one tick the tank has filled itself with the creative contents.
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(tank.isCreative() && tank.tank().contents().equals(EssenceTankBlockEntity.CREATIVE),
                    "it holds every essence");
            // 100 magma taken out after one tick.
            tank.tank().remove(EssenceMix.pure(Essence.MAGMA, 100));
        });
        // This runs at once during setup, before either delayed check. It must return 0 even
        // though the tank is not yet full.
        helper.assertTrue(tank.receive(Direction.NORTH, EssenceMix.pure(Essence.WATER, 4), true) == 0,
                "it takes nothing in");
        // By tick 3 the removed magma is back.
        helper.runAfterDelay(3, () -> {
            // 256 is the full amount; 156 would mean no refill.
            helper.assertTrue(tank.tank().contents().get(Essence.MAGMA) == 256, "and is full again the next tick");
            helper.succeed();
        });
    }

    /** A tank's item keeps its essence, and a tank placed from it holds it again. */
    @HexTest
    public static void aTankItemCarriesItsEssence(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity tank = helper.getBlockEntity(at, EssenceTankBlockEntity.class);
        // 40 light, so a matching item component is easy to tell apart.
        tank.tank().set(EssenceMix.pure(Essence.LIGHT, 40));
        ItemStack item = new ItemStack(ModItems.ESSENCE_TANK.get());
        // The item is built from the block entity's components, as when the tank is broken.
        item.applyComponents(tank.collectComponents());
        helper.assertTrue(EssenceMix.pure(Essence.LIGHT, 40).equals(item.get(ModDataComponents.ESSENCE.get())),
                "the broken tank's item keeps its light");
        helper.setBlock(at.east(), ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity placed = helper.getBlockEntity(at.east(), EssenceTankBlockEntity.class);
        // The placed tank reads the same component back.
        placed.applyComponentsFromItemStack(item);
        helper.assertTrue(placed.tank().contents().equals(EssenceMix.pure(Essence.LIGHT, 40)),
                "and a tank placed from it holds it again");
        helper.succeed();
    }

    /** An open drain valve drains the tank beside it and a tank piped to it. */
    @HexTest(maxTicks = 200)
    public static void aDrainValveDrainsTanksBesideIt(GameTestHelper helper) {
        BlockPos valveAt = new BlockPos(2, 2, 2);
        // Open from the start.
        helper.setBlock(valveAt, ModBlocks.DRAIN_VALVE.get().defaultBlockState().setValue(DrainValveBlock.OPEN, true));
        // A tank directly west and a piped tank to the east, so both joining paths are covered.
        helper.setBlock(valveAt.west(), ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(valveAt.east(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(valveAt.east(2), ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity beside = helper.getBlockEntity(valveAt.west(), EssenceTankBlockEntity.class);
        EssenceTankBlockEntity piped = helper.getBlockEntity(valveAt.east(2), EssenceTankBlockEntity.class);
        beside.tank().set(EssenceMix.pure(Essence.FIRE, 40));
        piped.tank().set(EssenceMix.unknown(40));
        // The port faces the tank beside it, so the fitting is on the west side.
        helper.assertTrue(helper.getBlockState(valveAt).getValue(EssenceMachine.PORTS.get(Direction.WEST)),
                "the valve shows its joint to the tank beside it");
        // Both tanks must empty, one through the pipe and one directly.
        helper.succeedWhen(() -> helper.assertTrue(beside.tank().isEmpty() && piped.tank().isEmpty(),
                "the open valve drains both tanks"));
    }

    /** A jar with a sticker takes only pure essence of its kind. */
    @HexTest
    public static void aStickeredJarTakesOnlyItsEssence(GameTestHelper helper) {
        BlockPos at = new BlockPos(1, 2, 1);
        helper.setBlock(at, ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity tank = helper.getBlockEntity(at, EssenceTankBlockEntity.class);
        // With no sticker, water goes in.
        helper.assertTrue(tank.receive(Direction.UP, EssenceMix.pure(Essence.WATER, 8), true) == 8,
                "a plain jar takes water");
        // The sticker limits the jar to fire.
        tank.setSticker(Essence.FIRE);
        helper.assertTrue(tank.receive(Direction.UP, EssenceMix.pure(Essence.WATER, 8), true) == 0,
                "a fire jar refuses water");
        // A mixture containing fire is still refused, because only pure fire goes in.
        helper.assertTrue(tank.receive(Direction.UP,
                        EssenceMix.pure(Essence.FIRE, 4).plus(EssenceMix.pure(Essence.WATER, 4)), true) == 0,
                "and a mixture holding fire");
        // Pure fire goes in, all 8.
        helper.assertTrue(tank.receive(Direction.UP, EssenceMix.pure(Essence.FIRE, 8), false) == 8,
                "it takes pure fire");
        helper.succeed();
    }

    /** A jar shows a fitting on every side a pipe or valve joins, and only there. */
    @HexTest
    public static void jarsShowFittingsWherePipesJoin(GameTestHelper helper) {
        BlockPos at = new BlockPos(2, 2, 2);
        helper.setBlock(at, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(at.above(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(at.below(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(at.north(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(at.east(), ModBlocks.DRAIN_VALVE.get());
        BlockState jar = helper.getBlockState(at);
        // Three pipes and a valve on four sides, so each shows a fitting.
        for (Direction face : new Direction[]{Direction.UP, Direction.DOWN, Direction.NORTH, Direction.EAST}) {
            helper.assertTrue(jar.getValue(EssenceMachine.PORTS.get(face)), "the jar shows a fitting " + face);
        }
        // South is free.
        helper.assertFalse(jar.getValue(EssenceMachine.PORTS.get(Direction.SOUTH)), "and none on a free side");
        // The pipe above shows its downward side open to the jar's lid.
        helper.assertTrue(helper.getBlockState(at.above()).getValue(BrassPipeBlock.SIDES.get(Direction.DOWN)).open(),
                "the pipe on top joins the lid");
        // Removing the pipe above must take the fitting off.
        helper.setBlock(at.above(), Blocks.AIR);
        helper.assertFalse(helper.getBlockState(at).getValue(EssenceMachine.PORTS.get(Direction.UP)),
                "the fitting goes with the pipe");
        helper.succeed();
    }

    /** Pipes join a machine only at its ports, and the joints follow the port modes. */
    @HexTest
    public static void pipesJoinMachinesOnlyAtPorts(GameTestHelper helper) {
        BlockPos at = new BlockPos(2, 2, 2);
        // Facing north, the east side is a port and the bottom is not.
        helper.setBlock(at, ModBlocks.SEPARATOR.get().defaultBlockState().setValue(SeparatorBlock.FACING, Direction.NORTH));
        // A pipe east, beside the port.
        helper.setBlock(at.east(), ModBlocks.BRASS_PIPE.get());
        // A pipe below, under a side that is no port.
        helper.setBlock(at.below(), ModBlocks.BRASS_PIPE.get());
        BlockState separator = helper.getBlockState(at);
        // By default the east side is an inlet.
        helper.assertTrue(separator.getValue(SeparatorBlock.LOOKS.get(Direction.EAST)) == PortMode.INLET,
                "the separator shows an inlet on its east side");
        helper.assertTrue(helper.getBlockState(at.east()).getValue(BrassPipeBlock.SIDES.get(Direction.WEST)).open(),
                "and the pipe joins it");
        // The pipe below does not join the separator.
        helper.assertFalse(helper.getBlockState(at.below()).getValue(BrassPipeBlock.SIDES.get(Direction.UP)).open(),
                "the bottom is no port: the pipe below stays apart");
        SeparatorBlockEntity entity = helper.getBlockEntity(at, SeparatorBlockEntity.class);
        // With the separator facing north, its LEFT side is the east face and its RIGHT side the
        // west face, as the assertions here and below bear out.
        entity.cycle(SeparatorBlock.Side.LEFT);
        helper.assertTrue(helper.getBlockState(at).getValue(SeparatorBlock.LOOKS.get(Direction.EAST)) == PortMode.PRODUCT,
                "the joint follows the face's new mode");
        // An outlet takes nothing in.
        helper.assertTrue(entity.receive(Direction.EAST, EssenceMix.pure(Essence.FIRE, 4), true) == 0,
                "an outlet takes nothing in");
        // From the product outlet, two more presses reach the closed side, PortMode.NONE. Three
        // presses in all from the inlet.
        entity.cycle(SeparatorBlock.Side.LEFT);
        entity.cycle(SeparatorBlock.Side.LEFT);
        helper.assertTrue(helper.getBlockState(at).getValue(SeparatorBlock.LOOKS.get(Direction.EAST)) == PortMode.NONE,
                "a closed side shows no joint");
        helper.assertFalse(helper.getBlockState(at.east()).getValue(BrassPipeBlock.SIDES.get(Direction.WEST)).open(),
                "and no pipe joins it");
        // Two more presses from NONE come back round to PRODUCT. The pipe is then removed to show
        // that the mode, not the pipe, decides the look.
        entity.cycle(SeparatorBlock.Side.LEFT);
        entity.cycle(SeparatorBlock.Side.LEFT);
        helper.setBlock(at.east(), Blocks.AIR);
        // Without a pipe, the east face still shows PRODUCT.
        helper.assertTrue(helper.getBlockState(at).getValue(SeparatorBlock.LOOKS.get(Direction.EAST)) == PortMode.PRODUCT,
                "the joint keeps showing the mode without a pipe");
        // The west side defaults to a product outlet, with or without a pipe.
        helper.assertTrue(helper.getBlockState(at).getValue(SeparatorBlock.LOOKS.get(Direction.WEST)) == PortMode.PRODUCT,
                "the right side (west) is a concentrate outlet by default, pipe or not");
        helper.succeed();
    }

    /** Essence runs down a pipe from one tank into another. */
    @HexTest(maxTicks = 200)
    public static void pipesCarryEssenceBetweenTanks(GameTestHelper helper) {
        // The source tank sits above the pipe, and the target tank beside the pipe.
        BlockPos from = new BlockPos(1, 3, 1);
        BlockPos pipe = new BlockPos(1, 2, 1);
        BlockPos to = new BlockPos(2, 2, 1);
        helper.setBlock(from, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(pipe, ModBlocks.BRASS_PIPE.get());
        helper.setBlock(to, ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity source = helper.getBlockEntity(from, EssenceTankBlockEntity.class);
        EssenceTankBlockEntity target = helper.getBlockEntity(to, EssenceTankBlockEntity.class);
        // 12 water, so the whole amount must move.
        source.tank().set(EssenceMix.pure(Essence.WATER, 12));
        // The target must hold exactly the 12 water, none lost on the way.
        helper.succeedWhen(() -> {
            helper.assertTrue(target.tank().contents().equals(EssenceMix.pure(Essence.WATER, 12)),
                    "the water ran down the pipe into the other tank, got " + target.tank().contents());
            helper.assertTrue(source.tank().isEmpty(), "the first tank is empty");
        });
    }

    /** A pipe side set to OUT pumps a jar's essence into another jar from below. */
    @HexTest(maxTicks = 200)
    public static void aPipeSetToOutPumpsAJarIntoAnotherFromBelow(GameTestHelper helper) {
        // Source jar, a pipe to its east, a second pipe two east, and the target jar above that.
        BlockPos from = new BlockPos(1, 2, 1);
        BlockPos pump = from.east();
        BlockPos under = from.east(2);
        BlockPos to = under.above();
        helper.setBlock(from, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(pump, ModBlocks.BRASS_PIPE.get());
        helper.setBlock(under, ModBlocks.BRASS_PIPE.get());
        helper.setBlock(to, ModBlocks.ESSENCE_TANK.get());
        // The first pipe's west side, toward the source, is set to OUT.
        helper.setBlock(pump, helper.getBlockState(pump).setValue(BrassPipeBlock.SIDES.get(Direction.WEST), PipeSide.OUT));
        // The target jar's foot fitting must show.
        helper.assertTrue(helper.getBlockState(to).getValue(EssenceMachine.PORTS.get(Direction.DOWN)),
                "the jar shows its foot fitting");
        EssenceTankBlockEntity source = helper.getBlockEntity(from, EssenceTankBlockEntity.class);
        EssenceTankBlockEntity target = helper.getBlockEntity(to, EssenceTankBlockEntity.class);
        source.tank().set(EssenceMix.pure(Essence.FIRE, 12));
        helper.succeedWhen(() -> {
            helper.assertTrue(target.tank().contents().equals(EssenceMix.pure(Essence.FIRE, 12)),
                    "the fire was pumped into the other jar from below, got " + target.tank().contents());
            helper.assertTrue(source.tank().isEmpty(), "the first jar is empty");
        });
    }

    /** Two jars standing on joined pipes never pour into each other's bottoms. */
    @HexTest(maxTicks = 100)
    public static void jarsNeverPourIntoEachOthersBottoms(GameTestHelper helper) {
        // Two jars side by side, each on its own pipe, and the two pipes join.
        BlockPos a = new BlockPos(1, 3, 1);
        BlockPos b = a.east();
        helper.setBlock(a.below(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(b.below(), ModBlocks.BRASS_PIPE.get());
        helper.setBlock(a, ModBlocks.ESSENCE_TANK.get());
        helper.setBlock(b, ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity first = helper.getBlockEntity(a, EssenceTankBlockEntity.class);
        EssenceTankBlockEntity second = helper.getBlockEntity(b, EssenceTankBlockEntity.class);
        first.tank().set(EssenceMix.pure(Essence.WATER, 12));
        second.tank().set(EssenceMix.pure(Essence.EARTH, 12));
        // After 40 ticks both jars keep exactly their own.
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(first.tank().contents().equals(EssenceMix.pure(Essence.WATER, 12))
                            && second.tank().contents().equals(EssenceMix.pure(Essence.EARTH, 12)),
                    "both jars keep their own, got " + first.tank().contents() + " and " + second.tank().contents());
            helper.succeed();
        });
    }

    /** Pipe sides are set by hand: shut and opened between pipes, cycled through IN, OUT,
     *  CLOSED and PIPE towards a jar. */
    @HexTest(maxTicks = 200)
    public static void pipeSidesAreSetByHand(GameTestHelper helper) {
        BlockPos left = new BlockPos(1, 2, 1);
        BlockPos right = left.east();
        helper.setBlock(left, ModBlocks.BRASS_PIPE.get());
        helper.setBlock(right, ModBlocks.BRASS_PIPE.get());
        // Sneaking, the left pipe is clicked near its east side.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Sneaking is what lets the click change a pipe side.
        player.setShiftKeyDown(true);
        BlockPos at = helper.absolutePos(left);
        // The hit lies 0.375 east of the centre on the top face. That spot selects the pipe's east
        // side; sneaking, the click toggles the joint between the two pipes.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at).add(0.375, 0.1, 0.0), Direction.UP, at, false);
        // The click goes through the block state with no item in hand.
        helper.getBlockState(left).useWithoutItem(helper.getLevel(), player, hit);
        // A shut joint is shut on both pipes.
        helper.assertTrue(BrassPipeBlock.side(helper.getBlockState(left), Direction.EAST) == PipeSide.CLOSED
                        && BrassPipeBlock.side(helper.getBlockState(right), Direction.WEST) == PipeSide.CLOSED,
                "both pipes shut the joint");
        // The network from the left pipe must not reach the right one.
        helper.assertFalse(EssenceNetwork.network(helper.getLevel(), at).contains(helper.absolutePos(right)),
                "the pipes are apart");
        // A second sneaking click on the same spot reopens the joint: between two pipes it only
        // toggles CLOSED and PIPE.
        helper.getBlockState(left).useWithoutItem(helper.getLevel(), player, hit);
        helper.assertTrue(BrassPipeBlock.side(helper.getBlockState(left), Direction.EAST) == PipeSide.PIPE
                        && BrassPipeBlock.side(helper.getBlockState(right), Direction.WEST) == PipeSide.PIPE,
                "and open it again");
        // A jar on top of the right pipe; its upper side is clicked.
        BlockPos jarAt = right.above();
        // A jar above the right pipe; the right pipe's top side now leads to it.
        helper.setBlock(jarAt, ModBlocks.ESSENCE_TANK.get());
        BlockPos rightAt = helper.absolutePos(right);
        // 0.4 up from the centre on the top face picks the upward side.
        BlockHitResult up = new BlockHitResult(Vec3.atCenterOf(rightAt).add(0.0, 0.4, 0.0), Direction.UP, rightAt, false);
        // IN → OUT → CLOSED → PIPE → IN.
        PipeSide[] cycle = {PipeSide.IN, PipeSide.OUT, PipeSide.CLOSED, PipeSide.PIPE, PipeSide.IN};
        // Five clicks walk the whole four-step cycle once and land on IN again, so the jar side is
        // left at IN for the checks below.
        for (PipeSide expected : cycle) {
            helper.getBlockState(right).useWithoutItem(helper.getLevel(), player, up);
            helper.assertTrue(BrassPipeBlock.side(helper.getBlockState(right), Direction.UP) == expected,
                    "the jar side is now " + expected);
        }
        // At IN the jar shows its foot fitting.
        helper.assertTrue(helper.getBlockState(jarAt).getValue(EssenceMachine.PORTS.get(Direction.DOWN)),
                "the jar shows the fitting");
        // An in-only side lets nothing out of the jar above into a jar beside the pipe.
        helper.setBlock(right.east(), ModBlocks.ESSENCE_TANK.get());
        // Water in the jar above and an empty jar beside the pipe. With the top at IN, nothing may
        // pass from the one to the other.
        EssenceTankBlockEntity jar = helper.getBlockEntity(jarAt, EssenceTankBlockEntity.class);
        EssenceTankBlockEntity beside = helper.getBlockEntity(right.east(), EssenceTankBlockEntity.class);
        jar.tank().set(EssenceMix.pure(Essence.WATER, 12));
        // 40 ticks to show that nothing moves.
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(beside.tank().isEmpty() && jar.tank().amount() == 12,
                    "an in-only side lets nothing out of the jar");
            // Back to PIPE on top, then shut the east side.
            for (int i = 0; i < 3; i++) {
                // From IN, three more clicks go OUT, CLOSED, PIPE, putting the top back to both
                // ways.
                helper.getBlockState(right).useWithoutItem(helper.getLevel(), player, up);
            }
            helper.assertTrue(BrassPipeBlock.side(helper.getBlockState(right), Direction.UP) == PipeSide.PIPE, "back to both ways");
            // 0.4 east of the centre on the east face picks that side. The vertical clicks above
            // use 0.4 up on the top face in the same way.
            BlockHitResult east = new BlockHitResult(Vec3.atCenterOf(rightAt).add(0.4, 0.0, 0.0), Direction.EAST, rightAt, false);
            // The east side faces the jar beside the pipe, so it follows the jar cycle from PIPE.
            // Three clicks go IN, OUT, CLOSED.
            for (int i = 0; i < 3; i++) {
                helper.getBlockState(right).useWithoutItem(helper.getLevel(), player, east);
            }
            // Shut towards the jar beside — and it shows no fitting on that side.
            helper.assertTrue(BrassPipeBlock.side(helper.getBlockState(right), Direction.EAST) == PipeSide.CLOSED,
                    "the side to the jar beside is shut");
            // Shut toward the beside jar, so that jar shows no west fitting.
            helper.assertFalse(helper.getBlockState(right.east()).getValue(EssenceMachine.PORTS.get(Direction.WEST)),
                    "and it shows no fitting");
            // A second wait after shutting the side. The jar above holds water again at PIPE, so
            // any leak through a wrongly shut side would show in the jar beside.
            helper.runAfterDelay(40, () -> {
                helper.assertTrue(beside.tank().isEmpty(),
                        "a shut side lets nothing through, got " + beside.tank().contents());
                helper.succeed();
            });
        });
    }

    // ------ The desk: ink only around -----------------------------------------------------------

    /** The desk draws ink from pure tanks within reach; mixtures and tanks too far away do
     *  not count. */
    @HexTest
    public static void theTableDrawsInkFromTanksAround(GameTestHelper helper) {
        // Clear the space around the desk.
        int reach = 7;
        // Clears a 15 by 15 by 7 block box around the desk. Tanks left from the structure can then
        // neither supply ink nor add capacity, and the 0/0 check below depends on that.
        for (int x = -reach; x <= reach; x++) {
            for (int z = -reach; z <= reach; z++) {
                for (int y = 1; y <= reach; y++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
        // Placed after clearing, so the box clears nothing of the desk.
        ResearchTableBlockEntity table = stockedTable(helper);
        // First the bare desk: without tanks, neither ink nor storage (0/0).
        int[] none = table.inkSupply().capacity();
        // The capacity array sums to zero.
        helper.assertTrue(Arrays.stream(none).sum() == 0, "no tanks around: no ink and no storage (0/0)");
        // A mixture and fire next to the desk, water far away, air a few blocks off and up.
        BlockPos mixture = new BlockPos(0, 1, 2);
        // Fire is a concentrate next to the desk; the mixture stands beside it.
        BlockPos fire = new BlockPos(1, 1, 2);
        // z = 6, out of reach.
        BlockPos farAway = new BlockPos(0, 1, 6);
        // Three blocks west, three up, three south: the air tank is in reach.
        BlockPos above = new BlockPos(-3, 4, 3);
        // All four tanks are placed before any is filled, so all block entities exist.
        for (BlockPos pos : new BlockPos[]{mixture, fire, farAway, above}) {
            helper.setBlock(pos, ModBlocks.ESSENCE_TANK.get());
        }
        helper.getBlockEntity(mixture, EssenceTankBlockEntity.class).tank()
                .set(EssenceMix.of(Map.of(Essence.LIFE, 8, Essence.EARTH, 8)));
        helper.getBlockEntity(fire, EssenceTankBlockEntity.class).tank()
                .set(EssenceMix.pure(Essence.FIRE, 16));
        helper.getBlockEntity(farAway, EssenceTankBlockEntity.class).tank()
                .set(EssenceMix.pure(Essence.WATER, 16));
        helper.getBlockEntity(above, EssenceTankBlockEntity.class).tank()
                .set(EssenceMix.pure(Essence.AIR, 16));
        // The supply is read after the tanks are filled, since it reflects them as they stand.
        InkSupply supply = table.inkSupply();
        // 256 is one tank's capacity, and 16 is what that tank holds.
        helper.assertTrue(supply.available()[Essence.FIRE.ordinal()] == 16
                && supply.capacity()[Essence.FIRE.ordinal()] == 256, "a fire concentrate next to the desk is fire ink");
        // A mixture adds nothing to available ink.
        helper.assertTrue(supply.available()[Essence.LIFE.ordinal()] == 0, "a mixture is no ink");
        // The water tank at (0, 1, 6) lies four blocks south of the tanks that do count. Together
        // with the air tank at (-3, 4, 3), this pins the reach between those distances.
        helper.assertTrue(supply.capacity()[Essence.WATER.ordinal()] == 0, "a tank too far away does not count");
        // 16 air available.
        helper.assertTrue(supply.available()[Essence.AIR.ordinal()] == 16, "a jar a few blocks off and up is in reach");
        // Spending takes the ink out of the tank.
        supply.spend(ink(Essence.FIRE, 5));
        // Spending 5 of the 16 fire drops leaves 11 in the tank itself, not only in the supply's
        // arrays.
        helper.assertTrue(helper.getBlockEntity(fire, EssenceTankBlockEntity.class).tank()
                .amount() == 11, "spent ink leaves the tank");
        helper.succeed();
    }

    // ------ The research process ----------------------------------------------------------

    /** Tracing a plain drawing at the table yields the research notes — read them, and the
     *  topic is known. */
    @HexTest
    public static void aFinishedThreadWritesTheNotes(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper);
        ResearchTableBlockEntity table = stockedTable(helper);
        table.setItem(3, new ItemStack(Items.PAPER, 2));
        ResearchBoard board = ResearchBoards.get(TOPIC);
        int[] tree = ResearchBoards.plainTree(board);
        ResearchSheet.Trace trace = ResearchSheet.trace(board, tree);
        // Choose the topic, then draw.
        table.select(player, TOPIC);
        table.thread(player, tree);
        helper.assertTrue(table.sheet().length() == 0, "no drawing without ink");
        // The inks of the board wait in tanks next to the desk.
        Map<Essence, EssenceTankBlockEntity> tanks = inkTanks(helper, 256, board.inks());
        // With ink, a part of the drawing is kept.
        int[] part = Arrays.copyOf(tree, 4);
        // The first four ints are the first two steps, so the kept sheet has length 2. This is
        // enough to start the attempt without finishing it.
        table.thread(player, part);
        helper.assertTrue(table.sheet().length() == 2 && !table.sheet().isDone(),
                "a part of the drawing is kept");
        // Ink is only spent when the drawing is finished.
        helper.assertTrue(tanks.get(board.essences().get(0)).tank().amount() == 256, "no ink is spent yet");
        // An attempt takes one paper, and drawing again does not take another.
        helper.assertTrue(table.getItem(3).getCount() == 1, "the started attempt took a paper");
        // An empty drawing takes the ink back off the sheet. Redrawing the same part must not take
        // a second paper from the stack of two.
        table.thread(player, new int[0]);
        table.thread(player, part);
        helper.assertTrue(table.getItem(3).getCount() == 1, "taking back and drawing again costs no new paper");
        helper.assertTrue(table.getItem(2).isEmpty(), "no notes before the research is finished");
        // The whole drawing finishes the research and writes the notes.
        table.thread(player, tree);
        // The full drawing finishes the research only now that the tanks hold ink. Every ink of
        // the board is spent here in one go.
        helper.assertTrue(table.sheet().isDone(), "the drawing finished the research");
        // The jars the ink came from are remembered and sent to the client.
        helper.assertTrue(!table.inkDraws().isEmpty()
                        && table.inkDraws().stream().allMatch(draw -> draw.essence() != null),
                "the ink's jars are remembered for the stream");
        helper.assertTrue(table.getUpdateTag(helper.getLevel().registryAccess())
                        .getIntArray("ink_draws").map(data -> data.length > 0).orElse(false),
                "the ink's jars travel to the client");
        RuneKnowledge knowledge = Research.of(player);
        helper.assertFalse(knowledge.researched(TOPIC),
                "the topic is not known until its notes are read");
        // The table was stocked with three orbs, so two are left after one goes into the research.
        helper.assertTrue(table.getItem(1).getCount() == 2, "the orb went into the research");
        helper.assertTrue(table.getItem(3).getCount() == 1, "finishing takes no more paper");
        // Each ink was spent from its tank.
        for (Essence element : board.inks()) {
            helper.assertTrue(tanks.get(element).tank().amount()
                            == 256 - trace.ink()[element.ordinal()],
                    element.id() + " ink was spent from its tank by the drawing");
        }
        // Taking the notes clears the drawing from the desk.
        ItemStack notes = table.getItem(2);
        helper.assertTrue(ResearchNotesItem.topic(notes) == TOPIC, "the circle's research notes come out");
        // Removing the notes from slot 2 is what clears the sheet; the desk keeps no drawing
        // without its notes.
        ItemStack taken = table.removeItem(2, 1);
        helper.assertTrue(table.sheet().topic() == null && !table.sheet().isDone(),
                "taking the notes takes the drawing off the desk");
        // Laid back, the notes bring the drawing back to the desk.
        helper.assertTrue(table.acceptsNotes(taken), "the notes may be laid back");
        // Laying the same notes back must restore the topic and the exact drawing they were
        // written from.
        table.setItem(2, taken);
        helper.assertTrue(table.sheet().isDone() && table.sheet().topic() == TOPIC
                        && Arrays.equals(table.sheet().tree(), tree),
                "notes laid back show their drawing again");
        notes = table.getItem(2);
        player.setItemInHand(InteractionHand.MAIN_HAND, notes.copy());
        // The notes are read from a copy held in the hand, so the notes in the desk slot stay in
        // place.
        player.getMainHandItem().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(knowledge.researched(TOPIC), "reading the notes teaches the topic");
        // The parchment the ink passed is remembered.
        helper.assertTrue(knowledge.seen(TOPIC).get(tree[tree.length - 1]),
                "the parchment the ink passed is remembered");
        // The unsigned diary on the desk is now signed by the researcher.
        DiaryOwner owner = ResearchersDiaryItem.owner(table.getItem(0));
        // The diary placed by stockedTable has no owner. It becomes the researcher's only when a
        // research is finished.
        helper.assertTrue(owner != null && owner.is(player), "the unsigned diary is signed by the researcher");
        player.discard();
        helper.succeed();
    }

    /** A drawing onto a curse burns the sheet and the orb at the table, and the next attempt
     *  gets a new board. */
    @HexTest
    public static void aCurseBurstsTheOrbAtTheTable(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper);
        ResearchTableBlockEntity table = stockedTable(helper);
        table.setItem(3, new ItemStack(Items.PAPER, 2));
        ResearchBoard board = cursedBoard();
        inkTanks(helper, 256, board.inks());
        // Complete the quests leading to the cursed board's topic.
        openUpTo(Research.of(player), Guide.server().forTopic(board.topic()));
        // The burst test reuses the curse found by the helper, so the expected burnCell below is
        // that cell.
        int cursed = cursedCell(board);
        int[] tree = ResearchSheet.fromPath(pathTo(board, cursed));
        // openUpTo has already completed the quests before the cursed board's topic. player()
        // opens only those before TOPIC, and this topic may differ.
        table.select(player, board.topic());
        table.thread(player, tree);
        // The sheet burnt with its paper, and one orb burst.
        helper.assertTrue(table.sheet().length() == 0 && !table.sheet().paid(), "the sheet burnt with its paper");
        // Three orbs were stocked, so two left means exactly one burst.
        helper.assertTrue(table.getItem(1).getCount() == 2, "the orb burst");
        // The next attempt starts on a new board.
        helper.assertTrue(Research.of(player).attempt(board.topic()) == 1
                        && table.sheet().attempt() == 1,
                "the next attempt starts");
        // The sheet remembers where it burned.
        helper.assertTrue(table.sheet().burns() == 1 && table.sheet().burnCell() == cursed,
                "the screen learns where it burned");
        // Both the object and the point layout must differ, so a board that is merely rebuilt with
        // the same points would fail.
        helper.assertTrue(table.board() != board
                        && !table.board().points().equals(board.points()),
                "a new board lies on the desk");
        // The burnt parchment is forgotten.
        helper.assertTrue(Research.of(player).seen(board.topic()).isEmpty(),
                "the burnt parchment is forgotten");
        player.discard();
        helper.succeed();
    }

    /** Every later attempt of a topic lies on a new board that can still be finished
     *  without a guess. */
    @HexTest
    public static void burntParchmentsGetNewBoards(GameTestHelper helper) {
        for (ResearchTopic topic : ResearchTopics.table()) {
            ResearchBoard first = ResearchBoards.get(topic);
            for (int attempt = 1; attempt <= 3; attempt++) {
                ResearchBoard next = ResearchBoards.get(topic, attempt);
                helper.assertTrue(!next.points().equals(first.points()),
                        "attempt " + attempt + " of " + topic.id() + " is a new board");
                helper.assertTrue(ResearchBoards.plainTree(next) != null
                                && ResearchBoards.deducible(next),
                        "attempt " + attempt + " of " + topic.id()
                                + " can be finished without a guess");
            }
        }
        helper.succeed();
    }

    /** A sheet can be burnt on purpose: it costs paper but neither the orb nor health. */
    @HexTest
    public static void aParchmentCanBeBurntOnPurpose(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper);
        ResearchTableBlockEntity table = stockedTable(helper);
        table.setItem(3, new ItemStack(Items.PAPER, 4));
        table.select(player, TOPIC);
        // Counts taken after select. Select alone takes no paper here, so the later expectations
        // are relative to these counts.
        int papers = table.getItem(3).getCount();
        // The orb count must stay the same, because burning on purpose costs no orb.
        int orbs = table.getItem(1).getCount();
        // An empty sheet burns too: the next attempt starts, and the blank sheet costs a paper.
        table.burn(player);
        helper.assertTrue(table.sheet().attempt() == 1 && table.sheet().burns() == 1,
                "the sheet burned and the next attempt lies on the desk");
        helper.assertTrue(table.getItem(3).getCount() == papers - 1,
                "a blank sheet costs a paper from the table");
        helper.assertTrue(table.getItem(1).getCount() == orbs, "the orb stays");
        helper.assertTrue(player.getHealth() == player.getMaxHealth(),
                "burning on purpose does not hurt");
        // A drawn sheet burns too, with the paper its attempt took.
        ResearchBoard next = ResearchBoards.get(TOPIC, 1);
        // The burn moved the sheet to attempt 1. The drawing must come from that attempt's board,
        // because attempt 0's plain tree need not fit it.
        int[] plain = ResearchBoards.plainTree(next);
        inkTanks(helper, 256, next.inks());
        // One step is enough to start and pay for the attempt; the first two ints are the first
        // step.
        table.thread(player, Arrays.copyOf(plain, 2));
        // One paper went to the blank sheet burnt first and one to this attempt, so papers - 2.
        helper.assertTrue(table.sheet().paid() && table.getItem(3).getCount() == papers - 2,
                "the new attempt takes its paper");
        table.burn(player);
        helper.assertTrue(table.sheet().attempt() == 2 && table.sheet().length() == 0,
                "a drawn sheet burns too");
        // Still papers - 2: burning a drawn sheet takes no further paper, because the sheet
        // already paid for its own.
        helper.assertTrue(table.getItem(3).getCount() == papers - 2,
                "its own paper burns with it");
        player.discard();
        helper.succeed();
    }

    /** Creative mode gives neither ink nor research. */
    @HexTest
    public static void creativeResearchersStillNeedKnowledge(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        player.setGameMode(GameType.CREATIVE);
        player.getInventory().clearContent();
        ResearchTableBlockEntity table = stockedTable(helper);
        table.select(player, TOPIC);
        table.thread(player, ResearchBoards.plainTree(ResearchBoards.get(TOPIC)));
        helper.assertFalse(table.sheet().isDone(),
                "creative mode gives no ink: knowledge scrolls give progress instead");
        // Nor may a creative player make an unresearched device.
        ItemStack pickaxe = new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get());
        helper.assertFalse(ResearchTopics.mayMake(player, pickaxe, Research.of(player)), "nor any research");
        player.discard();
        helper.succeed();
    }

    /** The table names the first missing requirement, and the researcher's own diary is
     *  needed — a foreign one does not count. */
    @HexTest
    public static void missingMaterialsAreNamed(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper);
        ResearchTableBlock.place(helper.getLevel(), helper.absolutePos(TABLE), ModBlocks.RESEARCH_TABLE.get().defaultBlockState());
        // The table here is placed bare, without stockedTable's diary and orbs, so every
        // requirement is still missing.
        ResearchTableBlockEntity table = helper.getBlockEntity(TABLE, ResearchTableBlockEntity.class);
        // First of all the diary.
        helper.assertTrue(Requirement.firstMissing(table, player) == Requirement.DIARY,
                "an empty table asks for the diary first");
        // Someone else's diary on the desk: the sheet stays empty.
        ItemStack foreign = new ItemStack(ModItems.RESEARCHERS_DIARY.get());
        foreign.set(ModDataComponents.DIARY_OWNER.get(), new DiaryOwner(UUID.randomUUID(), "Someone"));
        table.setItem(0, foreign);
        // The order of requirements is DIARY, OWN_DIARY, HEXTECH, PAPER. Each check below adds
        // just the item the previous one named.
        helper.assertTrue(Requirement.firstMissing(table, player) == Requirement.OWN_DIARY,
                "someone else's diary does not count");
        table.select(player, TOPIC);
        helper.assertTrue(table.sheet().topic() == null, "nothing is researched with someone else's diary");
        table.setItem(0, new ItemStack(ModItems.RESEARCHERS_DIARY.get()));
        // Then the orb, then paper on the table.
        helper.assertTrue(Requirement.firstMissing(table, player) == Requirement.HEXTECH,
                "then the orb");
        // One orb is enough to move past HEXTECH.
        table.setItem(1, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()));
        helper.assertTrue(Requirement.firstMissing(table, player) == Requirement.PAPER,
                "then paper on the table");
        // Paper in the inventory does not count.
        player.getInventory().add(new ItemStack(Items.PAPER));
        // The player's inventory was cleared by survivalPlayer, so this paper is the only one the
        // player holds, and it still does not count.
        helper.assertTrue(Requirement.firstMissing(table, player) == Requirement.PAPER,
                "paper in the pocket does not count");
        table.select(player, TOPIC);
        inkTanks(helper, 256, ResearchBoards.get(TOPIC).inks());
        // Ink is at hand but the table has no paper, so even a two-step part is refused.
        table.thread(player, Arrays.copyOf(ResearchBoards.plainTree(ResearchBoards.get(TOPIC)), 4));
        helper.assertTrue(table.sheet().length() == 0, "no drawing without paper");
        player.discard();
        helper.succeed();
    }

    /** The desk is two blocks: only the main half has the block entity, hoppers reach its
     *  slots through the side half, and breaking one half breaks the whole desk. */
    @HexTest
    public static void tableIsTwoBlocks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos main = helper.absolutePos(TABLE);
        BlockState placed = ModBlocks.RESEARCH_TABLE.get().defaultBlockState().setValue(ResearchTableBlock.FACING, Direction.NORTH);
        ResearchTableBlock.place(level, main, placed);
        // TablePart.MAIN.toOther gives the direction from the main half to the side half for the
        // desk's facing.
        BlockPos side = main.relative(TablePart.MAIN.toOther(Direction.NORTH));
        BlockState sideState = level.getBlockState(side);
        helper.assertTrue(sideState.is(ModBlocks.RESEARCH_TABLE.get())
                && sideState.getValue(ResearchTableBlock.PART) == TablePart.SIDE, "the desk has a side half");
        helper.assertTrue(level.getBlockEntity(side) == null, "only the main half has a block entity");
        // The side half's container is the main half's block entity.
        helper.assertTrue(ModBlocks.RESEARCH_TABLE.get().getContainer(sideState, level, side) == level.getBlockEntity(main),
                "hoppers reach the table's slots through the side half");
        // Breaking the side half removes the desk and drops one table.
        level.destroyBlock(side, true);
        helper.assertTrue(level.getBlockState(main).isAir(), "breaking one half breaks the whole desk");
        // Drops are looked for within three blocks of the main half, which covers both halves.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(main).inflate(3.0),
                item -> item.getItem().is(ModItems.RESEARCH_TABLE.get()));
        int count = drops.stream().mapToInt(item -> item.getItem().getCount()).sum();
        // The drops are discarded so they cannot be counted by other tests that look for items
        // nearby.
        drops.forEach(Entity::discard);
        helper.assertTrue(count == 1, "a broken desk drops exactly one table, got " + count);
        helper.succeed();
    }

    // ------ The event: lightning on an amethyst conductor ----------------------------------

    /** Lightning striking a rod that stands on amethyst shatters the amethyst into orbs. */
    @HexTest(maxTicks = 60)
    public static void lightningOnRodAndAmethystMakesOrbs(GameTestHelper helper) {
        strikeRodOnAmethyst(helper, 1);
    }

    /** A bolt inside the rod's block works as well. */
    @HexTest(maxTicks = 60)
    public static void boltInsideTheRodAlsoWorks(GameTestHelper helper) {
        strikeRodOnAmethyst(helper, 0);
    }

    /**
     * boltAboveRod is how many blocks above the rod the bolt lands: 1 in the block above it, 0
     * inside the rod's own block.
     */
    private static void strikeRodOnAmethyst(GameTestHelper helper, int boltAboveRod) {
        BlockPos amethyst = new BlockPos(1, 1, 1);
        BlockPos rod = amethyst.above();
        helper.setBlock(amethyst, Blocks.AMETHYST_BLOCK);
        helper.setBlock(rod, Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()
                .setValue(LightningRodBlock.FACING, Direction.UP));
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        helper.assertTrue(bolt != null, "a bolt can be created");
        // Placed at the bottom centre of the target block, so the bolt stands on the rod or inside
        // it.
        bolt.snapTo(Vec3.atBottomCenterOf(helper.absolutePos(rod.above(boltAboveRod))));
        helper.getLevel().addFreshEntity(bolt);
        // Tick the bolt once so it strikes right away.
        bolt.tick();
        // Checked each tick until all hold. The orbs appear only after the strike is handled, not
        // in the same tick.
        helper.succeedWhen(() -> {
            // The amethyst is gone, the rod still stands, and the orbs lie around.
            helper.assertBlockPresent(Blocks.AIR, amethyst);
            helper.assertBlockPresent(Blocks.LIGHTNING_ROD.weathering().unaffected(), rod);
            List<ItemEntity> found = orbs(helper, amethyst);
            int orbs = found.stream().mapToInt(item -> item.getItem().getCount()).sum();
            // The amethyst yields between one and three orbs; any count outside that fails.
            helper.assertTrue(orbs >= 1 && orbs <= 3, "the amethyst shattered into 1-3 orbs, got " + orbs);
            // Orbs are discarded once counted, because orbs() searches eight blocks around and
            // would otherwise see them in later checks.
            found.forEach(Entity::discard);
        });
    }

    /** Without amethyst under the rod the lightning makes no orbs. */
    @HexTest(maxTicks = 60)
    public static void rodWithoutAmethystMakesNothing(GameTestHelper helper) {
        BlockPos base = new BlockPos(1, 1, 1);
        BlockPos rod = base.above();
        helper.setBlock(base, Blocks.STONE);
        helper.setBlock(rod, Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()
                .setValue(LightningRodBlock.FACING, Direction.UP));
        // Orbs left nearby by another test are cleared first. Otherwise the emptiness check below
        // could fail for reasons that have nothing to do with this strike.
        orbs(helper, base).forEach(Entity::discard);
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        helper.assertTrue(bolt != null, "a bolt can be created");
        bolt.snapTo(Vec3.atBottomCenterOf(helper.absolutePos(rod.above())));
        helper.getLevel().addFreshEntity(bolt);
        bolt.tick();
        // Ten ticks give the strike time to act; after that, no orbs and the stone still in place.
        helper.runAfterDelay(10, () -> {
            helper.assertBlockPresent(Blocks.STONE, base);
            helper.assertTrue(orbs(helper, base).isEmpty(), "no orbs without amethyst");
            helper.succeed();
        });
    }

    // ------ Knowledge ----------------------------------------------------------------------------

    /** The runes, their stars, researched topics, studied items and the explored
     *  parchment survive death and the codec. */
    @HexTest
    public static void knowledgeSurvivesDeath(GameTestHelper helper) {
        ServerPlayer before = player(helper);
        // Two different runes with different stars, so the checks can tell them apart after the
        // copy and the codec.
        Research.learn(before, ComplexRunes.byKey("water_life"), 3);
        Research.learn(before, ComplexRunes.byKey("life_metal"), 1);
        Research.research(before, TOPIC);
        Research.of(before).study(Identifier.withDefaultNamespace("coal"));
        Research.of(before).see(TOPIC, new int[]{HexGrid.CENTRE, 5});
        ServerPlayer after = player(helper);
        // The false flag is the death case of ServerPlayer.restoreFrom, not the return from the
        // End, in which the whole player is kept.
        after.restoreFrom(before, false);
        RuneKnowledge knowledge = Research.of(after);
        helper.assertTrue(knowledge.runeCount() == 2
                && knowledge.stars(ComplexRunes.byKey("water_life")) == 3, "the runes and stars are kept");
        helper.assertTrue(knowledge.researched(TOPIC), "researched topics are kept");
        helper.assertTrue(knowledge.hasStudied(Identifier.withDefaultNamespace("coal")), "studied items are kept");
        helper.assertTrue(knowledge.seen(TOPIC).get(5), "explored parchment is kept");
        // The restored player must hold its own knowledge object, so changes to the dead one
        // cannot reach it.
        helper.assertTrue(knowledge != Research.of(before), "the new player has its own copy");
        // And the codec (= serialisation).
        RuneKnowledge decoded = RuneKnowledge.CODEC.parse(NbtOps.INSTANCE,
                RuneKnowledge.CODEC.encodeStart(NbtOps.INSTANCE, knowledge).getOrThrow()).getOrThrow();
        // The round trip goes through NBT with getOrThrow at both ends, so a failing encode or
        // decode throws instead of returning an empty result.
        helper.assertTrue(decoded.stars(ComplexRunes.byKey("life_metal")) == 1 && decoded.seen(TOPIC).get(5),
                "knowledge saves and loads");
        before.discard();
        after.discard();
        helper.succeed();
    }

    /** Learning is monotonic: a worse scroll changes nothing, a better one raises the
     *  stars. */
    @HexTest
    public static void starsOnlyGetBetter(GameTestHelper helper) {
        RuneKnowledge knowledge = new RuneKnowledge();
        // learn reports true only when the rune is new to this knowledge.
        helper.assertTrue(knowledge.learn(SMELTING, 2), "the first scroll teaches the rune");
        // It reports false for a known rune, whatever the stars.
        helper.assertFalse(knowledge.learn(SMELTING, 1), "a later scroll is not a new rune");
        helper.assertTrue(knowledge.stars(SMELTING) == 2, "a worse scroll changes nothing");
        // The stars are raised even though learn reports no new rune.
        knowledge.learn(SMELTING, 3);
        helper.assertTrue(knowledge.stars(SMELTING) == 3, "a better scroll raises the stars");
        helper.succeed();
    }

    /** learnAll teaches many runes at once. */
    @HexTest
    public static void learnAllCountsRunes(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // Needs at least twelve runes in ComplexRunes.all(). The chapter test puts the total at
        // 72.
        Research.learnAll(player, ComplexRunes.all().subList(0, 12), 1);
        RuneKnowledge knowledge = Research.of(player);
        helper.assertTrue(knowledge.runeCount() == 12, "twelve runes learned at once");
        player.discard();
        helper.succeed();
    }

    // ------ Rune scrolls ----------------------------------------------------------------------------

    /** Rune scrolls roll by chapter and stars, and lie as loot in dungeon chests. */
    @HexTest
    public static void runeScrollsLieInChests(GameTestHelper helper) {
        // Rolls from chapter I only, weighted 60/30/10 by stars.
        RandomSource random = RandomSource.create(7);
        // Indexed by stars 1 to 3; index 0 stays unused.
        int[] stars = new int[4];
        for (int i = 0; i < 300; i++) {
            ItemStack scroll = RuneScrollLoot.roll(random, List.of(1, 0, 0), List.of(60, 30, 10));
            ComplexRune rune = RuneScrollItem.rune(scroll);
            helper.assertTrue(rune != null && ResearchBook.chapter(rune) == 1,
                    "a chapter I scroll, got " + rune);
            // A stars value outside 0 to 3 would throw here.
            stars[RuneScrollItem.stars(scroll)]++;
        }
        helper.assertTrue(stars[1] > stars[2] && stars[2] > stars[3] && stars[3] > 0,
                "one star is common, three rare: " + java.util.Arrays.toString(stars));
        // The real dungeon loot table yields scrolls too.
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        var table = level.getServer().reloadableRegistries()
                .getLootTable(net.minecraft.world.level.storage.loot.BuiltInLootTables.SIMPLE_DUNGEON);
        net.minecraft.world.level.storage.loot.LootParams params =
                new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                        .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                                helper.absoluteVec(net.minecraft.world.phys.Vec3.ZERO))
                        .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);
        int found = 0;
        // Seed i makes each of the 200 chest rolls repeatable. One chest in three gives about 67,
        // and the accepted range of 21 to 119 leaves room on both sides.
        for (int i = 0; i < 200; i++) {
            // A chest may hold several scrolls, so found counts scrolls, not chests.
            for (ItemStack stack : table.getRandomItems(params, i)) {
                if (stack.is(ModItems.RUNE_SCROLL.get())) {
                    found++;
                }
            }
        }
        // Roughly one dungeon chest in three.
        helper.assertTrue(found > 20 && found < 120,
                "about a third of dungeon chests hold a scroll, got " + found + " of 200");
        helper.succeed();
    }

    /** Devices wait for their research; the alembic and the jar need none. */
    @HexTest
    public static void unresearchedDevicesCannotBeMade(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper);
        RuneKnowledge knowledge = Research.of(player);
        // Knowledge is fetched once, before the research below. The later checks pass only if
        // Research.of hands back the player's live record rather than a snapshot.
        ItemStack pickaxe = new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get());
        helper.assertFalse(ResearchTopics.mayMake(player, pickaxe, knowledge), "the pickaxe waits for its research");
        helper.assertFalse(ResearchTopics.mayMake(player, new ItemStack(ModItems.PEDESTAL.get()), knowledge),
                "the pedestal for the circle's");
        helper.assertTrue(ResearchTopics.mayMake(player, new ItemStack(ModItems.ALEMBIC.get()), knowledge),
                "the alembic needs no research");
        helper.assertTrue(ResearchTopics.mayMake(player, new ItemStack(ModItems.ESSENCE_TANK.get()), knowledge),
                "the jar itself needs none (only the big jar does)");
        // Researching CIRCLE alone must open the pedestal, because the whole circle shares one
        // topic.
        Research.research(player, ResearchTopics.CIRCLE);
        helper.assertTrue(ResearchTopics.mayMake(player, new ItemStack(ModItems.PEDESTAL.get()), knowledge),
                "one research opens the whole circle");
        ItemStack notes = ResearchNotesItem.of(ResearchTopics.HEXTECH_PICKAXE);
        player.setItemInHand(InteractionHand.MAIN_HAND, notes);
        // Reading the notes uses them up: the hand must be empty afterwards.
        notes.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(ResearchTopics.mayMake(player, pickaxe, knowledge) && player.getMainHandItem().isEmpty(),
                "read notes teach the pickaxe");
        player.discard();
        helper.succeed();
    }

    // ------ Scrolls teach other researchers ----------------------------------------------------------

    /** Reading a scroll teaches its rune with its stars and uses up one scroll; a scroll that
     *  teaches nothing new is kept. */
    @HexTest
    public static void scrollsTeachOtherResearchers(GameTestHelper helper) {
        ServerPlayer reader = survivalPlayer(helper);
        ComplexRune lens = ComplexRunes.byKey("water_light");
        ItemStack scroll = RuneScrollItem.of(lens, 2, ModItems.RUNE_SCROLL.get());
        // A stack of three, so using one up leaves two and the count shows it.
        scroll.setCount(3);
        reader.setItemInHand(InteractionHand.MAIN_HAND, scroll);
        // Reading teaches the rune with the scroll's stars.
        scroll.use(helper.getLevel(), reader, InteractionHand.MAIN_HAND);
        // The stars come from the scroll, 2 here, not from a default.
        helper.assertTrue(Research.of(reader).stars(lens) == 2, "studying the scroll teaches the rune with its stars");
        helper.assertTrue(reader.getMainHandItem().getCount() == 2, "one scroll is used up");
        // A second reading teaches nothing new and keeps the scroll.
        scroll.use(helper.getLevel(), reader, InteractionHand.MAIN_HAND);
        // Two still: a rune already known at equal stars is nothing new, so no scroll is used.
        helper.assertTrue(reader.getMainHandItem().getCount() == 2, "a scroll that teaches nothing new is kept");
        reader.discard();
        helper.succeed();
    }

    // ------ Helpers -------------------------------------------------------------------------

    /** A deeper parchment with at least one reachable curse — the guarantee that the
     *  burst rule has something to test. */
    private static ResearchBoard cursedBoard() {
        for (ResearchTopic topic : ResearchTopics.table()) {
            ResearchBoard board = ResearchBoards.get(topic);
            // Only tier 2 and higher count here. The first qualifying topic in table order is
            // used, so the chosen board changes if the table order changes.
            if (topic.tier() >= 2 && cursedCell(board) >= 0) {
                return board;
            }
        }
        // Thrown when no board of tier 2 or higher has a reachable curse. Every test built on this
        // helper then fails here, not with a misleading assertion.
        throw new IllegalStateException("No deeper board has a reachable curse");
    }

    /** The first cursed cell a path from the orb reaches, or -1. */
    private static int cursedCell(ResearchBoard board) {
        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            // A path longer than the bare orb is the only sign that the curse is reachable. A
            // cursed cell walled off from the orb is skipped.
            if (board.cursed(cell) && pathTo(board, cell).length > 1) {
                return cell;
            }
        }
        return -1;
    }

    /** A shortest path from the orb to {@code target}, around walls and other curses — an
     *  unreachable target yields the bare orb. */
    private static int[] pathTo(ResearchBoard board, int target) {
        // The breadth-first search records each cell's predecessor. -2 marks a cell not yet
        // reached, and -1 marks the orb, where walking the path back stops. No real cell index is
        // negative, so neither marker can clash with one.
        int[] previous = new int[HexGrid.COUNT];
        Arrays.fill(previous, -2);
        previous[HexGrid.CENTRE] = -1;
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>(List.of(HexGrid.CENTRE));
        while (!queue.isEmpty()) {
            int cell = queue.poll();
            for (int next : HexGrid.neighbours(cell)) {
                // A cell is entered once, never through a wall, and never through a curse other
                // than the target. The path therefore bursts only on its last step, if at all.
                if (previous[next] == -2 && !board.wall(next)
                        && (!board.cursed(next) || next == target)) {
                    previous[next] = cell;
                    queue.add(next);
                }
            }
        }
        // The target was never reached, so the result is the bare orb. Callers read a length of 1
        // as "unreachable". This works because the orb itself is never the target of a curse: it
        // is never dark, and only dark sections are cursed.
        if (previous[target] == -2) {
            return new int[]{HexGrid.CENTRE};
        }
        List<Integer> path = new java.util.ArrayList<>();
        // The path is walked back from the target to the orb, prepending each cell, so it reads
        // orb first. Example: orb C, then x, then target t gives {C, x, t}.
        for (int cell = target; cell != -1; cell = previous[cell]) {
            path.add(0, cell);
        }
        return path.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Finds orb items within eight blocks of pos.
     */
    private static List<ItemEntity> orbs(GameTestHelper helper, BlockPos pos) {
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(helper.absolutePos(pos)).inflate(8.0),
                item -> item.getItem().is(ModItems.UNSTABLE_HEXTECH.get()));
    }

    /** A research table in place with diary and three orbs. */
    private static ResearchTableBlockEntity stockedTable(GameTestHelper helper) {
        // Places the desk at TABLE.
        ResearchTableBlock.place(helper.getLevel(), helper.absolutePos(TABLE), ModBlocks.RESEARCH_TABLE.get().defaultBlockState());
        ResearchTableBlockEntity table = helper.getBlockEntity(TABLE, ResearchTableBlockEntity.class);
        // An unsigned diary in slot 0.
        table.setItem(0, new ItemStack(ModItems.RESEARCHERS_DIARY.get()));
        // Three orbs in slot 1.
        table.setItem(1, new ItemStack(ModItems.UNSTABLE_HEXTECH.get(), 3));
        return table;
    }

    /** Essence tanks next to the desk, each holding {@code drops} of one of the given
     *  essences. */
    private static Map<Essence, EssenceTankBlockEntity> inkTanks(GameTestHelper helper, int drops, List<Essence> essences) {
        // Keyed by essence, so a duplicate essence in the list would place two tanks but keep only
        // the later one in the map.
        Map<Essence, EssenceTankBlockEntity> tanks = new EnumMap<>(Essence.class);
        Essence[] elements = essences.toArray(new Essence[0]);
        for (int i = 0; i < elements.length; i++) {
            // Tanks are laid out five to a row, two blocks south of the desk, and rows stack
            // upward. Example: i = 0 at (-2, 1, 2), i = 4 at (2, 1, 2), i = 5 at (-2, 2, 2). A
            // tier 3 board's six inks therefore need two rows. All of these positions must stay
            // within the desk's reach.
            BlockPos pos = new BlockPos(-2 + i % 5, TABLE.getY() + i / 5, TABLE.getZ() + 2);
            helper.setBlock(pos, ModBlocks.ESSENCE_TANK.get());
            EssenceTankBlockEntity tank = helper.getBlockEntity(pos, EssenceTankBlockEntity.class);
            tank.tank().set(EssenceMix.pure(elements[i], drops));
            tanks.put(elements[i], tank);
        }
        return tanks;
    }

    /**
     * An ink array with drops of one essence and zero of every other, sized by Essence.COUNT.
     */
    private static int[] ink(Essence element, int drops) {
        int[] ink = new int[Essence.COUNT];
        ink[element.ordinal()] = drops;
        return ink;
    }

    /**
     * Survival with an empty inventory, so no stray paper or items affect the test.
     */
    private static ServerPlayer survivalPlayer(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // Survival, not creative, because creative gives no ink.
        player.setGameMode(GameType.SURVIVAL);
        // Cleared inventory.
        player.getInventory().clearContent();
        return player;
    }

    /** A mock player in front of the desk with the quests before the test topic completed. */
    private static ServerPlayer player(GameTestHelper helper) {
        // The mock player stands in the level.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Placed in front of the desk, at (0.5, 1, 2.5), two blocks south.
        Vec3 pos = helper.absoluteVec(new Vec3(0.5, 1.0, 2.5));
        player.snapTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        // Complete every quest leading to the test topic.
        openUpTo(Research.of(player), Guide.server().forTopic(TOPIC));
        return player;
    }

    /**
     * Completes every ancestor of the quest but not the quest itself. The recursion stops at
     * quests with no parents.
     */
    private static void openUpTo(RuneKnowledge knowledge, Quest quest) {
        // A shared ancestor is completed once for each path that reaches it.
        for (Quest parent : quest.parents()) {
            // Each parent is completed before its own parents.
            knowledge.completeQuest(parent);
            openUpTo(knowledge, parent);
        }
    }
}
