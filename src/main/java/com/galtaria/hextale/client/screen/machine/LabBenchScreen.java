/*
 * Client screen for the lab bench menu. It draws the bench's journal of research topics, a rack of
 * essence pipettes, an animated flask on a burner, a flame valve, a pressure dial and a
 * thermometer. Clicks, drags and scrolls on these become LabActionPayload packets sent with the
 * menu's block position. Every tick and frame it reads live state from the LabBenchBlockEntity at
 * that position, and stops early whenever no such entity exists. The ink supply and the flame
 * setting are changed locally before the server answers, and the periodic rack rebuild replaces
 * the predicted supply with the entity's copy. Drops, bubbles and shards exist only on this
 * screen, are stored in panel-local coordinates, and are moved by wall-clock time or frame delta.
 */
package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.InkSupply;
import com.galtaria.hextale.block.LabBenchBlockEntity;
import com.galtaria.hextale.chem.Flask;
import com.galtaria.hextale.chem.Reactions;
import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.HexPlate;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.menu.LabBenchMenu;
import com.galtaria.hextale.network.LabActionPayload;
import com.galtaria.hextale.network.ResearchMessagePayload;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.research.ExperimentPlan;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The bench, drawn as equipment rather than forms: a journal of research plates to choose from, an
 * alembic with contents you can count, a burner valve you drag to set heat, a pressure gauge, a
 * thermometer, and three bench buttons.
 */
public class LabBenchScreen extends AbstractContainerScreen<LabBenchMenu> {
    /**
     * Prefix for every translation key this screen builds; status, tooltip and caption suffixes
     * are appended by string concatenation.
     */
    private static final String KEY = "gui.hextale.lab_bench.";

    // ----- layout -------------------------------------------------------------------------

    private static final int PANEL_BOTTOM = 172;

    // the journal
    private static final int JX = 8, JY = 18, JW = 78;
    /**
     * Top-left of the topic grid; topicAt and journal both place cell i at column i % COLUMNS, row
     * i / COLUMNS.
     */
    private static final int CELLS_X = 11, CELLS_Y = 21;
    /**
     * Topic cells are 18 px squares, four per row, so the grid spans 72 px of the 78 px journal.
     */
    private static final int CELL = 18, COLUMNS = 4;
    /**
     * Local y of the plan area (target icon, bars and the text drawn in extractLabels); the first
     * journal divider sits 4 px above it.
     */
    private static final int PLAN_Y = 82;
    /**
     * Reaction chain rows start here, one every 11 px, with at most three rows shown.
     */
    private static final int CHAIN_Y = 116, CHAIN_STEP = 11;
    /**
     * Local y of the sample slot at the foot of the journal; the second divider sits 4 px above
     * it.
     */
    private static final int SAMPLE_LINE_Y = 151;

    // the alembic
    private static final int FX = 90, FY = 18, FW = 132;
    /**
     * Top-left of the pipette rack; the bar the pipettes hang from is drawn 10 px below RACK_Y.
     */
    private static final int RACK_X = 96, RACK_Y = 21;
    /**
     * Each pipette has a 20 px cell and five are visible at once; longer racks page through
     * rackScroll.
     */
    private static final int PIPETTE = 20, PIPETTES = 5;
    /** Local y of the pipette tips. */
    private static final int TIP_Y = 54;
    /** Top-left of the contents column beside the flask. */
    private static final int CONTENTS_X = 94, CONTENTS_Y = 80;
    /** Local y of the status line. */
    private static final int STATUS_Y = 65;
    /**
     * Local y of the row of flame valve tiles.
     */
    private static final int VALVE_Y = 153;
    /** Each flame notch is a tile marked with its zone's colour. */
    private static final int TILE_W = 22, TILE_H = 16, TILE_GAP = 2;
    /**
     * Tiles start one pixel right of the rack's edge; overValve begins at RACK_X, so that pixel
     * still maps to notch 0.
     */
    private static final int TILES_X = RACK_X + 1;

    // the right bank: gauge, equipment column, thermometer
    private static final int RX = 226, RW = 66;
    /**
     * Horizontal centre of the gauge, 226 + 33 = 259 in panel coordinates.
     */
    private static final int GAUGE_CX = RX + RW / 2;
    /**
     * Local y of the gauge's centre, which is also the pivot the needle rotates about.
     */
    private static final int DIAL_Y = 39;
    /** Size of the pressure gauge sprite. */
    private static final int DIAL = 32;
    /**
     * Vent and pour share this row; the seal button sits far lower at SEAL_Y.
     */
    private static final int BUTTONS_Y = 60;
    private static final int BUTTON_W = 29, BUTTON_H = 18;
    /**
     * Vent spans local x 229 to 257 and pour starts at 260, leaving a 2 px gap between them.
     */
    private static final int VENT_X = RX + 3;
    private static final int POUR_X = RX + 34;
    private static final int THERMO_X = RX + 7;
    /**
     * The scale runs 70 px down from local y 84; the mercury column and bulb extend below it.
     */
    private static final int THERMO_TOP = 84, THERMO_H = 70;
    /**
     * Column where observed-reaction icons and the zone and temperature text start, right of the
     * thermometer.
     */
    private static final int KNOWN_X = RX + 22;
    /**
     * The seal button lies below the wells at local y 224; its label is drawn 19 px in, beside a
     * left-aligned icon.
     */
    private static final int SEAL_X = RX + 10, SEAL_Y = 224, SEAL_W = 56, SEAL_H = BUTTON_H;

    // the pipette
    private static final int DRIP_TICKS = 5;
    /** Milliseconds a drop takes to fall from the pipette into the flask. */
    private static final long FALL_MS = 420;
    /**
     * How long a clicked bench button keeps its pressed frame and sunken icon.
     */
    private static final long PRESS_MS = 160;

    /** Colour per temperature zone. */
    private static final int[] ZONE_COLORS = { 0x5AA8FF, 0x5CE0D8, 0xB8E05A, 0xFF9A3C, 0xFF4A3A };

    /**
     * Frames for the bench buttons, chosen in button() by state; the valve tiles reuse the plain,
     * hover and pressed frames.
     */
    private static final Identifier BUTTON = sprite("button");
    private static final Identifier BUTTON_HOVER = sprite("button_hover");
    private static final Identifier BUTTON_PRESSED = sprite("button_pressed");
    private static final Identifier BUTTON_DISABLED = sprite("button_disabled");
    private static final Identifier BUTTON_READY = sprite("button_ready");
    private static final Identifier ICON_VENT = sprite("icon_vent");
    private static final Identifier ICON_POUR = sprite("icon_pour");
    private static final Identifier ICON_SEAL = sprite("icon_seal");
    /**
     * Drawn at a size that grows with the notch in valve().
     */
    private static final Identifier FLAME = sprite("flame");
    private static final Identifier DIAL_FACE = sprite("dial");
    private static final Identifier NEEDLE = sprite("needle");

    /** A pipette in flight: the essence that left, where from, and when. */
    private record Drop(Essence essence, int fromX, long start) {}

    /**
     * A rising bubble in panel-local pixels; speed is in pixels per second and is applied with the
     * frame delta.
     */
    private static final class Bubble {
        float x, y, speed;
        int color;
    }

    /**
     * A glass fragment from a burst: position and velocity in panel-local pixels and pixels per
     * second, drawn as a horizontal dash length pixels long and removed 1400 ms after born.
     */
    private static final class Shard {
        float x, y, vx, vy;
        int color;
        int length;
        long born;
    }

    /**
     * Drops in flight; fallingDrops removes each one once FALL_MS have passed, and shatter clears
     * them all.
     */
    private final List<Drop> drops = new ArrayList<>();
    /**
     * Capped at 40 by bubbles(); each is removed on reaching the liquid surface, and all are
     * cleared on a burst.
     */
    private final List<Bubble> bubbles = new ArrayList<>();
    /**
     * Each burst adds 26 shards, and each expires after 1400 ms.
     */
    private final List<Shard> shards = new ArrayList<>();
    /**
     * Drives bubble spawning and shard scatter; the speck and vapour patterns in flask() use their
     * own time-seeded sources instead.
     */
    private final RandomSource random = RandomSource.create();

    // menu state
    private List<Essence> rack = List.of();
    /** Client-side copy of the ink supply, decremented locally as drops are sent. */
    private int[] available = new int[Essence.COUNT];
    /**
     * Index of the first visible pipette, kept within 0 to rack.size() - PIPETTES (0 when the rack
     * fits) by rebuildRack and mouseScrolled.
     */
    private int rackScroll;
    /** Game time of the last rack rebuild. */
    private long rackAt = -100;

    // interaction
    private @Nullable Essence held;
    /**
     * Ticks since the pipette was grabbed; reset to 0 on each grab, so repeat drops land on ticks
     * 5, 10, 15 and so on.
     */
    private int heldTicks;
    /**
     * True from a click on the valve until the button-1 release; while it is set, drags keep
     * setting the flame even off the valve strip.
     */
    private boolean draggingValve;
    /**
     * Wall-clock milliseconds of the previous background frame, or -1 before the first frame so
     * that frame's delta is 0.
     */
    private long lastFrame = -1;
    /** The last outcome time seen, so each outcome is reacted to once. */
    private long seenOutcome = Long.MIN_VALUE;
    /**
     * Latest research message; it replaces the waiting text for 3500 ms after toastAt.
     */
    private @Nullable Component toast;
    private int toastColor = 0xFFE8E0F0;
    private long toastAt;
    /** Bench button currently held down, and when — the press is a flash of art, not a lingering state. */
    private int pressedButton = -1;
    /**
     * Wall-clock milliseconds of the last press(), compared against PRESS_MS when drawing.
     */
    private long pressedAt;

    /**
     * A 300 x 270 panel with the title at the top-left and the player inventory label under the
     * wells at local y 177.
     */
    public LabBenchScreen(LabBenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 300, 270);
        titleLabelX = 8;
        titleLabelY = 7;
        inventoryLabelX = 69;
        inventoryLabelY = 177;
    }

    /**
     * Bench sprites live under a lab_bench/ path, resolved through Hextale.id.
     */
    private static Identifier sprite(String name) {
        return Hextale.id("lab_bench/" + name);
    }

    /**
     * Looks the block entity up at the menu's position on every call instead of caching it, so a
     * bench broken while the screen is open yields null and each caller stops.
     */
    private @Nullable LabBenchBlockEntity bench() {
        if (minecraft == null || minecraft.level == null) return null;
        return minecraft.level.getBlockEntity(menu.pos()) instanceof LabBenchBlockEntity entity ? entity : null;
    }

    /**
     * Every bench action travels as one payload holding the menu position, the action and a single
     * int, such as an essence ordinal for DROP or a notch for FLAME.
     */
    private void send(LabActionPayload.Action action, int value) {
        ClientPacketDistributor.sendToServer(new LabActionPayload(menu.pos(), action, value));
    }

    /**
     * Plays a non-positional UI sound, skipped when the client instance is absent.
     */
    private void sound(SoundEvent sound, float pitch, float volume) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
        }
    }

    /** Shows a research message in the bench's status line, tinted by its tone. */
    public void onMessage(Component text, ResearchMessagePayload.Tone tone) {
        // Keeps the text and its arrival time; extractLabels shows it for 3500 ms unless a recent
        // outcome takes over the status line.
        toast = text;
        // BAD tints red, WIN and GOOD green, and any other tone uses the default pale text colour.
        toastColor = switch (tone) {
            case BAD -> 0xFFE0503C;
            case WIN, GOOD -> 0xFF6CFF8A;
            default -> 0xFFE8E0F0;
        };
        toastAt = Util.getMillis();
    }

    // ----- per-tick simulation of things that move --------------------------------------------

    @Override
    protected void containerTick() {
        // The container's own tick runs first; nothing more happens while the bench or the client
        // level is missing.
        super.containerTick();
        LabBenchBlockEntity bench = bench();
        if (bench == null || minecraft == null || minecraft.level == null) return;
        long now = minecraft.level.getGameTime();

        // Refreshes the rack every 10 game ticks; rackAt starts at -100 and is reset to -100 when
        // the topic changes, so the next tick always rebuilds.
        if (now - rackAt >= 10) {
            rebuildRack(bench);
            rackAt = now;
        }

        // Holding a pipette keeps dripping every few ticks.
        if (held != null && ++heldTicks % DRIP_TICKS == 0) drip(bench, held);

        // A burst that just happened shatters the flask on screen; a new outcome is only acted on once.
        if (bench.outcomeAt() != seenOutcome) {
            // A burst (outcome -1) shatters the flask only when it is under 10 ticks old and is
            // not the first outcome seen, because on the first observation seenOutcome still holds
            // Long.MIN_VALUE.
            if (seenOutcome != Long.MIN_VALUE && now - bench.outcomeAt() < 10 && bench.outcome() == -1) {
                shatter();
            }
            // Recorded whether or not it shattered, so the same outcome time is handled only once.
            seenOutcome = bench.outcomeAt();
        }
    }

    /**
     * Orders the pipettes: the plan's reagents first in plan order, then every other essence with
     * at least 4 available, fullest first. Example: with A at 40, B at 8 and C at 2 and a plan
     * needing C, the rack reads C, A, B, and C stays even though it cannot drop.
     */
    private void rebuildRack(LabBenchBlockEntity bench) {
        InkSupply supply = bench.supply();
        // Takes a fresh copy of the supply array, so the local decrements in drip never touch the
        // entity's array.
        available = supply.available().clone();
        List<Essence> out = new ArrayList<>();
        ExperimentPlan plan = bench.plan();
        if (plan != null) out.addAll(plan.reagents());
        // Then whatever else the supply has enough of for a drop, fullest first.
        List<Essence> others = new ArrayList<>();
        for (Essence essence : Essence.values()) {
            if (available[essence.ordinal()] >= 4 && !out.contains(essence)) others.add(essence);
        }
        // Sorted by available amount, largest first; List.sort is stable, so ties keep
        // Essence.values() order.
        others.sort((a, b) -> Integer.compare(available[b.ordinal()], available[a.ordinal()]));
        out.addAll(others);
        rack = out;
        // Re-clamps the scroll because the rack may have shrunk; 8 pipettes at scroll 3 shrinking
        // to 6 allow at most 1. Math.max keeps the upper bound at 0 when five or fewer pipettes
        // fit.
        rackScroll = Math.clamp(rackScroll, 0, Math.max(0, rack.size() - PIPETTES));
    }

    /**
     * A drop needs a seated flask, at least 4 in the predicted supply, and room for one more under
     * a flask total of 32.
     */
    private boolean canDrop(LabBenchBlockEntity bench, Essence essence) {
        return bench.hasFlask()
                && available[essence.ordinal()] >= 4
                && bench.flask().total() + 1 <= 32f;
    }

    /**
     * Sends one drop and animates it; when a drop is no longer possible the held pipette is
     * released, which is how holding stops once ink runs short or the flask fills.
     */
    private void drip(LabBenchBlockEntity bench, Essence essence) {
        if (!canDrop(bench, essence)) { held = null; return; }
        // The drop starts at its pipette's centre; the clamp moves a pipette scrolled out of view,
        // or absent (index -1), to the nearest visible cell. Example: index 7 at scroll 0 clamps
        // to cell 4, giving 96 + 80 + 10 = 186.
        int from = RACK_X + (Math.clamp(rack.indexOf(essence) - rackScroll, 0, PIPETTES - 1)) * PIPETTE + PIPETTE / 2;
        drops.add(new Drop(essence, from, Util.getMillis()));
        // Predict locally so a held button does not drip ahead of the supply; the next rack
        // rebuild replaces this with the real amount.
        available[essence.ordinal()] -= 4;
        send(LabActionPayload.Action.DROP, essence.ordinal());
    }

    /**
     * Bursts the flask on screen: shards fly out from the belly centre, and bubbles, drops and the
     * held pipette are dropped so nothing keeps animating or dripping into the broken flask.
     */
    private void shatter() {
        long now = Util.getMillis();
        for (int i = 0; i < 26; i++) {
            Shard shard = new Shard();
            // Each shard flies in a random direction at 40 to 130 px/s with 40 px/s of upward bias
            // on vy; every third shard is tinted green.
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            float speed = 40 + random.nextFloat() * 90;
            shard.x = CX;
            shard.y = BELLY_Y;
            shard.vx = Mth.cos(angle) * speed;
            shard.vy = Mth.sin(angle) * speed - 40;
            shard.color = (i % 3 == 0) ? 0x9CFF6A : 0xCFEFF5;
            // Dash length of 1 to 3 pixels.
            shard.length = 1 + random.nextInt(3);
            shard.born = now;
            shards.add(shard);
        }
        bubbles.clear();
        drops.clear();
        held = null;
    }

    // ----- geometry -------------------------------------------------------------------------

    private boolean over(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Hit test in panel-local coordinates offset by leftPos and topPos, with left and top
        // edges inclusive and right and bottom exclusive.
        return mouseX >= leftPos + x && mouseX < leftPos + x + w && mouseY >= topPos + y && mouseY < topPos + y + h;
    }

    /**
     * Returns the index in ResearchTopics.lab() of the cell under the mouse, or -1. Example: index
     * 5 sits at column 1, row 1, covering local x 29 to 47 and y 39 to 57.
     */
    private int topicAt(double mouseX, double mouseY) {
        List<ResearchTopic> topics = ResearchTopics.lab();
        for (int i = 0; i < topics.size(); i++) {
            if (over(mouseX, mouseY, CELLS_X + (i % COLUMNS) * CELL, CELLS_Y + (i / COLUMNS) * CELL, CELL, CELL)) return i;
        }
        return -1;
    }

    /**
     * Returns the essence of the visible pipette under the mouse; the 47 px box runs from just
     * above the bulb to below the essence sign, and cells past the rack's end never match.
     */
    private @Nullable Essence pipetteAt(double mouseX, double mouseY) {
        for (int i = 0; i < PIPETTES && i + rackScroll < rack.size(); i++) {
            if (over(mouseX, mouseY, RACK_X + i * PIPETTE, RACK_Y - 2, PIPETTE, PIPETTE + 27)) {
                return rack.get(i + rackScroll);
            }
        }
        return null;
    }

    /**
     * Covers all five cells, so scrolling works even over empty ones.
     */
    private boolean overRack(double mouseX, double mouseY) {
        return over(mouseX, mouseY, RACK_X, RACK_Y - 2, PIPETTE * PIPETTES, PIPETTE + 27);
    }

    /**
     * The strip of five valve tiles, 120 px wide, with a pixel of slack above and below.
     */
    private boolean overValve(double mouseX, double mouseY) {
        return over(mouseX, mouseY, RACK_X, VALVE_Y - 1, 5 * (TILE_W + TILE_GAP), TILE_H + 2);
    }

    /**
     * A 58 x 86 box covering the scale, its ticks, the observed-reaction icons and the bulb.
     */
    private boolean overThermometer(double mouseX, double mouseY) {
        return over(mouseX, mouseY, THERMO_X - 4, THERMO_TOP - 2, 58, 86);
    }

    /**
     * Left edge of a notch's tile at 24 px steps; notch 2 starts at 97 + 48 = 145.
     */
    private static int tileX(int flame) {
        return TILES_X + flame * (TILE_W + TILE_GAP);
    }

    /**
     * Maps a screen x to a notch in 24 px steps from the tile strip, clamped to 0..4 so drags past
     * either end pin the lowest or highest notch. Example: leftPos + 127 gives floor(31 / 24) = 1.
     */
    private int flameAt(double mouseX) {
        int t = (int) Math.floor((mouseX - leftPos - TILES_X + 1) / (double) (TILE_W + TILE_GAP));
        return Math.clamp(t, 0, 4);
    }

    /**
     * Venting is offered for any pressure above 0.5, or for a non-empty flask with temperature
     * above 15; the same test enables the click and greys the button.
     */
    private boolean ventActive(LabBenchBlockEntity bench) {
        return bench.flask().pressure() > 0.5f || (!bench.flask().isEmpty() && bench.flask().temperature() > 15f);
    }

    // ----- input ----------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 is handled here; any other button, or a missing bench, goes to the
        // container screen for normal slot handling.
        LabBenchBlockEntity bench = bench();
        if (bench == null || event.button() != 1) return super.mouseClicked(event, doubleClick);

        double mx = event.x(), my = event.y();

        // Areas are tested in the order topics, pipettes, valve, vent, pour, seal; the first area
        // containing the point consumes the click even when its action is not allowed.
        int topic = topicAt(mx, my);
        if (topic >= 0) {
            ResearchTopic chosen = ResearchTopics.lab().get(topic);
            // Locked topics and the topic already selected do nothing, yet the click is still
            // consumed below.
            if (Guide.client().canResearch(chosen, ClientKnowledge.get()) && chosen != bench.topic()) {
                send(LabActionPayload.Action.SELECT, chosen.index());
                sound(SoundEvents.BOOK_PAGE_TURN, 1f, 0.8f);
                rackAt = -100; // the target changed; rebuild the rack on the next tick
            }
            return true;
        }

        Essence essence = pipetteAt(mx, my);
        if (essence != null) {
            // A pipette that cannot drop plays a quiet failure click instead of being held.
            if (canDrop(bench, essence)) {
                // Holding starts here; containerTick repeats drip every DRIP_TICKS ticks until
                // release or until canDrop fails.
                held = essence;
                heldTicks = 0;
                drip(bench, essence); // the first drop is immediate; holding repeats
            } else {
                sound(SoundEvents.DISPENSER_FAIL, 1.6f, 0.25f);
            }
            return true;
        }

        // A press on the valve sets the notch under the cursor at once and starts a drag that
        // mouseDragged follows.
        if (overValve(mx, my)) {
            draggingValve = true;
            setFlame(bench, flameAt(mx));
            return true;
        }

        // ----- the three bench buttons ----------------------------------------------------
        if (over(mx, my, VENT_X, BUTTONS_Y, BUTTON_W, BUTTON_H)) {
            // Each button acts only when its drawn state shows it enabled; press() records the
            // flash before the packet goes out.
            if (ventActive(bench)) {
                press(0);
                send(LabActionPayload.Action.VENT, 0);
            }
            return true;
        }
        if (over(mx, my, POUR_X, BUTTONS_Y, BUTTON_W, BUTTON_H)) {
            // Pour is allowed whenever the flask has any contents.
            if (!bench.flask().isEmpty()) {
                press(1);
                send(LabActionPayload.Action.POUR, 0);
            }
            return true;
        }
        // The seal button, below the notes.
        if (over(mx, my, SEAL_X, SEAL_Y, SEAL_W, SEAL_H)) {
            // Seal requires exactly what lights its button: a plan, a ready bench and a fitting
            // sample in slot 1.
            if (sealable(bench)) {
                press(2);
                send(LabActionPayload.Action.SEAL, 0);
            }
            return true;
        }

        // Clicks outside every bench area, such as on slots, fall through to the container screen.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Marks button id (0 vent, 1 pour, 2 seal) as pressed for PRESS_MS and plays the click.
     */
    private void press(int button) {
        pressedButton = button;
        pressedAt = Util.getMillis();
        sound(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f);
    }

    /**
     * Follows the drag only while a valve drag is active; setFlame ignores moves within one notch,
     * so a drag sends one packet per notch change.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        LabBenchBlockEntity bench = bench();
        if (draggingValve && bench != null) {
            setFlame(bench, flameAt(event.x()));
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Release ends both a held pipette and a valve drag, and is consumed only if one was
        // active, so ordinary slot releases still reach the container.
        if (event.button() == 1 && (held != null || draggingValve)) {
            held = null;
            draggingValve = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        LabBenchBlockEntity bench = bench();
        // The rack pages when it holds more than five pipettes.
        if (overRack(mouseX, mouseY) && rack.size() > PIPETTES) {
            // Scrolling up moves toward the first pipette; the clamp keeps five visible, so with 7
            // pipettes the scroll stays within 0..2.
            rackScroll = Math.clamp(rackScroll - (int) Math.signum(scrollY), 0, rack.size() - PIPETTES);
            return true;
        }
        // Scrolling over the valve, the thermometer or the lower flask area turns the flame up or down.
        if (bench != null && (overValve(mouseX, mouseY) || overThermometer(mouseX, mouseY)
                || over(mouseX, mouseY, FX, FY + 44, FW, 90))) {
            // One notch per scroll event whatever the scroll amount; setFlame clamps the result to
            // 0..4.
            setFlame(bench, bench.flask().flame() + (scrollY > 0 ? 1 : -1));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Clamps to 0..4 and returns early when unchanged, so scrolls or drags pinned at an end send
     * no packets and play no sounds.
     */
    private void setFlame(LabBenchBlockEntity bench, int flame) {
        flame = Math.clamp(flame, 0, 4);
        if (flame == bench.flask().flame()) return;
        // Writes the new notch into the client's flask first, so the valve, thermometer marker and
        // tooltip show it before the server replies.
        bench.flask().setFlame(flame);
        send(LabActionPayload.Action.FLAME, flame);
        // Click pitch rises 0.12 per notch, from 1.2 when off to 1.68 at notch 4; a faint fire
        // sound plays for any lit setting.
        sound(SoundEvents.LEVER_CLICK, 1.2f + flame * 0.12f, 0.3f);
        if (flame > 0) sound(SoundEvents.FIRECHARGE_USE, 1.6f + flame * 0.1f, 0.08f);
    }

    @Override
    public void removed() {
        // Release a held pipette or valve drag when the screen closes.
        held = null;
        // Together with clearing held, this keeps any drip or valve drag from carrying on once the
        // screen is gone.
        draggingValve = false;
        super.removed();
    }

    /**
     * The one test shared by the seal click, the seal button's glow and its label colour: a plan,
     * bench.ready(), and an item in slot 1 that the plan accepts.
     */
    private static boolean sealable(LabBenchBlockEntity bench) {
        ExperimentPlan plan = bench.plan();
        return plan != null && bench.ready() && plan.sampleFits(bench.getItem(1));
    }

    // ----- drawing --------------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the plate, wells and slots first, then the bench's equipment over them; everything
        // here is placed in screen coordinates built from leftPos and topPos.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);

        long nowMs = Util.getMillis();
        // Frame delta in seconds, 0 on the first frame and capped at 0.1 s, so a stalled frame
        // cannot throw bubbles and shards far in a single step.
        float dt = lastFrame < 0 ? 0 : Math.min(0.1f, (nowMs - lastFrame) / 1000f);
        lastFrame = nowMs;

        int x = leftPos, y = topPos;
        HexPlate.plate(graphics, x, y, imageWidth, imageHeight);
        // Recessed wells for the journal, the alembic and the instruments.
        HexPlate.well(graphics, x + JX, y + JY, JW, PANEL_BOTTOM - JY);
        HexPlate.well(graphics, x + FX, y + FY, FW, PANEL_BOTTOM - FY);
        HexPlate.well(graphics, x + RX, y + JY, RW, PANEL_BOTTOM - JY);
        // Slot 2 is drawn as the output slot only for the bench's own container, so the player
        // inventory's slot 2 stays plain.
        for (Slot slot : menu.slots) {
            if (slot.index == 2 && !(slot.container instanceof Inventory)) {
                HexPlate.outputSlot(graphics, x + slot.x, y + slot.y);
            } else {
                HexPlate.slot(graphics, x + slot.x, y + slot.y);
            }
        }
        // Pixel fills are flushed before anything that must appear above them; the same step
        // recurs before items, icons and sprites throughout.
        PixelArt.flush(graphics);

        LabBenchBlockEntity bench = bench();
        // The plate and slots are still drawn for this frame even when the bench is gone.
        if (bench == null) return; // broken out from under an open screen, this frame
        RuneKnowledge knowledge = ClientKnowledge.get();

        // Drawing order sets layering: journal and rack, then the stand behind the flask, the
        // burner, drops and shards over the glass, and finally the contents column.
        journal(graphics, bench, knowledge, mouseX, mouseY);
        rack(graphics, bench, mouseX, mouseY);
        stand(graphics, bench);
        // Liquid and glass are drawn only with a seated flask; stand() draws a faint outline
        // otherwise.
        if (bench.hasFlask()) flask(graphics, bench, dt);
        burner(graphics, bench.flask().flame());
        fallingDrops(graphics);
        flyingShards(graphics, dt);
        contents(graphics, bench);

        // The valve, dial and thermometer read bench.flask() whether or not a flask is seated.
        valve(graphics, bench, mouseX, mouseY);
        dial(graphics, bench.flask().pressure());
        thermometer(graphics, bench, knowledge);
        PixelArt.flush(graphics);

        // The three bench buttons; each is drawn disabled until its own action is possible.
        button(graphics, 0, VENT_X, BUTTONS_Y, BUTTON_W, BUTTON_H, ventActive(bench), false,
                ICON_VENT, 14, mouseX, mouseY);
        // Pour is enabled by any contents, matching the click test in mouseClicked.
        button(graphics, 1, POUR_X, BUTTONS_Y, BUTTON_W, BUTTON_H, !bench.flask().isEmpty(), false,
                ICON_POUR, 14, mouseX, mouseY);
        // Seal passes sealable as both active and ready, so whenever it is enabled it also pulses.
        boolean ready = sealable(bench);
        button(graphics, 2, SEAL_X, SEAL_Y, SEAL_W, SEAL_H, ready, ready, ICON_SEAL, 12, mouseX, mouseY);
    }

    /**
     * Draws one bench button from its state; the frame priority is disabled, pressed, ready when
     * not hovered, hovered, then plain, so hovering a ready button shows the hover frame.
     */
    private void button(GuiGraphicsExtractor graphics, int id, int bx, int by, int w, int h,
                        boolean active, boolean ready, Identifier icon, int iconSize, int mouseX, int mouseY) {
        // A disabled button never shows hover.
        boolean hovered = active && over(mouseX, mouseY, bx, by, w, h);
        // The pressed look lasts PRESS_MS after press(), whether or not the mouse is still held.
        boolean pressed = pressedButton == id && Util.getMillis() - pressedAt < PRESS_MS;
        Identifier frame = !active ? BUTTON_DISABLED
                : pressed ? BUTTON_PRESSED
                : ready && !hovered ? BUTTON_READY
                : hovered ? BUTTON_HOVER : BUTTON;
        int x = leftPos + bx, y = topPos + by;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, frame, x, y, w, h);

        // A ready button gets an edge that brightens and dims until it is pressed.
        if (ready && !pressed) {
            // The pulse runs 0 to 1 with a period of about 1.6 s (2π × 260 ms), so the glow alpha
            // swings between 0.15 and 0.5.
            float pulse = 0.5f + 0.5f * Mth.sin(Util.getMillis() / 260f);
            int glow = PixelArt.argb(0xFFE08A, 0.15f + 0.35f * pulse);
            // Four one-pixel edges just outside the frame, each stopping short of the corners.
            PixelArt.fill(graphics, x - 1, y + 1, x, y + h - 1, glow);
            PixelArt.fill(graphics, x + w, y + 1, x + w + 1, y + h - 1, glow);
            PixelArt.fill(graphics, x + 1, y - 1, x + w - 1, y, glow);
            PixelArt.fill(graphics, x + 1, y + h, x + w - 1, y + h + 1, glow);
            PixelArt.flush(graphics);
        }

        int sink = pressed ? 1 : 0; // a key goes down when you press it
        // Seal's icon sits 4 px in from the left to leave room for its label, while the other
        // icons are centred; a pressed button shifts its icon one pixel right and down.
        int ix = id == 2 ? x + 4 : x + (w - iconSize) / 2;
        int iy = y + (h - iconSize) / 2 + sink;
        // Disabled icons are drawn at half alpha (0x80).
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, ix + sink, iy,
                iconSize, iconSize, active ? 0xFFFFFFFF : 0x80FFFFFF);
    }

    /** The journal: which question is on the desk, what it will take, and how far you are toward it. */
    private void journal(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench, RuneKnowledge knowledge, int mouseX, int mouseY) {
        // Draws one cell per topic, then the chosen plan: target with amount and purity bars, up
        // to three chain rows, and the sample. The text for these areas is drawn separately in
        // extractLabels.
        List<ResearchTopic> topics = ResearchTopics.lab();
        int hovered = topicAt(mouseX, mouseY);
        for (int i = 0; i < topics.size(); i++) {
            ResearchTopic topic = topics.get(i);
            int cx = leftPos + CELLS_X + (i % COLUMNS) * CELL;
            int cy = topPos + CELLS_Y + (i / COLUMNS) * CELL;
            boolean open = Guide.client().canResearch(topic, knowledge);
            // The selected cell is found by comparing with bench.topic(); hover highlighting
            // applies only to open topics.
            HexPlate.cell(graphics, cx, cy, CELL, topic == bench.topic(), hovered == i && open);
            PixelArt.flush(graphics); // the icon must render above its own plate
            if (open) {
                graphics.item(topic.icon(), cx + 1, cy + 1);
                // Two 2 x 2 squares offset diagonally form a small tick at the lower right of a
                // researched topic's cell.
                if (knowledge.researched(topic)) {
                    PixelArt.fill(graphics, cx + 12, cy + 13, cx + 14, cy + 15, PixelArt.argb(0x6CFF8A, 1f));
                    PixelArt.fill(graphics, cx + 14, cy + 11, cx + 16, cy + 13, PixelArt.argb(0x6CFF8A, 1f));
                }
            } else {
                // Locked: a blank disc where the icon would be.
                PixelArt.disc(graphics, cx + CELL / 2, cy + CELL / 2, 10, PixelArt.argb(0x2A2238, 1f), PixelArt.argb(0x4A4060, 1f));
            }
        }

        // Divider above the plan area, reaching 2 px past the well on each side.
        HexPlate.divider(graphics, leftPos + JX - 4 + 2, topPos + PLAN_Y - 4, JW + 4);

        ExperimentPlan plan = bench.plan();
        // Without a plan the journal ends after the grid; extractLabels fills the space with a
        // pick prompt.
        if (plan == null) {
            return;
        }

        Essence target = plan.target();
        Flask flask = bench.flask();
        int px = leftPos + JX + 3;
        PixelArt.essence(graphics, target, px, topPos + PLAN_Y, 9, 0xFF000000 | target.color());

        // Two bars: how much of the target there is, and how pure it is.
        float amount = Math.min(1f, flask.amount(target) / plan.amount());
        // The amount bar turns green at 99 % of plan.amount(), with its share capped at 1; purity
        // turns green within 0.005 of its goal, so a 0.8 goal accepts 0.796 (0.796 >= 0.795).
        float purity = flask.purity(target);
        bar(graphics, px, topPos + PLAN_Y + 21, 72, amount, amount >= 0.99f ? 0x6CFF8A : target.color());
        bar(graphics, px, topPos + PLAN_Y + 26, 72, Math.min(1f, purity / plan.purity()),
                purity >= plan.purity() - 0.005f ? 0x6CFF8A : 0xE8D25A);

        // The reaction chain, root first, with the zone each reaction responds to once observed.
        List<Essence> chain = plan.chain();
        // At most three rows, read from the end of plan.chain(), so row 0 shows the chain's last
        // element.
        for (int i = 0; i < chain.size() && i < 3; i++) {
            Essence compound = chain.get(chain.size() - 1 - i); // root first
            int ly = topPos + CHAIN_Y + i * CHAIN_STEP;
            // Each row draws parents[0] + parents[1] → compound, so every compound in the chain
            // must have at least two parents.
            Essence[] parents = compound.parents();
            int arrow = PixelArt.argb(0xF8E3A0, 0.8f);
            PixelArt.essence(graphics, parents[0], px, ly, 9, 0xFF000000 | parents[0].color());
            // A plus between the parents, then an arrow to the product.
            PixelArt.fill(graphics, px + 11, ly + 4, px + 14, ly + 5, arrow);
            PixelArt.fill(graphics, px + 12, ly + 3, px + 13, ly + 6, arrow);
            PixelArt.essence(graphics, parents[1], px + 16, ly, 9, 0xFF000000 | parents[1].color());
            PixelArt.line(graphics, px + 28, ly + 4, px + 33, ly + 4, arrow);
            PixelArt.line(graphics, px + 32, ly + 2, px + 34, ly + 4, arrow);
            PixelArt.line(graphics, px + 32, ly + 6, px + 34, ly + 4, arrow);
            PixelArt.essence(graphics, compound, px + 37, ly, 9, 0xFF000000 | compound.color());
            // The zone chip stays blank until the player's knowledge has observed this compound.
            zoneChip(graphics, px + 50, ly + 1, knowledge.observed(compound) ? Reactions.zone(compound) : -1);
        }

        // The sample the plan asks for, at the foot of the journal.
        HexPlate.divider(graphics, leftPos + JX - 4 + 2, topPos + SAMPLE_LINE_Y - 4, JW + 4);
        // Drawn only when the plan's sample resolves to an item; sampleIcon returns EMPTY
        // otherwise.
        ItemStack sample = sampleIcon(plan);
        if (!sample.isEmpty()) {
            // The slot sits 21 px in from the journal well's right edge.
            int sx = leftPos + JX + JW - 21;
            int sy = topPos + SAMPLE_LINE_Y;
            HexPlate.slot(graphics, sx, sy);
            PixelArt.flush(graphics); // the item must render above the slot it sits in
            graphics.item(sample, sx, sy);
            // A tick once a fitting sample is in the sample slot.
            if (plan.sampleFits(bench.getItem(1))) {
                // The same two-square tick as on researched topics, shown while slot 1 holds an
                // item the plan accepts.
                PixelArt.fill(graphics, sx + 11, sy + 12, sx + 13, sy + 14, PixelArt.argb(0x6CFF8A, 1f));
                PixelArt.fill(graphics, sx + 13, sy + 10, sx + 15, sy + 12, PixelArt.argb(0x6CFF8A, 1f));
            }
        }
    }

    /**
     * The first item of the plan's sample ingredient as a one-item stack, or EMPTY when there is
     * no sample or the ingredient lists no items.
     */
    private static ItemStack sampleIcon(ExperimentPlan plan) {
        return plan.sample()
                .flatMap(ingredient -> ingredient.items().findFirst())
                .map(item -> new ItemStack(item.value()))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * A 3 px tall bar: a dark track of width w, then a fill of round(w × share) with share clamped
     * to 0..1. Example: w 72 at share 0.5 fills 36 px.
     */
    private static void bar(GuiGraphicsExtractor graphics, int x, int y, int w, float share, int color) {
        PixelArt.fill(graphics, x, y, x + w, y + 3, PixelArt.argb(0x0A0810, 1f));
        PixelArt.fill(graphics, x, y, x + Math.round(w * Mth.clamp(share, 0, 1)), y + 3, PixelArt.argb(color, 1f));
    }

    /**
     * A 20 x 7 px chip; a negative zone means not yet observed and shows a grey dot.
     */
    private static void zoneChip(GuiGraphicsExtractor graphics, int x, int y, int zone) {
        if (zone < 0) {
            PixelArt.fill(graphics, x, y, x + 20, y + 7, PixelArt.argb(0x2A2238, 1f));
            PixelArt.fill(graphics, x + 9, y + 3, x + 11, y + 5, PixelArt.argb(0x7A7090, 1f)); // a dot: not yet measured
            return;
        }
        // A known zone fills the chip in its colour and adds zone + 1 dark pips 4 px apart; zone 2
        // draws pips at x + 2, x + 6 and x + 10.
        PixelArt.fill(graphics, x, y, x + 20, y + 7, PixelArt.argb(ZONE_COLORS[zone], 0.85f));
        for (int i = 0; i <= zone; i++) {
            PixelArt.fill(graphics, x + 2 + i * 4, y + 2, x + 4 + i * 4, y + 5, PixelArt.argb(0x16121F, 0.9f));
        }
    }

    /** The dropper rack: every pipette shows its real level, because you are counting drips. */
    private void rack(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench, int mouseX, int mouseY) {
        // Draws the five rack cells from rackScroll on: each visible pipette gets bulb, collar, a
        // stem filled to its predicted supply, tip and essence sign, while unused cells show only
        // a dark mark on the bar.
        int x0 = leftPos + RACK_X, y0 = topPos + RACK_Y;
        PixelArt.fill(graphics, x0 - 2, y0 + 10, x0 + PIPETTE * PIPETTES + 2, y0 + 13, PixelArt.argb(0x4A2E18, 1f)); // the bar the rack hangs from
        PixelArt.fill(graphics, x0 - 2, y0 + 10, x0 + PIPETTE * PIPETTES + 2, y0 + 11, PixelArt.argb(0x7A5030, 1f));
        Essence hovered = pipetteAt(mouseX, mouseY);
        for (int i = 0; i < PIPETTES; i++) {
            int px = x0 + i * PIPETTE + 5; // centred in the cell
            if (i + rackScroll >= rack.size()) {
                PixelArt.fill(graphics, px + 2, y0 + 11, px + 7, y0 + 12, PixelArt.argb(0x1A1008, 1f));
                continue;
            }
            Essence essence = rack.get(i + rackScroll);
            // Usable is canDrop, so pipettes also dim and stop lifting when the flask is full or
            // missing, not only when ink is short.
            boolean usable = canDrop(bench, essence);
            boolean lift = essence == hovered && usable; // the pipette lifts off the rack under the cursor
            // A faint tint behind the hovered pipette only.
            if (lift) PixelArt.fill(graphics, px - 2, y0 - 3, px + 11, topPos + TIP_Y + 13, PixelArt.argb(essence.color(), 0.12f));
            // The whole pipette shifts by dy: 1 px up while held and 2 px up when hovered and
            // usable.
            int dy = essence == held ? -1 : lift ? -2 : 0;
            int bulb = essence == held ? 0x6A1818 : 0x9A3030; // the rubber bulb, darker while squeezed
            // The bulb on top, then the collar.
            PixelArt.fill(graphics, px + 1, y0 + dy, px + 8, y0 + 7 + dy, PixelArt.argb(bulb, 1f));
            PixelArt.fill(graphics, px, y0 + 1 + dy, px + 9, y0 + 6 + dy, PixelArt.argb(bulb, 1f));
            PixelArt.fill(graphics, px + 2, y0 + 1 + dy, px + 4, y0 + 3 + dy, PixelArt.argb(0xD86060, 0.8f)); // highlight
            PixelArt.fill(graphics, px + 1, y0 + 7 + dy, px + 8, y0 + 8 + dy, PixelArt.argb(0xC29445, 1f)); // collar
            // The glass stem, filled to the supply's level.
            int top = y0 + 8 + dy, bottom = topPos + TIP_Y - 4 + dy;
            PixelArt.fill(graphics, px + 2, top, px + 7, bottom, PixelArt.argb(0xBFE8F0, 0.55f));
            PixelArt.fill(graphics, px + 3, top, px + 6, bottom, PixelArt.argb(0x0A0810, 0.7f));
            // Stem level is the predicted supply over 64, capped at 1. Example: the stem runs from
            // local 29 to 50, giving 20 px of travel, so 32 available puts the level 10 px above
            // the bottom.
            float full = Math.min(1f, available[essence.ordinal()] / 64f);
            int level = bottom - Math.round((bottom - top - 1) * full);
            if (full > 0) {
                // A pipette that cannot drop still shows its level, at 0.45 alpha.
                PixelArt.fill(graphics, px + 3, level, px + 6, bottom, PixelArt.argb(essence.color(), usable ? 1f : 0.45f));
                PixelArt.fill(graphics, px + 3, level, px + 4, bottom, PixelArt.argb(0xFFFFFF, 0.25f)); // glint
            }
            // The narrowing tip.
            PixelArt.fill(graphics, px + 3, bottom, px + 6, bottom + 2, PixelArt.argb(0xBFE8F0, 0.55f));
            PixelArt.fill(graphics, px + 4, bottom + 2, px + 5, bottom + 4, PixelArt.argb(0xBFE8F0, 0.55f));
            // The essence sign under the tip, greyed when the pipette cannot drop.
            int sign = usable ? 0xFF000000 | essence.color() : 0xFF4A4060;
            PixelArt.essence(graphics, essence, px, topPos + TIP_Y + 2, 9, sign);
        }
        // Paging arrows, only when there is something to page to.
        if (rack.size() > PIPETTES) {
            // A left arrow appears when pipettes are scrolled off the start, a right arrow when
            // more remain past the fifth cell.
            int more = PixelArt.argb(0xF8E3A0, 0.7f);
            if (rackScroll > 0) {
                PixelArt.line(graphics, x0 - 1, y0 + 16, x0 - 3, y0 + 18, more);
                PixelArt.line(graphics, x0 - 3, y0 + 18, x0 - 1, y0 + 20, more);
            }
            if (rackScroll + PIPETTES < rack.size()) {
                int ex = x0 + PIPETTE * PIPETTES;
                PixelArt.line(graphics, ex + 1, y0 + 16, ex + 3, y0 + 18, more);
                PixelArt.line(graphics, ex + 3, y0 + 18, ex + 1, y0 + 20, more);
            }
        }
    }

    /** The clamp stand itself, drawn whether or not a flask is seated — so the bench reads assembled. */
    private void stand(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench) {
        int rod = leftPos + CX + RADIUS + 6; // beside the belly, clear of the glass
        int iron = PixelArt.argb(0x3A3640, 1f);
        // An upright rod from just below the lip to under the burner, with a lighter left edge,
        // and a foot bar across its base.
        PixelArt.fill(graphics, rod, topPos + LIP_Y + 2, rod + 2, topPos + BURNER_Y + 10, iron);
        PixelArt.fill(graphics, rod, topPos + LIP_Y + 2, rod + 1, topPos + BURNER_Y + 10, PixelArt.argb(0x6A6670, 1f));
        PixelArt.fill(graphics, rod - 14, topPos + BURNER_Y + 10, rod + 8, topPos + BURNER_Y + 12, iron);
        // A clamp arm runs from the neck's right side to the rod, 8 px above the neck's base, with
        // a brass pad at the glass.
        int clampY = topPos + NECK_BOTTOM - 8;
        PixelArt.fill(graphics, leftPos + CX + NECK + 1, clampY, rod, clampY + 2, iron);
        PixelArt.fill(graphics, leftPos + CX + NECK, clampY - 1, leftPos + CX + NECK + 2, clampY + 3, PixelArt.argb(0xC29445, 1f));
        int ringY = topPos + FLASK_BOTTOM - 4;
        PixelArt.fill(graphics, leftPos + CX - 12, ringY, rod, ringY + 1, iron); // support ring
        // The stand is drawn before the flask, so a seated flask covers its parts.
        if (!bench.hasFlask()) {
            // A faint outline where the flask belongs.
            int ghost = PixelArt.argb(0xBFE8F0, 0.12f);
            // The outline is a disc of size 2 × RADIUS at the belly, given a zero fill colour and
            // the faint glass colour, plus single-pixel neck walls.
            PixelArt.disc(graphics, leftPos + CX, topPos + BELLY_Y, 2 * RADIUS, 0, ghost);
            PixelArt.fill(graphics, leftPos + CX - NECK, topPos + LIP_Y, leftPos + CX - NECK + 1, topPos + NECK_BOTTOM, ghost);
            PixelArt.fill(graphics, leftPos + CX + NECK, topPos + LIP_Y, leftPos + CX + NECK + 1, topPos + NECK_BOTTOM, ghost);
        }
    }

    // The flask's silhouette, symmetric about its axis, so it is described by one half-width per row.
    private static final int CX = 172;
    /**
     * Rows run from the lip at local y 84 to the base at 134; the neck has half-width 4 down to y
     * 96, and the belly is a circle of radius 19 centred at y 115, whose top meets the neck's base
     * (115 − 19 = 96).
     */
    private static final int LIP_Y = 84;
    private static final int NECK_BOTTOM = 96;
    private static final int BELLY_Y = 115;
    private static final int RADIUS = 19;
    private static final int NECK = 4;
    private static final int FLASK_BOTTOM = 134;
    /**
     * Local y of the burner's top, 6 px below the flask's base.
     */
    private static final int BURNER_Y = 140;

    /** Half-width of the flask at row. Zero for rows outside the glass. */
    private static int halfWidth(int row) {
        // Row counts from the lip. The belly width is the circle's chord at the row's centre, 0
        // outside the circle. Examples: y 84 is neck only, giving 4; y 100 has dy −14.5 and
        // √150.75 ≈ 12.3, giving 12; y 133 gives 4; y 134 has dy 19.5, outside the circle, giving
        // 0.
        int y = LIP_Y + row;
        if (y < LIP_Y || y > FLASK_BOTTOM) return 0;
        float dy = (y + 0.5f) - BELLY_Y;
        int belly = dy * dy < RADIUS * RADIUS ? (int) Math.floor(Mth.sqrt(RADIUS * RADIUS - dy * dy)) : 0;
        // In the last three neck rows (y 93 to 95) the belly chord may widen the row, though with
        // these constants the circle has not begun there and they stay at 4.
        if (y < NECK_BOTTOM) return Math.max(NECK, y >= NECK_BOTTOM - 3 ? belly : 0); // neck, widening into the belly
        // For the first three belly rows (y 96 to 98) the neck width is a floor, so the joint
        // never narrows below 4.
        return Math.max(belly, y < NECK_BOTTOM + 3 ? NECK : 0); // belly, with the neck carried just past the joint
    }

    /**
     * Draws the glass row by row from halfWidth with liquid below a computed surface row, then
     * lip, base, glint, bubbles, reaction sparks and vapour; surface is passed to bubbles() so
     * they vanish on reaching it.
     */
    private void flask(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench, float dt) {
        Flask flask = bench.flask();
        // 51 rows, for y 84 to 134.
        int rows = FLASK_BOTTOM - LIP_Y + 1; // lip to base, inclusive

        // Find the surface by filling rows from the bottom up until the liquid's share of the
        // belly is covered.
        float share = flask.total() / 32f;
        // Sums twice the half-width of each row from the belly's top (row 12, y 96) down; the neck
        // is left out, so a full flask fills the belly but not the neck.
        int bellyArea = 0;
        for (int row = BELLY_Y - RADIUS - LIP_Y; row < rows; row++) bellyArea += halfWidth(row) * 2;
        // The surface walks up from below the base, adding row widths until it covers total/32 of
        // the belly area; at 32 it stops exactly at row 12, while an empty flask leaves it at 51
        // with no liquid rows.
        float wanted = bellyArea * share;
        int surface = rows; // first liquid row, counted down from the lip
        float filled = 0;
        while (surface > 0 && filled < wanted) { surface--; filled += halfWidth(surface) * 2; }

        long nowMs = Util.getMillis();
        float temperature = flask.temperature();
        int liquid = flask.color();
        // A reaction counts as fresh for 20 game ticks after formedAt, and only while the bench
        // reports a formed compound.
        boolean fresh = minecraft != null && minecraft.level != null
                && bench.formed() != null && minecraft.level.getGameTime() - bench.formedAt() < 20;

        int glass = PixelArt.argb(0xCFEFF5, 0.7f);
        int glassLit = PixelArt.argb(0xFFFFFF, 0.85f);
        for (int row = 0; row < rows; row++) {
            int hw = halfWidth(row);
            if (hw <= 0) continue;
            int sy = topPos + LIP_Y + row;
            int left = leftPos + CX - hw, right = leftPos + CX + hw;

            // Inside: a faint tint above the surface, liquid below, with depth shading so a filled
            // flask reads as volume.
            PixelArt.fill(graphics, left, sy, right, sy + 1, PixelArt.argb(0x9CD0E0, 0.08f));
            // Liquid is drawn only from the surface row down and only in a non-empty flask.
            if (row >= surface && !flask.isEmpty()) {
                // Depth runs from 0 at the surface toward 1 at the base, mixing in 12 % up to 37 %
                // black so the lower liquid reads darker.
                float depth = (row - surface) / (float) Math.max(1, rows - surface);
                int c = PixelArt.mix(liquid, 0x000000, 0.12f + depth * 0.25f);
                if (row == surface) {
                    // The surface row: a hot brew's surface shivers, a cold one lies flat.
                    float wobble = temperature / 100f;
                    // Each surface pixel drops one row where sin × wobble exceeds 0.4, which needs
                    // wobble above 0.4, a temperature over 40; the time divisor falls from 160
                    // toward 70 ms as temperature nears 100, so hotter surfaces move faster.
                    for (int px = left; px < right; px++) {
                        float wave = Mth.sin(px * 0.7f + nowMs / (160f - wobble * 90f)) * wobble;
                        PixelArt.fill(graphics, px, sy + (wave > 0.4f ? 1 : 0), px + 1, sy + 1,
                                PixelArt.argb(PixelArt.mix(liquid, 0xFFFFFF, 0.45f), 0.95f));
                    }
                } else {
                    PixelArt.fill(graphics, left, sy, right, sy + 1, PixelArt.argb(c, 0.92f));
                }
            }

            // Glass walls: a brighter pixel left of each row and a plainer one on the right.
            PixelArt.fill(graphics, left - 1, sy, left, sy + 1, glassLit);
            PixelArt.fill(graphics, right, sy, right + 1, sy + 1, glass);
        }

        // The lip: a short rim just above the neck.
        PixelArt.fill(graphics, leftPos + CX - NECK - 2, topPos + LIP_Y - 2, leftPos + CX + NECK + 2, topPos + LIP_Y, glass);

        // The base: one flat row under the belly.
        int bottom = topPos + FLASK_BOTTOM + 1;
        // The base row's width comes from the last glass row's half-width.
        int bw = halfWidth(rows - 1);
        PixelArt.fill(graphics, leftPos + CX - bw, bottom - 1, leftPos + CX + bw, bottom, glass);

        // A curved glint on the left of the belly.
        for (int k = 0; k < 9; k++) {
            // Nine pixels from BELLY_Y − 12 down; the x offsets 2, 1, 0, 0, 0, 0, 0, 1, 2 pull
            // both ends in toward the axis so the glint follows the curve.
            int hy = topPos + BELLY_Y - 12 + k;
            int hx = leftPos + CX - RADIUS + 5 + (k < 3 ? 2 - k : k > 6 ? k - 6 : 0);
            PixelArt.fill(graphics, hx, hy, hx + 1, hy + 1, PixelArt.argb(0xFFFFFF, 0.5f));
        }

        if (!flask.isEmpty()) {
            // Bubbles take the new compound's colour while the reaction is fresh and a lightened
            // liquid colour otherwise; fresh also raises their spawn rate.
            bubbles(graphics, flask, surface, fresh ? bench.formed().color() : PixelArt.mix(liquid, 0xFFFFFF, 0.5f), fresh, dt);
            // A reaction that just landed: brighter specks in the new compound's colour.
            if (fresh) {
                // Seeded from the time in 60 ms steps, so the six specks hold still for 60 ms and
                // then move rather than changing every frame.
                RandomSource sparks = RandomSource.create(nowMs / 60);
                for (int i = 0; i < 6; i++) {
                    // Specks land below the surface; rows with half-width 1 or less are skipped.
                    int row = surface + 1 + sparks.nextInt(Math.max(1, rows - surface - 2));
                    int hw = halfWidth(row);
                    if (hw > 1) {
                        int sx = leftPos + CX - hw + 1 + sparks.nextInt(hw * 2 - 1);
                        PixelArt.fill(graphics, sx, topPos + LIP_Y + row, sx + 1, topPos + LIP_Y + row + 1,
                                PixelArt.argb(PixelArt.mix(bench.formed().color(), 0xFFFFFF, 0.6f), 0.9f));
                    }
                }
            }
        }

        // Pressure shows as faint vapour specks in the neck.
        float pressure = flask.pressure() / 100f;
        // Vapour appears above 15 % pressure with round(share × 10) specks, six at pressure 55,
        // each within the top min(surface, 18) rows and within 3 px of the axis.
        if (pressure > 0.15f) {
            RandomSource vapour = RandomSource.create(nowMs / 90);
            int puffs = Math.round(pressure * 10);
            for (int i = 0; i < puffs; i++) {
                int vy = topPos + LIP_Y + vapour.nextInt(Math.max(1, Math.min(surface, 18)));
                int vx = leftPos + CX - NECK + 1 + vapour.nextInt(1 + 2 * NECK - 2);
                PixelArt.fill(graphics, vx, vy, vx + 1, vy + 1, PixelArt.argb(0xFFFFFF, 0.25f + pressure * 0.4f));
            }
        }
    }

    /** Bubbles that start at the bottom and rise — their rate is the heat, drawn. */
    private void bubbles(GuiGraphicsExtractor graphics, Flask flask, int surface, int color, boolean reacting, float dt) {
        // Heat is 0 up to temperature 30 and rises linearly to 1 at 100; rate is bubbles per
        // second, 14 at full heat plus 26 while a reaction is fresh.
        float heat = Math.max(0, (flask.temperature() - 30f) / 70f);
        float rate = heat * 14 + (reacting ? 26 : 0);
        int rows = FLASK_BOTTOM - LIP_Y;
        // At most one spawn per frame, with chance rate × dt; none once 40 are alive or when the
        // surface is within two rows of the bottom.
        if (random.nextFloat() < rate * dt && bubbles.size() < 40 && surface < rows - 2) {
            // Spawns in rows 47 to 49 (y 131 to 133); rows with half-width 2 or less are skipped.
            int row = rows - 1 - random.nextInt(3); // near the bottom
            int hw = halfWidth(row);
            if (hw > 2) {
                Bubble bubble = new Bubble();
                // x starts at least 2 px inside the wall; speed is 14 to 36 px/s, plus up to 20
                // more at full heat.
                bubble.x = CX - hw + 2 + random.nextInt(hw * 2 - 3);
                bubble.y = LIP_Y + row;
                bubble.speed = 14 + random.nextFloat() * 22 + heat * 20;
                bubble.color = color;
                bubbles.add(bubble);
            }
        }

        Iterator<Bubble> it = bubbles.iterator();
        while (it.hasNext()) {
            Bubble bubble = it.next();
            bubble.y -= bubble.speed * dt;
            bubble.x += Mth.sin(bubble.y * 0.6f) * 0.15f;
            // A bubble is removed on reaching the surface row; otherwise its sine drift in x is
            // clamped inside that row's glass.
            int row = Math.round(bubble.y) - LIP_Y;
            if (row <= surface || row < 0) { it.remove(); continue; }
            // Kept inside the glass.
            int hw = halfWidth(row);
            bubble.x = Mth.clamp(bubble.x, CX - hw + 1, CX + hw - 2);
            int bx = leftPos + Math.round(bubble.x), by = topPos + Math.round(bubble.y);
            PixelArt.fill(graphics, bx, by, bx + 1, by + 1, PixelArt.argb(bubble.color, 0.95f));
            // Bubbles faster than 30 px/s draw a fainter second pixel as a trail.
            if (bubble.speed > 30) {
                PixelArt.fill(graphics, bx + 1, by, bx + 2, by + 1, PixelArt.argb(bubble.color, 0.5f));
            }
        }
    }

    /** The burner under the flask, with a flame that grows with the flame setting. */
    private void burner(GuiGraphicsExtractor graphics, int flame) {
        // Body, brass face, foot and nozzle are always drawn; the flame needs a setting above 0.
        int bx = leftPos + CX, by = topPos + BURNER_Y;
        // The burner body, its foot and its nozzle.
        PixelArt.fill(graphics, bx - 5, by, bx + 5, by + 9, PixelArt.argb(0x4A3312, 1f));
        PixelArt.fill(graphics, bx - 4, by + 1, bx + 4, by + 8, PixelArt.argb(0xC29445, 1f));
        PixelArt.fill(graphics, bx - 4, by + 1, bx - 3, by + 8, PixelArt.argb(0xF8E3A0, 1f));
        PixelArt.fill(graphics, bx - 7, by + 9, bx + 7, by + 11, PixelArt.argb(0x3A3640, 1f));
        PixelArt.fill(graphics, bx - 2, by - 2, bx + 2, by, PixelArt.argb(0x3A3640, 1f));
        if (flame <= 0) return;

        long now = Util.getMillis();
        // The flame is 1 + flame rows tall, each narrower toward the tip with a small flicker; at
        // setting 4 the base row's half-width is about 4.4 px and the tip fades toward 0.5 alpha.
        int height = 1 + flame;
        for (int k = 0; k < height; k++) {
            float t = k / (float) height;
            int w = Math.max(1, Math.round((1f - t) * (2f + flame * 0.6f) + Mth.sin(now / 70f + k) * 0.6f));
            int color = PixelArt.mix(0x3AF0FF, 0x9CFF6A, t); // base colour blending to the tip colour
            PixelArt.fill(graphics, bx - w, by - 3 - k, bx + w, by - 2 - k, PixelArt.argb(color, 0.9f - t * 0.5f));
        }
    }

    /**
     * Drops move by elapsed wall time, not frame delta: x glides from the pipette to the flask
     * axis in the first 62.5 % of FALL_MS (t × 1.6 reaches 1 at t 0.625), while y falls from local
     * 58 to 119 along t², speeding up as it goes.
     */
    private void fallingDrops(GuiGraphicsExtractor graphics) {
        long now = Util.getMillis();
        Iterator<Drop> it = drops.iterator();
        while (it.hasNext()) {
            Drop drop = it.next();
            float t = (now - drop.start()) / (float) FALL_MS; // fall progress
            if (t >= 1) { it.remove(); continue; }
            float sx = Mth.lerp(Math.min(1f, t * 1.6f), drop.fromX(), CX); // glide fast, then fall
            float sy = 58f + 61f * t * t;
            int px = leftPos + Math.round(sx), py = topPos + Math.round(sy);
            int color = drop.essence().color();
            PixelArt.fill(graphics, px, py, px + 2, py + 2, PixelArt.argb(color, 1f));
            PixelArt.fill(graphics, px, py - 1, px + 1, py, PixelArt.argb(color, 0.6f)); // tail
        }
    }

    /**
     * Shards fall under 220 px/s² of gravity and keep moving outside the alembic well but are
     * drawn only inside it; alpha fades linearly to 0 at 1400 ms.
     */
    private void flyingShards(GuiGraphicsExtractor graphics, float dt) {
        long now = Util.getMillis();
        Iterator<Shard> it = shards.iterator();
        while (it.hasNext()) {
            Shard shard = it.next();
            if (now - shard.born > 1400) { it.remove(); continue; }
            shard.vy += 220 * dt;
            shard.x += shard.vx * dt;
            shard.y += shard.vy * dt;
            float fade = 1f - (now - shard.born) / 1400f;
            int sx = leftPos + Math.round(shard.x), sy = topPos + Math.round(shard.y);
            if (sx < leftPos + FX || sx > leftPos + FX + FW || sy < topPos + FY || sy > topPos + PANEL_BOTTOM) continue;
            PixelArt.fill(graphics, sx, sy, sx + shard.length, sy + 1, PixelArt.argb(shard.color, fade));
        }
    }

    /** An icon for each essence in the flask; the quantities are drawn with the labels. */
    private void contents(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench) {
        // Up to seven essences, 10 px apart; extractLabels draws the amounts beside them with the
        // same limit and spacing.
        List<Essence> in = bench.flask().contents();
        for (int i = 0; i < in.size() && i < 7; i++) {
            Essence essence = in.get(i);
            PixelArt.essence(graphics, essence, leftPos + CONTENTS_X, topPos + CONTENTS_Y + i * 10, 9, 0xFF000000 | essence.color());
        }
    }

    /** The valve: the five flame notches as lit tiles you stroke across. */
    private void valve(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench, int mouseX, int mouseY) {
        // hoverFlame is -1 unless the mouse is over the strip or a drag is active; during a drag
        // the tile under the cursor is highlighted even off the strip.
        int flame = bench.flask().flame();
        int hoverFlame = !overValve(mouseX, mouseY) && !draggingValve ? -1 : flameAt(mouseX);
        long now = Util.getMillis();
        for (int k = 0; k < 5; k++) {
            int x = leftPos + tileX(k), y = topPos + VALVE_Y;
            // Each tile's strip colour is the zone its notch's heat falls in, from
            // Reactions.zoneAt(Flask.flameHeat(k)).
            int zone = Reactions.zoneAt(Flask.flameHeat(k));
            boolean set = k == flame;
            // Every notch up to the set one is lit at full strip and sprite alpha; higher notches
            // are dimmed.
            boolean lit = k <= flame;

            // The set notch shows the pressed frame and the hovered notch the hover frame.
            Identifier frame = set ? BUTTON_PRESSED : k == hoverFlame ? BUTTON_HOVER : BUTTON;
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, frame, x, y, TILE_W, TILE_H);

            // The zone as a coloured strip; the set notch also gets a pulsing border.
            PixelArt.fill(graphics, x + 3, y + TILE_H - 4, x + TILE_W - 3, y + TILE_H - 3,
                    PixelArt.argb(ZONE_COLORS[zone], lit ? 1f : 0.3f));

            if (set) {
                // The pulse period is about 1.5 s (2π × 240 ms), so the glow alpha swings between
                // 0.25 and 0.6.
                float pulse = 0.5f + 0.5f * Mth.sin(now / 240f);
                int glow = PixelArt.argb(ZONE_COLORS[zone], 0.25f + 0.35f * pulse);
                PixelArt.fill(graphics, x + 1, y - 1, x + TILE_W - 1, y, glow);
                PixelArt.fill(graphics, x + 1, y + TILE_H, x + TILE_W - 1, y + TILE_H + 1, glow);
                PixelArt.fill(graphics, x - 1, y + 1, x, y + TILE_H - 1, glow);
                PixelArt.fill(graphics, x + TILE_W, y + 1, x + TILE_W + 1, y + TILE_H - 1, glow);
            }
            PixelArt.flush(graphics);

            int sink = set ? 1 : 0;
            if (k == 0) {
                // Off: a bare nozzle with no flame.
                int cx = x + TILE_W / 2;
                int nozzle = PixelArt.argb(lit ? 0x9A90B8 : 0x5A5070, 1f);
                PixelArt.fill(graphics, cx - 3, y + 7 + sink, cx + 3, y + 9 + sink, nozzle);
                PixelArt.fill(graphics, cx - 1, y + 5 + sink, cx + 1, y + 7 + sink, nozzle);
                PixelArt.flush(graphics);
            } else {
                // Growing flames — the lit size IS the heat, so the notch shows what it does.
                int size = 5 + k * 2;
                // The set notch's flame flickers.
                int flicker = set ? Math.round(Mth.sin(now / 90f + k) * 0.6f) : 0;
                // The flame sprite is 5 + 2k px, 7 at notch 1 up to 13 at notch 4, anchored 4 px
                // above the tile's base; the set notch sinks 1 px and flickers by up to one pixel.
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, FLAME,
                        x + (TILE_W - size) / 2 + sink, y + TILE_H - 4 - size + sink - flicker, size, size,
                        lit ? 0xFFFFFFFF : 0x70FFFFFF);
            }
        }
    }

    /** The pressure gauge. */
    private void dial(GuiGraphicsExtractor graphics, float pressure) {
        int cx = leftPos + GAUGE_CX, cy = topPos + DIAL_Y;

        // The face is a sprite and the needle sweeps 270 degrees; above three-quarters of the
        // scale it trembles.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, DIAL_FACE, cx - DIAL / 2, cy - DIAL / 2, DIAL, DIAL);
        // Pressure is read on a 0..100 scale; above 75 % the needle jitters with an amplitude of
        // 40 × (share − 0.75) degrees, up to 10 at full.
        float share = Mth.clamp(pressure / 100f, 0, 1);
        float shake = share > 0.75f ? Mth.sin(Util.getMillis() / 25f) * 40f * (share - 0.75f) : 0;
        // Degrees, -135° when empty to +135° when full.
        float angle = (-135f + 270f * share + shake) * 0.017453292F;
        // The angle is in radians (0.017453292 = π/180): pressure 0 points to −135°, 50 straight
        // up, 100 to +135°. The pose is translated and rotated only inside push and pop, so later
        // drawing is unaffected.
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy);
        graphics.pose().rotate(angle);
        // The 3 px wide needle runs from 13 px above the pivot to 2 px below it, so it turns about
        // a point near its lower end.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, NEEDLE, -1, -(DIAL / 2 - 3), 3, DIAL / 2 - 1);
        graphics.pose().popMatrix();
    }

    /** The thermometer, with its zone bands, the flame's heat and the observed reactions beside it. */
    private void thermometer(GuiGraphicsExtractor graphics, LabBenchBlockEntity bench, RuneKnowledge knowledge) {
        int x = leftPos + THERMO_X, top = topPos + THERMO_TOP;
        Flask flask = bench.flask();
        // The scale is shaded by zone, so the answer to "what flame should I set" is a colour you
        // match, not a number you divide.
        HexPlate.well(graphics, x - 1, top - 1, 12, THERMO_H + 2);
        // The band of the current temperature's zone is drawn brighter than the others.
        int zone = Reactions.zoneAt(flask.temperature());
        // Five equal 14 px bands on the 70 px scale, zone 0 at the bottom; zy1 is a band's lower
        // edge and zy0 its upper.
        float span = THERMO_H / 5f;
        for (int z = 0; z < 5; z++) {
            int zy1 = top + THERMO_H - Math.round(z * span), zy0 = top + THERMO_H - Math.round((z + 1) * span);
            PixelArt.fill(graphics, x, zy0, x + 10, zy1, PixelArt.argb(ZONE_COLORS[z], z == zone ? 0.35f : 0.14f));
            // Dark separators mark band boundaries, except below zone 0.
            if (z > 0) PixelArt.fill(graphics, x, zy1, x + 10, zy1 + 1, PixelArt.argb(0x000000, 0.5f));
            // A tick in the zone's colour on the right, at the middle of its band.
            PixelArt.fill(graphics, x + 12, zy0 + Math.round(span / 2), x + 14, zy0 + Math.round(span / 2) + 1, PixelArt.argb(ZONE_COLORS[z], 0.6f));
        }

        // Mercury height is linear in temperature on 0..100, so 50 gives 35 px; the column runs 4
        // px past the scale's foot into the bulb.
        int column = Math.round(THERMO_H * flask.temperature() / 100f);
        int mercury = ZONE_COLORS[zone];
        PixelArt.fill(graphics, x + 3, top + THERMO_H - column, x + 7, top + THERMO_H + 4, PixelArt.argb(mercury, 1f));
        PixelArt.fill(graphics, x + 3, top + THERMO_H - column, x + 4, top + THERMO_H + 4, PixelArt.argb(0xFFFFFF, 0.35f));
        PixelArt.disc(graphics, x + 5, top + THERMO_H + 8, 12, PixelArt.argb(mercury, 1f), PixelArt.argb(0x0A0810, 1f)); // the bulb

        // A marker on the left at the heat the current flame setting drives toward.
        int flameY = top + THERMO_H - Math.round(THERMO_H * Flask.flameHeat(flask.flame()) / 100f);
        // Three single-pixel columns, 5, 3 and 1 px tall, form a small right-pointing arrowhead at
        // flameY.
        for (int k = 0; k < 3; k++) {
            PixelArt.fill(graphics, x - 4 + k, flameY - 2 + k, x - 3 + k, flameY + 3 - k, PixelArt.argb(0xF8E3A0, 1f));
        }

        // Observed links of the plan's chain, marked beside the zone they react in, up to four per zone.
        ExperimentPlan plan = bench.plan();
        if (plan != null) {
            // Counts observed compounds per zone; only the first four in a zone get an icon, 10 px
            // apart from KNOWN_X and set about the middle of that zone's band.
            int[] perZone = new int[5];
            for (Essence compound : plan.chain()) {
                if (!knowledge.observed(compound)) continue;
                int z = Reactions.zone(compound);
                if (perZone[z]++ < 4) {
                    int cy = top + THERMO_H - Math.round((z + 0.5f) * span) - 4;
                    PixelArt.essence(graphics, compound, leftPos + KNOWN_X + (perZone[z] - 1) * 10, cy,
                            9, 0xFF000000 | compound.color());
                }
            }
        }
    }

    /**
     * Labels are placed in panel-local coordinates, without leftPos or topPos, unlike
     * extractBackground. Slot captions draw even without a bench; the rest needs one.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        HexPlate.line(graphics, font, title, titleLabelX, titleLabelY, imageWidth - 16, 0xFFF8E3A0, true);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE8E0F0, false);

        // Captions for the bench's own slots.
        int slotCaption = 189;
        // Captions under the flask and sample slots on the left and the notes slot on the right,
        // each centred in a 56 px column.
        HexPlate.centered(graphics, font, Component.translatable(KEY + "caption.flask"),
                36, slotCaption, 56, 0xFF9A90B8);
        HexPlate.centered(graphics, font, Component.translatable(KEY + "caption.sample"),
                36, slotCaption + 34, 56, 0xFF9A90B8);
        HexPlate.centered(graphics, font, Component.translatable(KEY + "caption.notes"),
                264, slotCaption, 56, 0xFF9A90B8);

        LabBenchBlockEntity bench = bench();
        if (bench == null) return;

        // The seal button's label.
        boolean ready = sealable(bench);
        // The seal label sits right of its icon, bright while sealable and grey otherwise.
        HexPlate.line(graphics, font, Component.translatable(KEY + "seal"), SEAL_X + 19, SEAL_Y + 5,
                SEAL_W - 22, ready ? 0xFFFFF4C0 : 0xFF7A7090, ready);

        Flask flask = bench.flask();
        ExperimentPlan plan = bench.plan();

        // The plan: target name, amount and purity as text, and what sample it needs.
        int tx = JX + 3;
        // Without a plan, the plan area shows a centred prompt to pick a topic.
        if (plan == null) {
            HexPlate.centeredParagraph(graphics, font, Component.translatable(KEY + "pick"), JX + JW / 2, 86, JW - 8, 6, 0xFF9A90B8);
        } else {
            Essence target = plan.target();
            HexPlate.line(graphics, font, Component.translatable(target.translationKey()), tx + 12, PLAN_Y + 1, 60,
                    0xFF000000 | target.color(), false);
            // Amount as current/goal, with the current value formatted by parts(); purity as
            // rounded percentages, right-aligned at the well's edge.
            graphics.text(font, Component.literal(parts(flask.amount(target)) + "/" + plan.amount()), tx, PLAN_Y + 11, 0xFFE8E0F0, false);
            String purity = Math.round(flask.purity(target) * 100) + "%/" + Math.round(plan.purity() * 100) + "%";
            graphics.text(font, Component.literal(purity), tx + JW - 6 - font.width(purity), PLAN_Y + 11, 0xFF9A90B8, false);
            // The sample line is 50 px wide when a sample is needed, leaving room for the sample
            // slot at its right.
            Component sampleText = Component.translatable(plan.needsSample() ? KEY + "sample" : KEY + "sample.none");
            HexPlate.line(graphics, font, sampleText, tx, 155, plan.needsSample() ? 50 : 72, 0xFF9A90B8, false);
        }

        // The contents column: a quantity beside each icon.
        List<Essence> in = flask.contents();
        // Amounts line up with the icons from contents(): the same seven-row limit, 10 px steps,
        // 11 px to the right.
        for (int i = 0; i < in.size() && i < 7; i++) {
            graphics.text(font, Component.literal(parts(flask.amount(in.get(i)))),
                    CONTENTS_X + 11, CONTENTS_Y + 1 + i * 10, 0xFFE8E0F0, false);
        }

        // The temperature, as the zone's name in its own colour plus the number.
        int zone = Reactions.zoneAt(flask.temperature());
        int textX = KNOWN_X;
        // The zone name in its colour at the foot of the right bank, with the rounded temperature
        // and a degree sign below.
        HexPlate.line(graphics, font, Component.translatable(KEY + "zone." + zone), textX, 154,
                289 - textX, 0xFF000000 | ZONE_COLORS[zone], false);
        graphics.text(font, Component.literal(Math.round(flask.temperature()) + "\u00b0"), textX, 163, 0xFF9A90B8, false);

        // The status line: a recent message, otherwise what the bench is waiting on.
        int color = 0xFF9A90B8;
        Component status = null;
        // Priority: an outcome from the last 50 game ticks beats a message under 3500 ms old,
        // which beats the waiting text; when all are absent nothing is drawn.
        if (toast != null && Util.getMillis() - toastAt < 3500) {
            status = toast;
            color = toastColor;
        } else {
            status = waiting(bench, plan);
        }
        // A recent outcome takes over the status line for a moment.
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getGameTime() - bench.outcomeAt() < 50
                && bench.outcome() != 0) {
            int outcome = bench.outcome();
            // Outcome 1 reads sealed, 2 caught, and any other non-zero value burst; an outcome of
            // 0 never takes over.
            status = Component.translatable(KEY + switch (outcome) {
                case 1 -> "sealed";
                case 2 -> "caught";
                default -> "burst";
            });
            color = outcome == 1 ? 0xFF6CFF8A
                    : outcome == 2 ? 0xFFC08AFF : 0xFFE0503C;
        }
        if (status != null) {
            // Centred over the alembic at STATUS_Y and wrapped to FW − 8 px.
            HexPlate.centeredParagraph(graphics, font, status, FX + FW / 2, STATUS_Y, FW - 8, 2, color);
        }
    }

    /** What the bench is waiting on, checked in order; null when nothing is in the way. */
    private @Nullable Component waiting(LabBenchBlockEntity bench, @Nullable ExperimentPlan plan) {
        // Checks run in order and the first gap wins: no flask, no rack pipette with 4 or more
        // available, no topic, then for a ready bench either ready or a request naming the sample;
        // only a bench that is not ready reaches the pressure warning above 75.
        if (!bench.hasFlask()) return Component.translatable(KEY + "need.flask");
        // Reads the predicted supply, so this notice can appear as soon as the last drops are
        // sent, before the next rebuild.
        if (rack.stream().noneMatch(e -> available[e.ordinal()] >= 4)) {
            return Component.translatable(KEY + "need.jars");
        }
        if (plan == null) return Component.translatable(KEY + "need.topic");
        if (bench.ready()) {
            return plan.sampleFits(bench.getItem(1))
                    ? Component.translatable(KEY + "ready")
                    : Component.translatable(KEY + "need.sample", sampleName(plan));
        }
        // Warn while the pressure is high.
        if (bench.flask().pressure() > 75f) {
            return Component.translatable(KEY + "warn.pressure").withStyle(ChatFormatting.RED);
        }
        return null;
    }

    /**
     * The sample item's hover name, or an empty component when the plan has no resolvable sample.
     */
    private static Component sampleName(ExperimentPlan plan) {
        ItemStack icon = sampleIcon(plan);
        return icon.isEmpty() ? Component.empty() : icon.getHoverName();
    }

    /** One decimal below ten, whole numbers from there on. */
    private static String parts(float amount) {
        // The cut-off is 9.95 because amounts from there would print as 10.0 with one decimal;
        // 9.96 shows as 10, 3.14 as 3.1 and 12.6 as 13. Locale.ROOT keeps a dot as the decimal
        // mark.
        return amount >= 9.95f ? Integer.toString(Math.round(amount)) : String.format(Locale.ROOT, "%.1f", amount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // After the normal render state, queues at most one tooltip, each line wrapped at 200 px.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        LabBenchBlockEntity bench = bench();
        if (bench == null) return;

        List<Component> tip = tooltip(bench, mouseX, mouseY);
        if (!tip.isEmpty()) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            for (Component line : tip) lines.addAll(font.split(line, 200));
            graphics.setTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    /**
     * Returns the first tooltip that matches, in the fixed order topics, pipettes, chain rows,
     * plan, sample line, seal, valve, thermometer, gauge, vent, pour, contents, empty bench slots;
     * an empty list means no tooltip.
     */
    private List<Component> tooltip(LabBenchBlockEntity bench, int mouseX, int mouseY) {
        RuneKnowledge knowledge = ClientKnowledge.get();

        int topicIndex = topicAt(mouseX, mouseY);
        if (topicIndex >= 0) {
            ResearchTopic topic = ResearchTopics.lab().get(topicIndex);
            // Locked topics only say they are closed and show no target.
            if (!Guide.client().canResearch(topic, knowledge)) {
                return List.of(Component.translatable(KEY + "topic.closed").withStyle(ChatFormatting.GRAY));
            }
            // Builds a plan for the hovered topic here, separately from bench.plan(), to name its
            // target and amount.
            ExperimentPlan plan = ExperimentPlan.of(topic, true);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable(topic.translationKey()).withColor(topic.color()));
            lines.add(Component.translatable(KEY + "topic.make", plan.amount(), name(plan.target())).withStyle(ChatFormatting.GRAY));
            if (knowledge.researched(topic)) {
                lines.add(Component.translatable(KEY + "topic.done").withStyle(ChatFormatting.GREEN));
            }
            return lines;
        }

        Essence pipette = pipetteAt(mouseX, mouseY);
        if (pipette != null) {
            // Shows the predicted available amount; below 4 the dropper reads as empty even when a
            // little remains.
            int mb = available[pipette.ordinal()];
            return List.of(name(pipette),
                    mb >= 4
                            ? Component.translatable(KEY + "dropper", mb).withStyle(ChatFormatting.GRAY)
                            : Component.translatable(KEY + "dropper.empty").withStyle(ChatFormatting.RED));
        }

        // The reaction chain rows: which reaction each row is, and its zone once observed.
        ExperimentPlan plan = bench.plan();
        if (plan != null) {
            List<Essence> chain = plan.chain();
            for (int i = 0; i < chain.size() && i < 3; i++) {
                // Hit rows mirror journal(): row i is chain element size − 1 − i, spanning
                // CHAIN_STEP px from a pixel above its icons.
                if (over(mouseX, mouseY, JX + 3, CHAIN_Y + i * CHAIN_STEP - 1, JW - 6, CHAIN_STEP)) {
                    Essence compound = chain.get(chain.size() - 1 - i);
                    Essence[] parents = compound.parents();
                    return List.of(
                            Component.translatable(KEY + "reaction", name(parents[0]), name(parents[1]), name(compound)),
                            knowledge.observed(compound)
                                    ? Component.translatable(KEY + "reaction.zone", Component.translatable(KEY + "zone." + Reactions.zone(compound)).withColor(ZONE_COLORS[Reactions.zone(compound)]))
                                    : Component.translatable(KEY + "reaction.unknown").withStyle(ChatFormatting.GRAY));
                }
            }
            // The 32 px tall area from PLAN_Y covers the target line, the amount text and both
            // bars.
            if (over(mouseX, mouseY, JX + 3, PLAN_Y - 1, JW - 6, 32)) {
                return List.of(
                        Component.translatable(KEY + "goal", plan.amount(), name(plan.target()), Math.round(plan.purity() * 100)));
            }
            // The sample line has a tooltip only when the plan needs a sample.
            if (over(mouseX, mouseY, JX + 3, SAMPLE_LINE_Y - 2, JW - 6, 20) && plan.needsSample()) {
                return List.of(
                        Component.translatable(KEY + "goal.sample", sampleName(plan)),
                        Component.translatable(KEY + "slot.sample").withStyle(ChatFormatting.GRAY));
            }
        }
        if (over(mouseX, mouseY, SEAL_X, SEAL_Y, SEAL_W, SEAL_H)) {
            return List.of(Component.translatable(KEY + "seal.hint").withStyle(ChatFormatting.GRAY));
        }

        if (overValve(mouseX, mouseY)) {
            // While dragging, the tooltip follows the set notch rather than the one under the
            // cursor.
            int flame = draggingValve ? bench.flask().flame() : flameAt(mouseX);
            int zone = Reactions.zoneAt(Flask.flameHeat(flame));
            return List.of(
                    Component.translatable(KEY + "flame", flame,
                            Component.translatable(KEY + "zone." + zone).withColor(ZONE_COLORS[zone])),
                    Component.translatable(KEY + "flame.hint").withStyle(ChatFormatting.GRAY));
        }
        if (overThermometer(mouseX, mouseY)) {
            int zone = Reactions.zoneAt(bench.flask().temperature());
            return List.of(
                    Component.translatable(KEY + "thermometer", Math.round(bench.flask().temperature()),
                            Component.translatable(KEY + "zone." + zone).withColor(ZONE_COLORS[zone])),
                    Component.translatable(KEY + "thermometer.hint").withStyle(ChatFormatting.GRAY));
        }

        // The gauge's hit box is its 32 px sprite square around the pivot.
        if (over(mouseX, mouseY, GAUGE_CX - DIAL / 2, DIAL_Y - DIAL / 2, DIAL, DIAL)) {
            return List.of(Component.translatable(KEY + "pressure", Math.round(bench.flask().pressure())),
                    Component.translatable(KEY + "pressure.hint").withStyle(ChatFormatting.GRAY));
        }

        if (over(mouseX, mouseY, VENT_X, BUTTONS_Y, BUTTON_W, BUTTON_H)) {
            return List.of(Component.translatable(KEY + "vent"),
                    Component.translatable(KEY + "vent.hint").withStyle(ChatFormatting.GRAY));
        }
        if (over(mouseX, mouseY, POUR_X, BUTTONS_Y, BUTTON_W, BUTTON_H)) {
            return List.of(Component.translatable(KEY + "pour"),
                    Component.translatable(KEY + "pour.hint").withStyle(ChatFormatting.GRAY));
        }

        List<Essence> in = bench.flask().contents();
        for (int i = 0; i < in.size() && i < 7; i++) {
            // Each contents row is hit by a 30 x 10 box covering its icon and amount.
            if (over(mouseX, mouseY, CONTENTS_X, CONTENTS_Y + i * 10, 30, 10)) {
                return List.of(name(in.get(i)));
            }
        }

        // Each empty bench slot explains its purpose; the sample slot names the plan's sample.
        if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < 3
                && !(hoveredSlot.container instanceof Inventory)) {
            // An empty sample slot names the plan's sample when one is needed; other empty bench
            // slots (indices 0 to 2 of the bench's container) give their generic hint.
            if (hoveredSlot.index == 1 && plan != null && plan.needsSample()) {
                return List.of(Component.translatable(KEY + "goal.sample", sampleName(plan)));
            }
            // Index 0 is the flask slot, 1 the sample slot, and 2 the output.
            String hint = switch (hoveredSlot.index) {
                case 0 -> "flask";
                case 1 -> "sample";
                default -> "output";
            };
            return List.of(Component.translatable(KEY + "slot." + hint).withStyle(ChatFormatting.GRAY));
        }
        return List.of();
    }

    /**
     * An essence's name in its own colour, used throughout the tooltips.
     */
    private static Component name(Essence essence) {
        return Component.translatable(essence.translationKey()).withColor(essence.color());
    }
}
