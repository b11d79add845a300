/*
 * Bootstraps the mod when NeoForge constructs it. The constructor passes the mod event bus to each
 * registry class and adds listeners for networking, data maps and vanilla creative tabs. It also
 * calls static register methods for the farm, tool, skypack and multiblock handlers. It then
 * defines the mod's own creative tab, whose contents lambda lists the items in display order, and
 * registers Config.SPEC as a synced config. addToVanillaTabs copies selected items into vanilla
 * tabs, and id builds identifiers in the mod's namespace for other classes to share.
 */
package com.galtaria.hextale;

import com.mojang.logging.LogUtils;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.registry.ModAttachments;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModCapabilities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModFeatures;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModMenus;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.registry.ModTriggers;
import com.galtaria.hextale.registry.PockyModsTab;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

/**
 * Hextale mod entry point: wires up registries, event handlers, loot,
 * creative tabs and the synced config.
 */
@Mod(Hextale.MOD_ID)
public final class Hextale {
    // Define mod id in a common place for everything to reference
    public static final String MOD_ID = "hextale";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once during mod loading, with the bus and container that NeoForge supplies. Everything
     * here only registers work for later events. The tab icon and contents are lambdas, so their
     * ModItems lookups happen when those lambdas are called rather than while this constructor
     * runs.
     */
    public Hextale(IEventBus modEventBus, ModContainer modContainer) {

        // Register blocks and items
        ModBlocks.register(modEventBus);
        // Each of these receives the mod event bus, so their work is tied to mod-loading events. A
        // new registry class needs its own call added to this group.
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCapabilities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModSounds.register(modEventBus);
        ModParticles.register(modEventBus);
        ModFeatures.register(modEventBus);
        ModTriggers.register(modEventBus);

        // Networking: register the payload handlers.
        modEventBus.addListener(com.galtaria.hextale.network.ModNetwork::register);

        // runeWork — pickaxe behaviour.
        com.galtaria.hextale.runework.PickaxeEffects.register();
        // runeWork — other tool behaviour.
        com.galtaria.hextale.runework.ToolEffects.register();

        // Unlike the registry calls above, these take no bus argument, so each class decides for
        // itself which bus it listens on. The constructor only triggers their registration.
        com.galtaria.hextale.farm.FunnelEvents.register();
        com.galtaria.hextale.farm.ShackleEvents.register();
        com.galtaria.hextale.farm.CondenserEvents.register();
        com.galtaria.hextale.farm.WardEvents.register();
        com.galtaria.hextale.event.SkypackEvents.register();

        // Also takes no bus, so where its handlers attach is decided inside Multiblocks.
        com.galtaria.hextale.multiblock.Multiblocks.register();

        // Rune scrolls in loot tables.
        com.galtaria.hextale.loot.RuneScrollLoot.register(modEventBus);

        // Extra items in chest loot.
        com.galtaria.hextale.loot.ChestItemsLoot.register(modEventBus);

        // Research-based locks, on the game event bus.
        com.galtaria.hextale.event.ResearchLocks.register(NeoForge.EVENT_BUS);

        // Game tests are registered on the mod bus like the registry classes, not on the game bus
        // used for ResearchLocks.
        com.galtaria.hextale.gametest.GameTests.register(modEventBus);

        // As with the network listener, the event this handles is inferred from the parameter type
        // of ModDataMaps.register.
        modEventBus.addListener(com.galtaria.hextale.registry.ModDataMaps::register);

        // Add items to the vanilla creative tabs
        modEventBus.addListener(Hextale::addToVanillaTabs);

        // The mod's own creative tab.
        PockyModsTab.register(modEventBus, () -> new ItemStack(ModItems.UNSTABLE_HEXTECH.get()),
                output -> {
                    // Each accept call adds one entry, so the order of these lines is the order in
                    // which items appear in the mod's tab. Moving a line moves the item in the
                    // tab.
                    output.accept(ModItems.RESEARCH_TABLE);
                    output.accept(ModItems.RESEARCHERS_GOGGLES);
                    output.accept(ModItems.ALEMBIC);
                    output.accept(ModItems.SEPARATOR);
                    output.accept(ModItems.ESSENCE_TANK);
                    output.accept(ModItems.CREATIVE_ESSENCE_TANK);
                    // Flasks: one of each pure primal, plus Unknown
                    for (com.galtaria.hextale.rune.Essence e : com.galtaria.hextale.rune.Essence.PRIMALS) {
                        // Builds one flask per entry in Essence.PRIMALS, each filled with 16 of a
                        // single pure essence. With four primals, for example, this loop yields
                        // four flasks, and the call after it adds a fifth holding 16 of Unknown.
                        output.accept(com.galtaria.hextale.essence.EssenceFlaskItem.filled(
                                com.galtaria.hextale.essence.EssenceMix.pure(e, 16)));
                    }
                    output.accept(com.galtaria.hextale.essence.EssenceFlaskItem.filled(
                            com.galtaria.hextale.essence.EssenceMix.unknown(16)));
                    // Iterates values() rather than PRIMALS, so every Essence constant gets an
                    // item entry, including any that are not primal. Adding a constant to the enum
                    // adds it here without editing this list.
                    for (com.galtaria.hextale.rune.Essence e : com.galtaria.hextale.rune.Essence.values())
                        output.accept(com.galtaria.hextale.item.EssenceItem.of(e));
                    output.accept(ModItems.BRASS_PIPE);
                    output.accept(ModItems.PUMP);
                    output.accept(ModItems.DRAIN_VALVE);
                    output.accept(ModItems.HEXTECH_ALTAR);
                    output.accept(ModItems.PEDESTAL);
                    output.accept(ModItems.RUNE_STELE);
                    output.accept(ModItems.MAGIC_STONE);
                    output.accept(ModItems.POLISHED_MAGIC_STONE);
                    output.accept(ModItems.MAGIC_BRICKS);
                    output.accept(ModItems.MAGIC_BRICK_STAIRS);
                    output.accept(ModItems.MAGIC_BRICK_SLAB);
                    output.accept(ModItems.MAGIC_BRICK_WALL);
                    output.accept(ModItems.CHISELED_MAGIC_BRICKS);
                    output.accept(ModItems.MAGIC_SAPLING);
                    output.accept(ModItems.MAGIC_LEAVES);
                    output.accept(ModItems.MAGIC_LOG);
                    output.accept(ModItems.MAGIC_WOOD);
                    output.accept(ModItems.STRIPPED_MAGIC_LOG);
                    output.accept(ModItems.STRIPPED_MAGIC_WOOD);
                    output.accept(ModItems.MAGIC_PLANKS);
                    output.accept(ModItems.MAGIC_STAIRS);
                    output.accept(ModItems.MAGIC_SLAB);
                    output.accept(ModItems.MAGIC_FENCE);
                    output.accept(ModItems.MAGIC_FENCE_GATE);
                    output.accept(ModItems.MAGIC_DOOR);
                    output.accept(ModItems.MAGIC_TRAPDOOR);
                    output.accept(ModItems.MAGIC_PRESSURE_PLATE);
                    output.accept(ModItems.MAGIC_BUTTON);
                    output.accept(ModItems.HEXTECH_LAMP);
                    output.accept(ModItems.HEX_WORKBENCH);
                    output.accept(ModItems.CRUCIBLE);
                    output.accept(ModItems.CHEM_BURNER);
                    // Adds one vial per Brew constant in declaration order. A new Brew shows up in
                    // the tab automatically.
                    for (com.galtaria.hextale.chem.Brew b : com.galtaria.hextale.chem.Brew.values())
                        output.accept(com.galtaria.hextale.chem.ChemVialItem.of(b));
                    output.accept(ModItems.CHEM_GLASS);
                    output.accept(ModItems.CHEM_GLASS_PANE);
                    output.accept(ModItems.RUSTED_PLATING);
                    output.accept(ModItems.RUSTED_PLATING_STAIRS);
                    output.accept(ModItems.RUSTED_PLATING_SLAB);
                    output.accept(ModItems.RIVETED_RUSTED_PLATING);
                    output.accept(ModItems.SHIMMERBLOOM);
                    output.accept(ModItems.SHIMMER_MOSS);
                    output.accept(ModItems.SHIMMER_MOSS_CARPET);
                    output.accept(ModItems.REGENERATIVE_SLIME);
                    output.accept(ModItems.AXOLOTL_TANK);
                    output.accept(ModItems.LAB_BENCH);
                    output.accept(ModItems.CHEM_STILL);
                    output.accept(ModItems.PINK_BRAZIER);
                    output.accept(ModItems.SYNTHETIC_CRYSTAL);
                    output.accept(ModItems.HEX_FURNACE);
                    output.accept(ModItems.HEX_FOUNDRY);
                    output.accept(ModItems.FIRECLAY_BALL);
                    output.accept(ModItems.FIRE_BRICK);
                    output.accept(ModItems.FIRE_BRICKS);
                    output.accept(ModItems.FIRE_BRICK_STAIRS);
                    output.accept(ModItems.FIRE_BRICK_SLAB);
                    output.accept(ModItems.FIRE_BRICK_WALL);
                    output.accept(ModItems.HEX_LAPIDARY);
                    output.accept(ModItems.CUTTING_DISC);
                    output.accept(ModItems.MASTER_CUTTING_DISC);
                    output.accept(ModItems.BRASS_BLOCK);
                    output.accept(ModItems.SPHALERITE_ORE);
                    output.accept(ModItems.DEEPSLATE_SPHALERITE_ORE);
                    output.accept(ModItems.RAW_ZINC_BLOCK);
                    output.accept(ModItems.ZINC_BLOCK);
                    output.accept(ModItems.HEXSTEEL_BLOCK);
                    output.accept(ModItems.BRASS_GRATE);
                    output.accept(ModItems.WHORLED_MAGIC_STONE);
                    output.accept(ModItems.MAGIC_STONE_PILLAR);
                    output.accept(ModItems.GATHERING_PYLON);
                    output.accept(ModItems.SENDING_PYLON);
                    output.accept(ModItems.RELAY_PYLON);
                    output.accept(ModItems.SIPHON_PYLON);
                    output.accept(ModItems.SORTING_MATRIX);
                    output.accept(ModItems.CRYSTAL_BATTERY);
                    output.accept(ModItems.NULLSTONE);
                    output.accept(ModItems.POLISHED_NULLSTONE);
                    output.accept(ModItems.NULLSTONE_BRICKS);
                    output.accept(ModItems.HEXCORE);
                    output.accept(ModItems.WHIRL_REAPER);
                    output.accept(ModItems.HEX_SAWMILL);
                    output.accept(ModItems.GREEDY_FUNNEL);
                    output.accept(ModItems.ARC_SPIRE);
                    output.accept(ModItems.RUNE_SHACKLES);
                    output.accept(ModItems.XP_CONDENSER);
                    output.accept(ModItems.MIASMA_VENT);
                    output.accept(ModItems.FIELD_WARD);
                    output.accept(ModItems.PYLON_FILTER);
                    output.accept(ModItems.ESSENCE_STICKER);
                    // Adds every pickaxe held in the PICKAXES map, in that map's iteration order.
                    // Their relative order follows however PICKAXES was built.
                    ModItems.PICKAXES.values().forEach(output::accept);
                    output.accept(ModItems.RUNE_CHALK);
                    output.accept(ModItems.HEXTECH_AXE);
                    output.accept(ModItems.HEXTECH_SHOVEL);
                    output.accept(ModItems.HEXTECH_SWORD);
                    output.accept(ModItems.HEXSTEEL_SWORD);
                    output.accept(ModItems.HEXSTEEL_PICKAXE);
                    output.accept(ModItems.HEXSTEEL_AXE);
                    output.accept(ModItems.HEXSTEEL_SHOVEL);
                    output.accept(ModItems.HEXSTEEL_HOE);
                    output.accept(ModItems.HEXSTEEL_HELMET);
                    output.accept(ModItems.HEXSTEEL_CHESTPLATE);
                    output.accept(ModItems.HEXSTEEL_LEGGINGS);
                    output.accept(ModItems.HEXSTEEL_BOOTS);
                    output.accept(ModItems.ARCANE_CLOTH);
                    output.accept(ModItems.RESEARCHER_HOOD);
                    output.accept(ModItems.RESEARCHER_ROBE);
                    output.accept(ModItems.RESEARCHER_TROUSERS);
                    output.accept(ModItems.RESEARCHER_BOOTS);
                    output.accept(ModItems.HEXTECH_SKYPACK);
                    // Adds a second skypack entry built by full(), listed right after the plain
                    // skypack item, so the tab offers both variants. The vanilla tools tab gets
                    // only the plain one.
                    output.accept(com.galtaria.hextale.item.HextechSkypackItem.full());
                    output.accept(ModItems.RESEARCHERS_DIARY);
                    output.accept(ModItems.UNSTABLE_HEXTECH);
                    output.accept(ModItems.HEXTECH_DUST);
                    output.accept(ModItems.HEXTECH_CRYSTAL);
                    output.accept(ModItems.HEXTECH_GEMSTONE);
                    output.accept(ModItems.BRASS_INGOT);
                    output.accept(ModItems.BRASS_NUGGET);
                    output.accept(ModItems.RAW_ZINC);
                    output.accept(ModItems.ZINC_INGOT);
                    output.accept(ModItems.ZINC_NUGGET);
                    output.accept(ModItems.HEXSTEEL_INGOT);
                    // A sample scroll stack from exampleScroll(), placed just ahead of the blank
                    // scroll.
                    output.accept(exampleScroll());
                    output.accept(ModItems.BLANK_SCROLL);
                    // Adds one notes item per topic returned by ResearchTopics.all(), in that
                    // collection's order, so new topics appear without edits here.
                    com.galtaria.hextale.research.ResearchTopics.all()
                            .forEach(t -> output.accept(ResearchNotesItem.of(t)));
                    output.accept(ModItems.SCROLL_OF_OMNISCIENCE);
                    output.accept(ModItems.SCROLL_OF_OBLIVION);
                    output.accept(ModItems.VOID_SHARD);
                });

        // Register the synced config — its values are sent to every client.
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.SYNCED,
                Config.SPEC);
    }

    /** A sample rune scroll ({@code fire_earth}) for the Hextale tab. */
    private static ItemStack exampleScroll() {
        // Looks up the complex rune by the key fire_earth and hands it, with a count of 1 and the
        // RUNE_SCROLL item, to RuneScrollItem.of. The key must name a rune that ComplexRunes
        // knows; what byKey does for an unknown key is decided there.
        return com.galtaria.hextale.item.RuneScrollItem.of(
                com.galtaria.hextale.rune.ComplexRunes.byKey("fire_earth"),
                1,
                ModItems.RUNE_SCROLL.get());
    }

    /**
     * Registered on the mod bus and called once for each creative tab being built, including the
     * mod's own tab, which matches no branch. The else-if chain means each event matches at most
     * one branch, and any tab not named here receives nothing from this method.
     */
    private static void addToVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) {
            // Only the two ores and the raw zinc block go to Natural Blocks. The zinc, brass and
            // hexsteel storage blocks appear only in the mod's own tab.
            event.accept(ModItems.SPHALERITE_ORE);
            event.accept(ModItems.DEEPSLATE_SPHALERITE_ORE);
            event.accept(ModItems.RAW_ZINC_BLOCK);

        } else if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            // Only a subset of the mod's machines goes into Functional Blocks. For example,
            // ALEMBIC, SEPARATOR, the pylons and the chem equipment are listed only in the mod's
            // tab.
            event.accept(ModItems.HEX_WORKBENCH);
            event.accept(ModItems.CRUCIBLE);
            event.accept(ModItems.HEX_FURNACE);
            event.accept(ModItems.HEX_FOUNDRY);
            event.accept(ModItems.HEX_LAPIDARY);
            event.accept(ModItems.RESEARCH_TABLE);
            event.accept(ModItems.HEXTECH_ALTAR);
            event.accept(ModItems.PEDESTAL);
            event.accept(ModItems.RUNE_STELE);
            event.accept(ModItems.HEXTECH_LAMP);

        } else if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            // Only the magic stone and fire brick families go into Building Blocks. The magic wood
            // set, nullstone and rusted plating stay in the mod's tab only.
            event.accept(ModItems.MAGIC_STONE);
            event.accept(ModItems.POLISHED_MAGIC_STONE);
            event.accept(ModItems.MAGIC_BRICKS);
            event.accept(ModItems.MAGIC_BRICK_STAIRS);
            event.accept(ModItems.MAGIC_BRICK_SLAB);
            event.accept(ModItems.MAGIC_BRICK_WALL);
            event.accept(ModItems.CHISELED_MAGIC_BRICKS);
            event.accept(ModItems.FIRE_BRICKS);
            event.accept(ModItems.FIRE_BRICK_STAIRS);
            event.accept(ModItems.FIRE_BRICK_SLAB);
            event.accept(ModItems.FIRE_BRICK_WALL);

        } else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // Base materials such as ingots, nuggets, fireclay, fire brick and the hextech stages
            // are added here. Scrolls, essences and arcane cloth are not added.
            event.accept(ModItems.BRASS_INGOT);
            event.accept(ModItems.BRASS_NUGGET);
            event.accept(ModItems.RAW_ZINC);
            event.accept(ModItems.ZINC_INGOT);
            event.accept(ModItems.ZINC_NUGGET);
            event.accept(ModItems.FIRECLAY_BALL);
            event.accept(ModItems.FIRE_BRICK);
            event.accept(ModItems.HEXSTEEL_INGOT);
            event.accept(ModItems.UNSTABLE_HEXTECH);
            event.accept(ModItems.HEXTECH_DUST);
            event.accept(ModItems.HEXTECH_CRYSTAL);
            event.accept(ModItems.HEXTECH_GEMSTONE);

        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            // Adds the diary, every pickaxe in PICKAXES and the non-sword tools. The pickaxes come
            // in map iteration order, the same as in the mod tab.
            event.accept(ModItems.RESEARCHERS_DIARY);
            ModItems.PICKAXES.values().forEach(event::accept);
            event.accept(ModItems.HEXTECH_AXE);
            event.accept(ModItems.HEXTECH_SHOVEL);
            // The hexsteel shovel comes before the hexsteel pickaxe here, whereas the mod tab
            // lists pickaxe, axe, shovel, hoe. The two tabs order these tools differently.
            event.accept(ModItems.HEXSTEEL_SHOVEL);
            event.accept(ModItems.HEXSTEEL_PICKAXE);
            event.accept(ModItems.HEXSTEEL_AXE);
            event.accept(ModItems.HEXSTEEL_HOE);
            // Only the plain skypack is added here, not the full() variant shown in the mod tab.
            event.accept(ModItems.HEXTECH_SKYPACK);

        } else if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(ModItems.HEXTECH_SWORD);
            event.accept(ModItems.HEXSTEEL_SWORD);
            // HEXSTEEL_AXE was also added to the tools tab above. Each event builds a single tab,
            // so it appears once in each tab rather than twice in one.
            event.accept(ModItems.HEXSTEEL_AXE);
            event.accept(ModItems.HEXSTEEL_HELMET);
            event.accept(ModItems.HEXSTEEL_CHESTPLATE);
            event.accept(ModItems.HEXSTEEL_LEGGINGS);
            event.accept(ModItems.HEXSTEEL_BOOTS);
            event.accept(ModItems.RESEARCHER_HOOD);
            event.accept(ModItems.RESEARCHER_ROBE);
            event.accept(ModItems.RESEARCHER_TROUSERS);
            event.accept(ModItems.RESEARCHER_BOOTS);
        }
    }

    /**
     * Prefixes the given path with the mod id. For example, id("research_table") yields the
     * identifier hextale:research_table.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
