/*
 * Inserts with a stacking policy: it tops up existing equal stacks before using empty slots.
 */
package com.galtaria.hextale.port;

import org.jspecify.annotations.Nullable;

/** Shared helpers over ResourceHandler. */
public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {}

    /** Insert into matching-resource slots first, then empty slots. */
    public static int insertStacking(
            ResourceHandler<ItemResource> handler,
            ItemResource resource,
            int amount,
            @Nullable TransactionContext transaction) {
        int inserted = 0;
        // First pass: only slots already holding an equal resource, meaning the same item and
        // components.
        for (int i = 0; i < handler.size() && inserted < amount; i++) {
            if (resource.equals(handler.getResource(i))) {
                inserted += handler.insert(i, resource, amount - inserted, transaction);
            }
        }
        // Second pass: only empty slots. For example, 20 items into [empty, 60 of the same item]
        // with room for 64 puts 4 into slot 1, then 16 into slot 0.
        for (int i = 0; i < handler.size() && inserted < amount; i++) {
            if (handler.getResource(i).isEmpty()) {
                inserted += handler.insert(i, resource, amount - inserted, transaction);
            }
        }
        return inserted;
    }
}
