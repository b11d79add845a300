package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.HexPlate;
import com.galtaria.hextale.crafting.Cleavage;
import com.galtaria.hextale.menu.LapidaryMenu;
import com.galtaria.hextale.network.LapidaryStrokePayload;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The gem cutter. The crystal is turned with the keys or the mouse wheel until the contact line
 * shows it aligned with an uncut plane, then the right button or the saw key is held to grind.
 * <p>The stroke is predicted locally while it is held, and only the held ticks are sent to the
 * server when it is released.
 */
public class LapidaryScreen extends AbstractContainerScreen<LapidaryMenu> {

    private static final int FIELD_X = 8;
    private static final int FIELD_Y = 18;
    private static final int FIELD_W = 186;
    private static final int FIELD_H = 132;
    /**
     * Screen pixels per art pixel.
     */
    private static final int PX = 2;
    /** The crystal's radius, in art pixels. */
    private static final int RADIUS = 21;
    private static final int CX = 107;
    /**
     * 18 + 66 - 8 = 76.
     */
    private static final int CY = FIELD_Y + FIELD_H / 2 - 8;
    private static final int DISC_Y = 124;
    /** The heat gauge's bounds. */
    private static final int GAUGE_X = FIELD_X + 6;
    private static final int GAUGE_Y = FIELD_Y + 10;
    private static final int GAUGE_H = 92;

    //#region TURNTABLE

    /** Where the crystal is turned to, in degrees modulo 180. */
    private float angle;
    /** Angular velocity, degrees a second; the turntable has inertia rather than snapping. */
    private float spin;
    /**
     * -1 means no frame has been drawn yet.
     */
    private long lastFrame = -1;
    private boolean left;
    private boolean right;

    //#endregion

    //#region GRINDING

    private boolean grinding;
    /** Ticks the stroke has been held; sent to the server on release. */
    private int heldTicks;
    /** The angle the crystal was at when the stroke started. */
    private float armAngle;
    /** The cut being drawn; see {@link #cut}. */
    private Cleavage.@Nullable Cut mirror;
    /**
     * These sentinels force the first call to take the block entity's cut.
     */
    private long mirrorSeed = Long.MIN_VALUE;
    private int mirrorRevision = -1;

    //#endregion

    public LapidaryScreen(LapidaryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 236, 244);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelX = 37;
        this.inventoryLabelY = 151;
    }

    private @Nullable LapidaryBlockEntity lapidary() {
        if (minecraft == null || minecraft.level == null) return null;
        return minecraft.level.getBlockEntity(menu.pos()) instanceof LapidaryBlockEntity bench
                ? bench : null;
    }

    /**
     * The cut to draw. While a stroke is held it is not replaced when the block entity's cut
     * changes; it catches up once the stroke is released, or at once when the stone changes.
     */
    private Cleavage.@Nullable Cut cut(LapidaryBlockEntity bench) {
        Cleavage.Cut fresh = bench.cut();
        if (fresh == null) {
            mirror = null;
            return null;
        }
        // A change to any ground entry or to the crack count should give a new revision, so the
        // drawn cut knows to catch up.
        int revision = Arrays.hashCode(fresh.ground) * 31 + fresh.cracks;
        // The cut is swapped when there is none yet or the stone's seed changes. It is also
        // swapped when the revision moved, but only while no stroke is held, so the local
        // prediction is not overwritten mid-stroke.
        if (mirror == null || mirrorSeed != bench.seed() || (!grinding && mirrorRevision != revision)) {
            mirror = fresh;
            mirrorSeed = bench.seed();
            mirrorRevision = revision;
        }
        return mirror;
    }

    //#region INPUT

    @Override
    protected void containerTick() {
        super.containerTick();
        LapidaryBlockEntity bench = lapidary();
        if (bench == null || minecraft == null) return;
        Cleavage.Cut cut = cut(bench);

        // While grinding the stroke is predicted locally; otherwise the drawn cut cools down.
        if (grinding) {
            // The stroke ends by itself if the stone is gone, the bench reports a block, or the
            // cut is over.
            if (cut == null || bench.blocked() != null || cut.over()) {
                release();
                return;
            }
            heldTicks++;
            int cutBefore = cut.facetsCut();
            int cracksBefore = cut.cracks;
            cut.stroke(0, armAngle, 1, bench.speed());
            // A non-negative result from aligned() counts as on a plane.
            boolean aligned = cut.aligned(armAngle, cut.grade.tolerance) >= 0;
            // A quiet grindstone every fourth tick, higher in pitch when aligned.
            if (heldTicks % 4 == 0) {
                minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        SoundEvents.GRINDSTONE_USE, aligned ? 1.6f : 0.9f, 0.18f));
            }
            if (cut.facetsCut() > cutBefore) {
                minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        SoundEvents.AMETHYST_CLUSTER_BREAK, 1.5f, 0.5f));
            }
            if (cut.cracks > cracksBefore) {
                minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        ModSounds.ORB_CRACK.get(), 1.3f, 0.5f));
            }
            if (cut.over()) release();
        } else if (cut != null) {
            // Off the wheel the drawn heat falls by 1.5 a tick and never below zero; a full gauge
            // of 40 empties in about 27 ticks.
            cut.heat = Math.max(0, cut.heat - 1.5f);
        }
    }

    /**
     * The angle is frozen into armAngle for the whole stroke. Spin is zeroed so the table starts
     * from rest after release.
     */
    private void startGrinding() {
        LapidaryBlockEntity bench = lapidary();
        if (grinding || bench == null) return;
        if (bench.blocked() != null || cut(bench) == null) return;
        grinding = true;
        heldTicks = 0;
        armAngle = angle;
        spin = 0;
    }

    private void release() {
        if (!grinding) return;
        grinding = false;
        // A press and release within the same tick holds no ticks, so nothing is sent.
        if (heldTicks > 0) {
            ClientPacketDistributor.sendToServer(new LapidaryStrokePayload(menu.pos(), armAngle, heldTicks));
        }
        heldTicks = 0;
        // Let the drawn cut catch up with the block entity.
        mirrorRevision = -1;
    }

    private boolean overField(double mouseX, double mouseY) {
        return mouseX >= leftPos + FIELD_X && mouseX < leftPos + FIELD_X + FIELD_W
                && mouseY >= topPos + FIELD_Y && mouseY < topPos + FIELD_Y + FIELD_H;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent click, boolean handled) {
        if (click.button() == 1 && overField(click.x(), click.y())) {
            startGrinding();
            return true;
        }
        return super.mouseClicked(click, handled);
    }

    @Override
    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent click) {
        if (click.button() == 1 && grinding) {
            release();
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling over the field pushes the turntable; it then coasts and settles.
        if (overField(mouseX, mouseY) && !grinding) {
            // Each wheel notch adds 40 deg/s; turn() clamps the total to ±90.
            spin += (float) scrollY * 40;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // Raw key codes: 4 and 80 turn left, 7 and 79 turn right, 44 holds the saw.
    @Override
    public boolean keyPressed(KeyEvent input) {
        switch (input.key()) {
            case 4, 80 -> { left = true; return true; }
            case 7, 79 -> { right = true; return true; }
            case 44 -> { startGrinding(); return true; }
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean keyReleased(KeyEvent input) {
        switch (input.key()) {
            case 4, 80 -> { left = false; return true; }
            case 7, 79 -> { right = false; return true; }
            case 44 -> { release(); return true; }
        }
        return super.keyReleased(input);
    }

    // Closing the screen ends any stroke in progress
    @Override
    public void removed() {
        // This runs release(), so ticks already held are still sent when the screen closes.
        release();
        super.removed();
    }

    //#endregion

    //#region DRAWING

    private void turn() {
        long now = Util.getMillis();
        // The step is capped at a tenth of a second so a stalled frame cannot fling the table. The
        // first frame gets zero. The clock is kept even while grinding, so releasing does not
        // produce one large step.
        float dt = lastFrame < 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        if (grinding) return;
        int dir = (right ? 1 : 0) - (left ? 1 : 0);
        // INERTIA. A push accelerates the table and friction bleeds the speed back to zero, so
        // the crystal spins up, coasts and settles
        spin += dir * 160f * dt;
        spin = net.minecraft.util.Mth.clamp(spin, -90f, 90f);
        // Kept in [0, 180), since a plane repeats every half turn.
        angle = net.minecraft.util.Mth.positiveModulo(angle + spin * dt, 180f);
        // Friction is raised to the elapsed time, so it does not depend on the framerate.
        spin *= (float) Math.pow(dir != 0 ? 0.30 : 0.02, dt);
        // Below 0.4 deg/s with no key held, the table is stopped outright instead of creeping
        // forever.
        if (Math.abs(spin) < 0.4f && dir == 0) spin = 0;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        turn();
        int x = leftPos;
        int y = topPos;

        HexPlate.plate(graphics, x, y, imageWidth, imageHeight);
        HexPlate.divider(graphics, x, y + 162 - 15, imageWidth);
        // The whole field is one well.
        HexPlate.well(graphics, x + FIELD_X, y + FIELD_Y, FIELD_W, FIELD_H);

        for (Slot slot : menu.slots) {
            // Slot index 2 is drawn as the output slot.
            if (slot.index == 2) HexPlate.outputSlot(graphics, x + slot.x, y + slot.y);
            else HexPlate.slot(graphics, x + slot.x, y + slot.y);
        }
        PixelArt.flush(graphics);

        LapidaryBlockEntity bench = lapidary();
        Cleavage.Cut cut = bench == null ? null : cut(bench);
        // The disc is only drawn as present when slot 1 holds an item.
        disc(graphics, x + CX, y + DISC_Y, bench != null && !bench.getItem(1).isEmpty(), cut);

        if (bench != null && cut != null) {
            crystal(graphics, x + CX, y + CY, cut, bench.seed());
            contact(graphics, x + CX, y + CY, cut, bench);
            heat(graphics, x + GAUGE_X, y + GAUGE_Y, cut);
        }
        PixelArt.flush(graphics);
    }

    /** The disc turning, seen edge-on: a band with grooves that make the rotation readable,
     *  turning faster while grinding. */
    private void disc(GuiGraphicsExtractor graphics, int cx, int cy, boolean present, Cleavage.@Nullable Cut cut) {
        int rx = 66, ry = 11;
        long now = Util.getMillis();
        float turn = now / (grinding ? 90f : 400f);
        for (int dy = -ry; dy <= ry; dy++) {
            int half = Math.round(rx * net.minecraft.util.Mth.sqrt(1 - (dy / (float) ry) * (dy / (float) ry)));
            for (int dx = -half; dx <= half; dx++) {
                // dy is scaled by rx / ry so the ellipse is measured as a circle of radius rx and
                // r runs from 0 to 1.
                float a = (float) Math.atan2(dy * (float) rx / ry, dx);
                float r = net.minecraft.util.Mth.sqrt(dx * dx + (dy * (float) rx / ry) * (dy * (float) rx / ry)) / rx;
                int base = present ? (cut != null && cut.grade == Cleavage.Grade.FINISH ? 0x9AA6B8 : 0x7A7F88) : 0x2A2630;
                // Twelve sectors alternate, giving six grooves; the inner quarter of the radius is
                // left plain.
                boolean groove = present && ((int) Math.floor((a + turn) * 6 / net.minecraft.util.Mth.PI) & 1) == 0 && r > 0.25f;
                int colour = groove ? PixelArt.mix(base, 0x000000, 0.25f) : base;
                // The outer 8% of the radius is darkened as a rim; the upper half is lightened
                // when a disc is present.
                if (r > 0.92f) colour = PixelArt.mix(colour, 0x000000, 0.4f);
                else if (dy < -ry / 2 && present) colour = PixelArt.mix(colour, 0xFFFFFF, 0.15f);
                PixelArt.fill(graphics, cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, PixelArt.argb(colour, 1f));
            }
        }
        // The spindle
        PixelArt.fill(graphics, cx - 2, cy - 1, cx + 3, cy + 2, PixelArt.argb(0x3A2A1A, 1f));
    }

    /**
     * The crystal: its clipped outline turned to the shown angle, shaded in three tones by a
     * light from the upper left with a slight shimmer, its edges lightened or darkened, and its
     * cracks drawn over it.
     */
    private void crystal(GuiGraphicsExtractor graphics, int cx, int cy, Cleavage.Cut cut, long seed) {
        float shown = grinding ? armAngle : angle;
        List<float[]> shape = outline(cut, seed);
        float rad = shown * net.minecraft.util.Mth.DEG_TO_RAD;
        float turnCos = net.minecraft.util.Mth.cos(rad), turnSin = net.minecraft.util.Mth.sin(rad);
        List<float[]> turned = new ArrayList<>();
        for (float[] p : shape) {
            turned.add(new float[]{p[0] * turnCos - p[1] * turnSin, p[0] * turnSin + p[1] * turnCos});
        }

        boolean finish = cut.grade == Cleavage.Grade.FINISH;
        int dark = finish ? 0x2A7FB8 : 0x1A557F;
        int mid = finish ? 0x7AD6F6 : 0x3FA9DF;
        int light = finish ? 0xE8FBFF : 0x98E3FB;
        long now = Util.getMillis();

        // Scans 2 past the radius, since the outline reaches 21 × 1.08 ≈ 22.7 vertically.
        for (int py = -RADIUS - 2; py <= RADIUS + 2; py++) {
            for (int px = -RADIUS - 2; px <= RADIUS + 2; px++) {
                float fx = px + 0.5f, fy = py + 0.5f;
                if (!inside(turned, fx, fy)) continue;
                // Light comes from the upper-left; the shimmer is kept small so that it only
                // moves the tone boundaries a little.
                float edge = edgeDistance(turned, fx, fy);
                // (fx + fy) / 84 spans about ±0.55, so the upper left reaches about 1.0 (light)
                // and the centre sits at 0.5 (mid).
                float lightness = 0.5f - (fx + fy) / (RADIUS * 4f);
                lightness += 0.03f * net.minecraft.util.Mth.sin(now / 500f + (px + py) * 0.15f);
                int colour = lightness > 0.62f ? light : lightness > 0.38f ? mid : dark;
                // Pixels within one art pixel of an edge are tinted white on the upper-left half
                // and near black on the lower-right half.
                if (edge < 1f) colour = PixelArt.mix(colour, fx + fy < 0 ? 0xFFFFFF : 0x100820, 0.55f);
                PixelArt.fill(graphics, cx + px * PX, cy + py * PX, cx + px * PX + PX, cy + py * PX + PX,
                        PixelArt.argb(colour, 1f));
            }
        }

        // The CRACKS: each starts near the rim and wanders inward in six noisy segments.
        RandomSource flaws = RandomSource.create(seed ^ 0x5DEECE66DL);
        for (int i = 0; i < cut.cracks; i++) {
            float a = flaws.nextFloat() * net.minecraft.util.Mth.TWO_PI + rad;
            float r = RADIUS * 0.9f;
            float x = net.minecraft.util.Mth.cos(a) * r, y = net.minecraft.util.Mth.sin(a) * r;
            for (int segment = 0; segment < 6; segment++) {
                // Each segment pulls 22% toward the centre plus up to ±2 art pixels of jitter.
                // Starting at 0.9 radii, six segments end about 0.23 of that distance from the
                // centre.
                float nx = x * 0.78f + (flaws.nextFloat() - 0.5f) * 4, ny = y * 0.78f + (flaws.nextFloat() - 0.5f) * 4;
                PixelArt.line(graphics, cx + Math.round(x * PX), cy + Math.round(y * PX),
                        cx + Math.round(nx * PX), cy + Math.round(ny * PX), PixelArt.argb(0x200410, 0.9f));
                x = nx;
                y = ny;
            }
        }

    }

    /** The crystal's outline in art pixels: a rough seeded round, clipped by every plane that
     *  has been ground. Seeded, so the same stone is the same gem every frame. */
    private static List<float[]> outline(Cleavage.Cut cut, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<float[]> poly = new ArrayList<>();
        // 28 vertices at 86–100% of the radius, stretched 8% vertically.
        int sides = 28;
        for (int i = 0; i < sides; i++) {
            float a = net.minecraft.util.Mth.TWO_PI * i / sides;
            float r = RADIUS * (0.86f + 0.14f * random.nextFloat());
            poly.add(new float[]{net.minecraft.util.Mth.cos(a) * r, net.minecraft.util.Mth.sin(a) * r * 1.08f});
        }
        // Planes sink inward as they are ground, a little deeper on a finishing cut.
        float finalDepth = cut.grade == Cleavage.Grade.FINISH ? 0.9f : 0.84f;
        for (int i = 0; i < cut.planes.length; i++) {
            // Planes with no ground ticks are skipped, so they leave the round untouched.
            float progress = cut.ground[i] / (float) cut.grade.grindTicks;
            if (progress <= 0) continue;
            // Adding 90 degrees turns the plane's angle into its normal.
            float normal = (cut.planes[i] + 90) * net.minecraft.util.Mth.DEG_TO_RAD;
            float nx = net.minecraft.util.Mth.cos(normal), ny = net.minecraft.util.Mth.sin(normal);
            // Depth runs from 1.1 radii, just outside the rough round's furthest point at 1.08,
            // down to the final depth, so a fresh plane does not clip at once. Halfway on a
            // finishing cut: lerp(0.5, 1.1, 0.9) = 1.0, which is 21 art pixels.
            float depth = RADIUS * net.minecraft.util.Mth.lerp(progress, 1.1f, finalDepth);
            // Each plane cuts both sides of the stone
            poly = clip(poly, nx, ny, depth);
            poly = clip(poly, -nx, -ny, depth);
        }
        return poly;
    }

    /**
     * Keeps the part of the polygon on the side where the dot product with the normal is at most
     * d, adding a vertex wherever an edge crosses the line. A polygon clipped away entirely comes
     * back empty, and inside() then finds no pixel.
     */
    private static List<float[]> clip(List<float[]> poly, float nx, float ny, float d) {
        List<float[]> out = new ArrayList<>();
        for (int i = 0; i < poly.size(); i++) {
            float[] a = poly.get(i), b = poly.get((i + 1) % poly.size());
            float da = a[0] * nx + a[1] * ny - d, db = b[0] * nx + b[1] * ny - d;
            if (da <= 0) out.add(a);
            if (da * db < 0) {
                // The fraction along a→b where the edge meets the line. The signs differ, so da -
                // db is never zero.
                float t = da / (da - db);
                out.add(new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
            }
        }
        return out;
    }

    /**
     * Even-odd ray test. The division only runs when the edge straddles y, so its divisor is never
     * zero.
     */
    private static boolean inside(List<float[]> poly, float x, float y) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            float[] a = poly.get(i), b = poly.get(j);
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }

    private static float edgeDistance(List<float[]> poly, float x, float y) {
        float best = Float.MAX_VALUE;
        for (int i = 0; i < poly.size(); i++) {
            float[] a = poly.get(i), b = poly.get((i + 1) % poly.size());
            float vx = b[0] - a[0], vy = b[1] - a[1];
            float len = vx * vx + vy * vy;
            // A zero-length edge measures to its start point. Squared distances are compared, and
            // there is a single square root at the end.
            float t = len <= 0 ? 0 : net.minecraft.util.Mth.clamp(((x - a[0]) * vx + (y - a[1]) * vy) / len, 0, 1);
            float dx = a[0] + vx * t - x, dy = a[1] + vy * t - y;
            best = Math.min(best, dx * dx + dy * dy);
        }
        return net.minecraft.util.Mth.sqrt(best);
    }

    //#endregion

    //#region CONTACT LINE

    /** Last frame's figures, set by {@link #contact} and read by the labels. */
    private float lastWarmth;
    private boolean lastAligned;

    /**
     * The contact line above the disc. It warms as the shown angle nears a plane not yet cut,
     * turns green once within the grade's tolerance, and throws sparks while grinding.
     */
    private void contact(GuiGraphicsExtractor graphics, int cx, int cy, Cleavage.Cut cut, LapidaryBlockEntity bench) {
        float shown = grinding ? armAngle : angle;
        boolean wheel = bench.getItem(1).is(ModItems.MASTER_CUTTING_DISC.get());
        // The master disc widens the band in which the line warms.
        float window = cut.grade.tolerance * (wheel ? 3.5f : 2.2f);
        // Warmth comes from the NEAREST plane not yet cut
        float angle = 180f;
        for (int i = 0; i < cut.planes.length; i++) {
            if (!cut.cut(i)) angle = Math.min(angle, Cleavage.difference(shown, cut.planes[i]));
        }
        // Falls linearly to zero at the window's edge; halfway through the window gives 0.5.
        float warmth = net.minecraft.util.Mth.clamp(1 - angle / window, 0, 1);
        boolean aligned = angle <= cut.grade.tolerance;

        // The line sits 10 pixels above the disc, in screen coordinates.
        int lineY = DISC_Y + topPos - 10;
        float alignPulse = 0.5f + 0.5f * net.minecraft.util.Mth.sin(Util.getMillis() / 120f);
        // Red while grinding off a plane, green when aligned, otherwise grey shading to yellow
        // with warmth.
        int heatColour = grinding && !aligned ? 0xE0503C : aligned ? 0x6CFF8A : PixelArt.mix(0x6A6A78, 0xE8D25A, warmth);
        PixelArt.fill(graphics, cx - 50, lineY - 1, cx + 50, lineY + 2, PixelArt.argb(0x0A0810, 0.8f));
        PixelArt.fill(graphics, cx - 49, lineY, cx + 49, lineY + 1,
                PixelArt.argb(heatColour, aligned ? 0.75f + 0.25f * alignPulse : 0.6f + 0.4f * warmth));
        if (aligned || warmth > 0.3f) {
            PixelArt.fill(graphics, cx - 49, lineY - 1, cx + 49, lineY,
                    PixelArt.argb(heatColour, 0.35f * warmth + (aligned ? 0.3f * alignPulse : 0)));
            PixelArt.fill(graphics, cx - 49, lineY + 1, cx + 49, lineY + 2,
                    PixelArt.argb(heatColour, 0.35f * warmth + (aligned ? 0.3f * alignPulse : 0)));
        }
        if (aligned && !grinding) {
            // Bobbing chevrons either side of the line, pointing at it.
            int sway = Math.round(2 * alignPulse);
            for (int k = 0; k < 4; k++) {
                PixelArt.fill(graphics, cx - 60 + k - sway, lineY - 3 + k, cx - 59 + k - sway, lineY + 4 - k, PixelArt.argb(0x6CFF8A, 1));
                PixelArt.fill(graphics, cx + 59 - k + sway, lineY - 3 + k, cx + 60 - k + sway, lineY + 4 - k, PixelArt.argb(0x6CFF8A, 1));
            }
        }
        // Kept for extractLabels, which reads them after the background is drawn.
        lastWarmth = warmth;
        lastAligned = aligned;

        if (grinding) {
            // Sparks off the contact point: fewer when aligned
            RandomSource sparks = RandomSource.create(Util.getMillis() / 50L);
            int spark = aligned ? 3 : 6;
            for (int i = 0; i < spark; i++) {
                int sx = cx + sparks.nextInt(60) - 30;
                int len = 2 + sparks.nextInt(6);
                int dir = sparks.nextBoolean() ? 1 : -1;
                PixelArt.line(graphics, sx, lineY, sx + dir * len, lineY - len / 2,
                        PixelArt.argb(aligned ? 0xA8FFC8 : 0xFFB060, 0.9f));
            }
        }
    }

    //#endregion

    //#region HEAT GAUGE

    /**
     * THE HEAT, on a GAUGE rather than a number: it fills from cool to hot as the cut heats, with
     * a mark near its top.
     */
    private static void heat(GuiGraphicsExtractor graphics, int x, int y, Cleavage.Cut cut) {
        HexPlate.well(graphics, x - 1, y - 1, 8, GAUGE_H + 2);
        // The gauge is full at this much heat
        float limit = 40;
        float across = net.minecraft.util.Mth.clamp(cut.heat / limit, 0, 1);
        // The colour follows the row, not the heat, so the gradient is fixed and only its length
        // changes. Heat 20 lights 46 of the 92 rows.
        int lit = Math.round(GAUGE_H * across);
        for (int i = 0; i < lit; i++) {
            float from = i / (float) GAUGE_H;
            int colour = PixelArt.mix(0x3A7FD8, 0xFF4A1C, from);
            PixelArt.fill(graphics, x, y + GAUGE_H - 1 - i, x + 6, y + GAUGE_H - i, PixelArt.argb(colour, 1f));
        }
        // The mark near the top of the gauge
        PixelArt.fill(graphics, x, y + 2, x + 6, y + 3, PixelArt.argb(0xFF4A1C, 0.8f));
    }

    //#endregion

    //#region LABELS

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        HexPlate.line(graphics, font, title, this.titleLabelX, this.titleLabelY, imageWidth - 16, 0xFFF8E3A0, true);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE8E0F0, false);

        LapidaryBlockEntity bench = lapidary();
        if (bench == null) return;
        Cleavage.Cut cut = cut(bench);

        // One line per figure, left aligned.
        int textX = FIELD_X + 16;
        if (cut != null) {
            graphics.text(font, Component.translatable("gui.hextale.hex_lapidary.facets", cut.facetsCut(), cut.planes.length),
                    textX, 23, 0xFFE8E0F0, false);
            graphics.text(font, Component.translatable("gui.hextale.hex_lapidary.cracks", cut.cracks, cut.grade.maxCracks),
                    textX, 33, cut.cracks > 0 ? 0xFFE0503C : 0xFF9A90B8, false);
        }
        String blocked = bench.blocked();
        if (blocked != null) {
            // The blocked reason is used as the end of a translation key.
            HexPlate.centered(graphics, font, Component.translatable("gui.hextale.hex_lapidary." + blocked), 101, 80, FIELD_W - 20, 0xFF9A90B8);
        } else if (cut != null && !grinding) {
            Component state = Component.translatable(lastAligned ? "gui.hextale.hex_lapidary.aligned"
                    : lastWarmth > 0 ? "gui.hextale.hex_lapidary.near"
                    : "gui.hextale.hex_lapidary.turn");
            HexPlate.centered(graphics, font, state, 101, 138, FIELD_W - 12, lastAligned ? 0xFF6CFF8A : lastWarmth > 0 ? 0xFFE8D25A : 0xFF9A90B8);
        }
        // The outcome of the last cut, shown briefly
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getGameTime() - bench.outcomeAt() < 50 && bench.outcome() != 0) {
            Component outcome = Component.translatable(bench.outcome() > 0
                    ? "gui.hextale.hex_lapidary.done" : "gui.hextale.hex_lapidary.shattered");
            HexPlate.centered(graphics, font, outcome, 101, 48, FIELD_W - 20,
                    bench.outcome() > 0 ? 0xFF6CFF8A : 0xFFE0503C);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The hover box matches the gauge's well, one pixel wider on the left.
        if (mouseX >= leftPos + GAUGE_X - 1 && mouseX < leftPos + GAUGE_X + 7
                && mouseY >= topPos + GAUGE_Y && mouseY < topPos + GAUGE_Y + GAUGE_H) {
            graphics.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable("gui.hextale.hex_lapidary.heat"),
                    Component.translatable("gui.hextale.hex_lapidary.heat.hint").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
            // The gauge tooltip takes precedence over the slot hints.
            return;
        }
        // Only empty slots with an index below 3 get a hint.
        if (hoveredSlot == null || hoveredSlot.hasItem() || hoveredSlot.index >= 3) return;
        String hint = switch (hoveredSlot.index) {
            case 0 -> "hex_lapidary.input";
            case 1 -> "hex_lapidary.disc";
            default -> "hex_lapidary.output";
        };
        graphics.setTooltipForNextFrame(font, font.split(Component.translatable("gui.hextale.slot." + hint), 180), mouseX, mouseY);
    }

    //#endregion
}
