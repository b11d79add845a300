package com.galtaria.hextale.knowledge;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code hextale:runes_learned} criterion: met once the player knows at least {@code count}
 * runes. {@link Research#sync} fires it with the total after every change of knowledge.
 */
public class RunesLearnedTrigger extends SimpleCriterionTrigger<RunesLearnedTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Awards every listening criterion that {@code runeCount} known runes satisfy. */
    public void trigger(ServerPlayer player, int runeCount) {
        trigger(player, instance -> instance.matches(runeCount));
    }

    /** The condition: at least {@code count} runes known; with no count given, the first rune will do. */
    public record TriggerInstance(int count) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("count", 1).forGetter(TriggerInstance::count)
        ).apply(instance, TriggerInstance::new));

        @Override
        public Optional<ContextAwarePredicate> player() {
            return Optional.empty();
        }

        public boolean matches(int runeCount) {
            return runeCount >= count;
        }
    }
}
