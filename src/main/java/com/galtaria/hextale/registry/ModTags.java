/*
 * Holds tag keys for blocks and items, each built with Hextale.id. Creating a key only names a
 * tag; which blocks or items belong to it comes from tag data loaded later, so a key with no data
 * behind it simply matches nothing.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.Hextale;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ModTags {
    public static final TagKey<Block> AWAKENS_INTO_HEXTECH =
            TagKey.create(Registries.BLOCK, Hextale.id("awakens_into_hextech"));

    public static final TagKey<Block> CARRIES_LIGHTNING =
            TagKey.create(Registries.BLOCK, Hextale.id("carries_lightning"));

    /**
     * Block and item keys live in separate registries, so an item tag and a block tag with the
     * same path would still be distinct tags.
     */
    public static final TagKey<Item> HEXTECH_TOOL_MATERIALS =
            TagKey.create(Registries.ITEM, Hextale.id("hextech_tool_materials"));

    public static final TagKey<Item> REPAIRS_HEXSTEEL =
            TagKey.create(Registries.ITEM, Hextale.id("repairs_hexsteel"));

    public static final TagKey<Item> REPAIRS_ARCANE_CLOTH =
            TagKey.create(Registries.ITEM, Hextale.id("repairs_arcane_cloth"));

    public static final TagKey<Block> SOAKS_ESSENCE =
            TagKey.create(Registries.BLOCK, Hextale.id("soaks_essence"));

    public static final TagKey<Block> WHIRL_CROPS =
            TagKey.create(Registries.BLOCK, Hextale.id("whirl_crops"));
    public static final TagKey<Block> WHIRL_GOURDS =
            TagKey.create(Registries.BLOCK, Hextale.id("whirl_gourds"));
    public static final TagKey<Block> WHIRL_STALKS =
            TagKey.create(Registries.BLOCK, Hextale.id("whirl_stalks"));

    public static final TagKey<Block> SORTING_STORAGE =
            TagKey.create(Registries.BLOCK, Hextale.id("sorting_storage"));

    public static final TagKey<Block> ACID_DISSOLVES =
            TagKey.create(Registries.BLOCK, Hextale.id("acid_dissolves"));

    public static final TagKey<Item> FUEL_CATALYSTS =
            TagKey.create(Registries.ITEM, Hextale.id("fuel_catalysts"));

    /**
     * No instances: only static keys.
     */
    private ModTags() {}
}
