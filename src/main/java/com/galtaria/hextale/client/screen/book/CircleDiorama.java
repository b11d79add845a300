package com.galtaria.hextale.client.screen.book;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.client.render.HexFx;
import com.galtaria.hextale.client.render.TableModels;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * A summoning circle shown as one looping picture-in-picture scene: the altar,
 * four pedestals, two stele and two essence tanks on a slowly turning table.
 * Offerings rise from the pedestals into the centre, the tanks' essences are
 * drawn in, and the unstable centre stone flashes and becomes a gemstone.
 * The page's focus picks which ground markers show and what glows hardest.
 *
 * <p>It is a fixed preview, not a recipe-driven simulation: the stele rune
 * is always {@code fire_earth}.
 */
public final class CircleDiorama {
    /** Loop length, in ticks. */
    private static final float LOOP = 270;
    /**
     * Phases run back to back: warmup 0–30, four offerings 30–142, essences 142–202, finale
     * 202–226. The rest, up to LOOP, is idle.
     */
    private static final float WARMUP = 30;
    private static final float PER_ITEM = 28;
    private static final float ESSENCES = 60;
    private static final float FINALE = 24;

    private static final float PEDESTAL_R = 2.1f;
    private static final float STELE_R = 3.1f;
    private static final float JAR_R = 3.0f;
    /** Centre-stone resting height (the gemstone later settles here). */
    private static final float CENTRE_Y = 1.35f;
    /** Camera tilt, in degrees. */
    private static final float TILT = 30f;
    /** The essences the tanks hold; the first two are drawn down. */
    private static final List<Essence> DRAWN = List.of(Essence.CRYSTAL, Essence.MAGIC, Essence.SPARK);

    /**
     * The class holds only static members and is never instantiated.
     */
    private CircleDiorama() {
    }

    /** Registers the diorama's picture-in-picture renderer. */
    public static void register(RegisterPictureInPictureRenderersEvent event) {
        event.register(State.class, Renderer::new);
    }

    /**
     * Queues the diorama into the PiP graph. {@code focus} picks the ground
     * markers and what glows hardest; {@code time} is the shared page clock.
     */
    public static void draw(GuiGraphicsExtractor graphics, Quest.Scene focus, float time,
                            int x0, int y0, int x1, int y1, float scale) {
        graphics.submitPictureInPictureRenderState(new State(focus, time, x0, y0, x1, y1, scale,
                graphics.peekScissorStack()));
    }

    record State(Quest.Scene focus, float time,
                 int x0, int y0, int x1, int y1, float scale,
                 @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
            implements PictureInPictureRenderState {
        State(Quest.Scene focus, float time,
              int x0, int y0, int x1, int y1, float scale,
              @Nullable ScreenRectangle scissorArea) {
            // Bounds are derived once from the rectangle clipped by the scissor.
            this(focus, time, x0, y0, x1, y1, scale, scissorArea,
                    PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
        }
    }

    /** Pedestal {@code i}'s angle: the four diagonals. */
    private static float pedestalAngle(int i) {
        // π/4 + i·π/2 gives 45°, 135°, 225° and 315°.
        return 0.785398163f + i * 1.570796327f;
    }

    static final class Renderer extends PictureInPictureRenderer<State> {
        // Render states for the parts, the four offerings and the centre item.
        private final ItemStackRenderState altar = new ItemStackRenderState();
        private final ItemStackRenderState pedestal = new ItemStackRenderState();
        private final ItemStackRenderState stele = new ItemStackRenderState();
        private final ItemStackRenderState[] jars = {new ItemStackRenderState(), new ItemStackRenderState()};
        private final ItemStackRenderState[] offerings = {
                new ItemStackRenderState(), new ItemStackRenderState(),
                new ItemStackRenderState(), new ItemStackRenderState()};
        private final ItemStackRenderState centre = new ItemStackRenderState();

        @Override
        public Class<State> getRenderStateClass() {
            return State.class;
        }

        @Override
        protected void renderToTexture(State state, PoseStack pose, SubmitNodeCollector nodes) {
            Minecraft mc = Minecraft.getInstance();
            ItemModelResolver resolver = mc.getItemModelResolver();
            float time = state.time();
            float t = time % LOOP;
            float essencesStart = WARMUP + 4 * PER_ITEM; // 142
            float finaleStart = essencesStart + ESSENCES; // 202
            // The gemstone swaps in halfway through the finale (t = 202 + 12 = 214), where the
            // flash wave peaks and hides the change. It then stays until the loop wraps at 270.
            boolean made = t >= finaleStart + FINALE / 2;

            resolver.updateForTopItem(altar, new ItemStack(ModItems.HEXTECH_ALTAR.get()),
                    ItemDisplayContext.NONE, mc.level, null, 0);
            resolver.updateForTopItem(pedestal, new ItemStack(ModItems.PEDESTAL.get()),
                    ItemDisplayContext.NONE, mc.level, null, 1);
            resolver.updateForTopItem(stele, new ItemStack(ModItems.RUNE_STELE.get()),
                    ItemDisplayContext.NONE, mc.level, null, 2);
            // The draw-from tanks carry the two essences that are drawn in.
            for (int j = 0; j < 2; j++) {
                ItemStack jar = new ItemStack(ModItems.ESSENCE_TANK.get());
                jar.set(ModDataComponents.ESSENCE.get(), EssenceMix.pure(DRAWN.get(j), 2400));
                resolver.updateForTopItem(jars[j], jar,
                        ItemDisplayContext.NONE, mc.level, null, 3 + j);
            }
            // The four offerings, alternating amethyst and brass.
            ItemStack[] payload = {
                    new ItemStack(Items.AMETHYST_SHARD), new ItemStack(ModItems.BRASS_NUGGET.get()),
                    new ItemStack(Items.AMETHYST_SHARD), new ItemStack(ModItems.BRASS_NUGGET.get())};
            for (int i = 0; i < 4; i++) {
                resolver.updateForTopItem(offerings[i], payload[i],
                        ItemDisplayContext.GROUND, mc.level, null, 10 + i);
            }
            // The centre stone: unstable hextech, then the gemstone once it is made.
            resolver.updateForTopItem(centre,
                    new ItemStack(made ? ModItems.HEXTECH_GEMSTONE.get() : ModItems.UNSTABLE_HEXTECH.get()),
                    ItemDisplayContext.GROUND, mc.level, null, 20);

            // Lighting must be set up for 3D items before any model is submitted.
            mc.gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);

            // Table frame: a slow yaw turns the tableau beneath the pinned view.
            float table = time * 0.35f + 20f;
            // Flipping Y and Z together turns the GUI's downward Y into world up while keeping the
            // handedness, since two flipped axes cancel.
            pose.scale(1f, -1f, -1f);
            pose.rotate(Axis.XP.rotationDegrees(TILT));
            pose.rotate(Axis.YP.rotationDegrees(table));
            // World-frame camera orientation, for the upright hologram plates.
            Quaternionf frame = new Quaternionf()
                    .rotationY(-table * Mth.DEG_TO_RAD)
                    .rotateX(-TILT * Mth.DEG_TO_RAD);
            // The viewer's forward axis in table space, which the beams use to face their ribbons.
            Vector3f toward = frame.transform(new Vector3f(0, 0, 1));
            // Lower the tableau within the frame.
            pose.translate(0, -0.8f, 0);

            // Packed light at maximum block and sky level, so the models ignore world light.
            int light = 15728880;
            Quest.Scene focus = state.focus();
            // linger swings 0..1 with a period of about 52 ticks (2π / 0.12). It drives the
            // marker, stele and beam pulses together.
            float linger = 0.5f + 0.5f * Mth.sin(time * 0.12f);

            // --- ground markers (the circle, read from above) ---
            if (focus == Quest.Scene.ALTAR) {
                groundRing(pose, nodes, 0, 0, 1.1f, time, linger);
            } else if (focus == Quest.Scene.PEDESTAL) {
                for (int i = 0; i < 4; i++) {
                    groundRing(pose, nodes,
                            Mth.cos(pedestalAngle(i)) * PEDESTAL_R, Mth.sin(pedestalAngle(i)) * PEDESTAL_R,
                            0.7f, time, linger);
                }
            } else { // every other focus lights the stele markers
                // STELE and any other focus fall through to the stele markers.
                groundRing(pose, nodes, STELE_R, 0, 0.7f, time, linger);
                groundRing(pose, nodes, -STELE_R, 0, 0.7f, time, linger);
            }

            // --- the built parts, always on the table ---
            block(pose, nodes, altar, 0, 0, light);
            for (int i = 0; i < 4; i++) {
                block(pose, nodes, pedestal,
                        Mth.cos(pedestalAngle(i)) * PEDESTAL_R, Mth.sin(pedestalAngle(i)) * PEDESTAL_R, light);
            }
            block(pose, nodes, stele, STELE_R, 0, light);
            block(pose, nodes, stele, -STELE_R, 0, light);
            block(pose, nodes, jars[0], 0, JAR_R, light);
            block(pose, nodes, jars[1], 0, -JAR_R, light);

            // --- the four offerings, rising off their pedestals into the centre ---
            for (int i = 0; i < 4; i++) {
                float start = WARMUP + i * PER_ITEM;
                // p is 0 before this offering's turn, so a waiting offering sits on its pedestal.
                // Offering 2, for example, rises over t = 86–114.
                float p = Mth.clamp((t - start) / PER_ITEM, 0, 1);
                // Absorbed offerings stay hidden until the loop wraps.
                if (t >= start + PER_ITEM) continue; // already absorbed
                float px = Mth.cos(pedestalAngle(i)) * PEDESTAL_R;
                float pz = Mth.sin(pedestalAngle(i)) * PEDESTAL_R;
                // This is smoothstep, so the motion eases in and out; e(0.5) = 0.5.
                float e = p * p * (3 - 2 * p);
                float rx = Mth.lerp(e, px, 0);
                float rz = Mth.lerp(e, pz, 0);
                // The offering starts at 1.15 and ends at CENTRE_Y. The sine adds an arc that
                // peaks 0.9 higher at mid-flight, plus a small per-item bob.
                float ry = Mth.lerp(e, 0.5f + 0.65f, CENTRE_Y) + Mth.sin(p * Mth.PI) * 0.9f
                        + Mth.sin(time * 0.1f + i) * 0.03f;
                // The offering shrinks from 0.55 to 0.55 × 0.3 = 0.165 as it reaches the centre.
                float s = 0.55f * (1f - 0.70f * e * e);
                pose.pushPose();
                pose.translate(rx, ry, rz);
                // The trail halo shows only while the offering is moving.
                if (p > 0 && p < 1) {
                    HexFx.sprite(pose, nodes, frame, HexFx.HALO, 0.5f, 0x5CC8F2, 0.5f * Mth.sin(p * Mth.PI));
                }
                pose.rotate(Axis.YP.rotationDegrees(time * 3f + i * 90));
                pose.scale(s, s, s);
                pose.translate(0, -0.15f, 0);
                offerings[i].submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, 0);
                pose.popPose();
            }

            // --- the stele runes and their beams to the centre ---
            ComplexRune binding = ComplexRunes.byKey("fire_earth");
            // Stele beams run from the end of the warmup until the finale starts.
            boolean bound = t >= WARMUP && t < finaleStart;
            for (int side = -1; side <= 1; side += 2) {
                float sx = side * STELE_R;
                pose.pushPose();
                pose.translate(sx, 0.5f + 0.95f + Mth.sin(time * 0.06f + side) * 0.04f, 0);
                HexFx.sprite(pose, nodes, frame, HexFx.HALO, 0.6f, binding.color(),
                        0.3f + (focus == Quest.Scene.STELE ? 0.25f * linger : 0f));
                pose.rotate(frame);
                // This nudges the glyph along the facing axis so it does not share a plane with
                // its halo.
                pose.translate(0, 0, 0.03f);
                HexFx.glyph(pose, nodes, binding, 0.4f, binding.color(), 0.9f);
                pose.popPose();
                if (bound) { // faint beam from this stele to the centre
                    pose.pushPose();
                    pose.translate(sx, 0.5f + 0.95f, 0);
                    // The beam ends at x = 0, and its drop puts the end at 1.45 − 0.1 = 1.35,
                    // which is CENTRE_Y.
                    HexFx.beam(pose, nodes, -sx, 0.5f + 0.35f - 0.95f, 0, 0.05f, binding.color(),
                            0.25f + 0.2f * linger, toward);
                    pose.popPose();
                }
            }

            // --- the two essences, drawn from their jars into the centre ---
            if (t >= essencesStart && t < finaleStart) {
                // k runs 0..1 over the 60-tick phase. The beam alpha sin(kπ) fades in and out and
                // peaks at t = 172.
                float k = (t - essencesStart) / ESSENCES;
                for (int j = 0; j < 2; j++) {
                    int color = DRAWN.get(j).color();
                    // j = 0 is the +z tank, matching jars[0] at line 196.
                    float jz = (j == 0 ? 1 : -1) * JAR_R; // this jar's z
                    pose.pushPose();
                    pose.translate(0, 1.05f, jz);
                    HexFx.beam(pose, nodes, 0, CENTRE_Y - 1.05f, -jz, 0.08f, color,
                            0.35f * Mth.sin(k * Mth.PI), toward);
                    pose.popPose();
                    for (int m = 0; m < 5; m++) {
                        // Each mote cycles every 25 ticks (1 / 0.04). The five motes are spaced a
                        // fifth of a cycle apart, and the second jar's motes are offset by a
                        // tenth.
                        float life = (time * 0.04f + m * 0.2f + j * 0.1f) % 1f;
                        pose.pushPose();
                        pose.translate(0, Mth.lerp(life, 1.05f, CENTRE_Y) + Mth.sin(life * Mth.PI) * 0.6f,
                                Mth.lerp(life, jz, 0));
                        HexFx.sprite(pose, nodes, frame, HexFx.MOTE, 0.14f, color, 0.9f);
                        pose.popPose();
                    }
                }
            }

            // --- the centre stone: settled, then revolving, flashing, settling again ---
            float spin = t < WARMUP ? (t / WARMUP) // spinning up toward speed
                    : t < finaleStart ? 1f
                    : Math.max(0.2f, 1f - (t - finaleStart) / FINALE);
            // wave rises 0→1→0 across the finale and peaks at t = 214.
            float wave = t >= finaleStart && t < finaleStart + FINALE
                    ? Mth.sin((t - finaleStart) / FINALE * Mth.PI) : 0f;
            pose.pushPose();
            pose.translate(0, CENTRE_Y + Mth.sin(time * 0.08f) * 0.04f, 0);
            // Core halo, flaring during the finale.
            HexFx.sprite(pose, nodes, frame, HexFx.HALO, 0.9f + 1.6f * wave,
                    made ? 0x9FE6FF : 0x5CC8F2, 0.3f + 0.2f * spin + 0.5f * wave);
            // The altar rings, turning faster while the circle runs.
            pose.pushPose();
            pose.rotate(Axis.YP.rotationDegrees(time * (1.5f + 5f * spin)));
            {
                pose.pushPose();
                // This centres the unit model on the pivot, so the ring turns about its middle.
                pose.translate(-0.5, -0.5, -0.5);
                TableModels.submit(pose, nodes, TableModels.ALTAR_RING_OUTER, light);
                pose.popPose();
                // The inner ring keeps the outer ring's yaw and adds its own pitch on top.
                pose.rotate(Axis.XP.rotationDegrees(time * (2.0f + 6f * spin)));
                pose.translate(-0.5, -0.5, -0.5);
                TableModels.submit(pose, nodes, TableModels.ALTAR_RING_INNER, light);
                pose.popPose();
            }
            // The centre item, slowly turning.
            pose.pushPose();
            pose.rotate(Axis.YP.rotationDegrees(-time * 2.4f));
            pose.scale(0.8f, 0.8f, 0.8f);
            pose.translate(0, -0.15f, 0);
            centre.submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
            // This closes the centre translate opened at line 274.
            pose.popPose();
        }

        /** Submits a part model standing on the table at (x, z). */
        private static void block(PoseStack pose, SubmitNodeCollector nodes, ItemStackRenderState model,
                                  float x, float z, int light) {
            pose.pushPose();
            pose.translate(x, 0.5f, z);
            model.submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }

        /** A glowing ground ring at (x, z) on the table top that spins and pulses. */
        private static void groundRing(PoseStack pose, SubmitNodeCollector nodes,
                                       float x, float z, float radius, float time, float linger) {
            pose.pushPose();
            pose.translate(x, 0.02f, z);
            // This lays the ring flat. The 0.02 lift keeps it off the table-top plane.
            pose.rotate(Axis.XP.rotationDegrees(90));
            pose.rotate(Axis.ZP.rotationDegrees(time * 0.8f));
            HexFx.sigilRing(pose, nodes, radius, 12, 0x9FE6FF, 0.35f + 0.35f * linger);
            pose.popPose();
        }

        @Override
        protected float getTranslateY(int height, int guiScale) {
            // This places the origin at the texture's vertical middle.
            return height / 2f;
        }

        @Override
        protected String getTextureLabel() {
            return "hextale circle diorama";
        }
    }
}
