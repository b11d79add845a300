package com.galtaria.hextale.client;

import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Essence search: studied items can be found by the names of the essences they carry. Two hooks:
 *  one adds the studied essence names to tooltips built without a player (the search-tree
 *  tooltips), one reindexes the creative search trees whenever the studied set changes. */
public final class EssenceLookup {

    /** The studied set the creative search trees were last indexed over. */
    private static Set<String> indexed = Set.of();

    private EssenceLookup() {}

    /** Wires this module's hooks. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(EssenceLookup::searchLines);
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> refreshCreativeSearch());
    }

    /** Studied items carrying any essence whose name CONTAINS {@code wanted} (case-insensitive).
     *  Empty when no essence name matches. */
    public static List<Item> studiedWith(String wanted) {
        // Blank input normalises to an empty needle, which every essence name contains.
        String needle = normal(wanted);
        List<Essence> matched = new ArrayList<>();
        for (Essence e : Essence.values()) {
            // This matches the translated name in the client's current language, so search terms
            // follow that language.
            if (normal(Component.translatable(e.translationKey()).getString()).contains(needle)) {
                matched.add(e);
            }
        }
        List<Item> out = new ArrayList<>();
        if (matched.isEmpty()) {
            return out;
        }
        for (String idText : ClientKnowledge.get().studied()) {
            // Ids that fail to parse, unregistered items and items without an essence table are
            // skipped.
            Identifier id = Identifier.tryParse(idText);
            Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            ItemEssences table = item == null ? null : ResearchItems.of(item);
            // Results follow the iteration order of the studied set.
            if (table != null && matched.stream().anyMatch(table.essences()::containsKey)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Match-key normalization for essence searches — lower-cased and trimmed. */
    public static String normal(String s) {
        return s.toLowerCase(Locale.ROOT).trim();
    }

    private static void searchLines(ItemTooltipEvent e) {
        ItemStack stack = e.getItemStack();
        // Only tooltips built without a player get these lines, and only for studied items.
        // Tooltips shown on hover already have a player and are left alone.
        if (e.getEntity() != null || stack.isEmpty()
                || !ClientKnowledge.get().hasStudied(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
            return;
        }
        ItemEssences table = ResearchItems.of(stack);
        if (table != null) {
            table.essences().keySet().forEach(essence ->
                    e.getToolTip().add(Component.translatable(essence.translationKey())));
        }
    }

    /** Reindexes the creative search trees when the studied set has changed. Nothing is recorded
     *  while the connection, level or creative item lists aren't ready, so the reindex is retried
     *  on a later tick. */
    private static void refreshCreativeSearch() {
        Minecraft mc = Minecraft.getInstance();
        Set<String> studied = ClientKnowledge.get().studied();
        // This runs every tick, so the cheap set comparison comes first and reindexing happens
        // only on change.
        if (studied.equals(indexed) || mc.getConnection() == null || mc.level == null) {
            return;
        }
        // The creative lists aren't built yet. indexed is left unchanged so a later tick retries.
        if (CreativeModeTabs.searchTab().getDisplayItems().isEmpty()) {
            return; // no item lists yet
        }
        // The snapshot is recorded before reindexing, so later changes to the studied set compare
        // as different.
        indexed = Set.copyOf(studied);
        SessionSearchTrees trees = mc.getConnection().searchTrees();
        RegistryAccess access = mc.level.registryAccess();
        CreativeModeTabs.allTabs().stream()
                .filter(CreativeModeTab::hasSearchBar)
                .forEach(tab -> trees.updateCreativeTooltips(access,
                        List.copyOf(tab.getDisplayItems()),
                        CreativeModeTabSearchRegistry.getNameSearchKey(tab)));
    }
}
