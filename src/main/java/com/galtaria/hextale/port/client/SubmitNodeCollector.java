/*
 * Offers submit-style calls that draw at once into one MultiBufferSource instead of queueing work.
 * Text goes through the client font and moving blocks through the block render dispatcher. Custom
 * geometry goes through a callback that receives the current pose and the buffer for a render
 * type.
 */
package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Submit-style drawing surface that draws straight into the given vertex buffers
 * (submit calls + one-off custom-geometry lambda).
 */
public final class SubmitNodeCollector {
    private final MultiBufferSource buffers;

    public SubmitNodeCollector(MultiBufferSource buffers) {
        this.buffers = buffers;
    }

    public MultiBufferSource buffers() {
        return this.buffers;
    }

    public VertexConsumer buffer(RenderType type) {
        return this.buffers.getBuffer(type);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        // The callback runs at once with the top pose, so later pushes or pops on the stack do not
        // change what it has already written.
        renderer.render(poseStack.last(), this.buffers.getBuffer(type));
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence string, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        Font font = Minecraft.getInstance().font;
        // A nonzero outline color selects the eight-direction outline draw, which takes no drop
        // shadow, display mode or background color.
        if (outlineColor != 0) {
            font.drawInBatch8xOutline(string, x, y, color, outlineColor, poseStack.last().pose(), this.buffers, lightCoords);
        } else {
            font.drawInBatch(string, x, y, color, dropShadow, poseStack.last().pose(), this.buffers,
                    displayMode, backgroundColor, lightCoords);
        }
    }

    public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState state, int outlineColor) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a loaded level, or for shapes other than a baked model, nothing is drawn.
        if (minecraft.level == null || state.blockState.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        BlockRenderDispatcher dispatcher = minecraft.getBlockRenderer();
        BakedModel model = dispatcher.getBlockModel(state.blockState);
        // The seed derives from randomSeedPos and is used both to pick render types and for
        // tessellation, so the same variant is chosen every frame.
        long seed = state.blockState.getSeed(state.randomSeedPos);
        for (RenderType type : model.getRenderTypes(state.blockState, RandomSource.create(seed), ModelData.EMPTY)) {
            // Each render type is mapped to its moving-block counterpart; side culling is off and
            // no overlay is applied.
            dispatcher.getModelRenderer().tesselateBlock(minecraft.level, model, state.blockState, state.blockPos,
                    poseStack, this.buffers.getBuffer(RenderTypeHelper.getMovingBlockRenderType(type)),
                    false, RandomSource.create(), seed, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, type);
        }
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
