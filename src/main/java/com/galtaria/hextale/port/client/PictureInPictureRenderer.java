package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Stand-in for a picture-in-picture renderer. Instead of rendering to a texture, the picture is
 * drawn straight into the GUI, scissored to its rectangle
 * ({@link #draw(GuiGraphics, PictureInPictureRenderState)}).
 */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    /**
     * One renderer instance per state class, keyed by exact runtime class, so subclasses of a
     * registered state are not found. Registering a class again replaces the earlier renderer.
     */
    private static final Map<Class<?>, PictureInPictureRenderer<?>> RENDERERS = new HashMap<>();
    private static final float DEPTH = 150f;

    public abstract Class<T> getRenderStateClass();

    /** Draws the picture into the frame already set up (center, scale, Z toward viewer). */
    protected abstract void renderToTexture(T state, PoseStack poseStack, SubmitNodeCollector collector);

    protected abstract String getTextureLabel();

    /** Vertical offset of the anchor within the region, in physical pixels. */
    protected float getTranslateY(int height, int guiScale) {
        // By default the anchor sits at the region's bottom edge: height arrives in physical
        // pixels and draw divides by guiScale again.
        return height;
    }

    public static <T extends PictureInPictureRenderState> void register(
            Class<T> stateClass, Supplier<? extends PictureInPictureRenderer<T>> factory) {
        RENDERERS.put(stateClass, factory.get());
    }

    /** Draws the picture, clipped to its rectangle. */
    static <T extends PictureInPictureRenderState> void draw(GuiGraphics graphics, T state) {
        @SuppressWarnings("unchecked")
        PictureInPictureRenderer<T> renderer = (PictureInPictureRenderer<T>) RENDERERS.get(state.getClass());
        if (renderer == null) {
            return;
        }
        // Fractional GUI scales are truncated to whole numbers.
        int guiScale = (int) Minecraft.getInstance().getWindow().getGuiScale();
        int width = state.x1() - state.x0();
        int height = state.y1() - state.y0();
        graphics.flush(); // keep earlier GUI geometry ordered before our Z-translated depth pass

        graphics.enableScissor(state.x0(), state.y0(), state.x1(), state.y1());
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        // With x0=10, x1=50, y0=20, y1=60 and guiScale 2, the default anchor is x=30,
        // y=20+80/2=60, z=150.
        poseStack.translate(
                state.x0() + width / 2f,
                state.y0() + renderer.getTranslateY(height * guiScale, guiScale) / guiScale,
                DEPTH);
        // Z is negated so depth points toward the viewer, matching the translate above.
        poseStack.scale(state.scale(), state.scale(), -state.scale());
        renderer.renderToTexture(state, poseStack, new SubmitNodeCollector(graphics.bufferSource()));
        // Flushed while the scissor is still on, so the picture's geometry is clipped to the
        // rectangle.
        graphics.flush();
        poseStack.popPose();
        graphics.disableScissor();
        // Resets lighting to the 3D-item setup after drawing.
        Lighting.setupFor3DItems();
    }
}
