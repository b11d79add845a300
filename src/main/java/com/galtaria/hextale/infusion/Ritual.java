package com.galtaria.hextale.infusion;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HextechAltarBlockEntity;
import com.galtaria.hextale.block.PedestalBlockEntity;
import com.galtaria.hextale.block.RuneSteleBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * The geometry and planning of the ritual: which block entities stand around
 * an altar, in what order, which altar a stele belongs to, and what the altar
 * would make of it all.
 */
public final class Ritual {
    /** How far out a pedestal may stand and still be on the circle. */
    public static final int PEDESTAL_RADIUS = 6;
    /** How far out a rune stele may stand and still be the circle's. */
    public static final int STELE_RADIUS = 7;
    /**
     * How far out an {@link EssenceTankBlockEntity} may stand and still
     * answer for the altar. One more than a stele's reach.
     */
    public static final int TANK_RADIUS = 8;

    /** How long the runes show before anything leaves a pedestal. */
    public static final int WARMUP_TICKS = 56;
    /** How long one item spends flying to the centre before the next lets go. */
    public static final int TICKS_PER_ITEM = 28;
    /** How long the finish takes once everything is drawn. */
    public static final int FINALE_TICKS = 34;
    /** Millibuckets drawn every {@link #DRAW_TICKS} ticks. */
    public static final int DRAW_MB = 20;
    /** Ticks it takes to draw {@link #DRAW_MB} millibuckets. */
    public static final int DRAW_TICKS = 7;
    public static final int STALL_LIMIT = 600;

    private Ritual() {}

    /**
     * The altar this stele belongs to: the nearest one in reach, preferring
     * an altar with something on its centre.
     */
    public static @Nullable HextechAltarBlockEntity altarOf(Level level, BlockPos stele) {
        HextechAltarBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        int reach = STELE_RADIUS;
        // Block to chunk coordinates by arithmetic shift, which rounds negatives down: x = -3 with
        // reach 7 spans chunks -10>>4 = -1 to 4>>4 = 0.
        for (int cx = (stele.getX() - reach) >> 4; cx <= (stele.getX() + reach) >> 4; cx++)
            for (int cz = (stele.getZ() - reach) >> 4; cz <= (stele.getZ() + reach) >> 4; cz++) {
                // Unloaded chunks are skipped, so getChunk below only reads chunks already loaded.
                if (!level.hasChunk(cx, cz)) continue;
                for (BlockEntity entity : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (!(entity instanceof HextechAltarBlockEntity altar) || entity.isRemoved()) continue;
                    BlockPos pos = entity.getBlockPos();
                    int dy = stele.getY() - pos.getY();
                    // Within the stele radius, from one below the altar to two above it.
                    if (Math.abs(stele.getX() - pos.getX()) > STELE_RADIUS
                            || Math.abs(stele.getZ() - pos.getZ()) > STELE_RADIUS
                            || dy < -1 || dy > 2) continue;
                    // An altar with an empty centre only wins when no busy one is in reach.
                    double distance = pos.distSqr(stele)
                            + (altar.center().isEmpty() ? 10_000 : 0);
                    // Strict comparison, so on a tie the altar met first wins, which follows chunk
                    // and map iteration order.
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = altar;
                    }
                }
            }
        return best;
    }

    /** The runes this centre could use, or null if the centre is empty. */
    public static @Nullable Set<ComplexRune> runesFor(ItemStack center, boolean clientSide) {
        List<RuneUse> uses = usesFor(center, clientSide);
        if (uses == null) return null;
        Set<ComplexRune> runes = new LinkedHashSet<>();
        uses.forEach(use -> runes.add(use.rune()));
        return runes;
    }

    /** A rune the centre can use, what it would make, and how it is paid for. */
    public record RuneUse(ComplexRune rune, @Nullable RuneHolder holder,
                   List<ItemStack> makes, List<InfusionRecipe> recipes, boolean writes) {
        /**
         * Engraving draws the holder's price; writing pays the rune's essence once
         * per star; otherwise the rune's essence.
         */
        public EssenceMix cost(int stars) {
            return holder != null ? holder.cost(rune, stars)
                    : (writes ? writingCost(rune, stars) : InfusionRecipe.runeEssence(rune));
        }
    }

    /** Whether the centre is a blank scroll. */
    public static boolean blankScroll(ItemStack center) { return center.is(ModItems.BLANK_SCROLL.get()); }

    /** What a rune costs to write: its essence, once per star. */
    public static EssenceMix writingCost(ComplexRune rune, int stars) {
        EssenceMix one = InfusionRecipe.runeEssence(rune);
        EssenceMix cost = EssenceMix.EMPTY;
        // Stars of 0 or fewer cost nothing; 3 stars cost the rune's essence three times.
        for (int i = 0; i < stars; i++) cost = cost.plus(one);
        return cost;
    }

    /**
     * Every rune this centre can use: any rune for a blank scroll; otherwise
     * the holder's runes first, then the runes named by recipes for this
     * centre, in rune index order. Null if the centre is empty.
     */
    public static @Nullable List<RuneUse> usesFor(ItemStack center, boolean clientSide) {
        if (center.isEmpty()) return null;
        if (blankScroll(center)) {
            // A blank scroll can be written with any rune.
            List<RuneUse> uses = new ArrayList<>();
            // Any rune offered at 1 star, with no recipes, marked as writing.
            for (ComplexRune rune : ComplexRunes.all())
                uses.add(new RuneUse(rune, null, List.of(RuneScrollItem.of(
                        rune, 1, ModItems.RUNE_SCROLL.get())), List.of(), true));
            return uses;
        }
        // Ordered by index. Two runes with the same index would share one entry.
        Map<ComplexRune, List<InfusionRecipe>> asking = new java.util.TreeMap<>(
                java.util.Comparator.comparingInt(ComplexRune::index));
        for (InfusionRecipe recipe : InfusionRecipes.get(clientSide).values())
            if (recipe.center().test(center))
                for (ComplexRune rune : recipe.runes())
                    asking.computeIfAbsent(rune, key -> new ArrayList<>()).add(recipe);
        List<RuneUse> uses = new ArrayList<>();
        RuneHolder holder = RuneHolder.of(center);
        if (holder != null) for (ComplexRune rune : holder.takes()) {
            // Removed so the holder's runes are not listed a second time below.
            List<InfusionRecipe> recipes = asking.remove(rune);
            uses.add(use(rune, holder, recipes == null ? List.of() : recipes, center));
        }
        asking.forEach((rune, recipes) -> uses.add(use(rune, null, recipes, center)));
        return uses;
    }

    /**
     * The runes this centre would carry: those already on it, and those on
     * the other steles that its holder takes.
     */
    public static Set<ComplexRune> carried(ItemStack center, List<ComplexRune> onOtherSteles) {
        Set<ComplexRune> carried = new LinkedHashSet<>();
        RuneHolder holder = RuneHolder.of(center);
        if (holder == null) return carried;
        carried.addAll(holder.runes(center).complexRunes());
        for (ComplexRune rune : onOtherSteles) if (holder.takes(rune)) carried.add(rune);
        return carried;
    }

    /** The runes set on this altar's steles other than {@code stele}. */
    public static List<ComplexRune> onOtherSteles(Level level, HextechAltarBlockEntity altar, BlockPos stele) {
        List<ComplexRune> runes = new ArrayList<>();
        for (RuneSteleBlockEntity other : Circle.scan(level, altar.getBlockPos()).steles())
            if (!other.getBlockPos().equals(stele) && other.rune() != null) runes.add(other.rune());
        return runes;
    }

    /** The reason a stele will not take {@code rune}, or null. */
    public static @Nullable Component steleRefusal(ItemStack center, List<ComplexRune> onOtherSteles,
                                                    ComplexRune rune) {
        // A rune on two steles is refused first, before any scroll or holder check.
        if (onOtherSteles.contains(rune))
            return Component.translatable("gui.hextale.stele.refuse.twice");
        // A scroll takes only one rune.
        if (blankScroll(center) && !onOtherSteles.isEmpty())
            return Component.translatable("gui.hextale.stele.refuse.one_scroll");
        RuneHolder holder = RuneHolder.of(center);
        // With no holder, or a rune the holder does not take, the stele stays silent. engraving()
        // reports the latter.
        if (holder == null || !holder.takes(rune)) return null;
        Set<ComplexRune> carried = carried(center, onOtherSteles);
        for (ComplexRune other : carried)
            if (other != rune && holder.clashes(rune, other))
                return Component.translatable("gui.hextale.stele.refuse.clash",
                        Component.translatable(other.translationKey()));
        // A rune already carried needs no new slot.
        if (!carried.contains(rune) && carried.size() >= holder.slots())
            return Component.translatable("gui.hextale.stele.refuse.full", holder.slots());
        return null;
    }

    private static RuneUse use(ComplexRune rune, @Nullable RuneHolder holder,
                                List<InfusionRecipe> recipes, ItemStack center) {
        return new RuneUse(rune, holder,
                recipes.stream().map(recipe -> recipe.resultFor(center)).toList(),
                recipes, false);
    }

    /**
     * What stands on the altar's circle: the pedestals that belong to it and
     * the steles among them, both in clockwise order starting due north, and
     * the tanks in reach.
     */
    public record Circle(List<PedestalBlockEntity> pedestals,
                         List<RuneSteleBlockEntity> steles,
                         List<EssenceTankBlockEntity> tanks) {
        public static Circle scan(Level level, BlockPos altar) {
            List<PedestalBlockEntity> pedestals = new ArrayList<>();
            List<RuneSteleBlockEntity> steles = new ArrayList<>();
            List<EssenceTankBlockEntity> tanks = new ArrayList<>();
            // Scanned out to the tank radius, the widest reach, which also covers pedestals and
            // steles.
            for (int cx = (altar.getX() - TANK_RADIUS) >> 4; cx <= (altar.getX() + TANK_RADIUS) >> 4; cx++)
                for (int cz = (altar.getZ() - TANK_RADIUS) >> 4; cz <= (altar.getZ() + TANK_RADIUS) >> 4; cz++) {
                    if (!level.hasChunk(cx, cz)) continue;
                    for (BlockEntity entity : level.getChunk(cx, cz).getBlockEntities().values()) {
                        BlockPos pos = entity.getBlockPos();
                        int dx = Math.abs(pos.getX() - altar.getX());
                        int dy = pos.getY() - altar.getY();
                        int dz = Math.abs(pos.getZ() - altar.getZ());
                        if (entity.isRemoved()) continue;
                        if (entity instanceof PedestalBlockEntity pedestal) {
                            if (dx <= PEDESTAL_RADIUS && dz <= PEDESTAL_RADIUS && Math.abs(dy) <= 1)
                                pedestals.add(pedestal);
                        } else if (entity instanceof RuneSteleBlockEntity stele) {
                            if (dx <= STELE_RADIUS && dz <= STELE_RADIUS && dy >= -1 && dy <= 2)
                                steles.add(stele);
                        } else if (entity instanceof EssenceTankBlockEntity tank) {
                            // Tanks may stand up to 8 above or below, unlike the tighter bands for
                            // pedestals and steles.
                            if (dx <= TANK_RADIUS && dz <= TANK_RADIUS && Math.abs(dy) <= 8)
                                tanks.add(tank);
                        }
                    }
                }
            // Sorted around the altar, so the order does not depend on chunk iteration.
            steles.sort(Comparator.comparingDouble(stele ->
                    Ritual.clockwise(altar, stele.getBlockPos())));
            // Sorted like the steles. The sort is stable, so two positions in the same direction
            // from the altar keep chunk order.
            pedestals.sort(Comparator.comparingDouble(pedestal ->
                    Ritual.clockwise(altar, pedestal.getBlockPos())));
            return new Circle(pedestals, steles, tanks);
        }

        /**
         * The runes the steles name, each once, at the highest stars any
         * stele sets for it, in stele order.
         */
        public List<Chosen> chosenRunes() {
            // LinkedHashMap keeps the first stele's order for each rune. merge keeps the highest
            // stars.
            java.util.Map<ComplexRune, Integer> stars = new java.util.LinkedHashMap<>();
            for (RuneSteleBlockEntity stele : steles)
                if (stele.rune() != null)
                    stars.merge(stele.rune(), stele.stars(), Math::max);
            return stars.entrySet().stream()
                    .map(entry -> new Chosen(entry.getKey(), entry.getValue()))
                    .toList();
        }

        /** The stars the circle has set for {@code rune}, 0 if none. */
        public int stars(ComplexRune rune) {
            return chosenRunes().stream().filter(chosen -> chosen.rune() == rune)
                    .mapToInt(Chosen::stars).findFirst().orElse(0);
        }

        public List<PedestalBlockEntity> filledPedestals() {
            return pedestals.stream().filter(pedestal -> !pedestal.item().isEmpty()).toList();
        }
    }

    /** Ticks needed to draw {@code mb} millibuckets. */
    public static int drawTicks(int mb) {
        // Rounded up so the draw covers the whole amount: 100 mb takes 35 ticks, 30 mb takes 10.5,
        // so 11, and drawnOn over 11 ticks gives 31 ≥ 30. Zero mb takes 0 ticks.
        return Mth.ceil(mb * DRAW_TICKS / (float) DRAW_MB);
    }

    /** Millibuckets drawn on the given tick of the draw. */
    public static int drawnOn(int tick) {
        // Difference of floored running totals spreads 20 mb over 7 ticks as 2,3,3,3,3,3,3 and
        // repeats, so any 7 consecutive ticks from tick 0 draw exactly 20. For tick ≥ 0 the first
        // k ticks sum to k*20/7, rounded down.
        return (tick + 1) * DRAW_MB / DRAW_TICKS - tick * DRAW_MB / DRAW_TICKS;
    }

    /** The first essence still left to draw, or null if none is left. */
    public static @Nullable Essence drawingEssence(EssenceMix left) {
        // Essences are drawn in the enum's declaration order.
        for (Essence essence : Essence.values())
            if (left.get(essence) > 0) return essence;
        return null;
    }

    /** The clockwise angle of {@code pos} around {@code centre}, from due north, in [0, 2π). */
    static double clockwise(BlockPos centre, BlockPos pos) {
        // North is -Z, so due north gives atan2(0, +) = 0, east π/2, south π and west -π/2. A
        // position equal to the centre gives 0.
        double angle = Mth.atan2(pos.getX() - centre.getX(), centre.getZ() - pos.getZ());
        // Negative angles, on the west side, are shifted up by 2π so the sort runs once round from
        // north. West becomes 3π/2.
        return angle < 0.0 ? angle + Math.PI * 2 : angle;
    }

    /** A chosen rune and its stars. */
    public record Chosen(ComplexRune rune, int stars) {}

    /** What the altar does with the centre. */
    public enum Kind {
        /**
         * Infusing by a recipe: the centre, every filled pedestal and the recipe's runes on the
         * circle.
         */
        INFUSE,

        /** Engraving the circle's runes into the held item. */
        ENGRAVE,

        /**
         * Writing: a blank scroll, one rune chosen. The centre pays the rune's
         * essence, once per star.
         */
        WRITE
    }

    /**
     * The engraving's outcome: the runes the item will carry, what it costs,
     * or the refusal key and the runes it names.
     */
    public record Engraving(
            @Nullable PickaxeRunes after, EssenceMix cost, @Nullable String refusal, List<ComplexRune> named) {
        /** A refusal with no result, naming the given runes. */
        static Engraving refuse(String key, ComplexRune... named) {
            return new Engraving(null, EssenceMix.EMPTY, key, List.of(named));
        }

        public boolean possible() { return after != null; }
    }

    /**
     * What engraving the circle's runes into this item would leave and cost,
     * or why it cannot. A rune already at or above its chosen stars is
     * skipped; a circle naming nothing new is refused.
     */
    public static Engraving engraving(ItemStack item, Circle circle) {
        RuneHolder holder = RuneHolder.of(item);
        // With no holder the key has no suffix.
        if (holder == null) return Engraving.refuse("nothing_new");
        String suffix = holder.refusalSuffix();
        PickaxeRunes runes = holder.runes(item);
        EssenceMix cost = EssenceMix.EMPTY;
        boolean changed = false;
        for (Chosen chosen : circle.chosenRunes()) {
            ComplexRune rune = chosen.rune();
            // One rune the holder does not take refuses the whole engraving, even if the others
            // would fit.
            if (!holder.takes(rune)) return Engraving.refuse(holder.notTakenRefusal(), rune);
            int have = runes.stars(rune);
            if (chosen.stars() <= have) continue; // set, not stacked
            // Runes added earlier in this loop count too, since runes is reassigned at each step.
            for (ComplexRune other : runes.complexRunes())
                if (holder.clashes(rune, other))
                    return Engraving.refuse("clash" + suffix, rune, other);
            // Only a new rune needs a slot. Raising the stars of a rune already carried does not.
            if (have == 0 && runes.count() >= holder.slots())
                return Engraving.refuse("full" + suffix, rune);
            runes = runes.with(rune, chosen.stars());
            // The price is for the full chosen stars, not the step up from what the item has.
            cost = cost.plus(holder.cost(rune, chosen.stars()));
            changed = true;
        }
        return changed ? new Engraving(runes, cost, null, List.of())
                       : Engraving.refuse("nothing_new");
    }

    /** What the altar would do: the kind, the recipe if any, the inputs, the essence and the result. */
    public record Plan(Kind kind, @Nullable Identifier recipe, List<Input> inputs,
                       EssenceMix essences, ItemStack result) {
        /** Warm-up, one flight per input, the essence draw, and the finale. */
        public int duration() {
            // Three inputs and 100 mb take 56 + 84 + 35 + 34 = 209 ticks.
            return WARMUP_TICKS + inputs.size() * TICKS_PER_ITEM
                    + drawTicks(essences.total()) + FINALE_TICKS;
        }
    }

    /** One pedestal's place in the ritual, and the item it holds. */
    public record Input(BlockPos pos, Identifier item) {
        /** The same item, not the same count. */
        public boolean holds(ItemStack stack) {
            // Compared by registry id only, so count and components are ignored.
            return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(item);
        }
    }

    private static List<Map.Entry<Identifier, InfusionRecipe>> recipes(boolean clientSide) {
        // Sorted as a copy, so the recipe map is never reordered.
        List<Map.Entry<Identifier, InfusionRecipe>> list =
                new ArrayList<>(InfusionRecipes.get(clientSide).entrySet());
        // Recipes needing the most runes come first.
        list.sort(Comparator.comparingInt(entry -> -entry.getValue().runes().size()));
        return list;
    }

    /**
     * The ritual the altar would run for this centre and circle, or null if
     * there is none.
     */
    public static @Nullable Plan plan(ItemStack center, Circle circle, boolean clientSide) {
        if (center.isEmpty()) return null;
        List<PedestalBlockEntity> filled = circle.filledPedestals();
        if (blankScroll(center)) {
            // A scroll is written from the steles alone: one rune chosen, no pedestal filled.
            List<Chosen> chosen = circle.chosenRunes();
            // A filled pedestal, or no rune or several chosen, gives no plan for a scroll.
            if (filled.isEmpty() && chosen.size() == 1) {
                Chosen rune = chosen.getFirst();
                return new Plan(Kind.WRITE, null, List.of(), writingCost(rune.rune(), rune.stars()),
                        RuneScrollItem.of(rune.rune(), rune.stars(), ModItems.RUNE_SCROLL.get()));
            }
            return null;
        }
        RuneHolder holder = RuneHolder.of(center);
        // Engraving only with no pedestal filled; filled pedestals mean an infusion.
        if (holder != null && filled.isEmpty() && !circle.chosenRunes().isEmpty()) {
            Engraving engraving = engraving(center, circle);
            // A refused engraving gives no plan at all. It never falls through to the infusion
            // recipes.
            if (!engraving.possible()) return null;
            // A copy, so working out the plan leaves the centre untouched.
            ItemStack result = center.copy();
            holder.set(result, engraving.after());
            return new Plan(Kind.ENGRAVE, null, List.of(), engraving.cost(), result);
        }
        for (var entry : recipes(clientSide)) {
            InfusionRecipe recipe = entry.getValue();
            if (!recipe.center().test(center)) continue;
            // Only recipes whose runes are all set on the circle.
            if (!recipe.runes().stream().allMatch(rune -> circle.stars(rune) > 0)) continue;
            // Null unless every filled pedestal is used and every ingredient met.
            List<Input> inputs = match(recipe.pedestals(), filled);
            if (inputs != null) return new Plan(Kind.INFUSE, entry.getKey(), inputs,
                    recipe.totalEssences(), recipe.resultFor(center));
        }
        return null;
    }

    /**
     * What the closest recipe still lacks: items not on the pedestals,
     * pedestals holding nothing it needs, and the runes the circle has not set.
     */
    public record Hint(List<ItemStack> missing, List<BlockPos> extra, List<ComplexRune> runes) {
        /** Nothing to hint. */
        public static final Hint NONE = new Hint(List.of(), List.of(), List.of());

        public boolean isEmpty() { return missing.isEmpty() && extra.isEmpty() && runes.isEmpty(); }
    }

    /**
     * The hint for the closest recipe, or {@link Hint#NONE} when the centre is
     * empty, a plan exists, or the centre is to be engraved.
     */
    public static Hint hint(ItemStack center, Circle circle, boolean clientSide) {
        // This condition mirrors the engraving test in plan. A refused engraving leaves plan null
        // yet must show no recipe hint, so the two must stay in step.
        if (center.isEmpty() || plan(center, circle, clientSide) != null
                || (RuneHolder.of(center) != null
                && circle.filledPedestals().isEmpty() && !circle.chosenRunes().isEmpty()))
            return Hint.NONE;
        List<PedestalBlockEntity> filled = circle.filledPedestals();
        Hint best = Hint.NONE;
        int bestScore = Integer.MAX_VALUE;
        for (var entry : recipes(clientSide)) {
            InfusionRecipe recipe = entry.getValue();
            if (!recipe.center().test(center)) continue;
            // A maximum matching, so "extra" never blames a pedestal an
            // ingredient could have taken, and two ingredients cannot share one.
            List<Ingredient> needed = recipe.pedestals();
            int[] owner = assign(needed, filled);
            boolean[] used = new boolean[filled.size()];
            boolean[] met = new boolean[needed.size()];
            for (int p = 0; p < owner.length; p++)
                if (owner[p] >= 0) { used[p] = true; met[owner[p]] = true; }
            List<ItemStack> missing = new ArrayList<>();
            for (int i = 0; i < needed.size(); i++)
                if (!met[i])
                    missing.add(needed.get(i).items().findFirst().map(ItemStack::new).orElse(ItemStack.EMPTY));
            List<BlockPos> extra = new ArrayList<>();
            for (int p = 0; p < filled.size(); p++)
                if (!used[p]) extra.add(filled.get(p).getBlockPos());
            List<ComplexRune> runes = recipe.runes().stream()
                    .filter(rune -> circle.stars(rune) == 0).toList();
            // Each missing item, spare pedestal and unset rune counts one. On a tie the earlier
            // recipe wins, the one needing more runes.
            int score = missing.size() + extra.size() + runes.size();
            if (score < bestScore) {
                bestScore = score;
                best = new Hint(missing, extra, runes);
            }
        }
        return best;
    }

    // ---- Matching: pedestals to ingredients ----

    /**
     * The filled pedestals as inputs if every ingredient can be given a
     * pedestal of its own, or null. Kuhn's algorithm keeps a greedy pairing
     * from starving an ingredient that another one needed.
     */
    static @Nullable List<Input> match(List<Ingredient> needed, List<PedestalBlockEntity> filled) {
        // Counts must be equal: one spare filled pedestal blocks the recipe, as does one missing.
        if (needed.size() != filled.size()) return null;
        int n = needed.size();
        int[] owner = new int[n];
        Arrays.fill(owner, -1);
        boolean[][] fits = new boolean[n][n];
        for (int i = 0; i < n; i++)
            for (int p = 0; p < n; p++)
                fits[i][p] = needed.get(i).test(filled.get(p).item());
        // Each ingredient gets a fresh seen array. If any one cannot be seated, no pairing covers
        // every ingredient.
        for (int i = 0; i < n; i++)
            if (!augment(i, fits, owner, new boolean[n])) return null;
        List<Input> inputs = new ArrayList<>();
        // Inputs follow the pedestals' clockwise order, not ingredient order. The pairing only
        // decides whether a match exists.
        for (PedestalBlockEntity pedestal : filled)
            inputs.add(new Input(pedestal.getBlockPos(),
                    BuiltInRegistries.ITEM.getKey(pedestal.item().getItem())));
        return inputs;
    }

    /** A maximum matching: which ingredient owns each filled pedestal, or -1. */
    private static int[] assign(List<Ingredient> needed, List<PedestalBlockEntity> filled) {
        int[] owner = new int[filled.size()];
        Arrays.fill(owner, -1);
        boolean[][] fits = new boolean[needed.size()][filled.size()];
        for (int i = 0; i < needed.size(); i++)
            for (int p = 0; p < filled.size(); p++)
                fits[i][p] = needed.get(i).test(filled.get(p).item());
        for (int i = 0; i < needed.size(); i++)
            augment(i, fits, owner, new boolean[filled.size()]);
        return owner;
    }

    /**
     * Kuhn's augmenting step. It seats ingredient i on a pedestal, moving earlier owners along if
     * they fit elsewhere. seen stops a pedestal being tried twice in one search, which bounds
     * recursion depth by the pedestal count.
     */
    private static boolean augment(int i, boolean[][] fits, int[] owner, boolean[] seen) {
        for (int p = 0; p < owner.length; p++)
            if (fits[i][p] && !seen[p]) {
                // Marked before recursing, so the displaced owner cannot try to take back the same
                // pedestal.
                seen[p] = true;
                // A pedestal owned by something can be given away only if that
                // something can be seated elsewhere.
                if (owner[p] < 0 || augment(owner[p], fits, owner, seen)) {
                    owner[p] = i;
                    return true;
                }
            }
        return false;
    }
}
