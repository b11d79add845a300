/*
 * Registers the mod's advancement criterion trigger through a deferred register in the "hextale"
 * namespace. The RunesLearnedTrigger is built lazily from its constructor and is usable only after
 * register(IEventBus) has attached the register to the mod bus.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.knowledge.RunesLearnedTrigger;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTriggers {
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "hextale");

    public static final DeferredHolder<CriterionTrigger<?>, RunesLearnedTrigger> RUNES_LEARNED =
            TRIGGERS.register("runes_learned", RunesLearnedTrigger::new);

    private ModTriggers() {}

    public static void register(IEventBus modBus) {
        TRIGGERS.register(modBus);
    }
}
