package com.galtaria.hextale.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.chem.Reactions;
import com.galtaria.hextale.crafting.DataRecipes;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/**
 * Instructions for an essence-lab experiment: the topic it belongs to, the target
 * essence, how much of it at what purity, and an optional sample ingredient.
 */
public record ExperimentPlan(ResearchTopic topic, Essence target, int amount, float purity,
                             Optional<Ingredient> sample) {
    /**
     * Data files may omit amount and purity, which then default to 6 and 0.6. Out-of-range values
     * such as amount 30 or purity 0.05 fail decoding. The fallback in of() uses the same defaults.
     */
    public static final Codec<ExperimentPlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResearchTopics.CODEC.fieldOf("topic").forGetter(ExperimentPlan::topic),
            Essence.ID_CODEC.fieldOf("target").forGetter(ExperimentPlan::target),
            Codec.intRange(1, 24).optionalFieldOf("amount", 6).forGetter(ExperimentPlan::amount),
            Codec.floatRange(0.1F, 1F).optionalFieldOf("purity", 0.6F).forGetter(ExperimentPlan::purity),
            Ingredient.CODEC.optionalFieldOf("sample").forGetter(ExperimentPlan::sample)
    ).apply(instance, ExperimentPlan::new));

    /**
     * Field order must match the constructor. Unlike CODEC, this does not check the amount and
     * purity ranges.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExperimentPlan> STREAM_CODEC = StreamCodec.composite(
            ResearchTopics.STREAM_CODEC.cast(), ExperimentPlan::topic,
            Essence.STREAM_CODEC.cast(), ExperimentPlan::target,
            ByteBufCodecs.VAR_INT, ExperimentPlan::amount,
            ByteBufCodecs.FLOAT, ExperimentPlan::purity,
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC), ExperimentPlan::sample,
            ExperimentPlan::new);

    public static final DataRecipes<ExperimentPlan> ALL = new DataRecipes<>("hextale_experiment", CODEC);

    /**
     * The plan for a topic: the data entry whose topic matches, or else a default plan
     * targeting the topic's essence pair (steam if there is none), with no sample.
     */
    public static ExperimentPlan of(ResearchTopic topic, boolean clientSide) {
        // Topics are compared by reference. If several entries share a topic, the first one met
        // while iterating wins.
        for (var plan : ALL.get(clientSide).values()) {
            if (plan.topic == topic) {
                return plan;
            }
        }
        var pair = Essence.pair(topic.action(), topic.target());
        // Topics without a data entry still get a plan, so this method never returns null.
        return new ExperimentPlan(topic, pair == null ? Essence.STEAM : pair, 6, 0.6F,
                Optional.empty());
    }

    /** Whether this plan requires a sample ({@link #sampleFits}). */
    public boolean needsSample() {
        return sample.isPresent();
    }

    /** True when no sample is required, or the stack is non-empty and matches the sample ingredient. */
    public boolean sampleFits(ItemStack stack) {
        // && binds tighter than ||, so an empty stack fits only when no sample is required.
        return sample.isEmpty() || !stack.isEmpty() && sample.get().test(stack);
    }

    /**
     * The non-primal essences leading to the target, parents first, ending with the target.
     */
    public List<Essence> chain() {
        var out = new ArrayList<Essence>();
        walk(target, out);
        return out;
    }

    private static void walk(Essence essence, List<Essence> out) {
        // Skipping essences already listed keeps shared ancestors to a single entry. For example,
        // if the target's two compound parents A and B both derive from compound C, the chain is
        // [C, A, B, target]. Primal essences never enter the chain.
        if (essence.isPrimal() || out.contains(essence)) {
            return;
        }
        for (var parent : essence.parents()) {
            walk(parent, out);
        }
        // Added after its parents (post-order), which is what puts parents first.
        out.add(essence);
    }

    /** The primal parents used anywhere along the chain, each once. */
    public List<Essence> reagents() {
        var out = new ArrayList<Essence>();
        // Reagents appear in the order their first compound appears in the chain.
        for (var compound : chain()) {
            for (var parent : compound.parents()) {
                if (parent.isPrimal() && !out.contains(parent)) {
                    out.add(parent);
                }
            }
        }
        return out;
    }

    /** The reaction zone of the target. */
    public int zone() {
        return Reactions.zone(target);
    }

    /** The plan for the topic with this id, or {@code null} if there is no such lab topic. */
    public static @Nullable ExperimentPlan byTopicId(String id, boolean clientSide) {
        var topic = ResearchTopics.byId(id);
        // Non-lab topics give null even when a data entry exists for them.
        return topic == null || !topic.lab() ? null : of(topic, clientSide);
    }
}
