package com.galtaria.hextale.event;

import com.galtaria.hextale.registry.ModItems;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * <b>Researcher's Robe.</b> Worn in the chest slot, it lets only a flat share of fire, explosion and
 * lightning damage through.
 */
@EventBusSubscriber(modid = "hextale")
public final class ResearcherRobeEvents {

    /** The share of spark damage that still gets through the robe. */
    public static final float SPARKS_THROUGH = 0.75F;

    private ResearcherRobeEvents() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the amount is scaled. For example, 10 fire damage arrives as 7.5.
        if (wearsRobe(event.getEntity()) && isSparks(event.getSource())) {
            event.setAmount(event.getAmount() * SPARKS_THROUGH);
        }
    }

    public static boolean wearsRobe(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.RESEARCHER_ROBE.get());
    }

    // Fire, explosion and lightning.
    public static boolean isSparks(DamageSource source) {
        // A source that falls under several of these tags is still reduced only once.
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.IS_LIGHTNING);
    }
}
