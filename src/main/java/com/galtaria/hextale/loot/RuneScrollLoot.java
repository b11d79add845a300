/*
 * Adds at most one rune scroll to loot from configured loot tables, as a global loot modifier.
 * CODEC reads the tables, a drop chance and two three-entry weight lists; the static block
 * registers it under "rune_scrolls" for register to attach to the mod bus. doApply filters by
 * table and chance, then calls roll. roll uses pick to choose a chapter and a star level by
 * weight, picks a rune uniformly from that chapter's runes, and builds the scroll item.
 */
package com.galtaria.hextale.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Adds a rune scroll to the listed loot tables with the configured chance.
 * Chapter and star level are picked from weighted lists of three.
 */
public final class RuneScrollLoot extends LootModifier {

    /**
     * Each weight list must have exactly three entries, each from 0 to 10000. The index picked is
     * one less than the chapter or star number.
     */
    private static final Codec<List<Integer>> THREE_WEIGHTS = Codec.intRange(0, 10_000).listOf(3, 3);

    public static final MapCodec<RuneScrollLoot> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst).and(inst.group(
            Identifier.CODEC.listOf().fieldOf("tables").forGetter(l -> l.tables),
            Codec.floatRange(0F, 1F).fieldOf("chance").forGetter(l -> l.chance),
            THREE_WEIGHTS.fieldOf("chapters").forGetter(l -> l.chapters),
            THREE_WEIGHTS.optionalFieldOf("stars", List.of(60, 30, 10)).forGetter(l -> l.stars)
    )).apply(inst, RuneScrollLoot::new));

    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "hextale");

    static {
        SERIALIZERS.register("rune_scrolls", () -> CODEC);
    }

    private final List<Identifier> tables;
    private final float chance;
    private final List<Integer> chapters;
    private final List<Integer> stars;

    public RuneScrollLoot(Optional<Holder<LootItemCondition>> conditions, int priority,
                          List<Identifier> tables, float chance, List<Integer> chapters, List<Integer> stars) {
        super(conditions, priority);
        this.tables = List.copyOf(tables);
        this.chance = chance;
        this.chapters = List.copyOf(chapters);
        this.stars = List.copyOf(stars);
    }

    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        if (!this.tables.contains(context.getQueriedLootTableId())) return loot;
        RandomSource random = context.getRandom();
        // The scroll is added only when nextFloat falls below chance, so a chance of 0 never adds
        // one.
        if (random.nextFloat() >= this.chance) return loot;
        ItemStack scroll = roll(random, this.chapters, this.stars);
        // roll returns an empty stack when all chapter weights are zero, and that stack is not
        // added.
        if (!scroll.isEmpty()) loot.add(scroll);
        return loot;
    }

    /**
     * Rolls a rune scroll from chapter/star weights; returns an empty stack when
     * no chapter weight is set.
     */
    public static ItemStack roll(RandomSource random, List<Integer> chapters, List<Integer> stars) {
        int chapter = pick(random, chapters) + 1;
        if (chapter <= 0) return ItemStack.EMPTY;
        List<ComplexRune> runes = ResearchBook.runes(chapter);
        ComplexRune rune = runes.get(random.nextInt(runes.size()));
        // When all star weights are zero, pick returns -1, and the clamp turns that into star 1.
        int star = Math.max(0, pick(random, stars)) + 1;
        return RuneScrollItem.of(rune, star, ModItems.RUNE_SCROLL.get());
    }

    /**
     * Returns an index drawn with probability proportional to its weight, or -1 when the weights
     * sum to zero or less. With 60, 30, 10 the total is 100: a roll of 75 drops to 15 after the
     * first weight and to -15 after the second, so index 1 is returned. A zero weight can never be
     * the first to push the roll below zero, so its index is never picked.
     */
    private static int pick(RandomSource random, List<Integer> weights) {
        int total = weights.stream().mapToInt(Integer::intValue).sum();
        if (total <= 0) return -1;
        int roll = random.nextInt(total);
        for (int i = 0; i < weights.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) return i;
        }
        return weights.size() - 1;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
