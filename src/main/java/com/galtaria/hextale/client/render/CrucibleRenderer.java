package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.client.GogglesView;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The contents of a crucible: water tinted by the dissolved essence and any brew, stirring and
 * bubbling with the heat, the pour's stream and swirl, an item sinking with its ripples, and -
 * seen through Goggles - each kind of essence floating above the liquid as a coloured icon with
 * its amount underneath.
 */
public class CrucibleRenderer implements BlockEntityRenderer<CrucibleBlockEntity, CrucibleRenderer.State> {

    // The liquid's footprint inset from the block edges.
    private static final float MIN = 0.1975f, MAX = 0.8025f;
    /**
     * Plain water's RGB. The essence tint is mixed over it first, then the brew tint.
     */
    private static final int WATER = 0x3F76E4;
    private static final Identifier ICONS = Hextale.id("textures/gui/essence_icons.png");
    // One icon's region in the essence atlas (18x18 pixels of a 512x128 sheet, cells 20 pixels apart).
    private static final float ICON_U = 18f / 512f, ICON_V = 18f / 128f;
    /**
     * The atlas has 16 cells per row. Row 5 ends at v 118/128, so ordinals 0..95 fit on the sheet.
     */
    private static final int ICONS_PER_ROW = 16;
    /**
     * These are in blocks. ICON_STEP is the spacing within a row and ROW_STEP the spacing between
     * rows.
     */
    private static final float ICON_SIZE = 0.20f, ICON_STEP = 0.30f, ROW_STEP = 0.34f;
    /**
     * 12 icons at 4 per row gives at most three rows.
     */
    private static final int PER_ROW = 4, MAX_SHOWN = 12;
    // The icons fade out over the last FADE blocks before this distance.
    private static final float SEEN_FROM = 9f, FADE = 2f;
    // How long a newly grown essence takes to work in: quanta climb from the surface to its icon.
    private static final float GROW_TICKS = 24f;

    // Pour and sink animation lengths, in ticks.
    private static final float POUR_TICKS = 40f, SINK_TICKS = 32f, FALL_SHARE = 0.30f;
    /**
     * The stream shows only in the first 12 of the pour's 40 ticks. The disc and swirl run the
     * full 40.
     */
    private static final float STREAM_TICKS = 12f;
    /**
     * The number of motes in the pour swirl and beads in each sink ripple ring.
     */
    private static final int SWIRL_MOTES = 12, RIPPLE_BEADS = 14;

    private final ItemModelResolver itemModelResolver;
    // Draws the quanta count under each icon.
    private final Font font;

    public CrucibleRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
        this.font = context.font();
    }

    /** What the liquid needs between extract and submit, including the sinking item and the
     *  essences shown through Goggles. */
    public static final class State extends BlockEntityRenderState {
        float surface;
        boolean wet;
        float time;
        long seed;
        int color;
        CrucibleBlockEntity.Phase phase = CrucibleBlockEntity.Phase.COLD;

        // Pour and sink animations (ages in ticks since they started).
        float pourAge, sinkAge, sinkFrom;
        int pourColor;
        boolean drying, brewed;
        final ItemStackRenderState sinking = new ItemStackRenderState();

        // What Goggles reveal: each essence in the liquid (highest quanta first), its amount, and
        // how long ago that amount last grew (to animate it working in).
        final List<Essence> shown = new ArrayList<>();
        final List<Integer> amounts = new ArrayList<>();
        final List<Float> grewAge = new ArrayList<>();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CrucibleBlockEntity crucible, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(crucible, state, partialTick, cameraPosition, breakProgress);
        Level level = crucible.getLevel();
        // With no level, time stays at 0, so every animation holds still.
        state.time = level == null ? 0f : level.getGameTime() + partialTick;
        // The block position seeds the bubbles and dimples, so neighbouring crucibles differ but
        // each one stays steady from frame to frame.
        state.seed = crucible.getBlockPos().asLong();
        // Nothing is drawn at all without liquid, not even the icons.
        state.wet = crucible.liquid() > 0;
        state.surface = crucible.surface();
        state.phase = crucible.phase();

        // Water, tinted by the essence according to how much of the liquid it makes up, then by
        // the brew according to its doses.
        int color = WATER;
        if (!crucible.essence().isEmpty()) {
            // This is the essence's share of the liquid, with Math.max guarding against an empty
            // total. For example, 20 essence in 60 water gives 0.25, and ×4 caps the weight at
            // 0.9.
            float dosed = (float) crucible.essence().total() / Math.max(1, crucible.water() + crucible.essence().total());
            color = RuneDrawing.mix(color, crucible.essence().color(), 0.3f + 0.6f * Math.min(1f, dosed * 4f));
        }
        if (crucible.brew() != null) {
            // 0 doses weigh 0.7 and 12 doses weigh 0.95, so a brew always dominates the essence
            // tint.
            color = RuneDrawing.mix(color, crucible.brew().color(), 0.7f + 0.25f * crucible.doses() / 12f);
        }
        state.brewed = crucible.brew() != null;
        state.color = color;

        // Essences are only shown through Goggles, and not while the crucible dries.
        // Sorted by amount, highest first, with the ordinal breaking ties so the layout stays stable.
        state.shown.clear();
        state.amounts.clear();
        state.grewAge.clear();
        if (!crucible.drying() && GogglesView.wearing(Minecraft.getInstance().player)) {
            Map<Essence, Integer> held = crucible.essence().asMap();
            held.entrySet().stream()
                    .sorted(Map.Entry.<Essence, Integer>comparingByValue().reversed()
                            .thenComparing(entry -> entry.getKey().ordinal()))
                    .limit(MAX_SHOWN).forEach(entry -> {
                        state.shown.add(entry.getKey());
                        state.amounts.add(entry.getValue());
                        // With no level, the age is GROW_TICKS. That falls outside the growing
                        // window, so no rising animation plays.
                        state.grewAge.add(level == null ? GROW_TICKS
                                : level.getGameTime() + partialTick - crucible.grewAt(entry.getKey()));
                    });
        }

        // The age is negative if the pour time lies ahead. Submit only animates from 0 onward.
        state.pourAge = state.time - crucible.pouredAt();
        state.pourColor = crucible.pouredColor();

        state.sinkAge = state.time - crucible.sankAt();
        state.sinkFrom = crucible.sankFrom();
        state.drying = crucible.drying();
        // The sunk item is only resolved while its animation runs.
        if (state.sinkAge < SINK_TICKS && !crucible.sank().isEmpty()) {
            // The position hash, cut to int, serves as the item model's seed.
            itemModelResolver.updateForTopItem(state.sinking, crucible.sank(), ItemDisplayContext.FIXED, level, null, (int) state.seed);
        } else {
            // This is cleared so a finished sink never redraws a stale item.
            state.sinking.clear();
        }
    }

    @Override
    public AABB getRenderBoundingBox(CrucibleBlockEntity crucible) {
        BlockPos pos = crucible.getBlockPos();
        // Tall and wide enough for the floating icons above the crucible.
        return new AABB(pos).expandTowards(0, 2.5, 0).inflate(0.6, 0, 0.6);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.wet) return;
        // The essence icons (only filled in while wearing Goggles).
        essences(state, poseStack, collector, camera);

        // The heat makes the surface bob.
        float ripple = switch (state.phase) {
            case COLD -> 0f;
            case WARMING -> 0.05f;
            case SIMMERING -> 0.12f;
            case BOILING -> 0.25f;
        };
        // The bob amplitude is in sixteenths of a block, for example ±0.25/16 while boiling.
        float top = state.surface + Mth.sin(state.time * 0.35f) * ripple / 16f;
        // How many bubbles rise: more the hotter it is, a few more once brewed.
        int bubbles = switch (state.phase) {
            case COLD -> 0;
            case WARMING -> 2;
            case SIMMERING -> 4;
            case BOILING -> 9;
        } + (state.brewed ? 5 : 0);
        // Drying replaces the phase count rather than adding to it.
        if (state.drying) bubbles = 16;     // drying: everything rising
        // The liquid runs from 0.25 up to the bobbing top, at 0.86 alpha.
        LiquidBox.submit(poseStack, collector, MIN, MIN, MAX, MAX, 0.25f, top,
                RuneDrawing.argb(state.color, 0.86f), state.time, state.seed, bubbles);
        // Simmering, boiling and drying also break the surface with swelling dimples.
        if (state.drying || state.phase == CrucibleBlockEntity.Phase.BOILING || state.phase == CrucibleBlockEntity.Phase.SIMMERING) rollingSurface(state, poseStack, collector, top, state.drying ? 20 : (state.phase == CrucibleBlockEntity.Phase.BOILING ? 11 : 4));

        // The swirl shares the pour's 40-tick window.
        if (state.pourAge >= 0f && state.pourAge < POUR_TICKS) {
            pour(state, poseStack, collector, top);
            swirl(state, poseStack, collector, top);
        }
        if (state.sinkAge >= 0f && state.sinkAge < SINK_TICKS) sink(state, poseStack, collector, top);
    }

    /** Every kind of essence as a camera-facing icon above the liquid with its amount underneath,
     *  up to four per row, a newly grown one swelling while its quanta rise into place. */
    private void essences(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.shown.isEmpty()) return;
        // Distance is measured from just above the block's centre, near where the icons float.
        Vec3 centre = Vec3.atLowerCornerOf(state.blockPos).add(0.5, 1.3, 0.5);
        float distance = (float) camera.pos.distanceTo(centre);
        // Fade out over the last FADE blocks before SEEN_FROM rather than vanishing at once.
        float fade = Mth.clamp((SEEN_FROM - distance) / FADE, 0f, 1f);
        if (fade <= 0f) return;
        int count = state.shown.size();
        // This is ceiling division: 5 essences need 2 rows.
        int rows = (count + PER_ROW - 1) / PER_ROW;
        float bob = Mth.sin(state.time * 0.06f) * 0.025f;       // the whole group bobbing
        Quaternionf facing = new Quaternionf();
        for (int i = 0; i < count; i++) {
            Essence essence = state.shown.get(i);
            int row = i / PER_ROW;
            // Only the last row can be partial, and it is centred on its own count.
            int inRow = Math.min(PER_ROW, count - row * PER_ROW);
            // Icons are centred on the block. For example, with 3 in a row the offsets are -0.3,
            // 0, 0.3.
            float x = ((i % PER_ROW) - (inRow - 1) / 2f) * ICON_STEP;
            // Row 0 sits highest, because rows are stacked downward from the top. Each icon also
            // wobbles slightly with its own phase.
            float y = 1.25f + (rows - 1 - row) * ROW_STEP + bob + Mth.sin(state.time * 0.08f + i * 1.7f) * 0.010f;
            float age = state.grewAge.get(i);
            // The window runs 0..24 ticks after the amount last grew.
            boolean growing = age >= 0f && age < GROW_TICKS;
            float work = growing ? Mth.sin(age / GROW_TICKS * Mth.PI) : 0f;     // 0→1→0 while growing
            // Lightened toward white so dark colours stay readable over the liquid.
            int color = RuneDrawing.lighten(essence.color(), 0.15f);

            poseStack.pushPose();
            // Rising is drawn here, before any camera rotation, because its motes travel up the
            // world's vertical from the liquid surface.
            poseStack.translate(0.5f, 0f, 0.5f);
            // The quanta rising from the surface while the essence grows.
            if (work > 0f) rising(state, poseStack, collector, camera, age, color, y, x, i);
            // The order matters. Lifting before rotating and shifting after it lays each row out
            // along the camera's right, whatever angle it is seen from.
            poseStack.translate(0, y, 0);
            poseStack.rotate(camera.orientation);               // always facing the eyes
            poseStack.translate(x, 0, 0);

            // The icon swells to 1.35× at the middle of growing.
            float size = ICON_SIZE * (1f + 0.35f * work);
            HexFx.sprite(poseStack, collector, facing, HexFx.HALO, size * (1.9f + work), color, (0.45f + 0.40f * work) * fade);
            icon(poseStack, collector, essence, size, color, fade);
            amount(poseStack, collector, state.amounts.get(i), color, fade, size);
            poseStack.popPose();
        }
    }

    /** The essence's icon from the atlas, as a double-sided emissive quad. */
    private static void icon(PoseStack poseStack, SubmitNodeCollector collector, Essence essence, float size, int color, float alpha) {
        float h = size / 2f;
        // Cells are 20 pixels apart. For example, ordinal 17 is column 1, row 1, so u0 = 20/512
        // and v0 = 20/128.
        float u0 = (essence.ordinal() % ICONS_PER_ROW) * 20f / 512f, v0 = (essence.ordinal() / ICONS_PER_ROW) * 20f / 128f;
        float u1 = u0 + ICON_U, v1 = v0 + ICON_V;
        // Emissive keeps the icon bright over the dark liquid; lightened further so its hue carries.
        int tint = RuneDrawing.lighten(color, 0.5f);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(ICONS),
                (pose, consumer) -> {
                    // The second four vertices repeat the quad in reverse winding, so the icon
                    // also shows from behind. z 0.002 keeps it in front of the halo.
                    HexFx.vertex(consumer, pose, -h, -h, 0.002f, u0, v1, tint, alpha);
                    HexFx.vertex(consumer, pose, h, -h, 0.002f, u1, v1, tint, alpha);
                    HexFx.vertex(consumer, pose, h, h, 0.002f, u1, v0, tint, alpha);
                    HexFx.vertex(consumer, pose, -h, h, 0.002f, u0, v0, tint, alpha);
                    HexFx.vertex(consumer, pose, -h, h, 0.002f, u0, v0, tint, alpha);
                    HexFx.vertex(consumer, pose, h, h, 0.002f, u1, v0, tint, alpha);
                    HexFx.vertex(consumer, pose, h, -h, 0.002f, u1, v1, tint, alpha);
                    HexFx.vertex(consumer, pose, -h, -h, 0.002f, u0, v1, tint, alpha);
                });
    }

    /** The quanta count under the icon, drawn fullbright with a dark background. */
    private void amount(PoseStack poseStack, SubmitNodeCollector collector, int amount, int color, float alpha, float size) {
        String text = String.valueOf(amount);
        poseStack.pushPose();
        // The text sits below the icon and further forward (0.004) than its quad (0.002).
        poseStack.translate(0, -size / 2f - 0.04f, 0.004f);
        poseStack.scale(0.0105f, -0.0105f, 0.0105f);    // text draws y-down; everything here is y-up
        // This centres the text on the icon.
        float x = -font.width(text) / 2f;
        // The alpha has a floor of 0.1 so the count never fully disappears before the icon.
        float a = Math.max(0.1f, alpha);
        // 15728880 is full sky and block light, so the count isn't darkened by the surroundings.
        collector.submitText(poseStack, x, 0, FormattedCharSequence.forward(text, Style.EMPTY),
                false, Font.DisplayMode.NORMAL, 15728880, RuneDrawing.argb(RuneDrawing.lighten(color, 0.55f), a), 0, RuneDrawing.argb(0x0A0A12, a));
        poseStack.popPose();
    }

    /** An essence being worked in: quanta rising from the liquid surface up to the icon's level,
     *  converging out of a ring as they arrive. */
    private static void rising(State state, PoseStack poseStack, SubmitNodeCollector collector,
                               CameraRenderState camera, float age, int color, float iconY, float iconX, int index) {
        // 0→1 across the growing window.
        float t = age / GROW_TICKS;
        // The icon's sideways offset, turned with the camera.
        Vector3f right = new Vector3f(1, 0, 0).rotate(camera.orientation).mul(iconX);
        for (int m = 0; m < 5; m++) {
            // Each of the 5 motes starts 0.075 later in t. Mote 0 arrives at t 0.625 and mote 4 at
            // 0.925.
            float p = Mth.clamp(t * 1.6f - m * 0.12f, 0f, 1f);
            // This skips motes that haven't left yet or have already arrived.
            if (p <= 0f || p >= 1f) continue;
            float ease = p * p * (3f - 2f * p);                     // smoothstep: gather slow, land soft
            float angle = index * 2.1f + m * 1.3f + p * 4f;
            float spread = (1f - ease) * 0.18f;
            poseStack.pushPose();
            // This is measured from the block base, because only the centring translate has been
            // applied so far.
            poseStack.translate(right.x * ease + Mth.cos(angle) * spread,
                    Mth.lerp(ease, state.surface, iconY),
                    right.z * ease + Mth.sin(angle) * spread);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.MOTE, 0.060f, color, 0.90f * (1f - p * 0.5f));
            poseStack.popPose();
        }
    }

    /** Dimples on the surface: small boxes that swell and fade on their own period, placed by a
     *  hash of the position, bead and cycle so no state needs storing. */
    private static void rollingSurface(State state, PoseStack poseStack, SubmitNodeCollector collector, float top, int count) {
        int light = RuneDrawing.mix(state.color, 0xFFFFFF, 0.45f);
        for (int i = 0; i < count; i++) {
            // floorMod gives 0..10, so the period ranges from 14 to 24 ticks.
            float period = 14 + Math.floorMod(state.seed * 7 + i * 13, 11);     // 14..24 ticks, per bead
            float phase = (state.time + i * 5.3f) / period;
            int cycle = (int) Math.floor(phase);
            float t = phase - cycle;
            // The hash mixes the position, bead and cycle, so each new cycle puts the dimple
            // somewhere else.
            long h = state.seed * 6364136223846793005L + i * 1442695040888963407L + cycle * 2862933555777941L;
            // These are 10-bit fractions in 0..1 for placement.
            float fx = ((h >>> 20) & 0x3FFL) / 1023f;
            float fz = ((h >>> 40) & 0x3FFL) / 1023f;
            // Three bits pick a size from 0.35 to 1. The sine swells it in and out over the cycle,
            // up to 0.9/16 of a block.
            float radius = (0.35f + 0.65f * ((h >>> 8) & 7L) / 7f) * Mth.sin(t * Mth.PI) * 0.9f / 16f;
            if (radius < 0.005f) continue;                // not yet formed / already dissolved
            float x = Mth.lerp(fx, 0.26f, 0.74f);     // keep them off the liquid's own wall
            float z = Mth.lerp(fz, 0.26f, 0.74f);
            // The box sits 30% below and 70% above the surface, so it reads as a bulge.
            LiquidBox.submit(poseStack, collector, x - radius, z - radius, x + radius, z + radius,
                    top - radius * 0.3f, top + radius * 0.7f, RuneDrawing.argb(light, 0.75f * (1f - t * 0.6f)));
        }
    }

    /** The falling stream, shrinking as it runs out, and a pale disc spreading and fading on the
     *  surface where it lands. */
    private static void pour(State state, PoseStack poseStack, SubmitNodeCollector collector, float top) {
        float t = state.pourAge / POUR_TICKS;
        // Lightened a little so the pour stands out against the liquid.
        int color = RuneDrawing.mix(state.pourColor, 0xFFFFFF, 0.15f);

        // The stream, its head dropping to the surface and then thinning out.
        if (state.pourAge < STREAM_TICKS) {
            // The half-width narrows from 0.0375 to 30% of that by the stream's last tick.
            float half = 0.0375f * (1f - state.pourAge / STREAM_TICKS * 0.7f);
            // The head drops from 0.95 above the surface onto it within 3 ticks.
            float head = top + 0.95f * (1f - Math.min(1f, state.pourAge / 3f));
            LiquidBox.submit(poseStack, collector, 0.5f - half, 0.5f - half, 0.5f + half, 0.5f + half,
                    head, top + 0.95f, RuneDrawing.argb(color, 0.85f));
        }

        // The disc spreading from the impact, never past the liquid's edge.
        float reach = Math.min(0.3025f, 0.04f + 0.3025f * Math.min(1f, t * 2.2f));
        // The limit 0.3025 is half the liquid's width (MAX − MIN = 0.605). The disc reaches it
        // after about 18 ticks.
        LiquidBox.submit(poseStack, collector, 0.5f - reach, 0.5f - reach, 0.5f + reach, 0.5f + reach,
                top - 0.00625f, top + 0.0025f, RuneDrawing.argb(color, 0.55f * (1f - t)));
    }

    /** The vortex: a spiral of motes circling the impact point, drawing inward and fading as the
     *  pour settles. */
    private static void swirl(State state, PoseStack poseStack, SubmitNodeCollector collector, float top) {
        float t = state.pourAge / POUR_TICKS;
        // The motes shrink to half size by the end of the pour.
        float size = 0.028125f * (1f - t * 0.5f);
        // Lightened so the swirl stands out against the liquid.
        int color = RuneDrawing.mix(state.pourColor, 0xFFFFFF, 0.25f);
        for (int i = 0; i < SWIRL_MOTES; i++) {                 // spiral position fixed per mote
            float along = i / (float) SWIRL_MOTES;
            // The motes span 1.5 turns and rotate together at 0.32 radians per tick.
            float angle = state.pourAge * 0.32f + along * Mth.TWO_PI * 1.5f;
            // The radius runs from 0.06 to 0.30, scaled to 0 as the pour ends.
            float radius = (1f - t) * (0.06f + 0.24f * along);          // spirals inward by the end
            float x = 0.5f + Mth.cos(angle) * radius;
            float z = 0.5f + Mth.sin(angle) * radius;
            LiquidBox.submit(poseStack, collector, x - size, z - size, x + size, z + size,
                    top - 0.0125f, top + 0.0075f, RuneDrawing.argb(color, 0.9f * (1f - t)));
        }
    }

    /** The item falling to the surface and sinking while it shrinks, then two rings of beads
     *  spreading from where it went in. */
    private void sink(State state, PoseStack poseStack, SubmitNodeCollector collector, float top) {
        // The fall takes the first 30% of the 32 ticks. t then covers the sinking part from 0 to
        // 1.
        float age = state.sinkAge / SINK_TICKS;
        float fall = Math.min(1f, age / FALL_SHARE);
        float t = Math.max(0f, (age - FALL_SHARE) / (1f - FALL_SHARE));

        // The item: accelerating down from where it was dropped, then sinking below the surface.
        if (!state.sinking.isEmpty()) {
            // Squaring the fall gives acceleration. The start is never below 0.12 above the
            // surface.
            float y = fall < 1f
                    ? Mth.lerp(fall * fall, Math.max(state.sinkFrom, top + 0.12f), top + 0.12f)
                    : top + 0.12f - t * 0.4f;
            poseStack.pushPose();
            poseStack.translate(0.5f, y, 0.5f);
            poseStack.rotate(Axis.YP.rotationDegrees(state.time * 9f));
            // Tilted as it falls, tipping further as it sinks.
            poseStack.rotate(Axis.XP.rotationDegrees(25f + t * 40f));
            float scale = 0.32f * (1f - t * 0.7f);
            poseStack.scale(scale, scale, scale);
            state.sinking.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        if (fall < 1f) return;      // no ripples until the item reaches the surface

        int ring = RuneDrawing.mix(state.color, 0xFFFFFF, 0.60f);
        float bead = 0.01875f;
        for (int wave = 0; wave < 2; wave++) {
            // The second ring trails by 0.3. Each ring lives while w is in 0..1.
            float w = t * 1.3f - wave * 0.3f;
            if (w <= 0f || w >= 1f) continue;
            // A ring grows from a radius of 0.04 to 0.31.
            float radius = 0.04f + w * 0.27f;
            for (int i = 0; i < RIPPLE_BEADS; i++) {
                float angle = i * Mth.TWO_PI / RIPPLE_BEADS;
                float x = 0.5f + Mth.cos(angle) * radius;
                float z = 0.5f + Mth.sin(angle) * radius;
                // Beads that would poke past the liquid's footprint are skipped.
                if (x - bead < MIN || x + bead > MAX || z - bead < MIN || z + bead > MAX) continue;
                LiquidBox.submit(poseStack, collector, x - bead, z - bead, x + bead, z + bead,
                        top - 0.003125f, top + 0.00625f, RuneDrawing.argb(ring, 0.7f * (1f - w)));
            }
        }
    }
}
