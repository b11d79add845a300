package com.galtaria.hextale.transport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * A sorting pylon's configuration: up to nine filter slots, a count per slot, whether the listed
 * items are a whitelist or a blacklist, whether matching compares components too, and an optional
 * count rule.
 * <p>
 * EMPTY accepts everything and keeps nothing.
 */
public record ItemFilter(List<Entry> entries, boolean whitelist, boolean exact, ItemFilter.Rule rule) {
    public static final int SLOTS = 9;
    /** The most one slot can be set to ask for. */
    public static final int MAX_COUNT = 9999;
    /**
     * With no entries passes() is always true, and rule NONE makes sendable() return the full held
     * amount and room() unbounded.
     */
    public static final ItemFilter EMPTY = new ItemFilter(List.of(), true, false, Rule.NONE);

    /**
     * What the pylon does with the counts of whitelisted items, beyond passing them through.
     */
    public enum Rule implements StringRepresentable {
        /** Just route the items along — no count targeting. */
        NONE,
        /** Keep this many of each listed item here; only the surplus may be sent. */
        KEEP,
        /** Let an item in only until this many are here. */
        LIMIT;

        public static final Codec<Rule> CODEC = StringRepresentable.fromEnum(Rule::values);

        @Override
        public String getSerializedName() {
            // The lowercase name, such as "keep", is what CODEC saves, so renaming a constant
            // breaks stored filters.
            return name().toLowerCase(Locale.ROOT);
        }

        public Rule next() {
            // Cycles NONE, KEEP, LIMIT and wraps back to NONE.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * One configured slot. {@code item} is matched by type, or by type and components when the
     * filter is exact. {@code count} is what the KEEP and LIMIT rules measure against.
     */
    public record Entry(int slot, ItemStack item, int count) {
        /**
         * Decoding rejects a slot outside 0..8 or a count outside 1..9999; a missing count decodes
         * as 1.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, SLOTS - 1).fieldOf("slot").forGetter(Entry::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(Entry::item),
                Codec.intRange(1, MAX_COUNT).optionalFieldOf("count", 1).forGetter(Entry::count)
        ).apply(i, Entry::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Entry::slot,
                ItemStack.STREAM_CODEC, Entry::item,
                ByteBufCodecs.VAR_INT, Entry::count,
                Entry::new);
    }

    public static final Codec<ItemFilter> CODEC = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(ItemFilter::entries),
            Codec.BOOL.optionalFieldOf("whitelist", true).forGetter(ItemFilter::whitelist),
            Codec.BOOL.optionalFieldOf("exact", false).forGetter(ItemFilter::exact),
            Rule.CODEC.optionalFieldOf("rule", Rule.NONE).forGetter(ItemFilter::rule)
    ).apply(i, ItemFilter::new));

    /**
     * Decoding accepts at most SLOTS entries, and the rule travels as its ordinal, so reordering
     * Rule changes what is received.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemFilter> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(SLOTS)), ItemFilter::entries,
            ByteBufCodecs.BOOL, ItemFilter::whitelist,
            ByteBufCodecs.BOOL, ItemFilter::exact,
            ByteBufCodecs.idMapper(i -> Rule.values()[i], Rule::ordinal), ItemFilter::rule,
            ItemFilter::new);

    public ItemFilter {
        // The copy keeps the record immutable; List.copyOf also throws on a null entry.
        entries = List.copyOf(entries);
    }

    @Nullable
    public Entry at(int slot) {
        // The first entry with this slot wins if several share it.
        for (Entry entry : entries) {
            if (entry.slot() == slot) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The GUI's edit: {@code item} (ghost-copied, count ignored) goes to {@code slot}, or the slot
     * empties. A brand-new slot starts at the dragged stack's own count; a re-slot keeps the count
     * the user had already set.
     */
    public ItemFilter with(int slot, ItemStack item) {
        var next = new ArrayList<Entry>();
        // Read before the slot is dropped so a re-slot can keep the count already set.
        var previous = at(slot);
        for (Entry entry : entries) {
            if (entry.slot() != slot) next.add(entry);
        }
        if (!item.isEmpty()) {
            // Only one item is kept as the ghost; the count lives in the entry. Dragging a stack
            // of 64 into an empty slot gives count 64.
            next.add(new Entry(slot, item.copyWithCount(1),
                    previous == null ? Math.max(1, item.getCount()) : previous.count()));
        }
        return new ItemFilter(next, whitelist, exact, rule);
    }

    /** Nudge one slot's count by a delta, clamped to [1, MAX_COUNT]. */
    public ItemFilter add(int slot, int delta) {
        var next = new ArrayList<Entry>();
        for (Entry entry : entries) {
            next.add(entry.slot() == slot
                    ? new Entry(slot, entry.item(), Math.clamp(entry.count() + delta, 1, MAX_COUNT))
                    : entry);
        }
        return new ItemFilter(next, whitelist, exact, rule);
    }

    public ItemFilter withWhitelist(boolean whitelist) {
        return new ItemFilter(entries, whitelist, exact, rule);
    }

    public ItemFilter withExact(boolean exact) {
        return new ItemFilter(entries, whitelist, exact, rule);
    }

    public ItemFilter withRule(Rule rule) {
        return new ItemFilter(entries, whitelist, exact, rule);
    }

    /** The configured entry a stack is "of", or null. The one test behind every rule below. */
    @Nullable
    public Entry match(ItemStack stack) {
        // Entries are tried in list order, so when two match a stack the earlier entry's count is
        // used.
        for (Entry entry : entries) {
            // exact compares item and components; otherwise only the item type
            if (exact ? ItemStack.isSameItemSameComponents(entry.item(), stack)
                    : entry.item().is(stack.getItem())) {
                return entry;
            }
        }
        return null;
    }

    @Nullable
    public Entry match(ItemResource resource) {
        return match(resource.toStack(1));
    }

    /** Does this stack pass the filter? EMPTY passes everything. */
    public boolean passes(ItemStack stack) {
        // Checked first so an empty filter passes even in blacklist mode.
        if (entries.isEmpty()) return true;
        // A whitelist passes matched stacks; a blacklist passes unmatched ones.
        return (match(stack) != null) == whitelist;
    }

    public boolean passes(ItemResource resource) {
        return passes(resource.toStack(1));
    }

    /** Does this whitelist name the resource? */
    public boolean lists(ItemResource resource) {
        // A blacklist never lists anything.
        return whitelist && match(resource) != null;
    }

    /**
     * How much of one resource may leave here when {@code held} is in stock. KEEP holds each
     * listed item at the stored count and lets the surplus go; everything else sends what it has.
     */
    public int sendable(ItemResource resource, int held) {
        // KEEP applies only in whitelist mode. With count 16, holding 20 lets 4 go and holding 10
        // lets 0 go.
        var match = rule == Rule.KEEP && whitelist ? match(resource) : null;
        return match == null ? held : Math.max(0, held - match.count());
    }

    /**
     * How much more of one resource LIMIT lets in when {@code held} is already there. Only a
     * whitelisted, listed item is bounded; everything else is unbounded.
     */
    public int room(ItemResource resource, int held) {
        // Integer.MAX_VALUE stands for unbounded. With count 32, holding 10 leaves room for 22 and
        // holding 40 leaves 0.
        var match = rule == Rule.LIMIT && whitelist ? match(resource) : null;
        return match == null ? Integer.MAX_VALUE : Math.max(0, match.count() - held);
    }

    /**
     * How many items in {@code handler} are of {@code resource}, compared the way this filter
     * compares (exactly, or by item type).
     */
    public int count(ResourceHandler<ItemResource> handler, ItemResource resource) {
        var probe = resource.toStack(1);
        int sum = 0;
        for (int i = 0; i < handler.size(); i++) {
            var there = handler.getResource(i);
            // Empty slots are skipped; the comparison mirrors match(), by components when exact
            // and by item type otherwise.
            if (!there.isEmpty() && (exact ? there.matches(probe) : there.is(probe.getItem()))) {
                sum += handler.getAmountAsInt(i);
            }
        }
        return sum;
    }
}
