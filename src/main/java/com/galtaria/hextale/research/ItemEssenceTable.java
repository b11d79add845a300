package com.galtaria.hextale.research;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The live table of item essences, replaced as a whole whenever a new table is published.
 */
public final class ItemEssenceTable {
    private ItemEssenceTable() {}

    /** Immutable once published. */
    private static volatile Map<Item, ItemEssences> table = Map.of();

    @Nullable
    public static ItemEssences get(Item item) {
        // Null for any item the current table lacks, including before the first publish.
        return table.get(item);
    }

    /** Whether the table has not been populated yet. */
    public static boolean isEmpty() {
        return table.isEmpty();
    }

    /** Publish a new table. */
    public static void set(Map<Item, ItemEssences> resolved) {
        // The copy keeps later changes to the caller's map out of the published table.
        table = Collections.unmodifiableMap(new HashMap<>(resolved));
    }

    /** The table keyed by item id rather than {@link Item}. */
    public static Map<Identifier, ItemEssences> byId() {
        Map<Identifier, ItemEssences> out = new LinkedHashMap<>();
        table.forEach((item, e) -> out.put(BuiltInRegistries.ITEM.getKey(item), e));
        return out;
    }

    /** Publish a table keyed by id, skipping ids that name no registered item. */
    public static void setById(Map<Identifier, ItemEssences> byId) {
        Map<Item, ItemEssences> resolved = new HashMap<>();
        // Unknown ids are dropped silently, and the whole table is replaced, so items absent here
        // lose their entry.
        byId.forEach((id, e) -> BuiltInRegistries.ITEM.getOptional(id).ifPresent(item -> resolved.put(item, e)));
        set(resolved);
    }
}
