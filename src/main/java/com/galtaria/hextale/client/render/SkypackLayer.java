package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.item.HextechSkypackItem;
import com.galtaria.hextale.item.SkypackFlight;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

import org.joml.Quaternionf;

/**
 * The worn Skypack, drawn on the player's back. While a boost is running, each of the two
 * nozzles shows an animated flame, a glowing halo, drifting cinders and, right after ignition,
 * a rune ring.
 */
public class SkypackLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Per-frame snapshot taken from the entity during extraction, so submit never reads the entity
     * itself. boostLeft is in ticks, low means fewer than 16 air, and speed is the length of the
     * entity's movement vector.
     */
    public record Worn(ItemStackRenderState item, int boostLeft, boolean low, float time, float speed) {}

    /**
     * Null under this key means no pack is worn, and submit then draws nothing.
     */
    public static final ContextKey<Worn> WORN = new ContextKey(Hextale.id("skypack"));

    private static final Identifier JET = Hextale.id("textures/misc/skypack_jet.png");
    /**
     * The jet texture holds this many frames side by side, so each frame spans 1/6 of the U range.
     */
    private static final int JET_FRAMES = 6;
    /** Scale of the pack model on the body. */
    private static final float SCALE = 0.8F;
    /** Offset of the pack on the body part, in model space. */
    private static final float Y = 0.28125F;
    private static final float Z = 0.2875F;
    /** Nozzle positions in the pack model's 16-unit pixel space. */
    private static final float[][] NOZZLES = {{5.5F, 0.0F, 7.5F}, {10.5F, 0.0F, 7.5F}};
    /** Ticks over which the jet fades out at the end of a boost. */
    private static final int FADE_TICKS = 10;
    /** Ticks the ignition ring lasts. */
    private static final int RING_TICKS = 8;
    /** The flame's body colour and its bright core colour. */
    private static final int FLAME = 0x4FB8F0;
    private static final int CORE = 0xE4FAFF;
    /** Cinders drawn per nozzle. */
    private static final int GLINTS = 5;

    public SkypackLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    /**
     * One layer per player skin type. Skin types without a renderer are skipped.
     */
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            if (renderer != null) renderer.addLayer(new SkypackLayer(renderer));
        }
    }

    public static void registerModifier(RegisterRenderStateModifiersEvent event) {
        // Extract for every avatar - other players' packs must show too.
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                extract(avatar, state);
            }
        });
    }

    /**
     * Clears the data when no pack is worn, so submit skips the pack. The cape is hidden only when
     * a pack is found.
     */
    private static void extract(LivingEntity entity, AvatarRenderState state) {
        ItemStack pack = HextechSkypackItem.worn(entity);
        if (pack.isEmpty()) {
            state.setRenderData(WORN, null);
            return;
        }
        ItemStackRenderState item = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForLiving(item, pack, ItemDisplayContext.NONE, entity);
        // The pack covers the back, so the cape is hidden.
        state.showCape = false;
        state.setRenderData(WORN, new Worn(item,
                SkypackFlight.boostLeft(entity, entity.level().getGameTime()), HextechSkypackItem.air(pack) < 16,
                HexFx.time(entity.level(), state.partialTick),
                (float) entity.getDeltaMovement().length()));
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state,
                       float yRot, float xRot) {
        Worn worn = state.getRenderData(WORN);
        // An invisible wearer hides the pack and its jet together.
        if (worn == null || state.isInvisible) return;
        poseStack.pushPose();
        getParentModel().body.translateAndRotate(poseStack);
        poseStack.translate(0.0F, Y, Z);
        // Negating both Y and Z is a half turn about X rather than a mirror, so face winding is
        // unchanged.
        poseStack.scale(SCALE, -SCALE, -SCALE);
        worn.item().submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        if (worn.boostLeft() > 0) {
            // The jet is drawn about its origin and offset per nozzle.
            for (int i = 0; i < NOZZLES.length; i++) {
                float[] n = NOZZLES[i];
                poseStack.pushPose();
                // Converts nozzle pixels to units about the model centre. For example, 5.5 becomes
                // -0.15625, 10.5 becomes 0.15625 and 7.5 becomes -0.03125.
                poseStack.translate(n[0] / 16.0F - 0.5F, n[1] / 16.0F - 0.5F, n[2] / 16.0F - 0.5F);
                jet(poseStack, collector, worn, i);
                poseStack.popPose();
            }
        }
        poseStack.popPose();
    }

    /** The nozzle's flame: the sprite as a texture, with the effects the sprite cannot carry. */
    private static void jet(PoseStack poseStack, SubmitNodeCollector collector, Worn worn, int index) {
        float t = worn.time() + index * 7.3F; // the two nozzles burn out of phase
        // The jet fades out over the last ticks of the boost.
        float fade = Math.min(1.0F, worn.boostLeft() / (float) FADE_TICKS);
        // A low charge makes the flame falter.
        float cough = worn.low() && Mth.sin(t * 0.9F) > 0.4F ? 0.45F : 1.0F;
        // Scales every alpha and part of the length below. A coughing low charge alone drops it to
        // 0.45.
        float strength = fade * cough;
        // The product of the two sines stays in [-1, 1], so flicker stays between 0.84 and 1.0.
        float flicker = 0.92F + 0.08F * Mth.sin(t * 2.3F) * Mth.sin(t * 1.1F + 1.0F);
        // Thrust reads as length: speed stretches the flame.
        float length = (0.75F + Mth.clamp(worn.speed() / 2.0F, 0.0F, 1.0F) * 0.55F) * flicker * (0.35F + 0.65F * strength);
        // The frame cycles 0 to 5 and advances about once every 1.43 units of time.
        int frame = Mth.floor(t * 0.7F) % JET_FRAMES;
        Quaternionf camera = facing(poseStack);
        collector.submitCustomGeometry(poseStack, HexGlow.textured(JET), (pose, consumer) -> {
            // Three crossed plumes, each drawn twice: the wide flame body and a thinner bright core.
            for (int k = 0; k < 3; k++) {
                // Each plume is a quad through its centre, so three plumes 60° apart cover the
                // half turn evenly.
                float angle = k * Mth.PI / 3.0F + t * 0.05F; // a slow drift keeps the crossed plumes from looking static
                plume(consumer, pose, angle, 0.62F, length, frame, FLAME, 0.85F * strength);
                // The core runs three frames (half the cycle) off the body, so the two layers
                // never show the same frame.
                plume(consumer, pose, angle, 0.30F, length * 0.7F, (frame + 3) % JET_FRAMES, CORE, 0.70F * strength);
            }
        });
        // A pulsing outer halo and a steady inner one at the nozzle.
        HexFx.sprite(poseStack, collector, camera, HexFx.HALO, 0.42F + 0.04F * Mth.sin(t * 3.1F), FLAME, 0.75F * strength);
        HexFx.sprite(poseStack, collector, camera, HexFx.HALO, 0.18F, CORE, 0.90F * strength);
        // Cinders drifting down along the flame, spreading and fading as they go.
        List<float[]> glints = new ArrayList<>();
        for (int g = 0; g < GLINTS; g++) {
            // Each cinder starts 1/5 further along than the last and wraps back to the nozzle
            // after reaching the tip.
            float along = frac(t * 0.07F + g / (float) GLINTS + index * 0.13F);
            float spin = g * 2.4F + t * 0.2F;
            float wide = 0.05F * along;
            glints.add(HexFx.quad(Mth.cos(spin) * wide, -along * length, Mth.sin(spin) * wide,
                    0.05F * (1.0F - along * 0.7F), (g + frame) % 4, spin, strength * (1.0F - along), CORE));
        }
        HexFx.sheet(poseStack, collector, camera, HexFx.GLINT, 4, glints);
        // The switch-on: a rune ring that expands downward from the nozzle right after ignition.
        int age = 40 - worn.boostLeft();
        if (age < RING_TICKS) {
            // The fractional time smooths the ring between ticks. For example, age 4 with half a
            // tick gives u = 0.5625, radius 0.26 and alpha 0.4375.
            float u = (age + frac(worn.time())) / RING_TICKS;
            poseStack.pushPose();
            poseStack.translate(0.0F, -0.06F - u * 0.25F, 0.0F);
            poseStack.rotate(Axis.XP.rotationDegrees(90.0F));
            HexFx.sigilRing(poseStack, collector, 0.08F + u * 0.32F, 6, FLAME, 1.0F - u);
            poseStack.popPose();
        }
    }

    /** One textured quad of the jet, from the nozzle to {@code length} below it, showing one
     *  animation frame of the sprite. */
    private static void plume(VertexConsumer consumer, PoseStack.Pose pose, float angle, float width, float length,
                              int frame, int rgb, float alpha) {
        // Skips quads too faint to see.
        if (alpha <= 0.01F) return;
        float x = Mth.cos(angle) * width / 2.0F, z = Mth.sin(angle) * width / 2.0F;
        // For example, frame 2 samples U from 2/6 to 3/6.
        float u0 = frame / (float) JET_FRAMES, u1 = (frame + 1) / (float) JET_FRAMES;
        float top = 0.04F; // the nozzle end, inside the housing
        vertex(consumer, pose, -x, top, -z, u0, 0.0F, rgb, alpha);
        vertex(consumer, pose, x, top, z, u1, 0.0F, rgb, alpha);
        vertex(consumer, pose, x, top - length, z, u1, 1.0F, rgb, alpha);
        vertex(consumer, pose, -x, top - length, -z, u0, 1.0F, rgb, alpha);
    }

    /** One full-bright plume vertex, with the alpha packed into the colour. */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, int rgb, float alpha) {
        // Alpha goes into the top byte of ARGB, so 0.5 becomes 128. The light value is full block
        // and sky light, which keeps the flame bright in the dark.
        consumer.addVertex(pose, x, y, z)
                .setColor(Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255) << 24 | (rgb & 0xFFFFFF))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /** The rotation that turns sprites in the current pose to face the camera. */
    private static Quaternionf facing(PoseStack poseStack) {
        // Normalising drops the pack's scale and flips. The inverse local rotation times the
        // camera rotation gives the rotation sprites need in this pose to face the camera.
        Quaternionf local = poseStack.last().pose().getNormalizedRotation(new Quaternionf()).conjugate();
        return local.mul(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
    }

    /**
     * Uses floor, so the result stays in [0, 1) for negative input too.
     */
    private static float frac(float v) { return v - Mth.floor(v); }
}
