/*
 * Connects the mod's items, machines and recipes to JEI through the hooks JEI calls on this
 * plugin. It marks three items whose stacks differ by a data component, swaps in a wrapped search
 * storage, and adds filled essence flasks as extra ingredients. It also registers the recipe
 * categories and fills them with recipes built from the mod's recipe maps and helper lists. It
 * adds info pages, click areas on three machine screens, and the blocks or items shown as
 * catalysts. The recipe-type constants on each category class tie these steps together, so a type
 * used for recipes, click areas or catalysts needs its category registered in registerCategories.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.client.screen.machine.HexFoundryScreen;
import com.galtaria.hextale.client.screen.machine.HexFurnaceScreen;
import com.galtaria.hextale.client.screen.machine.HexWorkbenchScreen;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.BrewRecipe;
import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IAdvancedSearchRegistration;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * JEI integration: subtypes, extra ingredients, recipe categories, recipes, info pages,
 * click areas and catalysts.
 */
@JeiPlugin
public class HextaleJeiPlugin implements IModPlugin {

    /**
     * JEI tells plugins apart by this identifier, so it has to stay unique among loaded plugins.
     */
    private static final Identifier UID = Hextale.id("jei");

    @Override
    public Identifier getPluginUid() {
        return UID;
    }

    /**
     * Without these registrations JEI would treat every flask, essence or vial as one entry
     * whatever its contents; each call makes stacks with different values of the named component
     * show as separate subtypes.
     */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Tell stacks apart by their essence, essence kind and brew components.
        registration.registerFromDataComponentTypes(ModItems.ESSENCE_FLASK.get(),
                ModDataComponents.ESSENCE.get());
        registration.registerFromDataComponentTypes(ModItems.ESSENCE.get(),
                ModDataComponents.ESSENCE_KIND.get());
        registration.registerFromDataComponentTypes(ModItems.CHEM_VIAL.get(),
                ModDataComponents.BREW.get());
    }

    /**
     * The factory returned by EssenceSearch.wrap takes JEI's default search storage factory, and
     * its result replaces JEI's search storage.
     */
    @Override
    public void registerAdvancedSearch(IAdvancedSearchRegistration registration) {
        registration.replaceSearchStorage(EssenceSearch.wrap(registration.getDefaultSearchStorageBuilderFactory()));
    }

    /**
     * These stacks carry components that plain item default instances lack, so without this list
     * they would not appear in the ingredient list.
     */
    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // One concentrate per essence, and one flask for the unknown mix.
        List<ItemStack> bottles = new ArrayList<>();
        for (Essence essence : Essence.values()) {
            bottles.add(concentrate(essence));
        }
        // The unknown-mix flask uses the same amount, 16, as each concentrate built by
        // concentrate().
        bottles.add(EssenceFlaskItem.filled(EssenceMix.unknown(16)));

        registration.addExtraItemStacks(bottles);
    }

    /**
     * Every category gets the same GUI helper from the JEI helpers for its drawables.
     */
    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new BoilingCategory(registration.getJeiHelpers().getGuiHelper()),
                new SeparationCategory(registration.getJeiHelpers().getGuiHelper()),
                new InfusionCategory(registration.getJeiHelpers().getGuiHelper()),
                new RuneBurningCategory(registration.getJeiHelpers().getGuiHelper()),
                new HexCraftingCategory(registration.getJeiHelpers().getGuiHelper()),
                new AlloyingCategory(registration.getJeiHelpers().getGuiHelper()),
                HextechWorkingCategory.create(registration.getJeiHelpers().getGuiHelper()),
                new CrucibleCategory(registration.getJeiHelpers().getGuiHelper()),
                new BrewingCategory(registration.getJeiHelpers().getGuiHelper()),
                new LabExperimentCategory(registration.getJeiHelpers().getGuiHelper()),
                new ChemFuelCategory(registration.getJeiHelpers().getGuiHelper()),
                new MultiblockCategory(registration.getJeiHelpers().getGuiHelper()));
        // One step category per device.
        for (StepCategory category : DeviceSteps.categories(registration.getJeiHelpers().getGuiHelper())) {
            // Recipes for DeviceSteps.STILL, TANK, SOAKING and WRITING are added in
            // registerRecipes, so a category for each of those types has to be among those
            // returned here.
            registration.addRecipeCategories(category);
        }
    }

    /**
     * Each block of recipes takes its list from a recipe map, a static helper or a loop, and adds
     * it under that category's TYPE; the info pages come after, in no required order.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Every registered item with research data, except flasks, can be boiled.
        List<ItemStack> boilable = new ArrayList<>();
        // Every registered item is scanned, including those of other mods, using its default
        // instance, so components that only some stacks carry play no part in the check.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            // Flasks are skipped even when they have research data; every remaining match goes
            // into one recipe, so the boiling category holds a single recipe that lists all
            // boilable stacks.
            if (ResearchItems.of(stack) != null && !EssenceFlaskItem.isFlask(stack)) {
                boilable.add(stack);
            }
        }
        registration.addRecipes(BoilingCategory.TYPE,
                List.of(new BoilingCategory.Recipe(boilable)));

        // One separation recipe per Essence value, each listing blaze powder as its only item.
        List<SeparationCategory.Recipe> separations = new ArrayList<>();
        for (Essence essence : Essence.values()) {
            separations.add(new SeparationCategory.Recipe(essence, List.of(new ItemStack(Items.BLAZE_POWDER))));
        }
        registration.addRecipes(SeparationCategory.TYPE, separations);

        // Each map entry becomes one recipe whose key and value are passed to the record as they
        // are; the crafting, alloy, crucible and brew maps below follow the same pattern.
        registration.addRecipes(InfusionCategory.TYPE, InfusionRecipes.get(true).entrySet().stream()
                .map(e -> new InfusionCategory.Recipe(e.getKey(), e.getValue()))
                .toList());
        registration.addRecipes(RuneBurningCategory.TYPE, RuneBurningCategory.Recipe.all());
        registration.addRecipes(HexCraftingCategory.TYPE, HexCraftingRecipe.ALL.get(true).entrySet().stream()
                .map(e -> new HexCraftingCategory.Recipe(e.getKey(), e.getValue()))
                .toList());
        registration.addRecipes(AlloyingCategory.TYPE, AlloyRecipe.ALL.get(true).entrySet().stream()
                .map(e -> new AlloyingCategory.Recipe(e.getKey(), e.getValue()))
                .toList());
        registration.addRecipes(HextechWorkingCategory.TYPE, HextechWorkingCategory.all());
        registration.addRecipes(CrucibleCategory.TYPE, CrucibleRecipe.ALL.get(true).entrySet().stream()
                .map(e -> new CrucibleCategory.Recipe(e.getKey(), e.getValue()))
                .toList());
        // Each info call adds a translated info page keyed "jei.hextale.info." plus the given
        // suffix; a key missing from the language files shows as its raw key.
        info(registration, ModItems.ESSENCE.get(), "essence");
        info(registration, ModItems.HEX_WORKBENCH.get(), "hex_workbench");
        info(registration, ModItems.HEX_LAPIDARY.get(), "hex_lapidary");
        info(registration, ModItems.HEXTECH_DUST.get(), "hextech_dust");
        info(registration, ModItems.HEX_FURNACE.get(), "hex_furnace");
        info(registration, ModItems.HEX_FOUNDRY.get(), "hex_foundry");
        registration.addRecipes(BrewingCategory.TYPE, BrewRecipe.ALL.get(true).entrySet().stream()
                .map(e -> new BrewingCategory.Recipe(e.getKey(), e.getValue()))
                .toList());
        registration.addRecipes(LabExperimentCategory.TYPE, LabExperimentCategory.all());
        registration.addRecipes(ChemFuelCategory.TYPE, ChemFuelCategory.all());
        registration.addRecipes(MultiblockCategory.TYPE, MultiblockCategory.all());
        registration.addRecipes(DeviceSteps.STILL, DeviceSteps.still());
        registration.addRecipes(DeviceSteps.TANK, DeviceSteps.tank());
        registration.addRecipes(DeviceSteps.SOAKING, DeviceSteps.soaking());
        registration.addRecipes(DeviceSteps.WRITING, DeviceSteps.writing());
        info(registration, ModItems.CRUCIBLE.get(), "crucible");
        info(registration, ModItems.CHEM_BURNER.get(), "chem_burner");
        info(registration, ModItems.CHEM_VIAL.get(), "chem_vial");
        info(registration, ModItems.RUSTED_PLATING.get(), "rusted_plating");
        info(registration, ModItems.SHIMMERBLOOM.get(), "shimmerbloom");
        info(registration, ModItems.AXOLOTL_TANK.get(), "axolotl_tank");
        info(registration, ModItems.REGENERATIVE_SLIME.get(), "regenerative_slime");
        info(registration, ModItems.CHEM_STILL.get(), "chem_still");
        info(registration, ModItems.LAB_BENCH.get(), "lab_bench");
        info(registration, ModItems.PINK_BRAZIER.get(), "pink_brazier");
        info(registration, ModItems.SYNTHETIC_CRYSTAL.get(), "synthetic_crystal");
        info(registration, ModItems.GATHERING_PYLON.get(), "gathering_pylon");
        info(registration, ModItems.SENDING_PYLON.get(), "sending_pylon");
        info(registration, ModItems.RELAY_PYLON.get(), "relay_pylon");
        info(registration, ModItems.SIPHON_PYLON.get(), "siphon_pylon");
        info(registration, ModItems.HEXTECH_SKYPACK.get(), "hextech_skypack");
        info(registration, ModItems.SORTING_MATRIX.get(), "sorting_matrix");
        info(registration, ModItems.HEXCORE.get(), "hexcore");
        info(registration, ModItems.WHIRL_REAPER.get(), "whirl_reaper");
        info(registration, ModItems.HEX_SAWMILL.get(), "hex_sawmill");
        info(registration, ModItems.GREEDY_FUNNEL.get(), "greedy_funnel");
        info(registration, ModItems.ARC_SPIRE.get(), "arc_spire");
        info(registration, ModItems.RUNE_SHACKLES.get(), "rune_shackles");
        info(registration, ModItems.XP_CONDENSER.get(), "xp_condenser");
        info(registration, ModItems.MIASMA_VENT.get(), "miasma_vent");
        info(registration, ModItems.FIELD_WARD.get(), "field_ward");
        info(registration, ModItems.HEXTECH_ALTAR.get(), "hextech_altar");
        info(registration, ModItems.PEDESTAL.get(), "pedestal");
        info(registration, ModItems.RUNE_STELE.get(), "rune_stele");
        info(registration, ModItems.HEXTECH_LAMP.get(), "hextech_lamp");
        info(registration, ModItems.RUNE_CHALK.get(), "rune_chalk");
        info(registration, ModItems.NULLSTONE.get(), "nullstone");
        info(registration, ModItems.CRYSTAL_BATTERY.get(), "crystal_battery");
        info(registration, ModItems.MAGIC_STONE.get(), "magic_stone");
        info(registration, ModItems.MAGIC_SAPLING.get(), "magic_sapling");
        info(registration, ModItems.ALEMBIC.get(), "alembic");
        info(registration, ModItems.SEPARATOR.get(), "separator");
        info(registration, ModItems.ESSENCE_TANK.get(), "essence_tank");
        info(registration, ModItems.BRASS_PIPE.get(), "brass_pipe");
        info(registration, ModItems.PUMP.get(), "pump");
        info(registration, ModItems.DRAIN_VALVE.get(), "drain_valve");
        info(registration, ModItems.RESEARCH_TABLE.get(), "research_table");
        info(registration, ModItems.BLANK_SCROLL.get(), "blank_scroll");
        info(registration, ModItems.RUNE_SCROLL.get(), "rune_scroll");
        info(registration, ModItems.RESEARCH_NOTES.get(), "research_notes");

        // The flask's page goes on a plain stack made here rather than through info(), though its
        // key follows the same prefix.
        registration.addItemStackInfo(new ItemStack(ModItems.ESSENCE_FLASK.get()),
                Component.translatable("jei.hextale.info.essence_flask"));
    }

    /**
     * Builds the key by concatenation, so passing "crucible" looks up "jei.hextale.info.crucible".
     */
    private static void info(IRecipeRegistration registration, ItemLike item, String key) {
        registration.addIngredientInfo(item, Component.translatable("jei.hextale.info." + key));
    }

    /**
     * Each rectangle is x, y, width and height in screen pixels from the GUI's top-left; clicking
     * it opens the given recipe type.
     */
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addRecipeClickArea(HexWorkbenchScreen.class, 106, 40, 22, 10,
                HexCraftingCategory.TYPE);
        registration.addRecipeClickArea(HexFurnaceScreen.class, 92, 44, 30, 10,
                AlloyingCategory.TYPE);
        // The foundry screen opens JEI's built-in smelting recipes rather than a mod category,
        // matching the foundry's catalyst entry below.
        registration.addRecipeClickArea(HexFoundryScreen.class, 75, 34, 28, 10,
                RecipeTypes.SMELTING);
    }

    /**
     * Catalyst items appear beside a category and lead to it when looked up; one item may serve
     * several categories, as the crucible, chem burner, altar and rune stele do.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addCraftingStation(BoilingCategory.TYPE, ModItems.ALEMBIC.get());
        registration.addCraftingStation(SeparationCategory.TYPE, ModItems.SEPARATOR.get());
        registration.addCraftingStation(InfusionCategory.TYPE,
                ModItems.HEXTECH_ALTAR.get(), ModItems.HEXCORE.get(), ModItems.PEDESTAL.get(),
                ModItems.RUNE_STELE.get());
        registration.addCraftingStation(RuneBurningCategory.TYPE,
                ModItems.HEXTECH_ALTAR.get(), ModItems.RUNE_STELE.get());
        registration.addCraftingStation(HexCraftingCategory.TYPE, ModItems.HEX_WORKBENCH.get());
        registration.addCraftingStation(AlloyingCategory.TYPE, ModItems.HEX_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.SMELTING, ModItems.HEX_FOUNDRY.get());
        registration.addCraftingStation(HextechWorkingCategory.TYPE, ModItems.HEX_LAPIDARY.get());
        registration.addCraftingStation(CrucibleCategory.TYPE, ModItems.CRUCIBLE.get());
        registration.addCraftingStation(BrewingCategory.TYPE, ModItems.CRUCIBLE.get(), ModItems.CHEM_BURNER.get());
        registration.addCraftingStation(LabExperimentCategory.TYPE, ModItems.LAB_BENCH.get());
        registration.addCraftingStation(MultiblockCategory.TYPE, ModItems.HEXTECH_DUST.get());
        registration.addCraftingStation(ChemFuelCategory.TYPE,
                ModItems.CHEM_BURNER.get(), ModItems.PINK_BRAZIER.get());
        registration.addCraftingStation(DeviceSteps.STILL, ModItems.CHEM_STILL.get(), ModItems.CHEM_BURNER.get());
        registration.addCraftingStation(DeviceSteps.TANK, ModItems.AXOLOTL_TANK.get());
        registration.addCraftingStation(DeviceSteps.SOAKING, ModItems.DRAIN_VALVE.get());
        registration.addCraftingStation(DeviceSteps.WRITING, ModItems.HEXTECH_ALTAR.get(), ModItems.RUNE_STELE.get());
    }

    /**
     * Fills a flask with a pure mix of one essence at the same amount as the unknown-mix flask;
     * package-visible so other classes here can build the same stacks.
     */
    static ItemStack concentrate(Essence essence) {
        return EssenceFlaskItem.filled(EssenceMix.pure(essence, 16));
    }
}
