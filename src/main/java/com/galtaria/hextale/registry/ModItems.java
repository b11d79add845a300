/*
 * Declares every item of the mod as a static DeferredItem. Each field adds one entry to the shared
 * ITEMS register while the class initializes, in field order. Most entries are block items
 * wrapping blocks from ModBlocks, sometimes with a raised rarity. The rest are plain items, items
 * of mod-specific classes, tools and armor built from materials defined here, and a pickaxe family
 * created in a loop over the HextechPickaxe enum. Nothing is built until register hands ITEMS to
 * the mod event bus, which runs the factory lambdas; after that, isPylon and pickaxe can read
 * these fields.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.runework.HextechPickaxe;
import com.galtaria.hextale.runework.HextechPickaxeItem;
import com.galtaria.hextale.runework.HextechToolItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * BlockItems + items ทั้งหมดของ mod
 */
public final class ModItems {
    /**
     * One register for the whole class, under the "hextale" namespace; a field only becomes a
     * registered item if it is declared through ITEMS. Registry names must be unique within it,
     * because NeoForge rejects a duplicate name when the second entry is added.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("hextale");

    // BlockItems for the blocks
    public static final DeferredItem<BlockItem> RESEARCH_TABLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.RESEARCH_TABLE);

    /**
     * registerSimpleBlockItem takes the block's holder and reuses its registry name for the item,
     * so these lines need no string name and always match ModBlocks. The block itself is only read
     * when the register fires, not while this class initializes.
     */
    public static final DeferredItem<BlockItem> ALEMBIC =
            ITEMS.registerSimpleBlockItem(ModBlocks.ALEMBIC);
    public static final DeferredItem<BlockItem> SEPARATOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.SEPARATOR);
    public static final DeferredItem<BlockItem> ESSENCE_TANK =
            ITEMS.registerSimpleBlockItem(ModBlocks.ESSENCE_TANK);
    public static final DeferredItem<BlockItem> BRASS_PIPE =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRASS_PIPE);
    public static final DeferredItem<BlockItem> CREATIVE_ESSENCE_TANK =
            ITEMS.registerSimpleBlockItem(ModBlocks.CREATIVE_ESSENCE_TANK);
    public static final DeferredItem<BlockItem> DRAIN_VALVE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAIN_VALVE);
    public static final DeferredItem<BlockItem> PUMP =
            ITEMS.registerSimpleBlockItem(ModBlocks.PUMP);

    /**
     * The magic stone family passes no properties function, so these items keep common rarity and
     * the default stack size of 64.
     */
    public static final DeferredItem<BlockItem> MAGIC_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_STONE);
    public static final DeferredItem<BlockItem> POLISHED_MAGIC_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.POLISHED_MAGIC_STONE);
    public static final DeferredItem<BlockItem> MAGIC_BRICKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_BRICKS);
    public static final DeferredItem<BlockItem> MAGIC_BRICK_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> MAGIC_BRICK_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_BRICK_SLAB);
    public static final DeferredItem<BlockItem> MAGIC_BRICK_WALL =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_BRICK_WALL);
    public static final DeferredItem<BlockItem> CHISELED_MAGIC_BRICKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHISELED_MAGIC_BRICKS);

    /**
     * The two-argument form applies the function to the item's Properties before the BlockItem is
     * built; here it only raises rarity, which changes the name color in tooltips, and leaves
     * every other property at its default.
     */
    public static final DeferredItem<BlockItem> HEXTECH_ALTAR = ITEMS.registerSimpleBlockItem(
            ModBlocks.HEXTECH_ALTAR, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> HEXTECH_LAMP =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEXTECH_LAMP);
    public static final DeferredItem<BlockItem> HEX_FURNACE = ITEMS.registerSimpleBlockItem(
            ModBlocks.HEX_FURNACE, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> HEX_FOUNDRY = ITEMS.registerSimpleBlockItem(
            ModBlocks.HEX_FOUNDRY, p -> p.rarity(Rarity.UNCOMMON));

    /**
     * registerSimpleItem builds a bare Item from default Properties under the given name, so the
     * item has no behavior beyond what tags, recipes and data files give it.
     */
    public static final DeferredItem<Item> FIRECLAY_BALL =
            ITEMS.registerSimpleItem("fireclay_ball");
    public static final DeferredItem<Item> FIRE_BRICK =
            ITEMS.registerSimpleItem("fire_brick");
    public static final DeferredItem<BlockItem> FIRE_BRICKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.FIRE_BRICKS);
    public static final DeferredItem<BlockItem> FIRE_BRICK_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.FIRE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> FIRE_BRICK_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.FIRE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> FIRE_BRICK_WALL =
            ITEMS.registerSimpleBlockItem(ModBlocks.FIRE_BRICK_WALL);
    public static final DeferredItem<BlockItem> HEX_WORKBENCH =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEX_WORKBENCH);
    public static final DeferredItem<BlockItem> HEX_LAPIDARY =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEX_LAPIDARY);
    public static final DeferredItem<BlockItem> CRUCIBLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.CRUCIBLE);
    public static final DeferredItem<BlockItem> CHEM_BURNER = ITEMS.registerSimpleBlockItem(
            ModBlocks.CHEM_BURNER, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> CHEM_GLASS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHEM_GLASS);
    public static final DeferredItem<BlockItem> CHEM_GLASS_PANE =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHEM_GLASS_PANE);
    public static final DeferredItem<BlockItem> RUSTED_PLATING =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTED_PLATING);
    public static final DeferredItem<BlockItem> RUSTED_PLATING_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTED_PLATING_STAIRS);
    public static final DeferredItem<BlockItem> RUSTED_PLATING_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTED_PLATING_SLAB);
    public static final DeferredItem<BlockItem> RIVETED_RUSTED_PLATING =
            ITEMS.registerSimpleBlockItem(ModBlocks.RIVETED_RUSTED_PLATING);
    public static final DeferredItem<BlockItem> SHIMMERBLOOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.SHIMMERBLOOM);
    public static final DeferredItem<BlockItem> SHIMMER_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.SHIMMER_MOSS);
    public static final DeferredItem<BlockItem> SHIMMER_MOSS_CARPET =
            ITEMS.registerSimpleBlockItem(ModBlocks.SHIMMER_MOSS_CARPET);
    public static final DeferredItem<BlockItem> AXOLOTL_TANK = ITEMS.registerSimpleBlockItem(
            ModBlocks.AXOLOTL_TANK, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> LAB_BENCH = ITEMS.registerSimpleBlockItem(
            ModBlocks.LAB_BENCH, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> CHEM_STILL = ITEMS.registerSimpleBlockItem(
            ModBlocks.CHEM_STILL, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> PINK_BRAZIER = ITEMS.registerSimpleBlockItem(
            ModBlocks.PINK_BRAZIER, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> REGENERATIVE_SLIME =
            ITEMS.registerSimpleItem("regenerative_slime");
    public static final DeferredItem<Item> SYNTHETIC_CRYSTAL =
            ITEMS.registerSimpleItem("synthetic_crystal");
    /**
     * Vials stack to 16, and when one is consumed as a crafting ingredient craftRemainder hands
     * back an empty glass bottle; ChemVialItem receives these properties already set.
     */
    public static final DeferredItem<ChemVialItem> CHEM_VIAL = ITEMS.registerItem("chem_vial",
            p -> new ChemVialItem(p.stacksTo(16).craftRemainder(Items.GLASS_BOTTLE)));
    /**
     * Setting durability makes the disc damageable and also caps its stack size at one, because
     * Properties.durability sets the max stack size to 1 along with max damage.
     */
    public static final DeferredItem<Item> CUTTING_DISC = ITEMS.registerItem("cutting_disc",
            p -> new Item(p.durability(64)));
    /**
     * Same setup as the cutting disc, but with four times the durability (256 uses) and uncommon
     * rarity.
     */
    public static final DeferredItem<Item> MASTER_CUTTING_DISC = ITEMS.registerItem("master_cutting_disc",
            p -> new Item(p.durability(256).rarity(Rarity.UNCOMMON)));

    // metallurgy — zinc from sphalerite ore
    public static final DeferredItem<BlockItem> SPHALERITE_ORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.SPHALERITE_ORE);
    public static final DeferredItem<BlockItem> DEEPSLATE_SPHALERITE_ORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_SPHALERITE_ORE);
    // storage blocks
    public static final DeferredItem<BlockItem> RAW_ZINC_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.RAW_ZINC_BLOCK);
    public static final DeferredItem<BlockItem> ZINC_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.ZINC_BLOCK);
    public static final DeferredItem<BlockItem> HEXSTEEL_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEXSTEEL_BLOCK);
    /**
     * Raw zinc, the ingot and the nugget are plain items; the ore and storage-block items above
     * are their block counterparts.
     */
    public static final DeferredItem<Item> RAW_ZINC =
            ITEMS.registerSimpleItem("raw_zinc");
    public static final DeferredItem<Item> ZINC_INGOT =
            ITEMS.registerSimpleItem("zinc_ingot");
    public static final DeferredItem<Item> ZINC_NUGGET =
            ITEMS.registerSimpleItem("zinc_nugget");
    public static final DeferredItem<Item> HEXSTEEL_INGOT =
            ITEMS.registerSimpleItem("hexsteel_ingot");

    /**
     * The brass block keeps default properties, like the other storage blocks.
     */
    public static final DeferredItem<BlockItem> BRASS_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRASS_BLOCK);

    // pylons
    public static final DeferredItem<BlockItem> GATHERING_PYLON =
            ITEMS.registerSimpleBlockItem(ModBlocks.GATHERING_PYLON, p -> p.rarity(Rarity.UNCOMMON));
    /**
     * The four pylons and the sorting matrix below are exactly the five items isPylon tests for,
     * so a new pylon item added here must also be added there, or that check will not recognize
     * it.
     */
    public static final DeferredItem<BlockItem> SENDING_PYLON =
            ITEMS.registerSimpleBlockItem(ModBlocks.SENDING_PYLON, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> RELAY_PYLON =
            ITEMS.registerSimpleBlockItem(ModBlocks.RELAY_PYLON, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> SIPHON_PYLON =
            ITEMS.registerSimpleBlockItem(ModBlocks.SIPHON_PYLON, p -> p.rarity(Rarity.UNCOMMON));

    /**
     * The sorting matrix is the only block item marked RARE; it still counts as a pylon for
     * isPylon.
     */
    public static final DeferredItem<BlockItem> SORTING_MATRIX =
            ITEMS.registerSimpleBlockItem(ModBlocks.SORTING_MATRIX, p -> p.rarity(Rarity.RARE));

    /**
     * The pillar is another magic stone variant with default properties.
     */
    public static final DeferredItem<BlockItem> MAGIC_STONE_PILLAR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_STONE_PILLAR);

    // the magic tree set
    public static final DeferredItem<BlockItem> MAGIC_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.MAGIC_SAPLING, p -> p.rarity(Rarity.UNCOMMON));
    /**
     * Leaves, logs, wood and the building pieces keep default properties; only the sapling above
     * is marked uncommon.
     */
    public static final DeferredItem<BlockItem> MAGIC_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_LEAVES);
    public static final DeferredItem<BlockItem> MAGIC_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_LOG);
    public static final DeferredItem<BlockItem> MAGIC_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_WOOD);
    public static final DeferredItem<BlockItem> STRIPPED_MAGIC_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAGIC_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MAGIC_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAGIC_WOOD);
    public static final DeferredItem<BlockItem> MAGIC_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_PLANKS);
    public static final DeferredItem<BlockItem> MAGIC_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_STAIRS);
    public static final DeferredItem<BlockItem> MAGIC_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_SLAB);
    public static final DeferredItem<BlockItem> MAGIC_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_FENCE);
    public static final DeferredItem<BlockItem> MAGIC_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_FENCE_GATE);
    // the door is a DoubleHighBlockItem, so it places both halves
    public static final DeferredItem<DoubleHighBlockItem> MAGIC_DOOR = ITEMS.registerItem("magic_door",
            p -> new DoubleHighBlockItem(ModBlocks.MAGIC_DOOR.get(), p.useBlockDescriptionPrefix()));
    /**
     * A trapdoor is one block tall, so the simple BlockItem is enough. The door above calls
     * ModBlocks.MAGIC_DOOR.get() inside its factory, which works only because the game registers
     * blocks before items.
     */
    public static final DeferredItem<BlockItem> MAGIC_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_TRAPDOOR);
    /**
     * Button and pressure plate follow the same default block-item pattern as the rest of the wood
     * set.
     */
    public static final DeferredItem<BlockItem> MAGIC_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_BUTTON);
    public static final DeferredItem<BlockItem> MAGIC_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAGIC_PRESSURE_PLATE);

    /**
     * Registered as pylon_filter, with the stack cap of 16 applied to the properties before
     * PylonFilterItem is constructed.
     */
    public static final DeferredItem<com.galtaria.hextale.item.PylonFilterItem> PYLON_FILTER =
            ITEMS.registerItem("pylon_filter",
                    p -> new com.galtaria.hextale.item.PylonFilterItem(p.stacksTo(16)));

    // the empty sticker + essences
    public static final DeferredItem<com.galtaria.hextale.item.EssenceStickerItem> ESSENCE_STICKER =
            ITEMS.registerItem("essence_sticker", com.galtaria.hextale.item.EssenceStickerItem::new);
    /**
     * EssenceItem::new is passed directly as the factory, so the item gets the register's
     * Properties unchanged, apart from whatever its own constructor sets.
     */
    public static final DeferredItem<com.galtaria.hextale.item.EssenceItem> ESSENCE =
            ITEMS.registerItem("essence", com.galtaria.hextale.item.EssenceItem::new);

    /**
     * The brass grate is a plain block item with default properties.
     */
    public static final DeferredItem<BlockItem> BRASS_GRATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRASS_GRATE);

    /**
     * These machine block items share uncommon rarity, while the shackles, vent and ward that
     * follow keep the default.
     */
    public static final DeferredItem<BlockItem> WHIRL_REAPER =
            ITEMS.registerSimpleBlockItem(ModBlocks.WHIRL_REAPER, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> HEX_SAWMILL =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEX_SAWMILL, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> GREEDY_FUNNEL =
            ITEMS.registerSimpleBlockItem(ModBlocks.GREEDY_FUNNEL, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> ARC_SPIRE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ARC_SPIRE, p -> p.rarity(Rarity.UNCOMMON));

    public static final DeferredItem<BlockItem> RUNE_SHACKLES =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUNE_SHACKLES);
    public static final DeferredItem<BlockItem> XP_CONDENSER =
            ITEMS.registerSimpleBlockItem(ModBlocks.XP_CONDENSER, p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> MIASMA_VENT =
            ITEMS.registerSimpleBlockItem(ModBlocks.MIASMA_VENT);
    public static final DeferredItem<BlockItem> FIELD_WARD =
            ITEMS.registerSimpleBlockItem(ModBlocks.FIELD_WARD);

    /**
     * Another magic stone variant with default properties.
     */
    public static final DeferredItem<BlockItem> WHORLED_MAGIC_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.WHORLED_MAGIC_STONE);

    // the knowledge scrolls
    public static final DeferredItem<com.galtaria.hextale.item.KnowledgeScrollItem> SCROLL_OF_OMNISCIENCE =
            ITEMS.registerItem("scroll_of_omniscience",
                    p -> new com.galtaria.hextale.item.KnowledgeScrollItem(
                            true, p.stacksTo(1).rarity(Rarity.EPIC)));
    /**
     * The void shard shares the scrolls' single stack and EPIC rarity but has its own class.
     */
    public static final DeferredItem<com.galtaria.hextale.item.VoidShardItem> VOID_SHARD =
            ITEMS.registerItem("void_shard",
                    p -> new com.galtaria.hextale.item.VoidShardItem(
                            p.stacksTo(1).rarity(Rarity.EPIC)));
    /**
     * The oblivion scroll uses the same KnowledgeScrollItem class as the omniscience scroll above.
     * It differs only in the false flag passed first and in its registry name; what the flag
     * changes is decided inside that class.
     */
    public static final DeferredItem<com.galtaria.hextale.item.KnowledgeScrollItem> SCROLL_OF_OBLIVION =
            ITEMS.registerItem("scroll_of_oblivion",
                    p -> new com.galtaria.hextale.item.KnowledgeScrollItem(
                            false, p.stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * The pedestal and rune stele keep common rarity, unlike the hexcore below.
     */
    public static final DeferredItem<BlockItem> PEDESTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.PEDESTAL);
    public static final DeferredItem<BlockItem> RUNE_STELE =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUNE_STELE);
    /**
     * The hexcore is the only block item marked EPIC; the other epic entries are the two knowledge
     * scrolls, the void shard and the radiant pickaxe.
     */
    public static final DeferredItem<BlockItem> HEXCORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEXCORE, p -> p.rarity(Rarity.EPIC));

    /**
     * The flask holds a single item and, like the chem vial, returns a glass bottle when consumed
     * in crafting, but it cannot stack.
     */
    public static final DeferredItem<com.galtaria.hextale.essence.EssenceFlaskItem> ESSENCE_FLASK =
            ITEMS.registerItem("essence_flask",
                    p -> new com.galtaria.hextale.essence.EssenceFlaskItem(
                            p.stacksTo(1).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE)));

    /**
     * Brass ingot and nugget are plain items that pair with the brass block registered earlier.
     */
    public static final DeferredItem<Item> BRASS_INGOT =
            ITEMS.registerSimpleItem("brass_ingot");
    public static final DeferredItem<Item> BRASS_NUGGET =
            ITEMS.registerSimpleItem("brass_nugget");
    /**
     * fireResistant keeps the dropped item from burning in fire or lava; the three gem tiers below
     * set it too.
     */
    public static final DeferredItem<com.galtaria.hextale.item.UnstableHextechItem> UNSTABLE_HEXTECH =
            ITEMS.registerItem("unstable_hextech",
                    p -> new com.galtaria.hextale.item.UnstableHextechItem(
                            p.rarity(Rarity.UNCOMMON).fireResistant()));
    // hextech gem tiers: dust → crystal → gemstone
    public static final DeferredItem<com.galtaria.hextale.item.HextechGemstoneItem> HEXTECH_DUST =
            ITEMS.registerItem("hextech_dust",
                    p -> new com.galtaria.hextale.item.HextechGemstoneItem(p.fireResistant()));
    /**
     * All three gem tiers share the HextechGemstoneItem class, so code that tells them apart has
     * to compare against these fields, not the type. Dust keeps default rarity, the crystal is
     * UNCOMMON and the gemstone is RARE.
     */
    public static final DeferredItem<com.galtaria.hextale.item.HextechGemstoneItem> HEXTECH_CRYSTAL =
            ITEMS.registerItem("hextech_crystal",
                    p -> new com.galtaria.hextale.item.HextechGemstoneItem(
                            p.rarity(Rarity.UNCOMMON).fireResistant()));
    public static final DeferredItem<com.galtaria.hextale.item.HextechGemstoneItem> HEXTECH_GEMSTONE =
            ITEMS.registerItem("hextech_gemstone",
                    p -> new com.galtaria.hextale.item.HextechGemstoneItem(
                            p.rarity(Rarity.RARE).fireResistant()));

    public static final DeferredItem<com.galtaria.hextale.item.RuneScrollItem> RUNE_SCROLL =
            ITEMS.registerItem("rune_scroll",
                    p -> new com.galtaria.hextale.item.RuneScrollItem(
                            p.stacksTo(16).rarity(Rarity.UNCOMMON)));
    /**
     * The blank scroll is a plain item with no class of its own, unlike the rune scroll above.
     */
    public static final DeferredItem<Item> BLANK_SCROLL =
            ITEMS.registerSimpleItem("blank_scroll");

    public static final DeferredItem<com.galtaria.hextale.item.ResearchNotesItem> RESEARCH_NOTES =
            ITEMS.registerItem("research_notes",
                    p -> new com.galtaria.hextale.item.ResearchNotesItem(
                            p.stacksTo(16).rarity(Rarity.UNCOMMON)));
    // the Researcher's Goggles: a head-slot equippable
    public static final ResourceKey<EquipmentAsset> GOGGLES_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Hextale.id("researchers_goggles"));
    /**
     * The goggles become head-slot wearables through the EQUIPPABLE component alone. No armor
     * material is involved, so these properties add no defense attributes. GOGGLES_ASSET names the
     * equipment model used to draw them on the wearer, with the leather equip sound.
     */
    public static final DeferredItem<Item> RESEARCHERS_GOGGLES = ITEMS.registerItem(
            "researchers_goggles",
            p -> new Item(p.stacksTo(1)
                    .component(net.minecraft.core.component.DataComponents.EQUIPPABLE,
                            net.minecraft.world.item.equipment.Equippable.builder(
                                            net.minecraft.world.entity.EquipmentSlot.HEAD)
                                    .setAsset(GOGGLES_ASSET)
                                    .setEquipSound(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER)
                                    .build())));

    // the Hextech Skypack: a chest-slot equippable that takes no damage when hurt
    public static final DeferredItem<com.galtaria.hextale.item.HextechSkypackItem> HEXTECH_SKYPACK =
            ITEMS.registerItem("hextech_skypack",
                    p -> new com.galtaria.hextale.item.HextechSkypackItem(
                            p.stacksTo(1).rarity(Rarity.RARE).fireResistant()
                                    .component(net.minecraft.core.component.DataComponents.EQUIPPABLE,
                                            net.minecraft.world.item.equipment.Equippable.builder(
                                                            net.minecraft.world.entity.EquipmentSlot.CHEST)
                                                    .setEquipSound(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_ELYTRA)
                                                    .setDamageOnHurt(false)
                                                    .build())));

    /**
     * The diary is limited to one per stack and keeps default rarity.
     */
    public static final DeferredItem<com.galtaria.hextale.item.ResearchersDiaryItem> RESEARCHERS_DIARY =
            ITEMS.registerItem("researchers_diary",
                    p -> new com.galtaria.hextale.item.ResearchersDiaryItem(
                            p.stacksTo(1)));

    // Hextech tool materials, indexed by pickaxe tier - 1
    private static final net.minecraft.world.item.ToolMaterial[] PICKAXE_MATERIALS = {
        new net.minecraft.world.item.ToolMaterial(net.minecraft.tags.BlockTags.INCORRECT_FOR_IRON_TOOL,
                750, 7.0F, 2.0F, 14, ModTags.HEXTECH_TOOL_MATERIALS),
        new net.minecraft.world.item.ToolMaterial(net.minecraft.tags.BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
                1800, 9.0F, 3.0F, 12, ModTags.HEXTECH_TOOL_MATERIALS),
        new net.minecraft.world.item.ToolMaterial(net.minecraft.tags.BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
                2800, 10.5F, 4.0F, 16, ModTags.HEXTECH_TOOL_MATERIALS),
    };
    /**
     * Keyed by pickaxe kind and filled once by the static block below, so it holds one holder per
     * enum constant; iteration follows enum declaration order.
     */
    public static final Map<HextechPickaxe, DeferredItem<HextechPickaxeItem>> PICKAXES = new EnumMap<>(HextechPickaxe.class);

    static {
        // kind.tier() picks the material: tier 1 uses PICKAXE_MATERIALS[0] (iron-level drops, 750
        // durability, speed 7.0), tier 2 uses [1] (diamond-level, 1800, 9.0) and tier 3 uses [2]
        // (netherite-level, 2800, 10.5). A tier outside 1 to 3 throws
        // ArrayIndexOutOfBoundsException, but only when the register runs the lambda, not during
        // this loop.
        for (HextechPickaxe kind : HextechPickaxe.values()) {
            // kind.id() is the registry name, so ids must differ between constants. The lambda can
            // capture kind because each iteration of an enhanced for loop has its own effectively
            // final variable.
            PICKAXES.put(kind, ITEMS.registerItem(kind.id(), p -> {
                // 1.0 and -2.8 are the attack damage and attack speed modifiers, the same pair the
                // hexsteel pickaxe uses. Rarity is decided by a chained check: RADIANT is EPIC,
                // REFINED is RARE, and every other kind falls through to UNCOMMON.
                net.minecraft.world.item.Item.Properties props = p
                        .pickaxe(PICKAXE_MATERIALS[kind.tier() - 1], 1.0F, -2.8F)
                        .rarity(kind == HextechPickaxe.RADIANT ? Rarity.EPIC
                                : kind == HextechPickaxe.REFINED ? Rarity.RARE : Rarity.UNCOMMON);
                // Radiant is fire-resistant
                return new HextechPickaxeItem(kind,
                        kind == HextechPickaxe.RADIANT ? props.fireResistant() : props);
            }));
        }
    }

    /** The pickaxe item for a tier. */
    public static DeferredItem<HextechPickaxeItem> pickaxe(HextechPickaxe kind) {
        // Returns the holder stored by the static block. Every enum constant is put there, so a
        // non-null kind always finds an entry; a null kind returns null, as EnumMap does for keys
        // it cannot hold.
        return PICKAXES.get(kind);
    }

    // hextech axe / shovel / sword, all on the tier-1 material
    public static final DeferredItem<HextechToolItem> HEXTECH_AXE = ITEMS.registerItem(
            "hextech_axe",
            p -> new HextechToolItem(
                    p.axe(PICKAXE_MATERIALS[0], 6.0F, -3.1F).rarity(Rarity.UNCOMMON)));
    /**
     * The axe, shovel and sword all use PICKAXE_MATERIALS[0], the tier-1 material. They therefore
     * share its 750 durability, iron-level drops and the HEXTECH_TOOL_MATERIALS repair tag.
     */
    public static final DeferredItem<HextechToolItem> HEXTECH_SHOVEL = ITEMS.registerItem(
            "hextech_shovel",
            p -> new HextechToolItem(
                    p.shovel(PICKAXE_MATERIALS[0], 1.5F, -3.0F).rarity(Rarity.UNCOMMON)));
    /**
     * The sword modifiers, 3.0 damage and -2.4 speed, are the same pair the hexsteel sword uses.
     * The two swords differ through their materials' damage bonus: 2.0 here against 3.0 for
     * hexsteel.
     */
    public static final DeferredItem<HextechToolItem> HEXTECH_SWORD = ITEMS.registerItem(
            "hextech_sword",
            p -> new HextechToolItem(
                    p.sword(PICKAXE_MATERIALS[0], 3.0F, -2.4F).rarity(Rarity.UNCOMMON)));

    // hexsteel tools
    private static final net.minecraft.world.item.ToolMaterial HEXSTEEL_TOOLS =
            new net.minecraft.world.item.ToolMaterial(net.minecraft.tags.BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
                    1561, 8.0F, 3.0F, 10, ModTags.REPAIRS_HEXSTEEL);
    /**
     * HEXSTEEL_TOOLS gives diamond-level drops, 1561 durability, mining speed 8.0, a damage bonus
     * of 3.0 and enchantability 10. Its repair tag, ModTags.REPAIRS_HEXSTEEL, is the same one the
     * hexsteel armor uses.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_SWORD = ITEMS.registerItem(
            "hexsteel_sword", p -> new net.minecraft.world.item.Item(p.sword(HEXSTEEL_TOOLS, 3.0F, -2.4F)));
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_PICKAXE = ITEMS.registerItem(
            "hexsteel_pickaxe", p -> new net.minecraft.world.item.Item(p.pickaxe(HEXSTEEL_TOOLS, 1.0F, -2.8F)));
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_AXE = ITEMS.registerItem(
            "hexsteel_axe", p -> new net.minecraft.world.item.Item(p.axe(HEXSTEEL_TOOLS, 5.0F, -3.0F)));
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_SHOVEL = ITEMS.registerItem(
            "hexsteel_shovel", p -> new net.minecraft.world.item.Item(p.shovel(HEXSTEEL_TOOLS, 1.5F, -3.0F)));
    /**
     * The hoe's modifiers are -3.0 damage and 0.0 speed; the -3.0 cancels the material's 3.0
     * damage bonus, so the hoe adds no attack damage.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_HOE = ITEMS.registerItem(
            "hexsteel_hoe", p -> new net.minecraft.world.item.Item(p.hoe(HEXSTEEL_TOOLS, -3.0F, 0.0F)));

    // hexsteel armor
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.equipment.EquipmentAsset>
            HEXSTEEL_ASSET = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.world.item.equipment.EquipmentAssets.ROOT_ID, Hextale.id("hexsteel"));
    /**
     * Durability 33 multiplies each piece's base durability, so the helmet gets 11 × 33 = 363 and
     * the chestplate 16 × 33 = 528. Defense is 3 for boots, 6 for leggings, 8 for the chestplate
     * and 3 for the helmet, with toughness 2.0 and no knockback resistance. The BODY value of 11
     * is not used by the four humanoid pieces below.
     */
    private static final net.minecraft.world.item.equipment.ArmorMaterial HEXSTEEL_ARMOR =
            new net.minecraft.world.item.equipment.ArmorMaterial(33,
                    java.util.Map.of(
                            net.minecraft.world.item.equipment.ArmorType.BOOTS, 3,
                            net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 6,
                            net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 8,
                            net.minecraft.world.item.equipment.ArmorType.HELMET, 3,
                            net.minecraft.world.item.equipment.ArmorType.BODY, 11),
                    10, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F,
                    ModTags.REPAIRS_HEXSTEEL, HEXSTEEL_ASSET);
    /**
     * humanoidArmor derives the equippable slot, defense attributes and durability from
     * HEXSTEEL_ARMOR for the given type, so the four pieces differ only in the ArmorType passed.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_HELMET = ITEMS.registerItem(
            "hexsteel_helmet", p -> new net.minecraft.world.item.Item(p.humanoidArmor(HEXSTEEL_ARMOR, net.minecraft.world.item.equipment.ArmorType.HELMET)));
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_CHESTPLATE = ITEMS.registerItem(
            "hexsteel_chestplate", p -> new net.minecraft.world.item.Item(p.humanoidArmor(HEXSTEEL_ARMOR, net.minecraft.world.item.equipment.ArmorType.CHESTPLATE)));
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_LEGGINGS = ITEMS.registerItem(
            "hexsteel_leggings", p -> new net.minecraft.world.item.Item(p.humanoidArmor(HEXSTEEL_ARMOR, net.minecraft.world.item.equipment.ArmorType.LEGGINGS)));
    /**
     * Boots get 13 × 33 = 429 durability and 3 defense from the material above.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> HEXSTEEL_BOOTS = ITEMS.registerItem(
            "hexsteel_boots", p -> new net.minecraft.world.item.Item(p.humanoidArmor(HEXSTEEL_ARMOR, net.minecraft.world.item.equipment.ArmorType.BOOTS)));

    // the researcher's clothes, on the arcane cloth armor material
    public static final DeferredItem<net.minecraft.world.item.Item> ARCANE_CLOTH = ITEMS.registerSimpleItem("arcane_cloth");
    /**
     * One equipment asset serves all four clothing pieces, so the hood, robe, trousers and boots
     * are all drawn from the researcher_robe model, whatever their slot.
     */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.equipment.EquipmentAsset>
            RESEARCHER_ROBE_ASSET = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.world.item.equipment.EquipmentAssets.ROOT_ID, Hextale.id("researcher_robe"));
    /**
     * A durability multiplier of 12 gives the hood 11 × 12 = 132 and the robe 16 × 12 = 192. Its
     * enchantability of 18 is the highest of the materials in this class; toughness and knockback
     * resistance are both zero.
     */
    private static final net.minecraft.world.item.equipment.ArmorMaterial ARCANE_CLOTH_ARMOR =
            new net.minecraft.world.item.equipment.ArmorMaterial(12,
                    java.util.Map.of(
                            net.minecraft.world.item.equipment.ArmorType.BOOTS, 1,
                            net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 3,
                            net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 4,
                            net.minecraft.world.item.equipment.ArmorType.HELMET, 1,
                            net.minecraft.world.item.equipment.ArmorType.BODY, 4),
                    18, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F,
                    ModTags.REPAIRS_ARCANE_CLOTH, RESEARCHER_ROBE_ASSET);
    /**
     * Unlike the hexsteel pieces, these are built as ResearcherClothesItem, but the field type
     * stays Item, so code that needs the subclass has to cast.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> RESEARCHER_HOOD = ITEMS.registerItem(
            "researcher_hood", p -> new com.galtaria.hextale.runework.ResearcherClothesItem(
                    p.humanoidArmor(ARCANE_CLOTH_ARMOR, net.minecraft.world.item.equipment.ArmorType.HELMET)));
    public static final DeferredItem<net.minecraft.world.item.Item> RESEARCHER_ROBE = ITEMS.registerItem(
            "researcher_robe", p -> new com.galtaria.hextale.runework.ResearcherClothesItem(
                    p.humanoidArmor(ARCANE_CLOTH_ARMOR, net.minecraft.world.item.equipment.ArmorType.CHESTPLATE)));
    public static final DeferredItem<net.minecraft.world.item.Item> RESEARCHER_TROUSERS = ITEMS.registerItem(
            "researcher_trousers", p -> new com.galtaria.hextale.runework.ResearcherClothesItem(
                    p.humanoidArmor(ARCANE_CLOTH_ARMOR, net.minecraft.world.item.equipment.ArmorType.LEGGINGS)));
    public static final DeferredItem<net.minecraft.world.item.Item> RESEARCHER_BOOTS = ITEMS.registerItem(
            "researcher_boots", p -> new com.galtaria.hextale.runework.ResearcherClothesItem(
                    p.humanoidArmor(ARCANE_CLOTH_ARMOR, net.minecraft.world.item.equipment.ArmorType.BOOTS)));

    /**
     * Durability 32 makes the chalk damageable and limits it to one per stack.
     */
    public static final DeferredItem<com.galtaria.hextale.item.RuneChalkItem> RUNE_CHALK =
            ITEMS.registerItem("rune_chalk",
                    p -> new com.galtaria.hextale.item.RuneChalkItem(p.durability(32)));

    // nullstone + the crystal battery
    public static final DeferredItem<BlockItem> NULLSTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.NULLSTONE);
    public static final DeferredItem<BlockItem> POLISHED_NULLSTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.POLISHED_NULLSTONE);
    public static final DeferredItem<BlockItem> NULLSTONE_BRICKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.NULLSTONE_BRICKS);
    /**
     * The battery is the only nullstone-group block item raised to uncommon; the stone variants
     * keep the default.
     */
    public static final DeferredItem<BlockItem> CRYSTAL_BATTERY = ITEMS.registerSimpleBlockItem(
            ModBlocks.CRYSTAL_BATTERY, p -> p.rarity(Rarity.UNCOMMON));

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private ModItems() { }

    /**
     * Attaches ITEMS to the mod event bus so the queued entries are created when registration
     * fires. Call it once during mod construction, because NeoForge refuses to attach the same
     * DeferredRegister a second time. Until registration has run, none of the DeferredItem fields
     * here can be resolved.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    /** True for any of the pylon block items, the sorting matrix included. */
    public static boolean isPylon(ItemStack stack) {
        // Each get() resolves a registered item, so this may only run after registration. The
        // stack.is checks compare the stack's item with each of the five, so an empty stack or any
        // other item gives false, and the stack's component data plays no part.
        return stack.is(GATHERING_PYLON.get()) || stack.is(SENDING_PYLON.get())
                || stack.is(RELAY_PYLON.get()) || stack.is(SIPHON_PYLON.get())
                || stack.is(SORTING_MATRIX.get());
    }
}
