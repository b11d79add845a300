// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.providers.number.floats.ContextFloatProviders;

/**
 * The vanilla items Hextale, its tests and its data name. Each registers into
 * {@link BuiltInRegistries#ITEM} under {@code minecraft:<name>} when this class initialises;
 * items of blocks take their block from {@link Blocks}. Tools and armour get their durability and
 * components from the same material code the mod's own gear uses.
 */
public final class Items {
    public static final Item AIR = registerItem("air");
    public static final Item BUCKET = registerItem("bucket", new Item.Properties().stacksTo(16));
    public static final Item GLASS_BOTTLE = registerItem("glass_bottle");
    public static final Item AMETHYST_BLOCK = registerBlock(Blocks.AMETHYST_BLOCK);
    public static final Item AMETHYST_CLUSTER = registerBlock(Blocks.AMETHYST_CLUSTER);
    public static final Item AMETHYST_SHARD = registerItem("amethyst_shard");
    public static final Item AXOLOTL_BUCKET = registerItem("axolotl_bucket", new Item.Properties().stacksTo(1));
    public static final Item BEETROOT_SEEDS = registerItem("beetroot_seeds");
    public static final Item BEE_NEST = registerBlock(Blocks.BEE_NEST);
    public static final Item BIRCH_SAPLING = registerItem("birch_sapling", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(100)));
    public static final Item BLAZE_POWDER = registerItem("blaze_powder");
    public static final Item BLAZE_ROD = registerItem("blaze_rod", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(2400)));
    public static final Item BONE = registerItem("bone");
    public static final Item BONE_MEAL = registerItem("bone_meal", BoneMealItem::new, new Item.Properties());
    public static final Item BOOK = registerItem("book");
    public static final Item BOOKSHELF = registerItem("bookshelf", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(300)));
    public static final Item BREAD = registerItem("bread", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(5, 0.6F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    /**
     * In Minecraft the brewing stand is a block item, as are deepslate, oak planks, ice, packed
     * ice, lantern, piston, TNT, tuff, tinted glass, stone bricks, kelp, shulker box, dragon egg
     * and others here; this stub registers those as plain items with no block behind them.
     */
    public static final Item BREWING_STAND = registerItem("brewing_stand");
    public static final Item BREEZE_ROD = registerItem("breeze_rod");
    public static final Item BRICK = registerItem("brick");
    public static final Item CAMPFIRE = registerBlock(Blocks.CAMPFIRE);
    public static final Item CARROT = registerItem("carrot", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(3, 0.6F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item CAULDRON = registerBlock(Blocks.CAULDRON);
    public static final Item CHARCOAL = registerItem("charcoal", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(1600)));
    public static final Item CHEST = registerBlock(Blocks.CHEST, new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(300)));
    public static final Item CLAY_BALL = registerItem("clay_ball");
    public static final Item CLOCK = registerItem("clock");
    public static final Item COAL = registerItem("coal", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(1600)));
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item COBWEB = registerItem("cobweb");
    public static final Item COD = registerItem("cod", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(2, 0.1F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item COOKED_BEEF = registerItem("cooked_beef", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(8, 0.8F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    /**
     * Minecraft gives cooked cod and cooked mutton FOOD and CONSUMABLE components, as it does raw
     * cod; here they get neither.
     */
    public static final Item COOKED_COD = registerItem("cooked_cod");
    public static final Item COOKED_MUTTON = registerItem("cooked_mutton");
    public static final Item COPPER_INGOT = registerItem("copper_ingot");
    public static final Item COPPER_NUGGET = registerItem("copper_nugget");
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE, new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(300)));
    public static final Item CREEPER_HEAD = registerItem("creeper_head", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item CRIMSON_FUNGUS = registerItem("crimson_fungus");
    public static final Item DARK_OAK_SAPLING = registerBlock(Blocks.DARK_OAK_SAPLING, new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(100)));
    public static final Item DEEPSLATE = registerItem("deepslate");
    public static final Item DIAMOND = registerItem("diamond");
    public static final Item DIAMOND_CHESTPLATE = registerItem("diamond_chestplate", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE));
    public static final Item DIAMOND_PICKAXE = registerItem("diamond_pickaxe", new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item DRAGON_BREATH = registerItem("dragon_breath", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item DRAGON_EGG = registerItem("dragon_egg", new Item.Properties().rarity(Rarity.EPIC));
    public static final Item ECHO_SHARD = registerItem("echo_shard", new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * Minecraft's elytra also carries the GLIDER component; here only durability, rarity and an
     * equippable with its sound are set.
     */
    public static final Item ELYTRA = registerItem("elytra", new Item.Properties().durability(432).rarity(Rarity.EPIC)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).setEquipSound(SoundEvents.ARMOR_EQUIP_ELYTRA).build()));
    public static final Item EMERALD = registerItem("emerald");
    public static final Item ENDER_EYE = registerItem("ender_eye");
    public static final Item ENDER_PEARL = registerItem("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item END_ROD = registerItem("end_rod");
    public static final Item EXPERIENCE_BOTTLE = registerItem("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item FEATHER = registerItem("feather");
    public static final Item FERMENTED_SPIDER_EYE = registerItem("fermented_spider_eye");
    public static final Item FLINT = registerItem("flint");
    public static final Item FLINT_AND_STEEL = registerItem("flint_and_steel", new Item.Properties().durability(64));
    public static final Item FLOWER_POT = registerBlock(Blocks.FLOWER_POT);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item GHAST_TEAR = registerItem("ghast_tear");
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item GLISTERING_MELON_SLICE = registerItem("glistering_melon_slice");
    public static final Item GLOWSTONE_DUST = registerItem("glowstone_dust");
    public static final Item GLOW_INK_SAC = registerItem("glow_ink_sac");
    public static final Item GOAT_HORN = registerItem("goat_horn", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /**
     * In Minecraft the golden apple has its own CONSUMABLE that grants regeneration and absorption
     * when eaten; this stub gives it DEFAULT_FOOD instead.
     */
    public static final Item GOLDEN_APPLE = registerItem("golden_apple", new Item.Properties().rarity(Rarity.RARE)
            .component(DataComponents.FOOD, new FoodProperties(4, 9.6F, true)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item GOLDEN_CARROT = registerItem("golden_carrot", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(6, 1.2F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item GOLD_INGOT = registerItem("gold_ingot");
    public static final Item GOLD_NUGGET = registerItem("gold_nugget");
    public static final Item GUNPOWDER = registerItem("gunpowder");
    public static final Item HEART_OF_THE_SEA = registerItem("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item HEAVY_CORE = registerItem("heavy_core", new Item.Properties().rarity(Rarity.EPIC));
    /**
     * Minecraft's honey bottle uses its own CONSUMABLE that clears poison; this stub gives it
     * DEFAULT_DRINK.
     */
    public static final Item HONEY_BOTTLE = registerItem("honey_bottle", new Item.Properties().stacksTo(16).craftRemainder(GLASS_BOTTLE)
            .component(DataComponents.FOOD, new FoodProperties(6, 0.1F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)
            .component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(GLASS_BOTTLE))));
    public static final Item ICE = registerItem("ice");
    public static final Item INK_SAC = registerItem("ink_sac");
    public static final Item IRON_AXE = registerItem("iron_axe", new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    public static final Item IRON_BARS = registerBlock(Blocks.IRON_BARS);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item IRON_INGOT = registerItem("iron_ingot");
    public static final Item IRON_NUGGET = registerItem("iron_nugget");
    public static final Item IRON_PICKAXE = registerItem("iron_pickaxe", new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item IRON_SHOVEL = registerItem("iron_shovel", new Item.Properties().shovel(ToolMaterial.IRON, 1.5F, -3.0F));
    public static final Item IRON_SWORD = registerItem("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item KELP = registerItem("kelp");
    public static final Item LANTERN = registerItem("lantern");
    public static final Item LAPIS_LAZULI = registerItem("lapis_lazuli");
    public static final Item LAVA_BUCKET = registerItem("lava_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET).component(DataComponents.COOKING_FUEL, fuel(20000)));
    public static final Item LEATHER = registerItem("leather");
    /** The lightning rod in its four weathering stages, each the item of its block. */
    public static final CopperItemSet LIGHTNING_ROD = new CopperItemSet(new WeatheringCopperItems(
            registerBlock(Blocks.LIGHTNING_ROD.weathering().unaffected()), registerBlock(Blocks.LIGHTNING_ROD.weathering().exposed()),
            registerBlock(Blocks.LIGHTNING_ROD.weathering().weathered()), registerBlock(Blocks.LIGHTNING_ROD.weathering().oxidized())));
    public static final Item MAGMA_BLOCK = registerBlock(Blocks.MAGMA_BLOCK);
    public static final Item MANGROVE_PROPAGULE = registerItem("mangrove_propagule", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(100)));
    public static final Item MELON_SEEDS = registerItem("melon_seeds");
    public static final Item MELON_SLICE = registerItem("melon_slice", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(2, 0.3F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item MUSIC_DISC_CAT = registerItem("music_disc_cat", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item MUTTON = registerItem("mutton", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(2, 0.3F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item NAUTILUS_SHELL = registerItem("nautilus_shell");
    public static final Item NETHERITE_INGOT = registerItem("netherite_ingot", new Item.Properties().fireResistant());
    public static final Item NETHERITE_SWORD = registerItem("netherite_sword", new Item.Properties().sword(ToolMaterial.NETHERITE, 3.0F, -2.4F).fireResistant());
    public static final Item NETHER_STAR = registerItem("nether_star", new Item.Properties().rarity(Rarity.RARE));
    public static final Item NETHER_WART = registerItem("nether_wart");
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG, new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(300)));
    public static final Item OAK_PLANKS = registerItem("oak_planks", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(300)));
    public static final Item OAK_SAPLING = registerBlock(Blocks.OAK_SAPLING, new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(100)));
    public static final Item PACKED_ICE = registerItem("packed_ice");
    public static final Item PAPER = registerItem("paper");
    public static final Item PHANTOM_MEMBRANE = registerItem("phantom_membrane");
    public static final Item PIGLIN_HEAD = registerItem("piglin_head", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item PISTON = registerItem("piston");
    public static final Item PITCHER_POD = registerItem("pitcher_pod");
    public static final Item POTATO = registerItem("potato", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(1, 0.3F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item POTION = registerItem("potion", new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
            .component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)
            .component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(GLASS_BOTTLE))));
    public static final Item PRISMARINE_CRYSTALS = registerItem("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = registerItem("prismarine_shard");
    public static final Item PUMPKIN_SEEDS = registerItem("pumpkin_seeds");
    public static final Item QUARTZ = registerItem("quartz");
    public static final Item RAW_COPPER = registerItem("raw_copper");
    public static final Item RAW_IRON = registerItem("raw_iron");
    public static final Item REDSTONE = registerItem("redstone");
    public static final Item SEAGRASS = registerItem("seagrass");
    public static final Item SHULKER_BOX = registerItem("shulker_box", new Item.Properties().stacksTo(1));
    public static final Item SHULKER_SHELL = registerItem("shulker_shell");
    public static final Item SKELETON_SKULL = registerItem("skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item SLIME_BALL = registerItem("slime_ball");
    public static final Item SNOWBALL = registerItem("snowball", new Item.Properties().stacksTo(16));
    public static final Item SNOW_BLOCK = registerItem("snow_block");
    public static final Item SPONGE = registerItem("sponge");
    public static final Item STICK = registerItem("stick", new Item.Properties().component(DataComponents.COOKING_FUEL, fuel(100)));
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item STONE_BRICKS = registerItem("stone_bricks");
    public static final Item STRING = registerItem("string");
    public static final Item SUGAR_CANE = registerBlock(Blocks.SUGAR_CANE);
    public static final Item SWEET_BERRIES = registerItem("sweet_berries", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(2, 0.1F)).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD));
    public static final Item TINTED_GLASS = registerItem("tinted_glass");
    public static final Item TNT = registerItem("tnt");
    public static final Item TORCHFLOWER_SEEDS = registerItem("torchflower_seeds");
    /**
     * Minecraft's totem also has the DEATH_PROTECTION component that saves its holder from dying;
     * this stub sets only the stack size and rarity.
     */
    public static final Item TOTEM_OF_UNDYING = registerItem("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /**
     * Minecraft's trident also has attack attribute modifiers, a TOOL component and
     * enchantability; here it has only durability and rarity.
     */
    public static final Item TRIDENT = registerItem("trident", new Item.Properties().durability(250).rarity(Rarity.EPIC));
    public static final Item TROPICAL_FISH_BUCKET = registerItem("tropical_fish_bucket", new Item.Properties().stacksTo(1));
    public static final Item TUFF = registerItem("tuff");
    public static final Item WATER_BUCKET = registerItem("water_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item WHEAT = registerItem("wheat");
    public static final Item WHEAT_SEEDS = registerItem("wheat_seeds", props -> new BlockItem(Blocks.WHEAT, props), new Item.Properties());
    public static final Item WHITE_WOOL = registerItem("white_wool");
    public static final Item WIND_CHARGE = registerItem("wind_charge");
    public static final Item WITHER_SKELETON_SKULL = registerItem("wither_skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ZOMBIE_HEAD = registerItem("zombie_head", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ZOMBIE_SPAWN_EGG = registerItem("zombie_spawn_egg");

    /** The colours of a dyed item family. */
    public static final ColorSet WOOL = new ColorSet(java.util.Map.of(DyeColor.WHITE, WHITE_WOOL));

    private Items() {
    }

    private static CookingFuel fuel(int ticks) {
        return new CookingFuel(context -> ticks, ContextFloatProviders.COOKING_DEFAULT_SPEED_MULTIPLIER);
    }

    private static Item registerBlock(Block block) {
        return registerBlock(block, new Item.Properties());
    }

    private static Item registerBlock(Block block, Item.Properties properties) {
        return registerItem(BuiltInRegistries.BLOCK.getKey(block).getPath(), props -> new BlockItem(block, props),
                properties.useBlockDescriptionPrefix());
    }

    private static Item registerItem(String name) {
        return registerItem(name, new Item.Properties());
    }

    private static Item registerItem(String name, Item.Properties properties) {
        return registerItem(name, Item::new, properties);
    }

    private static Item registerItem(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** A copper item family; only its weathering ladder is kept. */
    public record CopperItemSet(WeatheringCopperItems weathering) {
        public java.util.List<Item> asList() {
            return java.util.List.of(weathering.unaffected(), weathering.exposed(), weathering.weathered(), weathering.oxidized());
        }
    }

    /** One copper item in its four weathering stages, from bright to green. */
    public record WeatheringCopperItems(Item unaffected, Item exposed, Item weathered, Item oxidized) {
    }

    /** One item per dye colour. */
    public record ColorSet(java.util.Map<DyeColor, Item> items) {
        public Item pick(DyeColor color) {
            return items.get(color);
        }
    }
}
