// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * The game's registries, each registered in {@link #REGISTRY} in this order (the order the
 * registry events fire in). The stand-in has one world, so the registries that are data-driven in
 * the host (enchantments, features, damage types) are held here too.
 */
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);
    public static final Registry<GameEvent> GAME_EVENT = create(Registries.GAME_EVENT, null);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air");
    /**
     * No default entry in this stub, unlike the host, whose entity type registry defaults to the
     * pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<MapCodec<? extends Feature>> FEATURE_TYPE = create(Registries.FEATURE_TYPE, null);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPE = create(Registries.TRIGGER_TYPE, null);
    public static final Registry<Consumer<GameTestHelper>> TEST_FUNCTION = create(Registries.TEST_FUNCTION, null);
    public static final Registry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT, null);
    public static final Registry<Feature> FEATURE = create(Registries.FEATURE, null);
    public static final Registry<DamageType> DAMAGE_TYPE = create(Registries.DAMAGE_TYPE, null);

    private BuiltInRegistries() {}

    /** Makes a registry and lists it in {@link #REGISTRY}; used here and by NeoForge's own registries. */
    public static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath));
        REGISTRY.register(ResourceKey.create(REGISTRY.key(), key.identifier()), registry);
        return registry;
    }
}
