package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// A state-based block-entity renderer, submitting into a [SubmitNodeCollector]. The
/// vanilla `render` overload runs the whole pipeline itself: it creates a state, extracts
/// into it and submits it.
public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState>
        extends net.minecraft.client.renderer.blockentity.BlockEntityRenderer<T> {
    S createRenderState();

    /// Fills `state` from the block entity.
    default void extractRenderState(
            T blockEntity,
            S state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderState.extractBase(blockEntity, state, breakProgress);
    }

    /// Submits the rendered primitives for `state`.
    void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

    /**
     * Runs create, extract and submit in one go for the vanilla render call. No crumbling overlay
     * is passed to extraction.
     */
    default void render(
            T blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        CameraRenderState camera = CameraRenderState.current();
        S state = createRenderState();
        extractRenderState(blockEntity, state, partialTick, camera.pos, null);
        // Set after extraction, so submit always sees the packed light from the vanilla caller,
        // whatever extraction wrote.
        state.lightCoords = light;
        submit(state, poseStack, new SubmitNodeCollector(buffers), camera);
    }

    default boolean shouldRenderOffScreen() {
        return false;
    }

    /**
     * The per-entity check falls back to the no-argument overload, which returns false unless
     * overridden.
     */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return shouldRenderOffScreen();
    }
}
