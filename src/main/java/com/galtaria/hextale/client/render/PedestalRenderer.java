package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.PedestalBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Floating offering above the pedestal: a gentle idle hover-and-spin that lifts, spins faster and
 *  gains a halo for a moment after a draw fires over it. */
public class PedestalRenderer implements BlockEntityRenderer<PedestalBlockEntity, PedestalRenderer.State> {
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        float time;
        float sinceDraw;
        int seed;
    }

    private final ItemModelResolver itemModelResolver;

    public PedestalRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PedestalBlockEntity be, State state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPosition, breakProgress);
        Level level = be.getLevel();
        state.time = HexFx.time(level, partialTick);
        // Without a level sinceDraw is -1, which keeps payoff at 0.
        state.sinceDraw = level == null ? -1f : (level.getGameTime() - be.drawnAt()) + partialTick;
        state.seed = (int) be.getBlockPos().asLong();
        itemModelResolver.updateForTopItem(state.item, be.item(), ItemDisplayContext.GROUND, level, null, state.seed);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Payoff ramps up over the 1.5 s after a draw, then drops back to idle.
        float payoff = state.sinceDraw >= 0 && state.sinceDraw < 30 ? state.sinceDraw / 30f : 0f;

        // Adding seed & 63 offsets each pedestal by 0 to 63 ticks, so neighbours don't bob in
        // step.
        float t = state.time + (state.seed & 63);
        double hover = 1.12 + Mth.sin(t * 0.09f) * 0.035f + payoff * 0.35f; // idle bob + payoff lift
        // The idle spin is 1.8° per tick. At payoff 1 it is 21.8° per tick.
        float spin  = t * (1.8f + 20f * payoff);                             // idle turn, faster on payoff

        poseStack.pushPose();
        poseStack.translate(0.5, hover, 0.5);
        // The halo is drawn before the rotate and scale, so it neither spins nor shrinks with the
        // item.
        if (payoff > 0f) HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                0.5f + 0.4f * payoff, 0x9FE6FF, 0.6f * payoff);
        if (!state.item.isEmpty()) {
            poseStack.rotate(Axis.YP.rotationDegrees(spin));
            // For example, at payoff 1 the scale is 0.7 * 0.4 = 0.28.
            float shrink = 0.7f * (1f - 0.6f * payoff * payoff); // shrinks during the payoff
            poseStack.scale(shrink, shrink, shrink);
            poseStack.translate(0, -0.15, 0); // centre the 3D item on the lifted point
            // Full-bright (15728880) on the payoff beat — the brilliance of the draw.
            state.item.submit(poseStack, collector, payoff > 0f ? 15728880 : state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
        }
        poseStack.popPose();
    }

}
