/*
 * Adds extra item stacks to loot from a configured set of loot tables, as a global loot modifier.
 * CODEC reads the table ids and item entries from data. The static block registers that codec
 * under "chest_items", and register attaches the deferred register to the mod event bus. During
 * loot generation, doApply returns the list unchanged for unlisted tables; otherwise it rolls
 * every entry once and appends a stack for each success.
 */
package com.galtaria.hextale.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Adds configured items to the listed loot tables. Each entry rolls its own
 * chance independently.
 */
public final class ChestItemsLoot extends LootModifier {

    /**
     * Besides the conditions and priority read by codecStart, both the "tables" list and the
     * "entries" list are required fields.
     */
    public static final MapCodec<ChestItemsLoot> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst).and(inst.group(
            Identifier.CODEC.listOf().fieldOf("tables").forGetter(l -> l.tables),
            Entry.CODEC.listOf().fieldOf("entries").forGetter(l -> l.entries)
    )).apply(inst, ChestItemsLoot::new));

    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "hextale");

    static {
        SERIALIZERS.register("chest_items", () -> CODEC);
    }

    private final List<Identifier> tables;
    private final List<Entry> entries;

    public ChestItemsLoot(Optional<Holder<LootItemCondition>> conditions, int priority, List<Identifier> tables, List<Entry> entries) {
        super(conditions, priority);
        // List.copyOf keeps an unmodifiable copy, so later changes to the caller's lists do not
        // reach the modifier.
        this.tables = List.copyOf(tables);
        this.entries = List.copyOf(entries);
    }

    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Only an exact id match with a listed table continues, so an empty table list never adds
        // anything.
        if (!this.tables.contains(context.getQueriedLootTableId())) return loot;
        RandomSource random = context.getRandom();
        for (Entry entry : this.entries) {
            // nextFloat lies in [0, 1), so a chance of 1 always succeeds and a chance of 0 never
            // does.
            if (random.nextFloat() < entry.chance()) {
                // The count is uniform from min to max inclusive: min 2 and max 4 give nextInt(3),
                // so 2, 3 or 4. If max is below min, the bound clamps to 1 and the count is always
                // min.
                int count = entry.min() + random.nextInt(Math.max(1, entry.max() - entry.min() + 1));
                loot.add(new ItemStack(entry.item(), count));
            }
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    /**
     * Chance must lie in [0, 1]; min and max may be omitted, default to 1, and must each lie in
     * 1–64.
     */
    public record Entry(Holder<Item> item, float chance, int min, int max) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item").forGetter(Entry::item),
                Codec.floatRange(0F, 1F).fieldOf("chance").forGetter(Entry::chance),
                Codec.intRange(1, 64).optionalFieldOf("min", 1).forGetter(Entry::min),
                Codec.intRange(1, 64).optionalFieldOf("max", 1).forGetter(Entry::max)
        ).apply(inst, Entry::new));
    }
}
