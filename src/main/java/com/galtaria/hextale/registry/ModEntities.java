package com.galtaria.hextale.registry;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.entity.ThrownChemVial;
import com.galtaria.hextale.entity.ThrownHextech;
import com.galtaria.hextale.thevoid.TheVoid;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity types: the two thrown items and the breach into the void. */
public final class ModEntities {
    /**
     * Entity types under "hextale". The ids are saved with every entity in the world, so renaming
     * one loses the entities of that type on load.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "hextale");

    /** Unstable hextech in flight: a small, snowball-sized projectile. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownHextech>> THROWN_HEXTECH =
            ENTITIES.register("thrown_hextech", () -> EntityType.Builder.<ThrownHextech>of(ThrownHextech::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(key("thrown_hextech")));

    /** A flung chem vial, sized and tracked like the orb. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownChemVial>> THROWN_CHEM_VIAL =
            ENTITIES.register("thrown_chem_vial", () -> EntityType.Builder.<ThrownChemVial>of(ThrownChemVial::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(key("thrown_chem_vial")));

    /**
     * The breach. It only opens through the void shard, never by summoning, and nothing burns it.
     * Its box is a point, since the aperture is drawn from particles, and it is tracked from far
     * off so the fog near a rift reaches clients before they are close.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TheVoid>> THE_VOID =
            ENTITIES.register("the_void", () -> EntityType.Builder.<TheVoid>of(TheVoid::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(20)
                    .build(key("the_void")));

    private ModEntities() {}

    private static ResourceKey<EntityType<?>> key(String name) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Hextale.id(name));
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
