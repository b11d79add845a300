// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/** A special renderer that reads nothing from the stack. */
public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Unit> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor);

    @Override
    default void submit(@Nullable Unit argument, PoseStack poseStack, SubmitNodeCollector collector, int light,
            int overlay, boolean hasFoil, int outlineColor) {
        submit(poseStack, collector, light, overlay, hasFoil, outlineColor);
    }

    @Override
    default @Nullable Unit extractArgument(ItemStack stack) {
        return Unit.INSTANCE;
    }

    interface Unbaked extends SpecialModelRenderer.Unbaked<Unit> {
    }
}
