// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Draws a 3D scene into a texture shown in the GUI, from one kind of render state. */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack, SubmitNodeCollector collector);

    /** Where the scene's origin sits in the texture, from its top. */
    protected abstract float getTranslateY(int height, int guiScale);

    protected abstract String getTextureLabel();
}
