// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** The common ({@code c:}) tags named by Hextale. */
public final class Tags {
    private Tags() {}

    public static final class Blocks {
        public static final TagKey<Block> GLASS_BLOCKS = TagKey.create(Registries.BLOCK, common("glass_blocks"));
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, common("ores"));

        private Blocks() {}
    }

    public static final class Items {
        public static final TagKey<net.minecraft.world.item.Item> COBBLESTONES = item("cobblestones");
        public static final TagKey<net.minecraft.world.item.Item> NETHERRACKS = item("netherracks");
        public static final TagKey<net.minecraft.world.item.Item> ORES = item("ores");
        public static final TagKey<net.minecraft.world.item.Item> RAW_MATERIALS = item("raw_materials");
        public static final TagKey<net.minecraft.world.item.Item> SANDS = item("sands");
        public static final TagKey<net.minecraft.world.item.Item> STONES = item("stones");

        private Items() {}

        private static TagKey<net.minecraft.world.item.Item> item(String path) {
            return TagKey.create(Registries.ITEM, common(path));
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, common("bosses"));

        private EntityTypes() {}
    }

    private static Identifier common(String path) {
        return Identifier.fromNamespaceAndPath("c", path);
    }
}
