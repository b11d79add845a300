/*
 * Defines one NeoForge data map that gives items an ItemEssences value, loaded from data packs
 * under the id built by Hextale.id("essences"), and registers it when register receives the
 * RegisterDataMapTypesEvent.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.research.ItemEssences;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/** Data map types. */
public final class ModDataMaps {

    /** Item → essences composition. Synced to clients as a mandatory data map. */
    public static final DataMapType<Item, ItemEssences> ESSENCES =
            DataMapType.builder(Hextale.id("essences"), Registries.ITEM, ItemEssences.CODEC)
                    .synced(ItemEssences.CODEC, true)
                    .build();

    /**
     * Private constructor: this class is only a holder for the static ESSENCES type.
     */
    private ModDataMaps() {}

    /**
     * ESSENCES is built eagerly when the class loads; only its registration waits for this event,
     * and it must happen there for data packs to fill the map.
     */
    public static void register(RegisterDataMapTypesEvent event) {
        event.register(ESSENCES);
    }
}
