// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Collects what renderers submit for the frame. Nothing is drawn here: every submission is taken
 * and dropped.
 */
public class SubmitNodeCollector {
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, Identifier texture, int lightCoords,
            int overlayCoords, int outlineColor) {
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
    }

    public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState state, int outlineColor) {
    }

    public void submitMultiLayerBlockModel(PoseStack poseStack, List<BlockStateModelPart> parts, boolean translucent,
            int[] tints, int lightCoords, int overlayCoords, int outlineColor) {
    }

    /** Builds custom geometry into the render type's buffer when it is drawn. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
