// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

/** The item is eaten or drunk over some seconds; finishing runs its effects and uses one up. */
public record Consumable(float consumeSeconds, Holder<SoundEvent> sound, List<ConsumeEffect> onConsumeEffects) {

    public static Builder builder() {
        return new Builder();
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    /** Starts using the item in that hand; finishing comes when the use time is up. */
    public InteractionResult startConsuming(LivingEntity entity, ItemStack stack, InteractionHand hand) {
        entity.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Applies the effects on the server and uses up one item. */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        if (!level.isClientSide()) {
            for (ConsumeEffect effect : onConsumeEffects) effect.apply(level, stack, entity);
        }
        stack.consume(1, entity);
        return stack;
    }

    public static final class Builder {
        private float consumeSeconds = 1.6F;
        private Holder<SoundEvent> sound = SoundEvents.GENERIC_EAT;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) {
            this.consumeSeconds = seconds;
            return this;
        }

        public Builder sound(Holder<SoundEvent> sound) {
            this.sound = sound;
            return this;
        }

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, sound, List.copyOf(effects));
        }
    }
}
