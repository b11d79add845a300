package com.galtaria.hextale.research;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.research.ResearchBoard.Point;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.Nullable;

/**
 * Generates and caches the minigame boards. Every board is generated deterministically from the
 * topic id and the attempt number, on a background thread, so {@link #get} usually finds it
 * ready.
 */
public final class ResearchBoards {

    private ResearchBoards() {}

    private record Key(ResearchTopic topic, int attempt) {}

    /**
     * These tables are indexed by tier 1 to 3; index 0 is unused, and any other tier throws.
     */
    private static final int[] POINTS = {0, 3, 4, 6};
    /**
     * Only tier 1 boards get stone chains.
     */
    private static final int[] WALL_CHAINS = {0, 8, 0, 0};
    private static final double[] DARK_SHARE = {0, 0.30, 0.55, 0.80};

    // Chance per dark cell to be cursed, per tier.
    private static final double[] CURSE_SHARE = {0, 0.16, 0.19, 0.21};

    // Cells within this many steps of the centre are never dark.
    private static final int CLEARING = 2;
    /**
     * The number of curse layouts tried per round before the round is abandoned.
     */
    private static final int CURSE_TRIES = 40;

    /** Accepted length range of the plain solution, per tier. */
    private static final int[] PLAIN_MIN = {0, 14, 22, 32};
    private static final int[] PLAIN_MAX = {0, 30, 46, 66};

    /**
     * Futures are kept for the life of the class; computeIfAbsent schedules at most one generation
     * per key.
     */
    private static final Map<Key, CompletableFuture<ResearchBoard>> CACHE = new ConcurrentHashMap<>();

    /** A single low-priority daemon thread for board generation. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        var thread = new Thread(r, "HexTale research boards");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });

    /** Requests the regular board of a topic. */
    public static CompletableFuture<ResearchBoard> request(ResearchTopic topic) {
        return request(topic, 0);
    }

    /**
     * Requests the board of one attempt - attempt 0 is the regular board, every further attempt
     * a new board for the same topic.
     */
    public static CompletableFuture<ResearchBoard> request(ResearchTopic topic, int attempt) {
        // Negative attempts are clamped to 0 and share the regular board.
        return CACHE.computeIfAbsent(new Key(topic, Math.max(0, attempt)),
                k -> CompletableFuture.supplyAsync(() -> generate(k.topic(), k.attempt()), EXECUTOR));
    }

    /**
     * The board of one attempt; generates it on the calling thread if it is not ready yet.
     */
    public static ResearchBoard get(ResearchTopic topic, int attempt) {
        var future = request(topic, attempt);
        // Only the first completion of the future wins. If the background task finishes later, its
        // result is dropped, and generation is deterministic, so both copies are the same board.
        if (!future.isDone()) {
            future.complete(generate(topic, Math.max(0, attempt)));
        }
        return future.join();
    }

    /** The regular board of a topic. */
    public static ResearchBoard get(ResearchTopic topic) {
        return get(topic, 0);
    }

    /** Requests the regular board of every topic of the table. */
    public static void warmUp() {
        var started = System.nanoTime();
        // The requests are not awaited. The log line is written only when all succeed, because
        // thenRun is skipped if any future fails.
        CompletableFuture.allOf(ResearchTopics.table().stream()
                        .map(ResearchBoards::request).toArray(CompletableFuture[]::new))
                .thenRun(() -> Hextale.LOGGER.debug("Generated {} research boards in {} ms",
                        ResearchTopics.table().size(), (System.nanoTime() - started) / 1_000_000));
    }

    // ------------------------------------------------------------------------------------------
    //  generation
    // ------------------------------------------------------------------------------------------

    /** mulberry32 - small, deterministic, identical on every system. */
    private static final class Random32 {
        private int state;

        Random32(int seed) {
            this.state = seed;
        }

        double next() {
            state += 0x6D2B79F5;
            int t = state;
            t = (t ^ (t >>> 15)) * (t | 1);
            t ^= t + (t ^ (t >>> 7)) * (t | 61);
            // Masking to unsigned before dividing by 2^32 keeps the result in [0, 1).
            return ((t ^ (t >>> 14)) & 0xFFFFFFFFL) / 4294967296d;
        }

        int pick(int size) {
            // Returns 0 to size - 1; a size of 0 gives 0.
            return (int) Math.floor(next() * size);
        }
    }

    /** FNV-1a - a stable seed from a string, not dependent on the JVM. */
    private static int hash(String string) {
        // The 32-bit FNV offset basis and prime; multiplication wraps on overflow. The input is
        // UTF-16 chars, not bytes.
        int h = 0x811C9DC5;
        for (int i = 0; i < string.length(); i++) {
            h = (h ^ string.charAt(i)) * 0x01000193;
        }
        return h;
    }

    /** Builds the deducible board for one attempt - the regular board when {@code attempt == 0}. */
    static ResearchBoard generate(ResearchTopic topic, int attempt) {
        int tier = topic.tier();
        // For example, "id" for attempt 0 and "id@3" for attempt 3. Each purpose appends its own
        // suffix, so each gets an independent stream; changing any suffix changes every generated
        // board.
        var seed = attempt == 0 ? topic.id() : topic.id() + "@" + attempt;
        var essences = theme(topic, new Random32(hash(seed + "#theme")));
        ResearchBoard fallback = null;
        int fallbackMiss = Integer.MAX_VALUE;

        // Up to 300 layouts are tried.
        for (int round = 0; round < 300; round++) {
            // A fresh generator per round makes each round independent of how far the earlier ones
            // got.
            var rng = new Random32(hash(seed + "#thread#" + round));
            var inks = essences.stream().distinct().toList();

            // The point elements: the essences nearest to the action and the target first,
            // made distinct if both are the same.
            var elements = new ArrayList<>(List.of(
                    nearest(essences, topic.action()), nearest(essences, topic.target())));
            // When action and target map to the same essence, the second becomes the next distinct
            // ink, wrapping around the ink list.
            if (elements.get(1) == elements.get(0)) {
                elements.set(1, inks.get((inks.indexOf(elements.get(0)) + 1) % inks.size()));
            }
            // Repeats are skipped until every ink is used, so with POINTS 3 or 6 and 3 or 6 inks,
            // all point elements are distinct.
            while (elements.size() < POINTS[tier]) {
                var next = inks.get(rng.pick(inks.size()));

                // Avoid repeats until every ink is used.
                if (elements.contains(next) && elements.size() < inks.size()) continue;
                elements.add(next);
            }

            // A handful of snaking stone chains.
            var walls = new boolean[HexGrid.COUNT];

            for (int i = 0; i < WALL_CHAINS[tier]; i++) {
                int cell = rng.pick(HexGrid.COUNT);

                // A walk of 2 to 5 steps; cells within radius 0.22 are passed through but never
                // turned to stone.
                for (int steps = 2 + (int) Math.floor(rng.next() * 4); steps > 0; steps--) {
                    if (HexGrid.radius(cell) > 0.22) walls[cell] = true;
                    var next = HexGrid.neighbours(cell);
                    cell = next[rng.pick(next.length)];
                }
            }

            // Scatter essence points on free outer cells - keep away from each other.
            var candidates = new ArrayList<Integer>();

            for (int cell = 0; cell < HexGrid.COUNT; cell++) {
                // Points may only go outside radius 0.30.
                if (!walls[cell] && HexGrid.radius(cell) > 0.30) candidates.add(cell);
            }

            var points = new ArrayList<Point>();

            for (var element : elements) {
                // Each new point must be more than 0.32 away from every placed one; running out of
                // room stops early, and the round is rejected below.
                var safe = candidates.stream()
                        .filter(c -> points.stream().allMatch(p -> HexGrid.distance(p.cell(), c) > 0.32))
                        .toList();
                if (safe.isEmpty()) break;

                // Skip corner cells by moving on to the next candidate.
                int at = rng.pick(safe.size());
                // At most one full pass; if every safe cell is a corner, a corner is still chosen.
                for (int skip = 0; skip < safe.size() && HexGrid.isCorner(safe.get(at)); skip++) {
                    at = (at + 1) % safe.size();
                }
                points.add(new Point(element, safe.get(at)));
            }

            // Corners are cleared from the stone array only; wall() still blocks them.
            for (int i = 0; i < 6; i++) walls[HexGrid.cornerCell(i)] = false;
            if (points.size() < POINTS[tier]) continue;

            // Dark cells and curses each draw from their own round-keyed stream, so they do not
            // disturb the layout draws.
            var dark = darkFields(walls, points, tier, new Random32(hash(seed + "#dark#" + round)));
            var curseRng = new Random32(hash(seed + "#curse#" + round));

            // Retry curse layouts until one can be solved by deduction alone.
            boolean[] cursed = null;

            // curseRng carries on across tries, so each try yields a different curse layout.
            for (int tries = 0; tries < CURSE_TRIES && cursed == null; tries++) {
                var trial = curses(dark, tier, curseRng);
                // Par stays null here; deducible() does not read it.
                if (deducible(new ResearchBoard(topic, essences, walls, dark, trial, List.copyOf(points), null))) {
                    cursed = trial;
                }
            }
            if (cursed == null) continue;

            var candidate = new ResearchBoard(topic, essences, walls, dark, cursed, List.copyOf(points), null);
            int[] plain = plainTree(candidate);

            if (plain != null) {
                // plainTree returns (from, to) pairs, so half its length is the number of drawn
                // steps.
                int plainRounds = plain.length / 2;
                // For example, at tier 2 (22 to 46), 18 steps miss by 4 and 50 steps also miss by
                // 4.
                int miss = Math.max(0, PLAIN_MIN[tier] - plainRounds) + Math.max(0, plainRounds - PLAIN_MAX[tier]);
                if (miss == 0) return withPar(candidate, plainRounds);

                // Keep the layout closest to the length range as fallback.
                if (miss < fallbackMiss) {
                    // The strict comparison keeps the earliest round among equal misses.
                    fallback = withPar(candidate, plainRounds);
                    fallbackMiss = miss;
                }
            }
        }
        if (fallback != null) return fallback;

        // Reached only when no round gave a deducible board whose points are all reachable.
        throw new IllegalStateException("No board for topic " + topic.id());
    }

    /** Fill-in essences for board themes. */
    private static final List<Essence> COMMON = List.of(Essence.EARTH, Essence.WATER, Essence.FIRE, Essence.LIFE);

    /**
     * The essences of one board, always including action and target. Tiers 1 and 2: three
     * essences, each listed twice. Tier 3: six distinct essences.
     */
    static List<Essence> theme(ResearchTopic topic, Random32 rng) {
        var primals = topic.action();
        var secondary = topic.target();
        var fancy = new ArrayList<>(List.of(primals, secondary));
        var rest = new ArrayList<>(COMMON);
        rest.removeAll(fancy);
        // rest is COMMON minus action and target, so it keeps at least two entries and pick never
        // gets 0.
        Collections.rotate(rest, rng.pick(rest.size()));

        // Tiers 1 and 2: action, target and one more essence.
        if (topic.tier() < 3) {
            // Tier 2 uses the pair essence of action and target if there is one.
            var pair = topic.tier() == 2 ? Essence.pair(primals, secondary) : null;
            // Without a pair essence, the first of the rotated rest is used.
            fancy.add(pair != null ? pair : rest.getFirst());
            shuffle(fancy, rng);
            // Each essence appears twice.
            var essences = new ArrayList<>(fancy);
            // The second half repeats the shuffled order, so openings i and i + 3 share an
            // element, for example [fire, water, life, fire, water, life].
            essences.addAll(fancy);
            return List.copyOf(essences);
        }

        // Tier 3: the pair essence, then related non-primal essences, then common ones, up to six.
        var pair = Essence.pair(primals, secondary);
        if (pair != null) fancy.add(pair);
        var related = new ArrayList<Essence>();

        for (var essence : Essence.values()) {
            if (essence.isPrimal() || fancy.contains(essence)) continue;
            if (essence.share(primals) + essence.share(secondary) > 0) related.add(essence);
        }
        shuffle(related, rng);

        // subList below throws if fewer than six essences were gathered.
        for (var r : related) if (fancy.size() < 6) fancy.add(r);
        for (var r : rest) if (fancy.size() < 6) fancy.add(r);

        shuffle(fancy, rng);
        return List.copyOf(fancy.subList(0, 6));
    }

    private static void shuffle(List<Essence> list, Random32 rng) {
        // A Fisher-Yates shuffle driven by the seeded generator, so the order is the same on every
        // system.
        for (int i = list.size() - 1; i > 0; i--) {
            int j = rng.pick(i + 1);
            var tmp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, tmp);
        }
    }

    /** The essence with the largest share of the given primal. */
    private static Essence nearest(List<Essence> essences, Essence primal) {
        // Ties keep the earlier essence; if none shares the primal, the first essence is returned.
        var best = essences.getFirst();
        for (var essence : essences) {
            if (essence.share(primal) > best.share(primal)) best = essence;
        }
        return best;
    }

    /**
     * Dark fields: a few random clouds over the board; the cells closest to any cloud centre,
     * relative to its radius, turn dark up to the tier's share.
     */
    private static boolean[] darkFields(boolean[] walls, List<Point> points, int tier, Random32 rng) {
        // 5, 7 or 9 clouds for tiers 1 to 3, each with a radius of 0.25 to 0.60.
        int clouds = 3 + 2 * tier;
        var centres = new double[clouds][3];
        for (var cloud : centres) {
            int cell = rng.pick(HexGrid.COUNT);
            cloud[0] = HexGrid.cx(cell);
            cloud[1] = HexGrid.cy(cell);
            cloud[2] = 0.25 + rng.next() * 0.35;
        }

        var candidates = new ArrayList<Integer>();
        var depth = new double[HexGrid.COUNT];

        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            int at = cell;
            // Walls, corners, the clearing around the centre and point cells never turn dark.
            if (walls[cell] || HexGrid.isCorner(cell) || HexGrid.steps(HexGrid.CENTRE, cell) <= CLEARING) continue;
            if (points.stream().anyMatch(p -> p.cell() == at)) continue;

            double mist = 0;
            for (var cloud : centres) {
                double d = Math.hypot(HexGrid.cx(cell) - cloud[0], HexGrid.cy(cell) - cloud[1]);
                // Mist is 1 at a cloud centre, 0 at its radius, and negative beyond it; the
                // strongest cloud counts.
                mist = Math.max(mist, 1 - d / cloud[2]);
            }
            // Jitter the depth a little.
            depth[cell] = mist + rng.next() * 0.3;
            candidates.add(cell);
        }

        candidates.sort((a, b) -> Double.compare(depth[b], depth[a]));
        var dark = new boolean[HexGrid.COUNT];
        // For example, 100 candidates at tier 2 give 55 dark cells.
        int take = (int) Math.round(candidates.size() * DARK_SHARE[tier]);

        for (int i = 0; i < take; i++) dark[candidates.get(i)] = true;
        return dark;
    }

    /** Curses dark cells, each at the tier's chance. */
    private static boolean[] curses(boolean[] dark, int tier, Random32 rng) {
        var cursed = new boolean[HexGrid.COUNT];
        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            // The short circuit draws only for dark cells, which keeps the sequence tied to the
            // dark layout.
            cursed[cell] = dark[cell] && rng.next() < CURSE_SHARE[tier];
        }
        return cursed;
    }

    /**
     * Checks whether every point can be reached by deduction alone: ink spreads from the centre
     * over cells known to be safe, and the cursed-neighbour counts of inked cells mark dark cells
     * as safe or cursed, also by comparing one unknown set with another that contains it.
     */
    public static boolean deducible(ResearchBoard board) {
        boolean[] inked = new boolean[HexGrid.COUNT];
        boolean[] safe = new boolean[HexGrid.COUNT];
        boolean[] cursed = new boolean[HexGrid.COUNT];

        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            // Dark cells start unknown; every other non-wall cell is known safe.
            safe[cell] = !board.wall(cell) && !board.dark(cell);
        }

        int[] queue = new int[HexGrid.COUNT];
        inked[HexGrid.CENTRE] = true;
        var progress = true;

        while (progress) {
            progress = false;

            // Spread ink over every safe cell reachable from inked ones.
            int head = 0, tail = 0;
            // Every inked cell seeds the spread again, so cells proved safe in the last pass are
            // picked up.
            for (int cell = 0; cell < HexGrid.COUNT; cell++) if (inked[cell]) queue[tail++] = cell;

            while (head < tail) {
                for (int n : HexGrid.neighbours(queue[head++])) {
                    if (!inked[n] && safe[n]) {
                        inked[n] = true;
                        queue[tail++] = n;
                        progress = true;
                    }
                }
            }

            // Each inked cell next to dark cells: if its remaining count is zero, all unknown
            // neighbours are safe; if it equals their number, all are cursed. Otherwise the set
            // is kept for the subset rule below.
            var windows = new ArrayList<int[]>();
            var wanting = new ArrayList<Integer>();

            for (int cell = 0; cell < HexGrid.COUNT; cell++) {
                // Cells holding a point give no clue.
                if (!inked[cell] || !board.nearDark(cell) || board.pointAt(cell) >= 0) continue;

                int known = 0;
                var veil = new ArrayList<Integer>();

                for (int n : HexGrid.neighbours(cell)) {
                    if (cursed[n]) known++;
                    else if (board.dark(n) && !safe[n]) veil.add(n);
                }
                if (veil.isEmpty()) continue;

                // danger() counts all cursed neighbours; subtracting the ones already proved
                // leaves what the unknown cells must hold.
                int need = board.danger(cell) - known;
                if (need == 0 || need == veil.size()) {
                    for (int n : veil) {
                        if (need == 0) safe[n] = true;
                        else cursed[n] = true;
                    }
                    progress = true;
                    continue;
                }

                // Sorted for the binary searches in containsAll.
                windows.add(veil.stream().mapToInt(Integer::intValue).sorted().toArray());
                wanting.add(need);
            }

            // If one unknown set lies inside another, the difference of their counts may settle
            // the cells outside the smaller set.
            windows:
            for (int i = 0; i < windows.size() && !progress; i++) {
                for (int j = 0; j < windows.size() && !progress; j++) {
                    // Only strictly smaller sets are tested, so equal sets never settle each
                    // other.
                    if (windows.get(i).length >= windows.get(j).length) continue;
                    if (!containsAll(windows.get(j), windows.get(i))) continue;

                    int need = wanting.get(j) - wanting.get(i);
                    int rest = windows.get(j).length - windows.get(i).length;
                    // For example, {a, b, c} needing 2 and {a, b} needing 1 leave c needing 1 of
                    // 1, so c is cursed.
                    if (need != 0 && need != rest) continue;

                    for (int n : windows.get(j)) {
                        if (Arrays.binarySearch(windows.get(i), n) < 0) {
                            if (need == 0) safe[n] = true;
                            else cursed[n] = true;
                        }
                    }
                    progress = true;
                    break windows;
                }
            }
        }

        // The board is deducible when every point was reached.
        for (var point : board.points()) if (!inked[point.cell()]) return false;
        return true;
    }

    private static boolean containsAll(int[] sorted, int[] subset) {
        for (int n : subset) if (Arrays.binarySearch(sorted, n) < 0) return false;
        return true;
    }

    // ------------------------------------------------------------------------------------------
    //  plain solution
    // ------------------------------------------------------------------------------------------

    private static ResearchBoard withPar(ResearchBoard raw, int plain) {
        return new ResearchBoard(raw.topic(), raw.essences(), raw.walls(), raw.dark(), raw.cursed(), raw.points(),
                new ResearchBoard.Par(plain, plain + Math.max(3, plain / 4), plain));
    }

    /**
     * Greedily connects the inked cells to the nearest unreached point, one after another, by
     * shortest paths around walls and cursed cells. Returns the drawn steps as flat
     * {@code (from, to)} pairs, or {@code null} if a point cannot be reached.
     */
    @Nullable
    public static int[] plainTree(ResearchBoard board) {
        boolean[] inked = new boolean[HexGrid.COUNT];
        inked[HexGrid.CENTRE] = true;
        var path = new ArrayList<Integer>();
        var prev = new int[HexGrid.COUNT];
        var queue = new int[HexGrid.COUNT];
        var done = new boolean[board.points().size()];
        int missing = done.length;

        while (missing > 0) {
            // -2 marks unvisited, -1 an inked source cell.
            Arrays.fill(prev, -2);
            int head = 0, tail = 0;

            for (int cell = 0; cell < HexGrid.COUNT; cell++) {
                if (inked[cell]) {
                    prev[cell] = -1;
                    queue[tail++] = cell;
                }
            }
            int hit = -1;

            while (head < tail && hit < 0) {
                int cell = queue[head++];

                for (int n : HexGrid.neighbours(cell)) {
                    // Dark cells may be crossed; only walls and cursed cells block the path.
                    if (prev[n] != -2 || board.wall(n) || board.cursed(n)) continue;
                    prev[n] = cell;
                    queue[tail++] = n;

                    int point = board.pointAt(n);
                    if (point >= 0 && !done[point]) {
                        // The search stops at the first unreached point found, which is the
                        // nearest in steps from any inked cell.
                        hit = n;
                        break;
                    }
                }
            }
            if (hit < 0) return null;

            var leg = new ArrayList<Integer>();
            // The walk back stops at the inked cell, so the leg holds only new cells, ordered from
            // point to source.
            for (int cell = hit; prev[cell] != -1; cell = prev[cell]) leg.add(cell);

            for (int i = leg.size() - 1; i >= 0; i--) {
                int cell = leg.get(i);
                path.add(prev[cell]);
                path.add(cell);
                inked[cell] = true;
                int point = board.pointAt(cell);

                // Points passed on the way count as reached too.
                if (point >= 0 && !done[point]) {
                    done[point] = true;
                    missing--;
                }
            }
        }
        return path.stream().mapToInt(Integer::intValue).toArray();
    }
}
