/*
 * Defines the hextech-working JEI category as a StepCategory and the fixed list of steps it shows.
 * create() builds the category under TYPE with hextech dust as its icon, and all() returns the
 * seven steps, from making unstable hextech to cutting gemstones; the plugin registers one and
 * adds the other under the same TYPE. Each step is built by step(), which wraps each input stack
 * as a StepCategory input and attaches a translated note.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Steps for making, awakening with and cutting hextech, shown as a JEI step category. */
public final class HextechWorkingCategory {

    /**
     * Shared by the category and its recipe list, so both must keep using this one constant.
     */
    public static final IRecipeType<StepCategory.Step> TYPE = StepCategory.type("hextech_working");

    private HextechWorkingCategory() {
    }

    public static StepCategory create(IGuiHelper guiHelper) {
        return new StepCategory(TYPE, Component.translatable("jei.hextale.working"),
                guiHelper.createDrawableItemLike(ModItems.HEXTECH_DUST.get()), 3);
    }

    /**
     * The three awakening steps share one note key; a new step needs its note key in the language
     * files.
     */
    public static List<StepCategory.Step> all() {
        return List.of(
                step(List.of(new ItemStack(Items.LIGHTNING_ROD.asList().getFirst()), new ItemStack(Items.AMETHYST_BLOCK)),
                        new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), "lightning"),
                step(List.of(new ItemStack(ModItems.UNSTABLE_HEXTECH.get())),
                        new ItemStack(ModItems.HEXTECH_DUST.get(), 2), "throw"),

                step(List.of(new ItemStack(ModItems.HEXTECH_DUST.get()), new ItemStack(Items.CRAFTING_TABLE)),
                        new ItemStack(ModItems.HEX_WORKBENCH.get()), "awaken"),
                step(List.of(new ItemStack(ModItems.HEXTECH_DUST.get()), new ItemStack(Items.FURNACE)),
                        new ItemStack(ModItems.HEX_FURNACE.get()), "awaken"),
                step(List.of(new ItemStack(ModItems.HEXTECH_DUST.get()), new ItemStack(Items.CAULDRON)),
                        new ItemStack(ModItems.CRUCIBLE.get()), "awaken"),

                step(List.of(new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), new ItemStack(ModItems.CUTTING_DISC.get())),
                        new ItemStack(ModItems.HEXTECH_CRYSTAL.get()), "cut"),
                step(List.of(new ItemStack(ModItems.HEXTECH_CRYSTAL.get()), new ItemStack(ModItems.MASTER_CUTTING_DISC.get())),
                        new ItemStack(ModItems.HEXTECH_GEMSTONE.get()), "finish")
        );
    }

    /**
     * The note suffix names the translation key, so "awaken" becomes "jei.hextale.working.awaken";
     * inputs keep their given order.
     */
    private static StepCategory.Step step(List<ItemStack> inputs, ItemStack result, String note) {
        return new StepCategory.Step(inputs.stream().map(StepCategory.Input::of).toList(), result,
                Component.translatable("jei.hextale.working." + note));
    }
}
