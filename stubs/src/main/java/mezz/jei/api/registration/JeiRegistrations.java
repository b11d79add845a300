// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.search.ISearchStorage;
import mezz.jei.api.search.ISearchStorageBuilder;
import mezz.jei.api.search.ISearchStorageBuilderFactory;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * JEI's side of loading plugins: finds and calls the plugins when the client has joined, is every
 * registration a plugin is handed, keeps what the plugins register, and answers the ingredient search.
 */
public final class JeiRegistrations implements ISubtypeRegistration, IAdvancedSearchRegistration,
        IExtraIngredientRegistration, IRecipeCategoryRegistration, IRecipeRegistration, IGuiHandlerRegistration,
        IRecipeCatalystRegistration {

    /** An info page: its text, shown for the stack. */
    public record Info(ItemStack stack, Component text) {}

    /** A screen area that opens a category. */
    public record ClickArea(Class<?> screen, int x, int y, int width, int height, IRecipeType<?> type) {}

    /** What the plugins registered when the client joined; null before. */
    private static @Nullable JeiRegistrations loaded;

    private final Map<Item, List<DataComponentType<?>>> subtypes = new LinkedHashMap<>();
    private final List<ItemStack> extraStacks = new ArrayList<>();
    private final Map<IRecipeType<?>, AbstractRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final List<Info> info = new ArrayList<>();
    private final List<ClickArea> clickAreas = new ArrayList<>();
    private final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final ISearchStorageBuilderFactory defaultSearch = new ISearchStorageBuilderFactory() {
        @Override
        public <T> ISearchStorageBuilder<T> create() {
            return new PlainSearch<>();
        }

        @Override
        public <T> ISearchStorageBuilder<T> create(String id) {
            return new PlainSearch<>();
        }
    };
    /** The factory JEI builds its search storages with: the default one, or a plugin's replacement. */
    private ISearchStorageBuilderFactory search = defaultSearch;
    /** The ingredient list, stored under each stack's name by the search factory; built once the plugins are called. */
    private @Nullable ISearchStorage<ItemStack> ingredients;
    private final IJeiHelpers helpers = new IJeiHelpers() {
        /** Drawables draw nothing in the stand-in. */
        private final IGuiHelper gui = item -> new IDrawable() {};

        @Override
        public IGuiHelper getGuiHelper() {
            return gui;
        }
    };

    /**
     * JEI's start on the client: each {@code @JeiPlugin} class among {@code classes} is constructed,
     * every plugin is handed each registration in turn, in JEI's order, and then the ingredient list
     * (every item, then the plugins' extra stacks) is stored for the search.
     */
    public static void load(List<Class<?>> classes) {
        List<IModPlugin> plugins = new ArrayList<>();
        try {
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(JeiPlugin.class)) {
                    plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JeiRegistrations jei = new JeiRegistrations();
        plugins.forEach(plugin -> plugin.registerItemSubtypes(jei));
        plugins.forEach(plugin -> plugin.registerAdvancedSearch(jei));
        plugins.forEach(plugin -> plugin.registerExtraIngredients(jei));
        plugins.forEach(plugin -> plugin.registerCategories(jei));
        plugins.forEach(plugin -> plugin.registerRecipes(jei));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(jei));
        ISearchStorageBuilder<ItemStack> builder = jei.search.create();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (!stack.isEmpty()) builder.put(stack.getHoverName().getString(), stack);
        }
        jei.extraStacks.forEach(stack -> builder.put(stack.getHoverName().getString(), stack));
        jei.ingredients = builder.build();
        loaded = jei;
    }

    /** What the plugins registered when the client joined; null before. */
    public static @Nullable JeiRegistrations loaded() {
        return loaded;
    }

    /** JEI's ingredient search: the stacks the storage finds for the text (one token), each once. */
    public List<ItemStack> search(String text) {
        List<ItemStack> found = new ArrayList<>();
        ingredients.getSearchResults(text, stacks -> stacks.forEach(stack -> {
            if (!found.contains(stack)) found.add(stack);
        }));
        return found;
    }

    @Override
    public void registerFromDataComponentTypes(Item item, DataComponentType<?> type) {
        subtypes.computeIfAbsent(item, i -> new ArrayList<>()).add(type);
    }

    @Override
    public ISearchStorageBuilderFactory getDefaultSearchStorageBuilderFactory() {
        return defaultSearch;
    }

    @Override
    public void replaceSearchStorage(ISearchStorageBuilderFactory factory) {
        search = factory;
    }

    @Override
    public void addExtraItemStacks(List<ItemStack> stacks) {
        extraStacks.addAll(stacks);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    /** A second category for a recipe type is refused. */
    @Override
    public void addRecipeCategories(AbstractRecipeCategory<?>... added) {
        for (AbstractRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Two categories for recipe type " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addIngredientInfo(ItemLike item, Component text) {
        info.add(new Info(new ItemStack(item), text));
    }

    @Override
    public void addItemStackInfo(ItemStack stack, Component text) {
        info.add(new Info(stack, text));
    }

    @Override
    public void addRecipeClickArea(Class<? extends AbstractContainerScreen<?>> screen, int x, int y, int width,
                                   int height, IRecipeType<?> type) {
        clickAreas.add(new ClickArea(screen, x, y, width, height, type));
    }

    @Override
    public void addCraftingStation(IRecipeType<?> type, ItemLike... stations) {
        List<ItemStack> list = catalysts.computeIfAbsent(type, t -> new ArrayList<>());
        for (ItemLike station : stations) {
            list.add(new ItemStack(station));
        }
    }

    /** The component types that tell stacks of the item apart. */
    public List<DataComponentType<?>> subtypes(Item item) {
        return subtypes.getOrDefault(item, List.of());
    }

    public List<ItemStack> extraStacks() {
        return extraStacks;
    }

    /** The categories in the order they were added. */
    public Collection<AbstractRecipeCategory<?>> categories() {
        return categories.values();
    }

    @SuppressWarnings("unchecked")
    public <T> AbstractRecipeCategory<T> category(IRecipeType<T> type) {
        return (AbstractRecipeCategory<T>) categories.get(type);
    }

    /** The types recipes were added for, in the order they were first added. */
    public Collection<IRecipeType<?>> recipeTypes() {
        return recipes.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(IRecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    public List<Info> info() {
        return info;
    }

    public List<ClickArea> clickAreas() {
        return clickAreas;
    }

    /** The types catalysts were added for. */
    public Collection<IRecipeType<?>> catalystTypes() {
        return catalysts.keySet();
    }

    public List<ItemStack> catalysts(IRecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    /** JEI's plain storage: a token finds the values whose key contains it, ignoring case. */
    private static final class PlainSearch<T> implements ISearchStorageBuilder<T>, ISearchStorage<T> {
        private final Map<String, List<T>> byKey = new LinkedHashMap<>();

        @Override
        public void put(String key, T value) {
            byKey.computeIfAbsent(key.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(value);
        }

        @Override
        public ISearchStorage<T> build() {
            return this;
        }

        @Override
        public void getSearchResults(String token, Consumer<Collection<T>> results) {
            String wanted = token.toLowerCase(Locale.ROOT);
            List<T> found = new ArrayList<>();
            byKey.forEach((key, values) -> {
                if (key.contains(wanted)) found.addAll(values);
            });
            results.accept(found);
        }

        @Override
        public void getAllElements(Consumer<Collection<T>> results) {
            byKey.values().forEach(results);
        }

        @Override
        public String statistics() {
            return byKey.size() + " keys";
        }
    }
}
