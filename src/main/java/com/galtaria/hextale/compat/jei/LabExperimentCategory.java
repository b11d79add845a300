/*
 * Shows each Lab Bench research topic as an experiment recipe in JEI. all() builds one
 * ExperimentPlan per lab topic; setRecipe turns the plan's items into slots (flask, optional
 * sample, notes for the topic), and createRecipeExtras writes the plan's amount, target, purity
 * and compound chain as text lines under them. name gives every essence mentioned the same
 * darkened colour.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ExperimentPlan;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Lab Bench experiments as JEI recipes: flask (+ sample) in, research notes out, goal
 * written below.
 */
public class LabExperimentCategory extends AbstractRecipeCategory<ExperimentPlan> {

    public static final IRecipeType<ExperimentPlan> TYPE = IRecipeType.create("hextale", "lab_experiment", ExperimentPlan.class);

    private static final int GOAL_Y = 31;
    private static final int CHAIN_Y = 52;

    public LabExperimentCategory(IGuiHelper guiHelper) {
        super(TYPE, Component.translatable("jei.hextale.lab_experiment"),
                guiHelper.createDrawableItemLike(ModItems.LAB_BENCH.get()), 150, 72);
    }

    /** Every experiment the Lab Bench offers. */
    public static List<ExperimentPlan> all() {
        // Each topic's plan is made with ExperimentPlan.of(topic, true).
        return ResearchTopics.lab().stream().map(topic -> ExperimentPlan.of(topic, true)).toList();
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ExperimentPlan plan, IFocusGroup focuses) {
        // A flask is always an input, at the left.
        builder.addInputSlot(1, 5).setStandardSlotBackground().addItemStack(new ItemStack(Items.GLASS_BOTTLE))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.hextale.lab_experiment.flask")));
        // The sample slot at x 35 exists only when the plan has a sample.
        plan.sample().ifPresent(sample -> builder.addInputSlot(35, 5).setStandardSlotBackground().add(sample)
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.hextale.lab_experiment.sample"))));
        ResearchTopic topic = plan.topic();
        // Output is the notes item for the plan's topic; its tooltip names the topic in the
        // topic's own colour.
        builder.addOutputSlot(129, 5).setOutputSlotBackground().addItemStack(ResearchNotesItem.of(topic))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(
                        "jei.hextale.lab_experiment.opens", Component.translatable(topic.translationKey()).withColor(topic.color()))));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, ExperimentPlan plan, IFocusGroup focuses) {
        // The plus sign between flask and sample follows needsSample(), checked apart from whether
        // sample() is present.
        if (plan.needsSample()) {
            builder.addRecipePlusSignWidget().setPosition(20, 7);
        }
        builder.addRecipeArrowWidget().setPosition(96, 5);
        // Amount, element and purity go to the lines below — the slots keep only the items.
        Component goal = Component.translatable("gui.hextale.lab_bench.goal",
                plan.amount(), name(plan.target()), Math.round(plan.purity() * 100));
        builder.addText(goal, 150, 20).setPosition(0, GOAL_Y).setColor(0xff404040);
        MutableComponent chain = Component.empty();
        for (var compound : plan.chain()) {
            // The separator goes before every compound but the first, so A, B, C reads "A → B →
            // C"; an empty chain leaves the line with nothing after its label.
            if (!chain.getSiblings().isEmpty()) {
                chain.append(Component.literal(" → ").withColor(0x6a6480));
            }
            chain.append(name(compound));
        }
        builder.addText(Component.translatable("jei.hextale.lab_experiment.chain", chain), 150, 20).setPosition(0, CHAIN_Y).setColor(0xff404040);
    }

    private static Component name(Essence essence) {
        // Readable on the light panel: the essence colour pressed toward ink.
        return Component.translatable(essence.translationKey()).withColor(PixelArt.mix(essence.color(), 0x000000, 0.35f));
    }
}
