/*
 * Builds and shows JEI fuel pages. Each page is a cycling fuel slot, a flame, and one text line
 * per device with its burn time in seconds. all makes one page per brew that burns in the chem
 * burner, the pink brazier or both, reading the burner time from the brew and the brazier time
 * from a vial of it. It then adds one page for every essence concentrate and one for a filled
 * essence flask, with fixed times. The pages have no output slot; setRecipe and createRecipeExtras
 * only read what all has prepared.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.block.PinkBrazierBlockEntity;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Fuel page: chem vials and essence flasks with their burn times, explained in text. */
public class ChemFuelCategory extends AbstractRecipeCategory<ChemFuelCategory.Recipe> {
    public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "chem_fuel", Recipe.class);
    /**
     * Text starts right of the 18 pixel fuel slot at x 1.
     */
    private static final int TEXT_X = 22;

    /**
     * The fuel stacks cycle in one slot, and each line is one row of text.
     */
    public record Recipe(List<ItemStack> fuel, List<Component> lines) {}

    public ChemFuelCategory(IGuiHelper guiHelper) {
        // The page is 34 pixels tall, which holds the slot and the flame below it at y 20.
        super(TYPE, Component.translatable("jei.hextale.chem_fuel"),
                guiHelper.createDrawableItemLike(ModItems.CHEM_BURNER.get()), 150,
                34);
    }

    /**
     * Gathers the fuel pages in a fixed order: brews in Brew.values order, then concentrates, then
     * the flask.
     */
    public static List<Recipe> all() {
        List<Recipe> out = new ArrayList<>();
        for (Brew brew : Brew.values()) {
            int boil = brew.burnTicks();
            // The brazier time is read from an actual vial of the brew rather than from the brew
            // itself.
            int pink = PinkBrazierBlockEntity.burnTicks(ChemVialItem.of(brew));
            // Brews that burn in neither device get no page, and a brew that burns in only one
            // device gets a single line.
            if (boil <= 0 && pink <= 0) continue;
            List<Component> lines = new ArrayList<>();
            if (boil > 0) {
                // Ticks become seconds text, so 100 ticks shows as 5.
                lines.add(Component.translatable("jei.hextale.chem_fuel.burner", DeviceSteps.seconds(boil)));
            }
            if (pink > 0) {
                lines.add(Component.translatable("jei.hextale.chem_fuel.brazier", DeviceSteps.seconds(pink)));
            }
            out.add(new Recipe(List.of(ChemVialItem.of(brew)), lines));
        }
        // All concentrates share the 20 tick time, which shows as 1 second, so they cycle through
        // one slot on a single page.
        List<ItemStack> concentrates = new ArrayList<>();
        for (Essence essence : Essence.values()) {
            concentrates.add(HextaleJeiPlugin.concentrate(essence));
        }
        out.add(new Recipe(concentrates,
                List.of(Component.translatable("jei.hextale.chem_fuel.essence", DeviceSteps.seconds(20)))));
        // A flask filled with EssenceMix.unknown(16) stands for filled flasks, and its 40 ticks
        // show as 2 seconds.
        out.add(new Recipe(List.of(EssenceFlaskItem.filled(EssenceMix.unknown(16))),
                List.of(Component.translatable("jei.hextale.chem_fuel.essence", DeviceSteps.seconds(40)))));
        return out;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(1, 1).setStandardSlotBackground().addItemStacks(recipe.fuel());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
        // The flame sits under the fuel slot on a fixed 300 tick cycle.
        builder.addAnimatedRecipeFlame(300).setPosition(3, 20);
        // Lines stack 12 pixels apart from y 2, so two lines sit at y 2 and 14.
        for (int i = 0; i < recipe.lines().size(); i++) {
            builder.addText(recipe.lines().get(i), 128, 10)
                    .setPosition(TEXT_X, 2 + i * 12)
                    .setColor(0xFF404040);
        }
    }
}
