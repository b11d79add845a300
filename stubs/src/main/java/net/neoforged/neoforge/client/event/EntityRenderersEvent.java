// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

/** The client-start events about entity and block entity renderers, posted on the mod bus. */
public abstract class EntityRenderersEvent extends Event {
    /** Pairs entity and block entity types with the renderers that draw them. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new HashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            entities.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            blockEntities.put(type, provider);
        }
    }

    /** Names model layers and the definitions they are baked from. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers;

        public RegisterLayerDefinitions(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers) {
            this.layers = layers;
        }

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
            if (layers.putIfAbsent(layer, definition) != null) throw new IllegalStateException("Duplicate layer " + layer);
        }
    }

    /**
     * Renderers are built: layers may be added to them, and model layers baked. Player renderers
     * are not built in the stand-in, so there is none for any skin.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityModelSet entityModels;

        public AddLayers(EntityModelSet entityModels) {
            this.entityModels = entityModels;
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }

        public Set<PlayerModelType> getSkins() {
            return Set.of(PlayerModelType.values());
        }

        public @Nullable AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(PlayerModelType skin) {
            return null;
        }
    }
}
