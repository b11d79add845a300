// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

/** A kind of entity: how to make one, its spawn group and its size. */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String descriptionId;
    private final ResourceKey<LootTable> lootTable;
    private final boolean canSummon;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean canSummon,
                      ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.canSummon = canSummon;
        this.descriptionId = "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath();
        this.lootTable = ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(key.identifier().getNamespace(), "entities/" + key.identifier().getPath()));
    }

    /** A new entity of this type in {@code level}, not yet added to it. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() { return category; }

    public EntityDimensions getDimensions() { return dimensions; }

    /** Whether {@code /summon} may make one. */
    public boolean canSummon() { return canSummon; }

    /** The loot table a dead entity of this type drops from: {@code <namespace>:entities/<path>}. */
    public ResourceKey<LootTable> getDefaultLootTable() { return lootTable; }

    public Component getDescription() { return Component.translatable(descriptionId); }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.getOrThrow(BuiltInRegistries.ENTITY_TYPE.getResourceKey(this).orElseThrow());
    }

    @Override
    public String toString() { return descriptionId; }

    /** Makes an entity of a type. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Collects a type's settings; {@link #build} makes it under its registry key. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean canSummon = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = new EntityDimensions(dimensions.width(), dimensions.height(), eyeHeight);
            return this;
        }

        /** Fire is not simulated: kept for the builder chain only. */
        public Builder<T> fireImmune() { return this; }

        /** Client tracking is not simulated: kept for the builder chain only. */
        public Builder<T> clientTrackingRange(int chunks) { return this; }

        /** Client tracking is not simulated: kept for the builder chain only. */
        public Builder<T> updateInterval(int ticks) { return this; }

        /** {@code /summon} refuses this type. */
        public Builder<T> noSummon() {
            canSummon = false;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, dimensions, canSummon, key);
        }
    }
}
