/*
 * Defines four staged-step JEI pages for the chem still, the axolotl tank, essence soaking and
 * rune writing, all drawn by StepCategory. Each page has inputs, an output and a note. categories
 * builds one StepCategory per recipe type with its title and icon. The still, tank, soaking and
 * writing methods each return the single Step for their type. The tank and soaking steps fill
 * their input lists by scanning the whole item registry for tagged items. seconds turns tick
 * counts into the text that notes and ChemFuelCategory display.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The non-grid devices (still, tank, soaking, writing) rendered as staged input rows. */
public final class DeviceSteps {
    /**
     * Each type is created through StepCategory.type from a path, and categories and the step
     * methods must use the same constants.
     */
    public static final IRecipeType<StepCategory.Step> STILL = StepCategory.type("chem_still");
    public static final IRecipeType<StepCategory.Step> TANK = StepCategory.type("axolotl_tank");
    public static final IRecipeType<StepCategory.Step> SOAKING = StepCategory.type("soaking");
    public static final IRecipeType<StepCategory.Step> WRITING = StepCategory.type("rune_writing");

    /**
     * Membership in the hextale soaks_essence item tag decides which stones the soaking page
     * lists.
     */
    private static final TagKey<Item> SOAKS_ESSENCE = TagKey.create(Registries.ITEM, Hextale.id("soaks_essence"));

    /**
     * A holder of constants and factory methods, never instantiated.
     */
    private DeviceSteps() {
    }

    /** All staged-step categories. */
    public static List<StepCategory> categories(IGuiHelper guiHelper) {
        // The trailing number passes straight to StepCategory: 2 for the still and 3 for the other
        // three pages.
        return List.of(
                new StepCategory(STILL, Component.translatable("block.hextale.chem_still"),
                        guiHelper.createDrawableItemLike(ModItems.CHEM_STILL.get()), 2),
                new StepCategory(TANK, Component.translatable("block.hextale.axolotl_tank"),
                        guiHelper.createDrawableItemLike(ModItems.AXOLOTL_TANK.get()), 3),
                new StepCategory(SOAKING, Component.translatable("jei.hextale.soaking"),
                        guiHelper.createDrawableItemLike(ModItems.DRAIN_VALVE.get()), 3),
                new StepCategory(WRITING, Component.translatable("jei.hextale.rune_writing"),
                        guiHelper.createDrawableItemLike(ModItems.BLANK_SCROLL.get()), 3));
    }

    public static List<StepCategory.Step> still() {
        // A raw shimmer vial made with ChemVialItem.of(brew, 2) becomes refined shimmer. The note
        // receives 400 ticks as 20 seconds.
        return List.of(new StepCategory.Step(
                List.of(StepCategory.Input.of(ChemVialItem.of(Brew.RAW_SHIMMER, 2))),
                ChemVialItem.of(Brew.REFINED_SHIMMER),
                Component.translatable("jei.hextale.chem_still.note", seconds(400))));
    }

    public static List<StepCategory.Step> tank() {
        // Checks every registered item's default stack against the fishes tag on each call, so the
        // list follows whatever that tag holds then.
        List<ItemStack> food = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.is(ItemTags.FISHES)) {
                food.add(stack);
            }
        }
        // The tropical fish bucket is added after the tag matches, not tested against the tag.
        food.add(new ItemStack(Items.TROPICAL_FISH_BUCKET));
        // The food input's label receives 4, and the note receives 1800 ticks as 90 seconds.
        return List.of(new StepCategory.Step(
                List.of(
                        StepCategory.Input.of(new ItemStack(Items.AXOLOTL_BUCKET)),
                        StepCategory.Input.of(food, Component.translatable(
                                "jei.hextale.axolotl_tank.food", 4))),
                new ItemStack(ModItems.REGENERATIVE_SLIME.get()),
                Component.translatable("jei.hextale.axolotl_tank.note", seconds(1800))));
    }

    /**
     * Soaking takes an essence flask labelled with the amount 16 and any stone from the tag, with
     * no label, to make a magic stone. The note also receives 16.
     */
    public static List<StepCategory.Step> soaking() {
        List<ItemStack> stones = new ArrayList<>();
        // Scans the whole item registry on each call. If no item carries the tag, the stone input
        // list is empty.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.is(SOAKS_ESSENCE)) {
                stones.add(stack);
            }
        }
        return List.of(new StepCategory.Step(
                List.of(
                        StepCategory.Input.of(
                                List.of(new ItemStack(ModItems.ESSENCE_FLASK.get())),
                                Component.translatable("jei.hextale.soaking.essence", 16)),
                        new StepCategory.Input(stones, null)),
                new ItemStack(ModItems.MAGIC_STONE.get()),
                Component.translatable("jei.hextale.soaking.note", 16)));
    }

    public static List<StepCategory.Step> writing() {
        // Builds one rune scroll per complex rune with a count of 1, in ComplexRunes.all order.
        // They are shown as one unlabelled cycling entry.
        List<ItemStack> scrolls = new ArrayList<>();
        for (ComplexRune rune : ComplexRunes.all()) {
            scrolls.add(RuneScrollItem.of(rune, 1, ModItems.RUNE_SCROLL.get()));
        }
        return List.of(new StepCategory.Step(
                List.of(StepCategory.Input.of(new ItemStack(ModItems.BLANK_SCROLL.get()))),
                new StepCategory.Input(scrolls, null),
                Component.translatable("jei.hextale.rune_writing.note")));
    }

    /** Seconds, for notes: whole numbers when the ticks divide evenly, else one decimal. */
    static String seconds(int ticks) {
        // Twenty ticks make one second, so 400 ticks gives 20 and 30 ticks gives 1.5 through the
        // one-decimal format.
        return ticks % 20 == 0 ? String.valueOf(ticks / 20) : String.format("%.1f", ticks / 20.0f);
    }
}
