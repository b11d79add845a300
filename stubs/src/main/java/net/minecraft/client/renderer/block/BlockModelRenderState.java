// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** A block state resolved for drawing on its own. */
public class BlockModelRenderState {
    public @Nullable BlockState blockState;

    /** Nothing is drawn. */
    public void submitMultiLayer(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
