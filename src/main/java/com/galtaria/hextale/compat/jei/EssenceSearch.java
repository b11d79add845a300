package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.client.EssenceLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mezz.jei.api.search.ISearchStorage;
import mezz.jei.api.search.ISearchStorageBuilder;
import mezz.jei.api.search.ISearchStorageBuilderFactory;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Search by essence: besides JEI's own results, a token that names an essence also finds the entries
 * stored under the names of the items studied with it, as given by {@link EssenceLookup}.
 */
final class EssenceSearch {
    /** Shorter normalized tokens are left to JEI alone. */
    private static final int MIN_TOKEN = 3;

    private EssenceSearch() {}

    /** Wrap JEI's builder factory so every storage it makes can be answered for essence names. */
    static ISearchStorageBuilderFactory wrap(ISearchStorageBuilderFactory jei) {
        return new ISearchStorageBuilderFactory() {
            @Override
            public <T> ISearchStorageBuilder<T> create() {
                return new Builder<>(jei.create());
            }

            @Override
            public <T> ISearchStorageBuilder<T> create(String id) {
                return new Builder<>(jei.create(id));
            }
        };
    }

    /** What was put under each normalized name, alongside JEI's own builder. */
    private record Builder<T>(ISearchStorageBuilder<T> inner, Map<String, List<T>> byKey)
            implements ISearchStorageBuilder<T> {

        Builder(ISearchStorageBuilder<T> inner) {
            this(inner, new HashMap<>());
        }

        @Override
        public void put(String key, T value) {
            // Keys are normalized the same way lookups are, so names match regardless of spelling form.
            inner.put(key, value);
            // Keys are mirrored under their normalized form so an item's display name can be
            // looked up later.
            byKey.computeIfAbsent(normal(key), k -> new ArrayList<>()).add(value);
        }

        @Override
        public ISearchStorage<T> build() {
            // The name map is shared with the storage, which keeps adding to it.
            return new Storage<>(inner.build(), byKey);
        }
    }

    /** JEI’s storage, extended with the entries of items studied with a searched essence. */
    private record Storage<T>(ISearchStorage<T> inner, Map<String, List<T>> byKey)
            implements ISearchStorage<T> {

        @Override
        public void getSearchResults(String token, Consumer<Collection<T>> results) {
            // JEI's own matches are always reported first; the essence matches only add to them.
            inner.getSearchResults(token, results);

            String wanted = normal(token);
            // Tokens this short after normalization are left to JEI alone.
            if (wanted.length() < MIN_TOKEN) {
                return;
            }
            // All extra matches are handed over as one collection.
            List<T> extra = new ArrayList<>();
            for (Item item : EssenceLookup.studiedWith(wanted)) {
                // An item is found only if its normalized display name was stored as a key; items
                // with no such entry are skipped.
                List<T> found = byKey.get(normal(new ItemStack(item).getHoverName().getString()));
                if (found != null) {
                    extra.addAll(found);
                }
            }
            // An empty collection is never handed on.
            if (!extra.isEmpty()) {
                results.accept(extra);
            }
        }

        @Override
        public void getAllElements(Consumer<Collection<T>> results) {
            inner.getAllElements(results);
        }

        @Override
        public void put(String key, T value) {
            inner.put(key, value);
            // Later additions are mirrored as well, so they are found by essence search too.
            byKey.computeIfAbsent(normal(key), k -> new ArrayList<>()).add(value);
        }

        @Override
        public String statistics() {
            return inner.statistics();
        }
    }

    private static String normal(String text) {
        return EssenceLookup.normal(text);
    }
}
