// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;

/** The search tree key of each creative tab with a search bar. */
public final class CreativeModeTabSearchRegistry {
    private static final Map<CreativeModeTab, SessionSearchTrees.Key> NAME_KEYS = new HashMap<>();

    private CreativeModeTabSearchRegistry() {
    }

    /** The key of the tree that searches the tab's items by their tooltip text. */
    public static SessionSearchTrees.Key getNameSearchKey(CreativeModeTab tab) {
        return NAME_KEYS.computeIfAbsent(tab, t -> new SessionSearchTrees.Key(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(t)));
    }
}
