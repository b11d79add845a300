package com.galtaria.hextale.client.screen.book;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.client.render.HexFx;
import com.galtaria.hextale.client.render.TableModels;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRune;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * A turning 3D scene of the altar for GUI use: the altar block, a rune stele
 * beside it, the pickaxe floating above the altar inside two spinning rings,
 * and - when a rune is given - its glyph over the stele with a beam to the
 * pickaxe. Submitted as item render-state into a picture-in-picture buffer.
 */
public final class AltarDiorama {

    /** Stele offset from the altar along x. */
    private static final float STELE_X = 1.7F;
    /** Camera tilt in degrees. */
    private static final float TILT = 22.0F;
    private AltarDiorama() {}

    public static void register(RegisterPictureInPictureRenderersEvent event) {
        event.register(State.class, Renderer::new);
    }

    /**
     * Queue this frame's altar at the given screen coordinates. The state
     * captures the current scissor area at the time of this call.
     */
    public static void draw(GuiGraphicsExtractor graphics, ItemStack pickaxe, @Nullable ComplexRune rune,
                            float time, int x0, int y0, int x1, int y1, float scale) {
        // The scissor is read now, while the caller's clip is still pushed, so the
        // picture-in-picture pass later clips to the same area.
        graphics.submitPictureInPictureRenderState(
                new State(pickaxe, rune, time, x0, y0, x1, y1, scale, graphics.peekScissorStack()));
    }

    record State(ItemStack pickaxe, @Nullable ComplexRune rune, float time,
                 int x0, int y0, int x1, int y1, float scale,
                 @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
            implements PictureInPictureRenderState {

        State(ItemStack pickaxe, @Nullable ComplexRune rune, float time,
              int x0, int y0, int x1, int y1, float scale, @Nullable ScreenRectangle scissorArea) {
            // Bounds are the given rectangle clipped by that scissor area.
            this(pickaxe, rune, time, x0, y0, x1, y1, scale, scissorArea,
                    PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
        }
    }

    static final class Renderer extends PictureInPictureRenderer<State> {
        /**
         * These three states are reused across frames and refilled at the start of every
         * renderToTexture.
         */
        private final ItemStackRenderState altar = new ItemStackRenderState();
        private final ItemStackRenderState stele = new ItemStackRenderState();
        private final ItemStackRenderState pickaxe = new ItemStackRenderState();

        @Override
        public Class<State> getRenderStateClass() {
            return State.class;
        }

        @Override
        protected void renderToTexture(State state, PoseStack pose, SubmitNodeCollector collector) {
            Minecraft minecraft = Minecraft.getInstance();
            ItemModelResolver resolver = minecraft.getItemModelResolver();
            resolver.updateForTopItem(altar, new ItemStack(ModItems.HEXTECH_ALTAR.get()),
                    ItemDisplayContext.NONE, minecraft.level, null, 0);
            resolver.updateForTopItem(stele, new ItemStack(ModItems.RUNE_STELE.get()),
                    ItemDisplayContext.NONE, minecraft.level, null, 1);
            resolver.updateForTopItem(pickaxe, state.pickaxe(),
                    ItemDisplayContext.GROUND, minecraft.level, null, 2);
            // The item models need 3D item lighting, which is set before anything is submitted.
            minecraft.gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);

            float time = state.time();
            // Yaw is in degrees per time unit: at time 400 the scene has made one full turn.
            float yaw = time * 0.9F;

            // Flip y and z into the buffer's orientation.
            pose.scale(1.0F, -1.0F, -1.0F);
            // Tilt is pushed before yaw, so the scene turns about its own vertical axis and the
            // whole turning scene is then tilted toward the viewer.
            pose.rotate(Axis.XP.rotationDegrees(TILT));
            pose.rotate(Axis.YP.rotationDegrees(yaw));
            // The inverse of that turn, for camera-facing sprites.
            Quaternionf camera = new Quaternionf().rotationY(-yaw * 0.017453292F).rotateX(-TILT * 0.017453292F);
            // Direction toward the viewer in scene space, used so the beam faces the camera.
            Vector3f toCamera = camera.transform(new Vector3f(0, 0, 1));

            // Center the altar and stele pair.
            pose.translate(-STELE_X * 0.5F, -0.9F, 0.0F);

            // Altar and stele, each raised half a block.
            int light = 15728880;
            pose.pushPose();
            pose.translate(0.0F, 0.5F, 0.0F);
            altar.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();

            pose.pushPose();
            pose.translate(STELE_X, 0.5F, 0.0F);
            stele.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();

            // Everything floating above takes the rune's color, or the default
            // hextech blue without a rune.
            ComplexRune rune = state.rune();
            int runeColor = rune == null ? 0x5CC8F2 : rune.color();

            // The pickaxe inside its two spinning rings, bobbing on a slow sine,
            // while the glyph bobs on its own.
            float altarY = 1.3F + Mth.sin(time * 0.08F) * 0.04F;
            float glyphY = 1.55F + Mth.sin(time * 0.06F) * 0.04F;
            pose.pushPose();
            pose.translate(0.0F, altarY, 0.0F);
            HexFx.sprite(pose, collector, camera, HexFx.HALO, 0.8F, runeColor, 0.3F);
            pose.pushPose();
            pose.rotate(Axis.YP.rotationDegrees(time * 2.2F));
            pose.pushPose();
            // The -0.5 shift puts the model's point (0.5, 0.5, 0.5) on the pivot, so the ring
            // spins about that point rather than a corner.
            pose.translate(-0.5, -0.5, -0.5);
            TableModels.submit(pose, collector, TableModels.ALTAR_RING_OUTER, light);
            pose.popPose();
            // Still inside the outer ring's pose, so the inner ring turns on x on top of the
            // shared y spin and tumbles on two axes.
            pose.rotate(Axis.XP.rotationDegrees(time * 3.1F));
            pose.translate(-0.5, -0.5, -0.5);
            TableModels.submit(pose, collector, TableModels.ALTAR_RING_INNER, light);
            pose.popPose();
            pose.pushPose();
            // The pickaxe turns against the rings, at -2.6 degrees per time unit.
            pose.rotate(Axis.YP.rotationDegrees(-time * 2.6F));
            pose.scale(1.1F, 1.1F, 1.1F);
            pose.translate(0.0, -0.15, 0.0);
            pickaxe.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
            pose.popPose();

            if (rune != null) {
                // The glyph over the stele, in the rune's color with a halo behind it.
                pose.pushPose();
                pose.translate(STELE_X, glyphY, 0.0F);
                HexFx.sprite(pose, collector, camera, HexFx.HALO, 0.7F, runeColor, 0.35F);
                // After this the local z axis points at the camera, so the sigil ring and glyph
                // lie face-on. The 0.03 step lifts both off the halo toward the viewer.
                pose.rotate(camera);
                pose.translate(0.0F, 0.0F, 0.03F);
                // A sigil ring turns slowly behind the glyph.
                pose.pushPose();
                pose.rotate(Axis.ZP.rotationDegrees(time * 0.6F));
                HexFx.sigilRing(pose, collector, 0.36F, 9, runeColor, 0.35F);
                pose.popPose();
                HexFx.glyph(pose, collector, rune, 0.46F, runeColor, 0.9F);
                pose.popPose();
                // A pulsing beam from the glyph to the pickaxe.
                pose.pushPose();
                pose.translate(STELE_X, glyphY, 0.0F);
                float pulse = 0.5F + 0.5F * Mth.sin(time * 0.15F);
                // Offset from the glyph to the pickaxe: the pickaxe sits at x = 0, one STELE_X
                // back, and the rise is altarY - glyphY. Alpha pulses between 0.25 and 0.55.
                HexFx.beam(pose, collector, -STELE_X, altarY - glyphY, 0.0F, 0.07F,
                        runeColor, 0.25F + 0.3F * pulse, toCamera);
                // A mote moving along the beam toward the pickaxe, looping.
                float run = (time * 0.025F) % 1.0F;
                // run goes from 0 to 1 once every 40 time units, carrying the mote from glyph to
                // pickaxe and then jumping back.
                pose.translate(-STELE_X * run, (altarY - glyphY) * run, 0.0F);
                HexFx.sprite(pose, collector, camera, HexFx.MOTE, 0.16F, runeColor, 0.9F);
                pose.popPose();
            }
        }

        @Override
        protected float getTranslateY(int height, int guiScale) {
            // Half the texture height, so the scene origin sits at the vertical middle of the box.
            return height / 2.0F;
        }

        @Override
        protected String getTextureLabel() {
            return "hextale altar diorama";
        }
    }
}
