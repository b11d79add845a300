/*
 * Adapts the vanilla entity renderer to an extract-then-submit flow. Each render call builds a
 * fresh state through createRenderState, fills it from the entity at the frame's partial tick,
 * sets the packed light, and hands it to submit together with a collector wrapping the buffer
 * source and a snapshot of the main camera. Subclasses supply the state type and override submit;
 * the default submit draws nothing. Culling first applies the entity's own distance check and then
 * the frustum.
 */
package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;

/// A state-based entity renderer, submitting into a [SubmitNodeCollector].
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState>
        extends net.minecraft.client.renderer.entity.EntityRenderer<T> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        // Positions are interpolated between the last tick and the current one: a partialTick of
        // 0.25 with xOld 10 and x 14 gives 11.
        state.x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        // Age includes the fractional tick, so a tickCount of 40 at partialTick 0.5 gives 40.5.
        state.ageInTicks = entity.tickCount + partialTick;
        state.partialTick = partialTick;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {}

    protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
        return entity.getBoundingBoxForCulling();
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRender(camX, camY, camZ)) {
            return false;
        }
        // shouldRender has no partial tick argument, so the culling-box hook gets the timer's
        // current partial tick instead.
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // Entities flagged noCulling skip the frustum test; for all others the box is grown by
        // half a block on every side before it is tested.
        return entity.noCulling || frustum.isVisible(getBoundingBoxForCulling(entity, partialTick).inflate(0.5));
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        // extractRenderState takes no light parameter, so the packed light is copied into the
        // state here, before submit reads it.
        state.lightCoords = light;
        submit(state, poseStack, new SubmitNodeCollector(buffers), CameraRenderState.current());
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
