package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.Loupe;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The draggable magnifying loupe drawn over a research table: a brass pivot, a telescoping boom of up
 * to three tubes, and a head with a working lens and two side lenses that fold over it one after the
 * other as the study progresses. Above or below the head opens a magnified view of the item it rests on.
 *
 * The head chases the cursor on a damped spring while held and springs back to its rest spot when
 * dropped. Everything is painted as runs of same-coloured pixels, one fill per run.
 */
final class LoupeView {
    private static final int PIVOT_X = 414; //image-relative
    private static final int PIVOT_Y = 131;
    private static final int REST_X = 350; // where the head rests when let go
    private static final int REST_Y = 131;
    private static final int RIM = 8; // the head's rim radius

    private static final int TUBE = 56; // one tube's length
    private static final int OVERLAP = 6; // so the segments stay connected
    private static final int[] TUBE_WIDTH = {4, 3, 2};

    private static final float MIN_REACH = 30;
    private static final float MAX_REACH = 166;

    private static final int[] SIDE_LENS = {11, 8};          // diameters of the two side lenses
    private static final int[] VIEW = {28, 38, 48};           // view diameter per number of lenses in
    private static final float[] VIEW_SCALE = {1.25f, 1.75f, 2.25f}; // item scale per number of lenses in
    private static final int MAX_BEADS = 6;                   // most essences shown around the view
    private static final long POP_MILLIS = 600;               // how long a bead's pop lasts
    private static final long FINALE_MILLIS = 900;            // the studied bloom

    //the loupe's palette: brass, glass, dark iron and one cool glint
    private static final int OUTLINE = 0x24180A;
    private static final int BRASS = 0xD8A64A;
    private static final int BRASS_LIGHT = 0xF6DC8E;
    private static final int BRASS_MID = 0xAE8136;
    private static final int BRASS_DARK = 0x6E4F20;
    private static final int IRON = 0x3A2C1C;
    private static final float LX = -0.6f, LY = -0.8f; // the one light everything is shaded from
    private static final int GLASS = 0x9FD4F0;
    private static final int GLINT = 0xDDF2FF;
    private static final int HEX_BLUE = 0x3281C6;
    private static final int NIGHT = 0x0E1526;
    private static final int GOLD = 0xFFD36E;

    /// A short-lived pixel thrown out when a bead pops.
    private static final class Spark {
        float x, y, vx, vy;
        final int color;
        final long born;

        Spark(float x, float y, float vx, float vy, int color, long born) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
            this.born = born;
        }
    }

    /// One pixel's colour, 0 for none.
    private interface Shade {
        int at(float x, float y);
    }

    /// Whether a pixel centre lies inside a shape.
    private interface Inside {
        boolean test(float x, float y);
    }

    private int left, top;
    private float headX = REST_X, headY = REST_Y;
    private float velX, velY;
    private boolean held;
    private float mouseX, mouseY;
    private float grabDX, grabDY; // head minus cursor at the moment of grabbing

    /**
     * Each side lens's fold in 0..1: 0 is out at the side of the head, 1 is folded over the centre lens.
     * Springs, so lens two follows a beat behind lens one.
     */
    private final float[] fold = new float[2];
    private final float[] foldVel = new float[2];
    private float sway; // smoothed swing rate, signed — the arms trail the head
    private @Nullable Slot looking;
    private ItemStack lookingAt = ItemStack.EMPTY;
    private long lookStart;
    private int lensesIn; // lenses currently in: 1 centre, then 2 and 3
    private boolean sent;
    private long studiedAt; // when the last study was sent, for the finale bloom; 0 when none
    /**
     * Starts at -1, the same value reported for no slot, so nothing is sent until a real slot is
     * looked at.
     */
    private int toldSlot = -1; // the slot last reported, so it is only reported when it changes
    private final Set<Item> studiedHere = new HashSet<>(); // items studied while this view is open

    private float view; // current diameter of the magnified view
    private float viewVel;

    /**
     * shown is set only when a real slot is looked at, and it outlives lookingAt while the view
     * closes.
     */
    private ItemStack shown = ItemStack.EMPTY; // what still has to be on the stage while it fades
    private final float[] beadShown = new float[MAX_BEADS];
    private final long[] beadPop = new long[MAX_BEADS];  // when each bead pops (in rank order; 0 = not yet)
    private final boolean[] beadBurst = new boolean[MAX_BEADS];
    private final List<Spark> sparks = new ArrayList<>();
    private final Random random = new Random();
    /**
     * 0 until the first frame, which is then treated as exactly one frame.
     */
    private long lastFrame;

    void layout(int x, int y) {
        left = x;
        top = y;
    }

    boolean held() {
        return held;
    }

    boolean overHead(double mx, double my) {
        // The grab radius is RIM + 3, 11 pixels, a little larger than the drawn rim.
        return Mth.square((float) mx - (left + headX)) + Mth.square((float) my - (top + headY)) <= Mth.square(RIM + 3);
    }

    boolean grab(double mx, double my) {
        if (!overHead(mx, my)) {
            return false;
        }
        held = true;
        mouseX = (float) mx - left;
        mouseY = (float) my - top;
        // The offset is stored as head minus cursor, so grabbing off-centre does not snap the head
        // to the cursor.
        grabDX = headX - mouseX;
        grabDY = headY - mouseY;
        sound(ModSounds.LOUPE_GRAB.get(), 1.1f, 0.6f);
        return true;
    }

    void drag(double mx, double my) {
        mouseX = (float) mx - left;
        mouseY = (float) my - top;
    }

    void release(IntConsumer tell) {
        if (!held) {
            return;
        }
        held = false;
        sound(ModSounds.LOUPE_GRAB.get(), 0.8f, 0.45f);
        // Releasing also reports -1 through tell when a slot was being reported.
        look(null, tell); // letting go ends the look
    }

    /// Positions, folds, and zoom, advanced by dt frames.
    private void move(float dt) {
        float tx, ty, k, damping;
        if (held) {
            // The offset decays per frame of dt, for example to 0.8^10 ≈ 0.11 of its size after
            // ten 16 ms frames. The head first keeps its grab offset, so it does not jump, and
            // then settles under the cursor.
            grabDX *= (float) Math.pow(0.8, dt); // the grab offset shrinks, so the head drifts under the cursor
            grabDY *= (float) Math.pow(0.8, dt);
            tx = mouseX + grabDX;
            ty = mouseY + grabDY;
            k = 0.35f;
            damping = 0.5f;
        } else {
            tx = REST_X;
            ty = REST_Y;
            k = 0.12f;
            damping = 0.72f;
        }

        //one spring step per elapsed frame
        float steps = Math.max(1, Math.round(dt));
        for (int i = 0; i < steps; i++) {
            velX = (velX + (tx - headX) * k) * damping; // a soft spring with a touch of damping
            velY = (velY + (ty - headY) * k) * damping;
            headX += velX;
            headY += velY;

            //the boom's reach is limited: keep the head between the shortest and the longest extension
            float dx = headX - PIVOT_X, dy = headY - PIVOT_Y;
            float d = Mth.sqrt(dx * dx + dy * dy);
            float clamped = Mth.clamp(d, MIN_REACH, MAX_REACH);
            // When the head sits on the pivot there is no direction to push it along, so it is
            // left in place rather than divided by zero.
            if (d > 0.01f && clamped != d) {
                headX = PIVOT_X + dx / d * clamped;
                headY = PIVOT_Y + dy / d * clamped;
            }

            //the swing rate across the boom, eased in: the arms lag the motion by settling toward it
            float bx = dx / Math.max(1f, d), by = dy / Math.max(1f, d);
            float across = -velX * by + velY * bx;
            sway += (Mth.clamp(across * 0.06f, -0.5f, 0.5f) - sway) * 0.25f;

            //each side lens folds in when the next lens count is reached, each on its own spring
            for (int l = 0; l < fold.length; l++) {
                // Side lens l folds once more than l + 1 lenses are in: the first at two lenses,
                // the second at three.
                float target = lensesIn > l + 1 ? 1f : 0f;
                foldVel[l] = (foldVel[l] + (target - fold[l]) * 0.30f) * 0.62f;
                // The clamp leaves a little room past 0 and 1 so the fold visibly overshoots, yet
                // it cannot spring far out of range.
                fold[l] = Mth.clamp(fold[l] + foldVel[l], -0.15f, 1.08f); // overshoot a whisker: it settles springy
            }

            //the view opens while there is something to look at and closes otherwise
            float targetView = looking != null && !lookingAt.isEmpty() ? VIEW[Math.max(0, lensesIn - 1)] : 0f;
            viewVel = (viewVel + (targetView - view) * 0.22f) * 0.6f;
            // The closing spring can overshoot below zero, so the diameter is held at 0.
            view = Math.max(0, view + viewVel);
        }
    }

    private @Nullable Slot slotUnder(AbstractContainerMenu menu) {
        if (!held) {
            return null;
        }
        //while the head is still catching up with the cursor, keep looking at what it was looking at
        if (Mth.square(headX - mouseX - grabDX) + Mth.square(headY - mouseY - grabDY) > 36) {
            return looking;
        }
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            // The hit box runs from one pixel before the slot to 17 past it, an 18-pixel square
            // around the 16-pixel slot. The first active slot that contains the head wins; if that
            // slot is empty the result is null, and later slots are not tried.
            if (headX >= slot.x - 1 && headX < slot.x + 17
                    && headY >= slot.y - 1 && headY < slot.y + 17) {
                return slot.hasItem() ? slot : null;
            }
        }
        return null;
    }

    private void look(@Nullable Slot slot, IntConsumer tell) {
        looking = slot;
        // A copy is kept so that watch can compare it against the live slot with isSameItem and
        // start a new look when the slot's item changes.
        lookingAt = slot == null ? ItemStack.EMPTY : slot.getItem().copy();
        lookStart = Util.getMillis();
        lensesIn = slot == null ? 0 : 1;
        sent = false;
        int index = slot == null ? -1 : slot.index;
        // The slot index is reported only when it changes, and -1 means none. Repeated looks at
        // the same slot, or repeated releases, send nothing.
        if (index != toldSlot) {
            toldSlot = index;
            tell.accept(index);
        }
        // Looking away leaves shown and the bead state untouched, so the closing view keeps
        // drawing the last item until it shrinks away.
        if (slot != null) {
            shown = lookingAt;
            Arrays.fill(beadShown, 0f);
            Arrays.fill(beadPop, 0L);
            Arrays.fill(beadBurst, false);
            //only a real slot earns the lens's click; looking away is silent
            sound(ModSounds.LOUPE_LENS.get(), 0.85f, 0.45f);
        }
    }

    /// Whether this item has already been studied, here or before.
    private boolean known(Item item) {
        Minecraft.getInstance();
        return studiedHere.contains(item)
                || ClientKnowledge.get().hasStudied(BuiltInRegistries.ITEM.getKey(item));
    }

    /// Finds what the lens rests on and brings the lenses in while it rests there, sending the study once far enough.
    private void watch(AbstractContainerMenu menu, IntConsumer tell, IntConsumer study, long now) {
        Slot slot = slotUnder(menu);
        if (slot != looking || (slot != null && !ItemStack.isSameItem(slot.getItem(), lookingAt))) {
            look(slot, tell);
        }
        if (looking == null) {
            return;
        }
        boolean studiable = Loupe.studiable(lookingAt);
        //a known item runs through the lenses three times as fast
        boolean known = known(lookingAt.getItem());
        // Elapsed time is counted in 50 ms ticks, tripled for a known item: 900 ms gives 18 ticks,
        // or 54 when known.
        float ticks = (now - lookStart) / 50f * (known ? 3 : 1);
        int lenses = studiable ? Loupe.lenses(ticks) : 1;
        if (lenses > lensesIn) {
            lensesIn = lenses;
            //each further lens clicks a little higher
            sound(ModSounds.LOUPE_LENS.get(), 0.85f + 0.12f * (lenses - 1), 0.45f);
        }
        // The study is sent at most once per look, because sent is reset only by look, and only
        // for a studiable item not yet known. Adding the item to studiedHere makes it known from
        // the next frame on, so its lenses then run at triple speed and its beads show in full.
        if (studiable && !known && !sent && ticks >= 27f) {
            sent = true;
            studiedAt = now;
            studiedHere.add(lookingAt.getItem());
            study.accept(looking.index);
            sound(ModSounds.LOUPE_STUDIED.get(), 1f, 0.6f);
        }
    }

    /// Advances and draws the loupe; returns the tooltip while the cursor hovers the head, else null.
    @Nullable List<Component> render(GuiGraphicsExtractor graphics, Font font, AbstractContainerMenu menu,
            int mx, int my, IntConsumer tell, IntConsumer study) {
        long now = Util.getMillis();
        // dt is in frames of 16 ms, clamped to 0.25..4 so a long stall cannot throw the springs.
        // The very first frame counts as one frame.
        float dt = lastFrame == 0 ? 1 : Mth.clamp((now - lastFrame) / 16f, 0.25f, 4f);
        lastFrame = now;

        // The cursor is updated first, then the look is chosen, then the springs move. slotUnder
        // therefore compares this frame's cursor with last frame's head.
        if (held) {
            drag(mx, my);
        }
        watch(menu, tell, study, now);
        move(dt);

        float hx = left + headX, hy = top + headY;
        float px = left + PIVOT_X, py = top + PIVOT_Y;
        float dx = hx - px, dy = hy - py;
        // Held to at least 1 so the boom direction never divides by zero.
        float d = Math.max(1, Mth.sqrt(dx * dx + dy * dy));
        float bx = dx / d, by = dy / d;
        boolean hover = !held && overHead(mx, my);

        shadow(graphics, px, py, hx, hy, bx, by);
        pivot(graphics, px, py, bx, by, now);
        boom(graphics, px, py, bx, by, d - RIM - 1); // stop short of the head's rim
        head(graphics, hx, hy, bx, by, hover, now);
        if (view > 2 && !shown.isEmpty()) {
            magnified(graphics, font, hx, hy, now);
        }
        sparks(graphics, now);

        // The tooltip shows only while the loupe is not held.
        return hover ? List.of(
                Component.translatable("gui.hextale.research_table.loupe"),
                Component.translatable("gui.hextale.research_table.loupe.hint").withStyle(ChatFormatting.GRAY)) : null;
    }

    private void shadow(GuiGraphicsExtractor graphics, float px, float py, float hx, float hy, float bx, float by) {
        float lift = held ? 3.5f : 1.5f; // the lens rides farther from the page in the hand
        int color = PixelArt.argb(0, held ? 0.20f : 0.30f);

        //the boom's cast as one bar, and the head's as a disc
        bar(graphics, px + lift, py + lift, hx - bx * RIM + lift, hy - by * RIM + lift, 2f, color);
        ellipse(graphics, hx + lift, hy + lift, 1, 0, RIM + 0.5f, RIM + 0.5f, color);
    }

    private void pivot(GuiGraphicsExtractor graphics, float px, float py, float bx, float by, long now) {
        //the boom's root tubes first, then the domed pivot over them
        tube(graphics, px, py, px - bx * RIM, py - by * RIM, bx, by, 2f);
        tube(graphics, px - bx * 5, py - by * 5, px - bx * 9, py - by * 9, bx, by, 3f);
        dome(graphics, px + 0.5f, py + 0.5f, 7f, IRON, 1);
        dome(graphics, px, py, 5.5f, BRASS, 1);

        //a slow, faint pulse in the jewel at its centre
        float pulse = 0.5f + 0.5f * Mth.sin(now / 700f);
        ellipse(graphics, px, py, 1, 0, 3.2f, 3.2f, PixelArt.argb(OUTLINE, 1));
        ellipse(graphics, px, py, 1, 0, 2.4f, 2.4f, PixelArt.argb(PixelArt.mix(HEX_BLUE, GLINT, 0.2f + 0.3f * pulse), 1));
        int x = Mth.floor(px), y = Mth.floor(py);
        PixelArt.fill(graphics, x - 1, y - 1, x, y, PixelArt.argb(GLINT, 0.95f)); // the jewel's glint
        ellipse(graphics, px, py, 1, 0, 9f, 9f, PixelArt.argb(HEX_BLUE, 0.04f + 0.06f * pulse));
    }

    /** A light-shaded dome (the pivot and the arm hinges) with a dark outline. */
    private static void dome(GuiGraphicsExtractor graphics, float cx, float cy, float r, int base, float alpha) {
        paint(graphics, cx - r - 1, cy - r - 1, cx + r + 1, cy + r + 1, (x, y) -> {
            float dx = x - cx, dy = y - cy;
            float d = Mth.sqrt(dx * dx + dy * dy);
            if (d > r + 0.5f) {
                return 0;
            }
            if (d > r - 0.5f) {
                return PixelArt.argb(OUTLINE, alpha);
            }
            // lam is normalised by r, not by the distance, so it grows from 0 at the centre toward
            // ±1.4 at the rim; the ramp's bands become rings offset across the dome.
            float lam = d < 0.01f ? 0 : -(dx * LX + dy * LY) / r;
            return PixelArt.argb(ramp(base, lam), alpha);
        });
    }

    /**
     * Four light steps — highlight facing the light, then base, mid, and shadow facing away.
     * Brass uses its own fixed palette.
     */
    private static int ramp(int base, float lam) {
        if (base == BRASS) {
            return lam > 0.45f ? BRASS_LIGHT : lam > -0.05f ? BRASS : lam > -0.55f ? BRASS_MID : BRASS_DARK;
        }
        return lam > 0.45f ? PixelArt.mix(base, 0xFFFFFF, 0.25f)
                : lam > -0.05f ? base
                : lam > -0.55f ? PixelArt.mix(base, 0, 0.25f)
                : PixelArt.mix(base, 0, 0.45f);
    }

    /**
     * The boom: tubes that telescope out from the pivot, thinner the farther out.
     * A collar marks where one tube slides into the next.
     */
    private void boom(GuiGraphicsExtractor graphics, float px, float py, float bx, float by, float length) {
        float[] from = new float[3], to = new float[3];
        for (int i = 0; i < 3; i++) {
            // The tubes start at 0, 50 and 100. For a boom length of 80, the first tube spans
            // 0..56, the second 50..80, and the third would run 100..80, so it is skipped by the
            // under-2 check.
            from[i] = i * (TUBE - OVERLAP); // each tube starts a little before the previous one ends
            to[i] = i == 2 ? length : Math.min(length, from[i] + TUBE);
        }
        // Drawn outermost first, so each thicker inner tube paints over the end of the thinner one
        // sliding out of it.
        for (int i = 2; i >= 0; i--) {
            if (to[i] - from[i] < 2) {
                continue;
            }
            float w = TUBE_WIDTH[i] / 2f;
            // Every tube starts at least 4 pixels out, under the pivot's dome.
            float ax = px + bx * Math.max(from[i], 4);
            float ay = py + by * Math.max(from[i], 4);
            float ex = px + bx * to[i], ey = py + by * to[i];
            tube(graphics, ax, ay, ex, ey, bx, by, w);

            //the collar where the tubes meet
            if (i < 2 && to[i + 1] - from[i + 1] >= 2) {
                float cx = px + bx * (to[i] - 2), cy = py + by * (to[i] - 2);
                tube(graphics, cx, cy, cx + bx * 2, cy + by * 2, bx, by, w + 0.75f);
            }
        }
    }

    /** One brass cylinder of half-width w, shaded across its width, with a dark outline. */
    private static void tube(GuiGraphicsExtractor graphics, float ax, float ay, float ex, float ey, float bx, float by, float w) {
        float nx = -by, ny = bx; //the normal across the tube, turned toward the light
        // The normal is kept on one fixed side relative to (LX, LY), so the shading across the
        // tube does not flip as the boom swings past the pivot.
        if (nx * LX + ny * LY < 0) {
            nx = -nx;
            ny = -ny;
        }
        final float fnx = nx, fny = ny;
        float dx = ex - ax, dy = ey - ay;
        float len2 = Math.max(1e-4f, dx * dx + dy * dy);
        float reach = w + 1;
        paint(graphics, Math.min(ax, ex) - reach, Math.min(ay, ey) - reach,
                Math.max(ax, ex) + reach, Math.max(ay, ey) + reach, (x, y) -> {
                    float t = ((x - ax) * dx + (y - ay) * dy) / len2;
                    if (t < 0 || t > 1) {
                        return 0;
                    }
                    float across = (x - ax) * fnx + (y - ay) * fny;
                    float k = across / w;
                    // k runs -1..1 across the tube body; the band beyond it, one pixel wide in
                    // these units (1/w), is the outline. The t test gives square ends.
                    if (Math.abs(k) > 1 + 1 / w) {
                        return 0;
                    }
                    if (Math.abs(k) > 1) {
                        return PixelArt.argb(OUTLINE, 1);
                    }
                    return PixelArt.argb(ramp(BRASS, k), 1f);
                });
    }

    private void head(GuiGraphicsExtractor graphics, float hx, float hy, float bx, float by, boolean hover, long now) {
        //the yoke that carries the lenses, drawn behind them
        float yx = hx - bx * RIM, yy = hy - by * RIM;
        tube(graphics, yx - bx * 3, yy - by * 3, yx + bx, yy + by, bx, by, 2f);

        //the working lens; every side lens folded over it deepens its tint
        int stacked = (fold[0] > 0.9f ? 1 : 0) + (fold[1] > 0.9f ? 1 : 0);
        lens(graphics, hx, hy, 1, 0, 8, 1f, hover, stacked, now);

        float nx = -by, ny = bx;
        for (int l = 0; l < 2; l++) {
            float side = l == 0 ? 1 : -1;
            float ux = nx * side, uy = ny * side; // this lens's swing direction

            //hinged on the head's rim, at its own side
            float hingeX = hx + ux * 8, hingeY = hy + uy * 8;

            // Fold 0 gives angle 0 and places the lens centre 16 pixels out from the head's
            // centre; fold 1 gives π and places it back on the centre. Sway bends only an unfolded
            // lens and fades out as it folds.
            float angle = Mth.PI * Mth.clamp(fold[l], 0, 1) + sway * side * (1 - fold[l]);
            float along = Mth.cos(angle); // 1 out at the side, -1 folded over the centre lens
            float cx = hingeX + ux * 8 * along;
            float cy = hingeY + uy * 8 * along;
            // Past half fold the lens is raised one extra pixel, so its shadow clears the yoke
            // while it lies over the head.
            float rise = Mth.sin(Mth.clamp(angle, 0, Mth.PI)) * 2.5f + (fold[l] > 0.5f ? 1 : 0); // lift it clear of the yoke

            //the side lens's shadow, farther off while it swings over
            float r = SIDE_LENS[l] / 2f;
            ellipse(graphics, cx + 1 + rise, cy + 1 + rise, ux, uy, Math.max(0.8f, r * Math.abs(along)) + 0.5f, r + 0.5f, PixelArt.argb(0, 0.28f));
            dome(graphics, hingeX, hingeY, 1.5f, BRASS, 1);
            // The lens is squashed by |cos| of its swing, never below 0.14, so an edge-on lens
            // stays a visible sliver. The second side lens is drawn after the first and lies over
            // it.
            lens(graphics, cx, cy, ux, uy, r, Math.max(0.14f, Math.abs(along)), hover, 0, now);
        }
    }

    /**
     * One lens disc whose extent along (ux, uy) is squashed by `squash` (1 = face-on).
     * A brass rim if there is room, else a brass sliver; tinted glass with a drifting glint.
     */
    private void lens(GuiGraphicsExtractor graphics, float cx, float cy, float ux, float uy, float r,
            float squash, boolean hover, int stacked, long now) {
        float ra = Math.max(0.8f, r * squash);
        float rim = Math.max(1.5f, r * 0.25f);
        // The drift sweeps from -0.3 to 0.3 and jumps back every 6 seconds.
        float drift = (now % 6000L / 6000f - 0.5f) * 0.6f; // barely-there motion
        paint(graphics, cx - r - 1, cy - r - 1, cx + r + 1, cy + r + 1, (x, y) -> {
            float dx = x - cx, dy = y - cy;
            float a = (dx * ux + dy * uy) / (ra + 0.5f);
            float b = (-dx * uy + dy * ux) / (r + 0.5f);
            float q = Mth.sqrt(a * a + b * b); //normalised lens ellipse radius
            if (q > 1) {
                return 0;
            }

            float d = Mth.sqrt(dx * dx + dy * dy);
            float lam = d < 0.01f ? 0 : -(dx * LX + dy * LY) / d;
            // edge is one pixel expressed in normalised radius. The outline ring, the brass rim
            // and its inner line are each measured in these steps.
            float edge = 1f / (Math.min(ra, r) + 0.5f);

            if (q > 1 - edge) {
                return PixelArt.argb(OUTLINE, 1); //dark edge ring
            }
            // Below 2.5 pixels of squashed radius there is no room for glass, so the whole lens
            // becomes brass.
            if (ra < 2.5f) {
                return PixelArt.argb(ramp(BRASS, lam), 1); //edge-on: a brass sliver
            }
            float inner = 1 - (rim + 1) * edge; //where the brass rim meets the glass
            if (q > inner + edge) {
                int brass = ramp(BRASS, lam);
                return PixelArt.argb(hover ? PixelArt.mix(brass, 0xFFFFFF, 0.2f) : brass, 1);
            }
            if (q > inner) {
                return PixelArt.argb(lam > 0.2f ? OUTLINE : lam < -0.4f ? BRASS_MID : BRASS_DARK, 1);
            }

            //a drifting glint at the upper left of the glass, and a faint second one opposite
            float sx = dx + (0.38f + drift * 0.3f) * r, sy = dy + 0.4f * r;
            if (sx * sx + sy * sy <= Math.max(0.55f, r * r * 0.045f)) {
                return PixelArt.argb(GLINT, 0.95f);
            }
            float tx = dx - 0.36f * r, ty = dy - 0.36f * r;
            if (r > 5 && tx * tx + ty * ty <= 0.6f) {
                return PixelArt.argb(GLINT, 0.5f);
            }

            float through = -lam * q / Math.max(0.01f, inner); //light through glass
            int glass = through > 0.4f ? PixelArt.mix(NIGHT, GLASS, 0.72f)
                    : through > -0.15f ? PixelArt.mix(NIGHT, GLASS, 0.50f)
                    : PixelArt.mix(NIGHT, GLASS, 0.30f);
            return PixelArt.argb(glass, 0.60f + 0.15f * stacked); //stacked glass deepens the tint
        });
    }

    /**
     * The magnified view: a brass-rimmed disc above the head (or below it when there is no room),
     * joined to the lens by a beam of glass, showing the item enlarged with its essence beads around
     * it and a caption. When a study is sent, gold rings run out from it.
     */
    private void magnified(GuiGraphicsExtractor graphics, Font font, float hx, float hy, long now) {
        int diameter = Math.round(view);
        // Diameters are forced even, so 37 becomes 36 with r = 18, which keeps the radius a whole
        // number.
        diameter = diameter / 2 * 2;
        float r = diameter / 2f;
        float vx = Mth.clamp(hx, left + 6 + r, left + 468 - 6 - r);
        float vy = hy - RIM - 12 - r;
        // 44 pixels above the disc leave room for the 8-pixel bead ring and the caption plate,
        // which sits 18 + 24 pixels above it. Without that room the view and its beads flip below
        // the head.
        boolean above = vy - r - 44 >= top + 2; // room for the caption above the view
        if (!above) {
            vy = hy + RIM + 12 + r;
        }

        //the beam: glass from the lens out to the disc, with a brighter thread down its middle
        float cx = vx - hx, cy = vy - hy;
        float cd = Math.max(1, Mth.sqrt(cx * cx + cy * cy));
        float nx = -cy / cd, ny = cx / cd; //unit normal to the beam, for the taper
        float beam = 0.16f + 0.06f * Mth.sin(now / 300f);
        // The beam tapers from 12 pixels wide at the lens to the disc's diameter less 4.
        quad(graphics,
                hx + nx * 6, hy + ny * 6,
                vx + nx * (r - 2), vy + ny * (r - 2),
                vx - nx * (r - 2), vy - ny * (r - 2),
                hx - nx * 6, hy - ny * 6,
                PixelArt.argb(GLASS, beam));
        quad(graphics,
                hx + nx * 2, hy + ny * 2,
                vx + nx * (r - 10), vy + ny * (r - 10),
                vx - nx * (r - 10), vy - ny * (r - 10),
                hx - nx * 2, hy - ny * 2,
                PixelArt.argb(GLINT, beam * 0.6f));
        for (int side = -1; side <= 1; side += 2) {
            PixelArt.line(graphics, Math.round(hx + nx * side * 7), Math.round(hy + ny * side * 7),
                    Math.round(vx + nx * side * (r - 1)), Math.round(vy + ny * side * (r - 1)),
                    PixelArt.argb(GLASS, 0.35f));
        }

        int x = Math.round(vx), y = Math.round(vy);

        //the studied bloom: fades from 1 to 0 after a study is sent
        float finale = studiedAt == 0 ? 0 : Math.max(0, 1 - (now - studiedAt) / (float) FINALE_MILLIS);

        ellipse(graphics, vx + 2, vy + 2, 1, 0, r + 1.5f, r + 1.5f, PixelArt.argb(0, 0.30f)); // the view's cast
        float breathe = 0.85f + 0.15f * Mth.sin(now / 500f);
        int glow = PixelArt.mix(HEX_BLUE, GOLD, finale);
        float glowAlpha = (0.22f + 0.4f * finale) * breathe;
        float viewY = vy;
        paint(graphics, vx - r - 2, vy - r - 2, vx + r + 2, vy + r + 2, (px, py) -> {
            float dx = px - vx, dy = py - viewY;
            float d = Mth.sqrt(dx * dx + dy * dy);
            if (d > r + 1) {
                return 0;
            }
            float lam = d < 0.01f ? 0 : -(dx * LX + dy * LY) / d;
            if (d > r) {
                return PixelArt.argb(OUTLINE, 1);
            }
            if (d > r - 3) {
                return PixelArt.argb(ramp(BRASS, lam), 1);
            }
            if (d > r - 4) {
                return PixelArt.argb(lam > 0.2f ? OUTLINE : BRASS_DARK, 1); //the rim's inner edge
            }
            float k = d / (r - 4); //face radius fraction
            // A glint band sits on the light-facing side, between 80% and 92% of the face radius.
            if (k > 0.8f && k < 0.92f && lam > 0.6f) {
                return PixelArt.argb(PixelArt.mix(0x1B2A48, GLINT, 0.4f), 1); //a glint near the rim
            }
            // Faint tick marks lie on the two axes, between 64% and 84% of the face radius.
            boolean tick = (Math.abs(dx) < 0.5f || Math.abs(dy) < 0.5f) && k > 0.64f && k < 0.84f;
            int base = k > 0.82f ? 0x0B1120 : k > 0.55f ? 0x111B33 : 0x16243F; //the field darkens toward the rim
            int color = PixelArt.mix(base, glow, k < 0.55f ? glowAlpha : glowAlpha * 0.4f);
            return PixelArt.argb(tick ? PixelArt.mix(color, GLASS, 0.35f) : color, 1);
        });
        if (finale > 0) {
            //two gold rings spreading out and fading
            float k = 1 - finale;
            int ring = Math.round(diameter + 4 + k * 30);
            ring = ring / 2 * 2;
            PixelArt.discRing(graphics, x, y, ring, PixelArt.argb(GOLD, 0.8f * finale));
            PixelArt.discRing(graphics, x, y, ring - 4, PixelArt.argb(GOLD, 0.3f * finale));
        }

        //the item, magnified by the lens count, bobbing gently; skipped while the view is too small
        int step = Math.max(0, Math.min(VIEW.length - 1, lensesIn - 1));
        // The 16-pixel item must fit inside the diameter less 10. At 28 the cap is 1.125 instead
        // of 1.25, at 38 it is 1.75, and at 48 it is 2.25. At 18 or less the item is not drawn.
        float scale = Math.min(VIEW_SCALE[step], (diameter - 10) / 16f);
        if (scale > 0.5f) {
            // PixelArt fills are flushed before every item or text draw in this class; keep that
            // order when adding one.
            PixelArt.flush(graphics);
            float bob = Mth.sin(now / 650f) * 0.8f;
            graphics.pose().pushMatrix();
            // Shifting by 8 × scale centres the 16-pixel item on the view.
            graphics.pose().translate(vx - 8 * scale, vy - 8 * scale + bob);
            graphics.pose().scale(scale, scale);
            graphics.item(shown, 0, 0);
            graphics.pose().popMatrix();
        }

        beads(graphics, vx, vy, r, above, now);
        caption(graphics, font, vx, vy, r, above);
    }

    private static void bead(GuiGraphicsExtractor graphics, float cx, float cy, float r, int color) {
        paint(graphics, cx - r - 1, cy - r - 1, cx + r + 1, cy + r + 1, (x, y) -> {
            float dx = x - cx, dy = y - cy;
            float d = Mth.sqrt(dx * dx + dy * dy);
            if (d > r + 0.5f) {
                return 0;
            }
            float lam = d < 0.01f ? 0 : -(dx * LX + dy * LY) / d;
            if (d > r - 0.5f) {
                return PixelArt.argb(PixelArt.mix(color, 0, 0.55f), 1);
            }
            if (d > r - 1.5f) {
                return PixelArt.argb(ramp(color, lam), 1);
            }
            return PixelArt.argb(lam < -0.3f && d > r * 0.5f ? 0x16203A : NIGHT, 1); // shaded side cools
        });
    }

    private List<Map.Entry<Essence, Integer>> essences() {
        ItemEssences essences = ResearchItems.of(shown);
        if (essences == null) {
            return List.of();
        }
        List<Map.Entry<Essence, Integer>> list = new ArrayList<>(essences.essences().entrySet());
        // Beads rank by amount, largest first, with ties broken by essence ordinal so the order is
        // stable. Only the first six are kept, and a missing essence table gives no beads.
        list.sort(Map.Entry.<Essence, Integer>comparingByValue(Comparator.reverseOrder())
                .thenComparing(entry -> entry.getKey().ordinal()));
        return list.subList(0, Math.min(MAX_BEADS, list.size()));
    }

    private void beads(GuiGraphicsExtractor graphics, float vx, float vy, float r, boolean above, long now) {
        if (!Loupe.studiable(shown)) {
            return;
        }
        List<Map.Entry<Essence, Integer>> list = essences();
        boolean known = known(shown.getItem());
        float radius = r + 8; // just outside the view's rim
        for (int i = 0; i < list.size(); i++) {
            Essence essence = list.get(i).getKey();

            //fanned out over the view's top, or its bottom when the view sits under the head
            float a = (above ? -Mth.HALF_PI : Mth.HALF_PI)
                    + (i - (list.size() - 1) / 2f) * 0.5f;
            float x = vx + Mth.cos(a) * radius;
            float y = vy + Mth.sin(a) * radius;

            //a known item shows its beads in full; the second lens only hints at them.
            //Each bead pops in rank order, with a little burst, once it is due.
            float target = known ? 1 : lensesIn >= 2 ? 0.5f : 0;
            if (beadShown[i] < 1 && target >= 1 && beadPop[i] == 0) {
                // Pops are scheduled 70 ms apart in rank order, and each bead is scheduled only
                // once until the next look clears it.
                beadPop[i] = now + i * 70L;
            }
            // beadShown eases 20% per frame drawn, not per dt.
            beadShown[i] += (target - beadShown[i]) * 0.2f;

            int color = essence.color();
            if (target >= 1 && now >= beadPop[i]) {
                float pop = Math.max(0, 1 - (now - beadPop[i]) / (float) POP_MILLIS);
                // The spark burst fires once per bead per look.
                if (!beadBurst[i]) {
                    beadBurst[i] = true;
                    burst(x, y, color, now);
                }
                // A popping bead starts 2 pixels larger and shrinks back to 5.5 over 600 ms.
                float size = 5.5f + pop * 2;
                //a glow that shrinks and fades as the pop settles
                ellipse(graphics, x, y, 1, 0, size + 3, size + 3, PixelArt.argb(color, 0.12f + 0.3f * pop));
                ellipse(graphics, x + 1, y + 1.5f, 1, 0, size + 0.5f, size + 0.5f, PixelArt.argb(0, 0.3f)); //its own cast
                bead(graphics, x, y, size, color);
                PixelArt.essence(graphics, essence, Math.round(x) - 4, Math.round(y) - 4, 9, PixelArt.argb(color, 1));
                continue;
            }
            if (beadShown[i] <= 0.05f) {
                continue;
            }

            //a four-point star that winks rather than spins, tinted by the essence from the third lens on
            float twinkle = 0.6f + 0.4f * Mth.sin(now / 180f + i * 1.9f);
            int tint = PixelArt.mix(GLINT, color, lensesIn >= 3 ? 0.55f : 0.15f);
            float alpha = Math.min(1, beadShown[i] * 2) * twinkle;
            PixelArt.disc(graphics, Math.round(x), Math.round(y), 7, PixelArt.argb(tint, 0.3f * alpha), 0);
            PixelArt.fill(graphics, Math.round(x) - 1, Math.round(y) - 1, Math.round(x) + 1, Math.round(y) + 1,
                    PixelArt.argb(GLINT, alpha));
            if (twinkle > 0.9f) {
                PixelArt.fill(graphics, Math.round(x) - 3, Math.round(y), Math.round(x) + 3, Math.round(y) + 1,
                        PixelArt.argb(tint, alpha * 0.6f));
                PixelArt.fill(graphics, Math.round(x), Math.round(y) - 3, Math.round(x) + 1, Math.round(y) + 3,
                        PixelArt.argb(tint, alpha * 0.6f));
            }
        }
    }

    private void caption(GuiGraphicsExtractor graphics, Font font, float vx, float vy, float r, boolean above) {
        Component name = ResearchText.item(shown.getItem());
        boolean studiable = Loupe.studiable(shown);
        boolean known = studiable && known(shown.getItem());
        List<Map.Entry<Essence, Integer>> list = known ? essences() : List.of();
        //a status line unless the item is known, in which case its essences are listed instead
        Component status = !studiable ? Component.translatable("gui.hextale.research_table.loupe.nothing")
                : known ? null
                        : Component.translatable("gui.hextale.research_table.loupe.looking");

        int row = 0;
        for (Map.Entry<Essence, Integer> e : list) {
            // Each essence entry takes a 10-pixel icon, its amount text and 4 pixels of gap. The
            // last gap is dropped when the row sets the width.
            row += 10 + font.width("×" + e.getValue()) + 4;
        }
        // The plate is as wide as the name or the status/essence row plus 10, capped at 200.
        int width = Math.min(200, Math.max(font.width(name), status == null ? row - 4 : font.width(status)) + 10);
        int x0 = Mth.clamp(Math.round(vx) - width / 2, left + 4, left + 468 - 4 - width);
        int y0 = above ? Math.round(vy - r) - 18 - 24 : Math.round(vy + r) + 18;
        // The plate is 24 pixels tall plus its outline and is kept inside the vertical bounds used
        // here.
        y0 = Mth.clamp(y0, top + 2, top + 262 - 27);

        //the plate: outline, dark ground, and a brass top edge
        PixelArt.fill(graphics, x0 - 1, y0 - 1, x0 + width + 1, y0 + 25, PixelArt.argb(OUTLINE, 0.95f));
        PixelArt.fill(graphics, x0, y0, x0 + width, y0 + 24, PixelArt.argb(0x1A140C, 0.95f));
        PixelArt.fill(graphics, x0, y0, x0 + width, y0 + 1, PixelArt.argb(BRASS_DARK, 1));

        PixelArt.flush(graphics);
        graphics.text(font, font.plainSubstrByWidth(name.getString(), width - 8), x0 + 5, y0 + 3, 0xFFF0E3C2, true);
        if (status != null) {
            PixelArt.flush(graphics);
            graphics.text(font, font.plainSubstrByWidth(status.getString(), width - 8), x0 + 5, y0 + 13,
                    studiable ? 0xFFC9B48A : 0xFF8A7A62, true);
            return;
        }

        int x = x0 + 5;
        for (Map.Entry<Essence, Integer> e : list) {
            String amount = "×" + e.getValue();
            // Entries that would overrun the plate are dropped along with everything after them.
            if (x + 10 + font.width(amount) > x0 + width) {
                break;
            }
            PixelArt.essence(graphics, e.getKey(), x, y0 + 13, 9, PixelArt.argb(e.getKey().color(), 1));
            PixelArt.flush(graphics);
            graphics.text(font, amount, x + 10, y0 + 14, 0xFF000000 | PixelArt.mix(e.getKey().color(), 0xFFFFFF, 0.45f), true);
            x += 10 + font.width(amount) + 4;
        }
    }

    /** A little outward shower of sparks where a bead pops. */
    private void burst(float x, float y, int color, long now) {
        for (int i = 0; i < 8; i++) {
            // Eight sparks leave at random angles at 0.6 to 1.8 pixels per frame; every third one
            // is a glint.
            float angle = random.nextFloat() * Mth.TWO_PI;
            float speed = 0.6f + random.nextFloat() * 1.2f;
            sparks.add(new Spark(x, y, Mth.cos(angle) * speed, Mth.sin(angle) * speed,
                    i % 3 == 0 ? GLINT : color, now));
        }
    }

    private void sparks(GuiGraphicsExtractor graphics, long now) {
        // Sparks live 500 ms. They move per frame drawn rather than per dt, and alpha stays full
        // for the first ~143 ms (life × 1.4 ≥ 1).
        sparks.removeIf(old -> now - old.born > 500L);
        for (Spark spark : sparks) {
            spark.x += spark.vx;
            spark.y += spark.vy;
            spark.vx *= 0.9f;
            spark.vy = spark.vy * 0.9f + 0.03f; // gravity along
            float life = 1 - (now - spark.born) / 500f;
            int x = Math.round(spark.x), y = Math.round(spark.y);
            PixelArt.fill(graphics, x, y, x + 1, y + 1, PixelArt.argb(spark.color, Math.min(1, life * 1.4f)));
        }
    }

    /** Rasterizes a shaded region row by row: one fill per same-colour run, not one per pixel. */
    private static void paint(GuiGraphicsExtractor graphics, float minX, float minY, float maxX, float maxY, Shade shade) {
        int x0 = Mth.floor(minX), x1 = Mth.ceil(maxX);
        int y0 = Mth.floor(minY), y1 = Mth.ceil(maxY);
        for (int y = y0; y <= y1; y++) {
            int run = x0;
            int color = 0;
            for (int x = x0; x <= x1 + 1; x++) {
                // Colour 0 means "no pixel", so a shade returning 0 leaves a gap. The extra column
                // past x1 always yields 0 and closes the last open run; without it a run touching
                // the right edge would never be filled.
                int c = x <= x1 ? shade.at(x + 0.5f, y + 0.5f) : 0; // the sentinel close
                if (c != color) {
                    if (color != 0) {
                        PixelArt.fill(graphics, run, y, x, y + 1, color);
                    }
                    run = x;
                    color = c;
                }
            }
        }
    }

    /** The same runs for a shape in one flat colour. */
    private static void raster(GuiGraphicsExtractor graphics, float minX, float minY, float maxX, float maxY, Inside inside, int argb) {
        int x0 = Mth.floor(minX), x1 = Mth.ceil(maxX);
        int y0 = Mth.floor(minY), y1 = Mth.ceil(maxY);
        for (int y = y0; y <= y1; y++) {
            // Integer.MIN_VALUE marks "no run open"; the extra column past x1 is never inside, so
            // a run reaching the right edge is still closed and drawn.
            int run = Integer.MIN_VALUE; // not a possible x
            for (int x = x0; x <= x1 + 1; x++) {
                boolean in = x <= x1 && inside.test(x + 0.5f, y + 0.5f);
                if (in && run == Integer.MIN_VALUE) {
                    run = x;
                } else if (!in && run != Integer.MIN_VALUE) {
                    PixelArt.fill(graphics, run, y, x, y + 1, argb);
                    run = Integer.MIN_VALUE;
                }
            }
        }
    }

    /** A flat bar of half-width `half` from (ax, ay) to (ex, ey). */
    private static void bar(GuiGraphicsExtractor graphics, float ax, float ay, float ex, float ey, float half, int argb) {
        float dx = ex - ax, dy = ey - ay;
        float len2 = Math.max(1e-4f, dx * dx + dy * dy);
        float len = Mth.sqrt(len2);
        raster(graphics, Math.min(ax, ex) - half, Math.min(ay, ey) - half,
                Math.max(ax, ex) + half, Math.max(ay, ey) + half, (x, y) -> {
                    float t = ((x - ax) * dx + (y - ay) * dy) / len2;
                    if (t < 0 || t > 1) {
                        return false;
                    }
                    float across = Math.abs((x - ax) * dy - (y - ay) * dx) / len;
                    return across <= half;
                }, argb);
    }

    /** A filled ellipse with radius ra along the unit direction (ux, uy) and rb across it. */
    private static void ellipse(GuiGraphicsExtractor graphics, float cx, float cy, float ux, float uy, float ra, float rb, int argb) {
        float reach = Math.max(ra, rb);
        raster(graphics, cx - reach, cy - reach, cx + reach, cy + reach, (x, y) -> {
            float along = ((x - cx) * ux + (y - cy) * uy) / ra;
            float across = (-(x - cx) * uy + (y - cy) * ux) / rb;
            return along * along + across * across <= 1;
        }, argb);
    }

    /** One convex quad, solid. A point is inside a convex region exactly when all four edge crosses agree in sign. */
    private static void quad(GuiGraphicsExtractor graphics, float ax, float ay, float bx, float by,
            float cx, float cy, float dx, float dy, int argb) {
        float[] xs = {ax, bx, cx, dx}, ys = {ay, by, cy, dy};
        float minX = Math.min(Math.min(ax, bx), Math.min(cx, dx));
        float maxX = Math.max(Math.max(ax, bx), Math.max(cx, dx));
        float minY = Math.min(Math.min(ay, by), Math.min(cy, dy));
        float maxY = Math.max(Math.max(ay, by), Math.max(cy, dy));
        raster(graphics, minX, minY, maxX, maxY, (x, y) -> {
            int sign = 0;
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                float cross = (xs[j] - xs[i]) * (y - ys[i]) - (ys[j] - ys[i]) * (x - xs[i]);
                int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
                // A zero cross means the point lies on that edge's line and does not vote. Edge
                // pixels therefore count as inside, and either winding order works because only
                // agreement in sign matters.
                if (s != 0) {
                    if (sign != 0 && s != sign) {
                        return false;
                    }
                    sign = s;
                }
            }
            return true;
        }, argb);
    }

    private static void sound(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }
}
