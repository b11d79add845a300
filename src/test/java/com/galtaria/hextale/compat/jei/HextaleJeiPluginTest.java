package com.galtaria.hextale.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.BrewRecipe;
import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.rune.Essence;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.RecipeLayout;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.JeiRegistrations;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** JEI's part: JEI loads the plugin when a client joins the server; what it registered, and its search. */
class HextaleJeiPluginTest {

    /** JEI, as loaded when the client joined: it runs on the client, after the server sent it the mod's data. */
    private static JeiRegistrations jei() {
        StandInLauncher.start(true);
        return JeiRegistrations.loaded();
    }

    @Test
    void registersTheCategoriesRecipesAndStations() {
        JeiRegistrations jei = jei();

        // Flasks are told apart by their essence, and one concentrate per essence plus the unknown
        // mix join the ingredient list; the plain flask has its info page.
        assertEquals(List.of(ModDataComponents.ESSENCE.get()), jei.subtypes(ModItems.ESSENCE_FLASK.get()));
        assertEquals(Essence.values().length + 1, jei.extraStacks().size());
        assertTrue(jei.info().stream().anyMatch(page -> page.stack().is(ModItems.ESSENCE_FLASK.get())
                && page.text().getString().equals("jei.hextale.info.essence_flask")));

        // One category per recipe type the plugin files recipes, stations or click areas under,
        // bar JEI's own smelting; each shows at least one recipe and one station.
        Set<IRecipeType<?>> used = new HashSet<>(jei.recipeTypes());
        used.addAll(jei.catalystTypes());
        jei.clickAreas().forEach(area -> used.add(area.type()));
        used.remove(RecipeTypes.SMELTING);
        Set<IRecipeType<?>> shown = jei.categories().stream()
                .map(AbstractRecipeCategory::getRecipeType).collect(Collectors.toSet());
        assertEquals(16, shown.size());
        assertEquals(used, shown);
        for (IRecipeType<?> type : shown) {
            assertFalse(jei.recipes(type).isEmpty(), "recipes for " + type.getUid());
            assertFalse(jei.catalysts(type).isEmpty(), "stations for " + type.getUid());
        }
        assertTrue(has(jei.catalysts(RecipeTypes.SMELTING), ModItems.HEX_FOUNDRY.get()));
        assertTrue(has(jei.catalysts(BrewingCategory.TYPE), ModItems.CHEM_BURNER.get()));

        // The data-driven categories hold exactly the recipes loaded from the mod's data.
        sameIds(HexCraftingRecipe.ALL.get(false), jei.recipes(HexCraftingCategory.TYPE), HexCraftingCategory.Recipe::id);
        sameIds(AlloyRecipe.ALL.get(false), jei.recipes(AlloyingCategory.TYPE), AlloyingCategory.Recipe::id);
        sameIds(CrucibleRecipe.ALL.get(false), jei.recipes(CrucibleCategory.TYPE), CrucibleCategory.Recipe::id);
        sameIds(BrewRecipe.ALL.get(false), jei.recipes(BrewingCategory.TYPE), BrewingCategory.Recipe::id);
        sameIds(InfusionRecipes.get(false), jei.recipes(InfusionCategory.TYPE), InfusionCategory.Recipe::id);

        // Every recipe lays out on its page; a hex crafting page is a 3x3 grid giving the recipe's result.
        for (AbstractRecipeCategory<?> category : jei.categories()) {
            layOutAll(jei, category);
        }
        for (HexCraftingCategory.Recipe recipe : jei.recipes(HexCraftingCategory.TYPE)) {
            RecipeLayout page = RecipeLayout.of(jei.category(HexCraftingCategory.TYPE), recipe);
            assertEquals(9, page.slots(RecipeIngredientRole.INPUT).size());
            ItemStack result = page.slots(RecipeIngredientRole.OUTPUT).getFirst().stacks().getFirst();
            assertTrue(ItemStack.matches(recipe.recipe().result().create(), result), recipe.id().toString());
        }
    }

    @Test
    void searchingAnEssenceFindsTheItemsStudiedWithIt() {
        JeiRegistrations jei = jei();
        ServerPlayer player = Minecraft.getInstance().getConnection().serverPlayer();
        Research.forgetEverything(player);
        Item item = ResearchItems.canonical().keySet().stream()
                .filter(known -> ResearchItems.of(known) != null).findFirst().orElseThrow();
        Essence essence = ResearchItems.of(item).essences().keySet().iterator().next();
        String name = Component.translatable(essence.translationKey()).getString();
        assertFalse(has(jei.search(name), item));
        // JEI's own search still finds the item by its name.
        assertTrue(has(jei.search(new ItemStack(item).getHoverName().getString()), item));

        Research.study(player, item);
        assertTrue(has(jei.search(name), item));
    }

    private static <R> void sameIds(Map<Identifier, ?> loaded, List<R> registered, Function<R, Identifier> id) {
        assertFalse(loaded.isEmpty(), "no recipes loaded from data");
        assertEquals(loaded.keySet(), registered.stream().map(id).collect(Collectors.toSet()));
    }

    private static <T> void layOutAll(JeiRegistrations jei, AbstractRecipeCategory<T> category) {
        for (T recipe : jei.recipes(category.getRecipeType())) {
            RecipeLayout.of(category, recipe);
        }
    }

    private static boolean has(List<ItemStack> stacks, ItemLike item) {
        return stacks.stream().anyMatch(stack -> stack.is(item.asItem()));
    }
}
