package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.block.TableAnimation;
import com.galtaria.hextale.block.TableGeometry;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;
import org.jspecify.annotations.Nullable;

/**
 * Renders the research table: its props, the diary, the gimbal rings, the loupe, the essence orb
 * with its finding glyph, and the ink streams drawn in from nearby jars.
 */
public class ResearchTableRenderer implements BlockEntityRenderer<ResearchTableBlockEntity,
        ResearchTableRenderer.State> {

    private static final Identifier BOOK_TEXTURE =
            Hextale.id("textures/entity/researchers_diary.png");

    /** Base orb colour, also used for ink drawn from a jar with no essence. */
    private static final int ORB_COLOR = 0x5CC8F2;
    /** The colour the orb shifts to after a fizzle. */
    private static final int CRACK_COLOR = 0x8A7F78;

    /** Motes around the orb while drawing; half as many when idle. */
    private static final int MOTES = 6;
    /** How long a finding's flare lasts. */
    private static final float FLARE_TICKS = 40f;
    /** How long the finding glyph shows. */
    private static final float GLYPH_TICKS = 70f;
    /** How long the orb stays cracked after a fizzle. */
    private static final float CRACK_TICKS = 24f;

    /** The loupe arm's yaw at rest. */
    private static final float LOUPE_REST_YAW = 90f;
    /** The loupe over the paper (just off straight at it). */
    private static final float LOUPE_LOOK_YAW = 178f;

    /** Colour of the halo over the lowered lens. */
    private static final int LOUPE_LIGHT = 0x9FD4F0;

    private final BookModel book;
    private final ItemModelResolver itemModelResolver;

    public ResearchTableRenderer(BlockEntityRendererProvider.Context context) {
        book = new BookModel(context.bakeLayer(ModelLayers.BOOK));
        itemModelResolver = context.itemModelResolver();
    }

    public static final class State extends BlockEntityRenderState {

        Direction facing = Direction.NORTH;
        float time;

        float flare;
        float sinceFlare;
        float sinceFizzle;
        int flareColor;
        final ItemStackRenderState flareItem = new ItemStackRenderState();

        boolean diary;
        boolean scroll;
        boolean orb;
        boolean drawing;

        float outerPhase;
        float innerPhase;
        float glow;

        /** Loupe travel: rest, swung over, and folded down to the paper. */
        float loupeSwing;
        float loupeFoldA;
        float loupeFoldB;

        final List<JarStreamFx.Stream> inkStreams = new ArrayList<>();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ResearchTableBlockEntity table, State state, float partialTick,
                                   Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills blockPos and lightCoords, which submit reads.
        BlockEntityRenderer.super.extractRenderState(
                table, state, partialTick, cameraPosition, breakProgress);

        Level level = table.getLevel();
        // Without a level the time is 0, so the flare and fizzle ages come out as minus their
        // recorded times.
        float time = level == null ? 0f : level.getGameTime() + partialTick;

        state.facing = table.facing();
        state.time = time;
        // These times are negative before the event's recorded time. fade and the range checks
        // treat a negative value as inactive.
        state.sinceFlare = time - table.flareTime;
        state.sinceFizzle = time - table.fizzleTime;
        state.flare = fade(state.sinceFlare, FLARE_TICKS);
        state.flareColor = table.flareColor;

        /*
         * The finding glyph is resolved here and drawn in the orb's part frame.
         */
        ResearchTopic topic = ResearchTopics.byIndex(table.flareTopic);
        // The glyph shows only from 0 to 70 ticks after a flare. Clearing the item outside that
        // window lets submitGlyph skip on isEmpty.
        if (topic != null && state.sinceFlare >= 0 && state.sinceFlare <= GLYPH_TICKS) {
            itemModelResolver.updateForTopItem(
                    state.flareItem, topic.icon(), ItemDisplayContext.GROUND, level, null, 0);
        } else {
            state.flareItem.clear();
        }

        state.diary = !table.getItem(0).isEmpty();
        // Slot 0 shows the diary, slot 1 the orb and slot 2 the scroll. Only a rune scroll is
        // drawn.
        state.scroll = table.getItem(2).is(ModItems.RUNE_SCROLL.get());
        state.orb = !table.getItem(1).isEmpty();
        state.drawing = table.isDrawing();

        TableAnimation animation = table.animation;
        /*
         * Sampled here at the interpolated time.
         */
        animation.update(time, state.drawing, state.flare, table.isLooking());

        /*
         * The loupe is one run of keyframes: swing over, then fold each lens down in turn.
         */
        float t = animation.loupe * 3f;
        state.loupeSwing = ease(Mth.clamp(t, 0f, 1f));
        state.loupeFoldA = ease(Mth.clamp(t - 1f, 0f, 1f));
        state.loupeFoldB = ease(Mth.clamp(t - 2f, 0f, 1f));

        state.outerPhase = animation.outerPhase;
        state.innerPhase = animation.innerPhase;
        state.glow = animation.glow;

        /*
         * One ink stream per jar being drawn from, each running from the jar's mouth to the orb.
         */
        state.inkStreams.clear();
        float inkAge = table.sinceInkDrawn() + partialTick;
        // Both the apex and the jar mouth are relative to the block: the apex because of
        // BlockPos.ZERO, and the mouth because the block origin is subtracted. This matches the
        // pose stack, which starts at the block.
        Vec3 apex = TableGeometry.toWorld(BlockPos.ZERO, state.facing, TableGeometry.ORB);
        Vec3 origin = Vec3.atLowerCornerOf(table.getBlockPos());
        for (JarReach.Draw draw : table.inkDraws()) {
            state.inkStreams.add(new JarStreamFx.Stream(
                    JarReach.mouth(draw.jar()).subtract(origin),
                    apex,
                    draw.essence() == null ? ORB_COLOR : draw.essence().color(),
                    ResearchTableBlockEntity.inkHead(inkAge),
                    ResearchTableBlockEntity.inkTail(inkAge),
                    (int) draw.jar().asLong()));
        }
    }

    /*
     * ---- Drawing: function-per-part ----
     */

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        int light = state.lightCoords;

        /*
         * Static parts are drawn in the table's facing frame; the orb and glyph are placed by
         * world offset instead.
         */
        poseStack.pushPose();
        TableModels.rotateToFacing(poseStack, state.facing);

        submitProps(state, poseStack, collector, light);

        if (state.diary) submitDiary(state, poseStack, collector, light);

        submitRings(state, poseStack, collector, light);
        submitLoupe(state, poseStack, collector, light);

        // The facing frame is popped before the orb and halo because toWorld already applies the
        // facing. Drawing them inside it would turn them twice.
        poseStack.popPose();

        /*
         * The halo over the lowered lens, placed by world offset.
         */
        if (state.loupeFoldB > 0f) {
            Vec3 lens = TableGeometry.toWorld(BlockPos.ZERO, state.facing, TableGeometry.LOUPE_LOOK);
            poseStack.pushPose();
            poseStack.translate(lens.x, lens.y - 0.03, lens.z);
            float halo = 0.85f + 0.15f * Mth.sin(state.time * 0.3f);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                    0.22f, LOUPE_LIGHT, 0.35f * state.loupeFoldB * halo);
            poseStack.popPose();
        }

        Vec3 orbPos = TableGeometry.toWorld(BlockPos.ZERO, state.facing, TableGeometry.ORB);
        poseStack.pushPose();
        poseStack.translate(orbPos.x, orbPos.y, orbPos.z);
        submitOrb(state, poseStack, collector, camera.orientation);
        submitGlyph(state, poseStack, collector, camera.orientation);
        poseStack.popPose();

        /*
         * The ink streams, with the camera position taken relative to the block.
         */
        if (!state.inkStreams.isEmpty()) {
            // The camera position is made block-relative for the same reason as the stream
            // endpoints.
            Vec3 cam = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));
            for (JarStreamFx.Stream stream : state.inkStreams) {
                JarStreamFx.submit(poseStack, collector, camera.orientation, cam, stream, state.time);
            }
        }
    }

    /**
     * Parchment, inkwell, brush and, when one is slotted, the scroll.
     */
    private static void submitProps(State state, PoseStack poseStack, SubmitNodeCollector collector,
                                    int light) {
        TableModels.submit(poseStack, collector, TableModels.PARCHMENT, light);
        TableModels.submit(poseStack, collector, TableModels.PARCHMENT_STACK, light);
        TableModels.submit(poseStack, collector, TableModels.INK_BOTTLE, light);
        TableModels.submit(poseStack, collector, TableModels.BRUSH_IN_BOTTLE, light);
        if (state.scroll) {
            TableModels.submit(poseStack, collector, TableModels.SCROLL, light);
        }
    }

    /**
     * The magnifier, travelling in display frame.
     */
    private static void submitLoupe(State state, PoseStack poseStack, SubmitNodeCollector collector,
                                    int light) {
        /*
         * The post stands at the pivot; the arm swings from its rest yaw to its look yaw.
         */
        Vec3 hinge = TableGeometry.LOUPE_PIVOT;
        poseStack.pushPose();
        // Pixel coordinates become block units around an 8.5-pixel offset. For example, a pivot x
        // of 12.5 gives 0.25.
        poseStack.translate(
                (hinge.x - 8.5) / 16.0,
                hinge.y / 16.0,
                (hinge.z - 8.5) / 16.0);
        TableModels.submit(poseStack, collector, TableModels.LOUPE_POST, light);

        /* Rotate the arm about its pivot point. */
        poseStack.translate(0.53125, -0.25, 0.53125);
        poseStack.rotate(Axis.YP.rotationDegrees(Mth.lerp(state.loupeSwing, LOUPE_REST_YAW, LOUPE_LOOK_YAW)));
        poseStack.translate(-0.78125, 0.0, -0.53125);
        TableModels.submit(poseStack, collector, TableModels.LOUPE_ARM, light);

        // Both lenses ride the arm frame. The second is turned 180 degrees on its hinge, and a
        // fold of 0..1 maps to 0..180 degrees.
        submitHingedLens(poseStack, collector, light, 10.5f, 10f, 0f, state.loupeFoldA);
        submitHingedLens(poseStack, collector, light, 11.5f, 7f, 180f, state.loupeFoldB);
        poseStack.popPose();
    }

    /**
     * One lens on its hinge, in the arm's own units: turned to its side, then folded by up to
     * 180 degrees.
     */
    private static void submitHingedLens(PoseStack poseStack, SubmitNodeCollector collector,
                                         int light, float rimY, float rimZ, float hingeDeg, float fold) {
        poseStack.pushPose();
        poseStack.translate(0.28125, rimY / 16f, rimZ / 16f);
        poseStack.rotate(Axis.YP.rotationDegrees(hingeDeg));
        poseStack.rotate(Axis.XN.rotationDegrees(fold * 180f));
        poseStack.translate(-0.53125, -0.53125, -0.5);
        TableModels.submit(poseStack, collector, TableModels.LOUPE_LENS, light);
        poseStack.popPose();
    }

    /**
     * Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, flat at both ends. Callers pass values
     * already clamped to 0..1.
     */
    private static float ease(float t) {
        return t * t * (3f - 2f * t);
    }

    private void submitDiary(State state, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        Vec3 at = TableGeometry.DIARY;
        poseStack.pushPose();
        poseStack.translate(at.x / 16f, at.y / 16f, at.z / 16f);
        poseStack.rotate(Axis.YP.rotationDegrees(90));
        /* Leaning back, as though being read. */
        poseStack.rotate(Axis.ZP.rotationDegrees(67.5f));
        poseStack.translate(0, -0.125, 0);
        poseStack.scale(0.8f, 0.8f, 0.8f);

        /*
         * A finding briefly flips the pages.
         */
        float flip = state.sinceFlare >= 0 && state.sinceFlare < CRACK_TICKS
                ? Mth.clamp(state.sinceFlare / 16f, 0f, 1f) : 0f;
        BookModel.State pages = BookModel.State.forAnimation(state.time, 0.1f + flip * 0.8f, 0.9f, 1.2f);
        collector.submitModel(book, pages, poseStack, BOOK_TEXTURE, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * The two gimbal rings: the outer turns about Y, the inner additionally about X.
     */
    private static void submitRings(State state, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        Vec3 ring = TableGeometry.ORB;
        poseStack.pushPose();
        poseStack.translate(ring.x / 16f, ring.y / 16f, ring.z / 16f);

        poseStack.rotate(Axis.YP.rotationDegrees(state.outerPhase));
        poseStack.pushPose();
        poseStack.translate(-0.5, -0.5, -0.5); // the rings' centre in block units from the cuboid's
        TableModels.submit(poseStack, collector, TableModels.RING_OUTER, light);
        poseStack.popPose();

        // The inner ring is rotated after the outer ring's yaw without its own push, so it
        // inherits that yaw.
        poseStack.rotate(Axis.XP.rotationDegrees(state.innerPhase));
        poseStack.translate(-0.5, -0.5, -0.5);
        TableModels.submit(poseStack, collector, TableModels.RING_INNER, light);
        poseStack.popPose();
    }

    /**
     * The core: gyro cubes and essence-coloured glow, dimmed and cracking after a fizzle. In its
     * part frame.
     */
    private static void submitOrb(State state, PoseStack poseStack, SubmitNodeCollector collector,
                                  Quaternionfc camera) {
        float out = fade(state.sinceFizzle, CRACK_TICKS);
        float gutter = 1f;
        // For the first 12 ticks after a fizzle, brightness flickers: 2 ticks at 0.3, then 2 at
        // full.
        if (state.sinceFizzle >= 0 && state.sinceFizzle < CRACK_TICKS / 2f) {
            gutter = (state.sinceFizzle % 4f) < 2f ? 0.3f : 1f;
        }

        // Without an orb item, a live flare or crack fade still draws the halo and motes.
        if (!state.orb && state.flare <= 0 && out <= 0) return;

        float t = state.time;
        boolean media = state.drawing;
        // Breath swings between 0.7 and 1.0, faster while drawing.
        float breath = 0.85f + 0.15f * Mth.sin(t * (media ? 0.55f : 0.12f));

        // Brightness example: glow 1, breath 1 and flare 1 give 2.3. Inside the flicker this drops
        // to 0.69. The halo's alpha reaches its 0.9 cap once brightness is 1.625.
        float brightness = (state.glow * breath + state.flare * 1.3f) * gutter;
        /* After a fizzle the orb shifts toward the crack colour; a finding shifts it toward the
         * flare colour. */
        int color;
        // While cracking, the crack colour wins over any flare colour.
        if (out > 0) {
            color = RuneDrawing.mix(ORB_COLOR, CRACK_COLOR, out);
        } else {
            color = RuneDrawing.mix(ORB_COLOR, state.flareColor, state.flare);
        }

        float bob = Mth.sin(t * 0.07f) * 0.012f;
        float shake = out * 0.025f * Mth.sin(t * 3.1f);

        poseStack.pushPose();
        poseStack.translate(shake, bob, 0);

        /* The glow halo. */
        HexFx.sprite(poseStack, collector, camera, HexFx.HALO,
                0.42f + 0.16f * brightness, color, Math.min(0.9f, 0.25f + 0.4f * brightness));

        // out is at least 0.6 for about the first 9.6 ticks after a fizzle (1 - 9.6/24 = 0.6). The
        // cubes are hidden for that time.
        if (state.orb && out < 0.6f) {
            /* The two gyro cubes: fast on their own axle, slow on a wobbling tumble. */
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(t * (media ? 4.5f : 1.4f)));
            poseStack.rotate(Axis.XP.rotationDegrees(35f + Mth.sin(t * 0.05f) * 12f));
            poseStack.rotate(Axis.ZP.rotationDegrees(45f));
            HexFx.cube(poseStack, collector, (2.6f + 0.3f * state.flare) / 16f,
                    RuneDrawing.lighten(color, 0.25f * brightness), 1f);
            poseStack.popPose();

            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(-t * (media ? 3f : 0.9f)));
            poseStack.rotate(Axis.ZP.rotationDegrees(30f));
            HexFx.cube(poseStack, collector, (3.7f + 0.4f * brightness) / 16f, color,
                    0.28f + 0.12f * brightness);
            poseStack.popPose();
        }

        /* Motes circling the orb; more and faster while drawing. */
        submitMotes(poseStack, collector, camera, t, media, color, brightness);

        poseStack.popPose();
    }

    private static void submitMotes(PoseStack poseStack, SubmitNodeCollector collector, Quaternionfc camera,
                                    float t, boolean media, int color, float brightness) {
        // Integer halving gives 3 motes when idle.
        int count = media ? MOTES : MOTES / 2;
        float speed = media ? 0.16f : 0.05f;
        for (int i = 0; i < count; i++) {
            // Motes start evenly spaced around the circle. Each later mote runs 13% faster, so
            // they drift apart over time.
            float a = t * speed * (1f + i * 0.13f) + i * Mth.TWO_PI / count;
            float tilt = i * 1.1f;
            float radius = (media ? 4.6f : 3.6f) / 16f + Mth.sin(t * 0.1f + i) * 0.01f;
            float dx = Mth.cos(a) * radius;
            // Each mote's orbit plane is tilted by i * 1.1 radians.
            float dy = Mth.sin(a) * radius * Mth.sin(tilt);
            float dz = Mth.sin(a) * radius * Mth.cos(tilt);

            poseStack.pushPose();
            poseStack.translate(dx, dy, dz);
            float twinkle = 0.6f + 0.4f * Mth.sin(t * 0.6f + i * 2.3f);
            HexFx.sprite(poseStack, collector, camera, HexFx.MOTE,
                    0.07f, RuneDrawing.lighten(color, 0.4f),
                    Math.min(1f, 0.55f * twinkle * (0.6f + brightness)));
            poseStack.popPose();
        }
    }

    /**
     * The finding glyph: the topic's icon item, rising and spinning over the orb, then shrinking
     * away.
     */
    private static void submitGlyph(State state, PoseStack poseStack, SubmitNodeCollector collector,
                                    Quaternionfc camera) {
        float since = state.sinceFlare;
        if (state.flareItem.isEmpty() || since < 0 || since > GLYPH_TICKS) return;
        float f = since / GLYPH_TICKS;
        float grow = Math.min(1f, since / 8f);
        // The glyph grows over the first 8 ticks and holds until 70% of its time (49 ticks). It
        // then shrinks to nothing at 70.
        float life = (f > 0.7f ? 1f - (f - 0.7f) / 0.3f : 1f) * grow;

        poseStack.pushPose();
        // The glyph rises from 0.28 to 0.5 above the orb over its lifetime.
        poseStack.translate(0, 0.28f + f * 0.22f, 0);
        poseStack.rotate(Axis.YP.rotationDegrees(state.time * 6f));
        float scale = 0.45f * life;
        poseStack.scale(scale, scale, scale);
        poseStack.translate(0, -0.15, 0);
        // 0xF000F0 is full-bright packed light, so the glyph ignores the table's lighting.
        state.flareItem.submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** 1 at 0, fading over the duration; 0 before it starts or once it is over. */
    private static float fade(float since, float duration) {
        // Example: 10 ticks into a 40-tick duration gives 0.75.
        return since >= 0 && since < duration ? 1f - since / duration : 0f;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Rendering continues with the block off-screen, since the streams reach out to the jars.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(ResearchTableBlockEntity table) {
        AABB box = TableGeometry.renderBounds(table.getBlockPos(), table.facing());
        /* The fetched ink streaks out to the jars; culling must not clip what it draws. */
        for (JarReach.Draw draw : table.inkDraws()) {
            // Each jar's box is widened by 0.5 across and 2 vertically and merged in, so the whole
            // stream stays inside the bounds.
            box = box.minmax(new AABB(draw.jar()).inflate(0.5, 2, 0.5));
        }
        return box;
    }
}
