package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.AxolotlTankBlockEntity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.animal.axolotl.AdultAxolotlModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.AxolotlRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The water in the tank plus an axolotl of the loaded variant inside it, swimming around an ellipse with a
 * per-tank phase offset and facing along its path. Every transform is derived from the world clock, so the motion
 * needs no per-frame state on the entity at all.
 */
public class AxolotlTankRenderer implements BlockEntityRenderer<AxolotlTankBlockEntity, AxolotlTankRenderer.State> {

    /**
     * Inner bounds of the water in block units. MIN and MAX serve for both x and z, so the water
     * is square in plan; BOTTOM and TOP bound its height.
     */
    private static final float MIN = 0.12625F;
    private static final float MAX = 0.87375F;
    private static final float BOTTOM = 0.18875F;
    private static final float TOP = 0.78125F;

    /**
     * ARGB colour; the 0x8C alpha byte makes the water translucent.
     */
    private static final int WATER = 0x8C2F6FC8;

    /** The model is authored at full size, far larger than a tank can hold. */
    private static final float SCALE = 0.42F;

    /** How long (in game ticks) the swimming stroke of each lap lasts; a full lap takes twice that. */
    private static final float LAP = 360F;

    /**
     * Filled once for every variant, so a lookup at render time always finds a texture.
     */
    private static final Map<Axolotl.Variant, Identifier> TEXTURES = new EnumMap<>(Axolotl.Variant.class);

    static {
        for (Axolotl.Variant variant : Axolotl.Variant.values())
            TEXTURES.put(variant, Identifier.withDefaultNamespace(
                    String.format(Locale.ROOT, "textures/entity/axolotl/axolotl_%s.png", variant.getName())));
    }

    private final AdultAxolotlModel model;

    public static final class State extends BlockEntityRenderState {
        boolean hasAxolotl;
        Axolotl.Variant variant = Axolotl.Variant.DEFAULT;
        float time;
        long seed;
        /** Each tank's own axolotl, filled in at submit time; the collector draws it later. */
        final AxolotlRenderState axolotl = new AxolotlRenderState();
    }

    public AxolotlTankRenderer(BlockEntityRendererProvider.Context context) {
        model = new AdultAxolotlModel(context.bakeLayer(ModelLayers.AXOLOTL));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AxolotlTankBlockEntity tank, State state, float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(tank, state, partialTicks, cameraPos, crumblingOverlay);

        Level level = tank.getLevel();
        // Without a level the clock reads zero and every tank shows the same frozen pose.
        state.time = level == null ? 0 : level.getGameTime() + partialTicks;

        // The position gives each tank its own phase offset.
        state.seed = tank.getBlockPos().asLong();

        state.hasAxolotl = tank.hasAxolotl();
        state.variant = tank.variant();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        // The axolotl is drawn before the water around it.
        if (state.hasAxolotl) submitAxolotl(state, poseStack, collector);
        LiquidBox.submit(poseStack, collector, MIN, MIN, MAX, MAX, BOTTOM, TOP, WATER, state.time, state.seed, 3);
    }

    private void submitAxolotl(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        // The seed's low 12 bits shift the clock by 0 to 4095 ticks. For example, low bits 0x123
        // put this tank 291 ticks ahead.
        float phase = state.time + (state.seed & 0xFFF);

        // Each lap is a swimming stroke followed by an equally long drift.
        float within = phase % (LAP * 2);
        // The first 360 ticks of each 720-tick lap are the stroke.
        boolean strike = within < LAP;

        // Rises from 0 to 1 and back to 0 over the stroke. At within = 180, sin(π/2) = 1.
        float power = strike ? Mth.sin(within / LAP * Mth.PI) : 0F;

        // The stroke eases the angle through one full turn; during the drift it holds still.
        float lap = (float) Math.floor(phase / (LAP * 2));
        // Goes from 0 to 1 across the stroke, so the drift holds at (lap + 1) · 2π. That is the
        // same angle the next lap starts from, so the path never jumps.
        float ease = strike ? 0.5F * (1 - Mth.cos(within / LAP * Mth.PI)) : 1F;
        float track = (lap + ease) * Mth.TWO_PI;

        // Position on the ellipse, with a slow bob in height.
        float x = 0.5F + Mth.cos(track) * 0.13F;
        // The x radius of 0.13 and z radius of 0.10 keep the axolotl between 0.37 and 0.63, well
        // inside MIN and MAX.
        float z = 0.5F + Mth.sin(track) * 0.10F;
        // Bobs between 0.27 and 0.33.
        float y = 0.30F + Mth.sin(phase * 0.05F) * 0.03F;

        // Facing along the tangent of the ellipse, ignoring the bob.
        float yaw = (float) Math.toDegrees(Math.atan2(-Mth.sin(track) * 0.13F, Mth.cos(track) * 0.10F));

        // Every field is reassigned on each call, because a reused state would otherwise
        // carry stale values.
        AxolotlRenderState axolotl = state.axolotl;
        axolotl.variant = state.variant;
        axolotl.ageInTicks = phase;
        axolotl.inWaterFactor = 1;
        axolotl.onGroundFactor = 0;
        axolotl.playingDeadFactor = 0;

        axolotl.movingFactor = power;
        axolotl.xRot = 0;
        // Head rotation stays zero; all facing comes from the pose stack.
        axolotl.yRot = 0;
        axolotl.isInWater = true;

        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.rotate(Axis.YP.rotationDegrees(180F - yaw));
        // Negating x and y flips the model's authoring axes into block space.
        poseStack.scale(-SCALE, -SCALE, SCALE);
        // After the flip, this moves the model's origin back to the translated point.
        poseStack.translate(0, -1.501F, 0);

        collector.submitModel(model, axolotl, poseStack, TEXTURES.get(state.variant),
                state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
