// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.widgets.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

/** JEI's side of showing one recipe: the slots its category lays out. Nothing is drawn. */
public final class RecipeLayout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder {
    private final List<Slot> slots = new ArrayList<>();

    /** Lays out the recipe through its category, with no ingredient in focus. */
    public static <T> RecipeLayout of(AbstractRecipeCategory<T> category, T recipe) {
        RecipeLayout layout = new RecipeLayout();
        IFocusGroup noFocus = new IFocusGroup() {};
        category.setRecipe(layout, recipe, noFocus);
        category.createRecipeExtras(layout, recipe, noFocus);
        return layout;
    }

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        // x and y are dropped, so a slot keeps only its role; JEI places the slot at that position
        // on the page.
        Slot slot = new Slot(role);
        slots.add(slot);
        return slot;
    }

    @Override
    public IPlaceable<?> addRecipePlusSignWidget() {
        // The returned widget keeps no position and is never drawn; JEI draws it where it is
        // placed.
        return new Widget();
    }

    @Override
    public IPlaceable<?> addRecipeArrowWidget() {
        return new Widget();
    }

    @Override
    public IPlaceable<?> addAnimatedRecipeArrowWidget(int ticks) {
        return new Widget();
    }

    @Override
    public IPlaceable<?> addAnimatedRecipeFlame(int ticks) {
        return new Widget();
    }

    @Override
    public ITextWidget addText(Component text, int width, int height) {
        return new Widget();
    }

    /**
     * The widget is discarded, so it is never drawn or asked for tooltips, unlike in JEI.
     */
    @Override
    public void addWidget(IRecipeWidget widget) {
    }

    /**
     * The handler is discarded and never gets input, unlike in JEI, which passes it the input over
     * its area.
     */
    @Override
    public void addInputHandler(IJeiInputHandler handler) {
    }

    /** The slots of one role, in the order they were added. */
    public List<Slot> slots(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.role == role).toList();
    }

    /** A slot: its role and the stacks it cycles through. Backgrounds and tooltips show nowhere. */
    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final List<ItemStack> stacks = new ArrayList<>();

        Slot(RecipeIngredientRole role) {
            this.role = role;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(Ingredient ingredient) {
            ingredient.items().map(ItemStack::new).forEach(stacks::add);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStackTemplate template) {
            stacks.add(template.create());
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(BiConsumer<IRecipeSlotView, ITooltipBuilder> callback) {
            // The callback is never called here; JEI calls it whenever the slot's tooltip is
            // shown.
            return this;
        }

        public List<ItemStack> stacks() {
            return stacks;
        }
    }

    /** A plus sign, arrow, flame or text: placed and coloured, but drawn nowhere. */
    private static final class Widget implements ITextWidget {
        @Override
        public ITextWidget setPosition(int x, int y) {
            return this;
        }

        @Override
        public ITextWidget setColor(int argb) {
            return this;
        }

        @Override
        public ITextWidget setTooltip(Component tooltip) {
            return this;
        }
    }
}
