/*
 * Registers the codecs of two world-gen feature types under "hextale" through a deferred register.
 * The register becomes active once register is called with the mod event bus.
 */
package com.galtaria.hextale.registry;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.world.BloomCaveFeature;
import com.galtaria.hextale.world.MagicTreeFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom world-gen features. */
public final class ModFeatures {

    /**
     * The registry here is keyed on MapCodec, so each entry's supplier just returns the feature
     * class's static CODEC instead of a Feature instance.
     */
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "hextale");

    /** The magic tree placer. */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<MagicTreeFeature>> MAGIC_TREE =
            FEATURE_TYPES.register("magic_tree", () -> MagicTreeFeature.CODEC);

    /** The bloom caves. */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<BloomCaveFeature>> BLOOM_CAVES =
            FEATURE_TYPES.register("bloom_caves", () -> BloomCaveFeature.CODEC);

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModFeatures() {}

    /**
     * Call this once with the mod event bus during mod construction, before the feature type
     * registry is filled.
     */
    public static void register(IEventBus modBus) {
        // Subscribing here is what actually adds MAGIC_TREE and BLOOM_CAVES to the registry; until
        // then their holders cannot be resolved.
        FEATURE_TYPES.register(modBus);
    }
}
