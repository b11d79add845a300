/*
 * Client screen for a research table: a book tab for picking a topic and a desk tab where a thread
 * is painted across a hex board, both over one menu. On the desk the screen keeps a local copy of
 * the thread as (from, cell) pairs. It checks each step against ResearchSheet.trace and the ink on
 * hand, and sends the whole thread to the server when a stroke is released, bursts or completes.
 * Each frame it rereads the server's sheet from the block entity; syncThread may replace the local
 * thread, and noticeBurn may start a burn animation. Tooltips are cleared at the start of
 * extractBackground, filled by the desk and loupe drawing, and shown as one wrapped tooltip at the
 * end of extractRenderState.
 */
package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.InkSupply;
import com.galtaria.hextale.block.Requirement;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.book.StarBook;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.network.ResearchActionPayload;
import com.galtaria.hextale.network.ResearchMessagePayload;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.HexGrid;
import com.galtaria.hextale.research.ResearchBoard;
import com.galtaria.hextale.research.ResearchBoards;
import com.galtaria.hextale.research.ResearchSheet;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Research table screen with two tabs sharing one container: the star book, where a topic is chosen,
 * and the desk, where the thread is painted on the research board.
 * <p>
 * Ink is shown as one vial per essence of the board, with a shaded part for what the open thread
 * would spend, and ghosted slots mark the items still missing.
 */
public class ResearchTableScreen extends AbstractContainerScreen<ResearchTableMenu> implements StarBook.Host {

    /**
     * Ordinals double as tab indices: tabX, the icon array in renderTabs and the key array in
     * renderTabTooltips all assume BOOK is 0 and DESK is 1, so reordering the constants swaps
     * their icons and tooltips.
     */
    private enum Tab { BOOK, DESK }

    private static final Identifier BOOK_TEXTURE = Hextale.id("textures/gui/research_book.png");
    private static final Identifier DESK_TEXTURE = Hextale.id("textures/gui/research_desk.png");
    private static final Identifier WIDGETS = Hextale.id("textures/gui/research_table_widgets.png");
    /**
     * Full pixel size of the widgets sheet, passed to every blit from it so UVs scale against the
     * whole texture; tab sprites sit in row 0 and ghost icons in row 24.
     */
    private static final int WIDGETS_SIZE_X = 256;
    private static final int WIDGETS_SIZE_Y = 128;

    /**
     * Prefix for every translation key on this screen; suffixes such as "goal", "burn.hint" or
     * "slot.paper" are appended where the text is built.
     */
    private static final String KEY = "gui.hextale.research_table.";
    private static final int TAB_WIDTH = 24;
    private static final int TAB_HEIGHT = 20;

    /**
     * Colours are plain RGB without alpha; callers OR in 0xFF000000 or pass them through
     * PixelArt.argb before drawing.
     */
    private static final int TEXT = 0xF0E3C2;
    private static final int TEXT_MUTED = 0xC9B48A;
    private static final int PANEL_X = 252;

    /**
     * Board rectangle relative to leftPos/topPos; overBoard hit-tests against it, and the toast is
     * centred on it and placed near its bottom edge.
     */
    private static final int BOARD_X = 4;
    private static final int BOARD_Y = 24;
    private static final int BOARD_W = 244;
    private static final int BOARD_H = 234;

    private static final int BURN_X = 225;
    private static final int BURN_Y = 31;
    private static final int BURN_SIZE = 16;
    /**
     * Arming window for the burn button: a press at time t arms it, and a second press before t +
     * 3000 ms sends the burn.
     */
    private static final long BURN_ARM_MILLIS = 3000;

    private static final int HEADER_TEXT_W = 168;

    /**
     * Vials start at this x and are spaced VIAL_STEP apart; renderVials centres them as if nine
     * fitted across the panel.
     */
    private static final int VIAL_X = 258;
    private static final int VIAL_Y = 64;
    private static final int VIAL_STEP = 23;
    private static final int VIAL_W = 12;
    private static final int VIAL_H = 30;

    /**
     * A toast lives 4.5 s in all; a vial flashes for 0.7 s after ink refuses a stroke.
     */
    private static final long TOAST_MILLIS = 4500;
    private static final long FLASH_MILLIS = 700;

    /** Ghost icon indices in the widgets texture. */
    private static final int GHOST_DIARY = 0;
    /**
     * Indices are multiplied by 16 in ghost() to get the u offset, so diary, paper and orb sit at
     * u 0, 16 and 32 in row 24.
     */
    private static final int GHOST_PAPER = 1;
    private static final int GHOST_ORB = 2;

    /**
     * Both views are laid out from leftPos/topPos in init and turn mouse positions into cells,
     * corners and loupe grabs.
     */
    private final BoardView board = new BoardView();
    private final LoupeView loupe = new LoupeView();
    /**
     * Created once, on the first init, so a resize that calls init again keeps the book, the
     * chosen tab and the vial levels.
     */
    private StarBook book;
    private Tab tab;

    /** Collected while rendering and drawn with everything else on top. */
    private @Nullable List<Component> pendingTooltip;

    /* ── thread state ── */

    /** Extension pairs, starting at the centre. */
    private int[] tree = new int[0];
    /** Where the next stroke continues from. */
    private int head = HexGrid.CENTRE;
    /** Number of pairs in {@link #tree} at press time - can't retract past it. */
    private int strokeBase;
    /** Session-only dark-cell flags, per topic. */
    private static final Map<ResearchTopic, BitSet> FLAGS = new HashMap<>();
    /** The topic and attempt the local thread belongs to. */
    private @Nullable ResearchTopic threadTopic;
    /**
     * Compared together with threadTopic in syncThread; a burnt sheet keeps its topic but bumps
     * the attempt, which forces the local thread to be replaced.
     */
    private int threadAttempt;

    /** The server revision this screen last caught up to. */
    private int serverRevision = Integer.MIN_VALUE;

    /**
     * True from a press that starts or continues a stroke until release, a burst, completion or a
     * burn; while true, syncThread does not adopt newer server revisions.
     */
    private boolean dragging;
    private ResearchSheet.@Nullable Trace trace;

    /** Key of the last fog update - fog is only recomputed when it changes. */
    private String fogKey = "";

    /** Burn count last seen from the server - spots a burn not started from this screen too. */
    private int seenBurns = -1;
    /** The board last drawn - kept for the burn animation. */
    private @Nullable ResearchBoard lastBoard;
    /** A burn animation in progress. */
    private BoardView.@Nullable Burn burning;
    /** When the burn button was first pressed - 0 when not armed. A second press within {@link #BURN_ARM_MILLIS} burns. */
    private long burnArmed;

    /**
     * Current toast text; an empty component means no toast is shown.
     */
    private Component toast = Component.empty();
    private ResearchMessagePayload.Tone toastTone = ResearchMessagePayload.Tone.INFO;
    private long toastStart;

    /** Per-essence flash time after a stroke the ink could not pay for. */
    private final long[] vialFlash = new long[Essence.values().length];

    /** Displayed vial levels (mB), eased towards the real amounts. */
    private final float[] vialLevel = new float[Essence.values().length];

    /** Ink supply, cached for the current millisecond - it is asked several times a frame. */
    private @Nullable InkSupply supply;
    /**
     * Millisecond the cached supply was read in; a different millisecond triggers a fresh read.
     */
    private long supplyFrame;

    /** Set when a stroke is refused for a missing item - highlights that item's ghost slot. */
    private long requirementFlash;

    /**
     * Running count of plain ink steps across strokes, used to play a brush sound on every third
     * one.
     */
    private int lastStepSound;

    /**
     * Fixed image of 468 by 262 pixels: the board on the left, the header, vials and slots on the
     * right.
     */
    public ResearchTableScreen(ResearchTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 468, 262);
        // The inventory label is hidden.
        this.inventoryLabelX = -1000;
        this.titleLabelX = 8;
        this.titleLabelY = 7;
    }

    /**
     * The first call creates the book, picks the opening tab and marks the vials unset; later
     * calls only lay out the book, board and loupe again at the new position.
     */
    @Override
    protected void init() {
        super.init();
        if (this.book == null) {
            this.book = new StarBook(this);
            ResearchTableBlockEntity table = table();
            // A topic already on the table, or a missing diary, opens the desk; otherwise the book.
            boolean subject = table != null && table.sheet().topic() != null;
            // Examples: a topic on the sheet opens the desk; no topic but a missing diary also
            // opens the desk so its ghost slot is visible; no topic with a diary present opens the
            // book.
            setTab(!subject && missingDiary() == null ? Tab.BOOK : Tab.DESK);
            // -1 marks each vial level as unset, so renderVials snaps the shown level to the real
            // amount on its first frame instead of easing up from zero.
            Arrays.fill(vialLevel, -1f);
        }
        book.layout(this.leftPos + BOARD_X, this.topPos + BOARD_Y, this.imageWidth - 8, this.imageHeight - 28);
        board.layout(this.leftPos, this.topPos);
        loupe.layout(this.leftPos, this.topPos);
        // Applied again on every init so the menu's slot visibility matches the tab after a
        // resize.
        setTab(tab);
    }

    /**
     * Slots are shown only on the desk, so the book tab hides the item slots.
     */
    private void setTab(Tab tab) {
        this.tab = tab;
        menu.setSlotsVisible(tab == Tab.DESK);
    }

    /**
     * Null while there is no client or level, or when the block at the menu's position is no
     * longer a research table.
     */
    private @Nullable ResearchTableBlockEntity table() {
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(menu.pos()) instanceof ResearchTableBlockEntity entity ? entity : null;
    }

    /** The diary requirement still missing, or null. */
    private @Nullable Requirement missingDiary() {
        // Asks Requirement.diary with the menu's container and the local player; null also when
        // there is no player.
        return minecraft == null || minecraft.player == null ? null
                : Requirement.diary(menu.table(), minecraft.player);
    }

    /** The first requirement still missing for painting, or null. */
    private @Nullable Requirement missing() {
        // The paid flag counts only while the sheet is not done here, and is handed to
        // Requirement.firstMissing together with the container and player.
        ResearchTableBlockEntity table = table();
        boolean paid = table != null && table.sheet().paid() && !done(table);
        return minecraft == null || minecraft.player == null ? null
                : Requirement.firstMissing(menu.table(), minecraft.player, paid);
    }

    private void send(ResearchActionPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    /**
     * Plays a non-positional UI sound through the client sound manager.
     */
    private static void sound(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /**
     * Called with server messages; empty text is ignored so it cannot blank a toast already
     * showing, and any other text replaces the toast and restarts its timer.
     */
    public void onMessage(Component text, ResearchMessagePayload.Tone tone) {
        if (text.getString().isEmpty()) return;
        toast = text;
        toastTone = tone;
        toastStart = Util.getMillis();
    }

    /* ── StarBook.Host ── */

    @Override
    public @Nullable ResearchTopic researching() {
        // Reads the topic straight from the table's sheet, so the book reflects server state and
        // not the local thread.
        ResearchTableBlockEntity table = table();
        return table == null ? null : table.sheet().topic();
    }

    @Override
    public void research(ResearchTopic topic) {
        // Sends SELECT with the topic's index and switches to the desk at once; the board for the
        // topic shows up later through currentBoard.
        send(ResearchActionPayload.of(menu.pos(), ResearchActionPayload.Action.SELECT, topic.index()));
        sound(SoundEvents.BOOK_PAGE_TURN, 1f, 1f);
        setTab(Tab.DESK);
    }

    /**
     * Non-blocking: getNow(null) returns null until the board request for this topic and attempt
     * has completed, and the desk draws its empty state meanwhile.
     */
    private @Nullable ResearchBoard currentBoard() {
        ResearchTableBlockEntity table = table();
        // Keyed by attempt too - a burnt sheet keeps its topic but gets a new board.
        ResearchTopic topic = table == null ? null : table.sheet().topic();
        return topic == null ? null : ResearchBoards.request(topic, table.sheet().attempt()).getNow(null);
    }

    /** Adopt the server's thread when the sheet changes or the server has a newer revision. */
    private void syncThread(ResearchTableBlockEntity table, ResearchBoard current) {
        ResearchSheet sheet = table.sheet();
        if (threadTopic != current.topic() || threadAttempt != sheet.attempt()) {
            threadTopic = current.topic();
            threadAttempt = sheet.attempt();
            tree = sheet.tree().clone();
            serverRevision = sheet.revision();
            board.reset();
            trace = null;
            head = lastCell();
        } else if (!dragging && serverRevision != sheet.revision()) {
            // Only when not dragging - a stale echo of our own stroke must not rewind the one being drawn.
            serverRevision = sheet.revision();
            tree = sheet.tree().clone();
            trace = null;
            head = lastCell();
        }
        // A null trace means the thread changed without being traced, so it is traced again here
        // against the current board.
        if (trace == null) {
            trace = ResearchSheet.trace(current, tree);
            if (trace == null) {
                // A thread this client cannot trace is dropped and started over from the centre.
                tree = new int[0];
                trace = ResearchSheet.trace(current, tree);
                head = HexGrid.CENTRE;
            }
        }
    }

    /**
     * The last array element is the destination of the last pair, so an empty thread starts from
     * the centre.
     */
    private int lastCell() {
        return tree.length == 0 ? HexGrid.CENTRE : tree[tree.length - 1];
    }

    /**
     * Destinations sit at odd indices. Example: tree [C, a, a, b] paints a and b, and the centre
     * always counts as painted.
     */
    private boolean inked(int cell) {
        if (cell == HexGrid.CENTRE) return true;
        for (int i = 1; i < tree.length; i += 2) if (tree[i] == cell) return true;
        return false;
    }

    /** The painted cell this one could grow from - latest first, the centre last. */
    private int inkedNeighbour(int cell) {
        // Scans destinations from the newest back, so the latest adjacent painted cell wins; the
        // centre is tried only after all of them, and -1 means nothing painted is adjacent.
        for (int i = tree.length - 1; i >= 1; i -= 2) if (HexGrid.adjacent(tree[i], cell)) return tree[i];
        return HexGrid.adjacent(HexGrid.CENTRE, cell) ? HexGrid.CENTRE : -1;
    }

    /**
     * FLAGS is static, so flags outlive this screen for the client session; noticeBurn removes a
     * topic's flags when its sheet burns.
     */
    private BitSet flags(ResearchTopic topic) {
        return FLAGS.computeIfAbsent(topic, ignored -> new BitSet());
    }

    /**
     * Queried several times per frame, so one read is cached for the current millisecond; null
     * when the table or its level is missing.
     */
    private InkSupply inkSupply() {
        ResearchTableBlockEntity table = table();
        if (table == null || table.getLevel() == null) return null;
        if (supplyFrame != Util.getMillis() || supply == null) {
            supply = table.inkSupply();
            supplyFrame = Util.getMillis();
        }
        return supply;
    }

    /**
     * Ink in sections, used for the affordability checks; when no supply is found each of these
     * three helpers returns an all-zero array sized to Essence.values().
     */
    private int[] ink() {
        InkSupply supply = inkSupply();
        return supply == null ? new int[Essence.values().length] : supply.sections();
    }

    /**
     * Available ink in mB per essence ordinal, used for the vial levels and tooltips.
     */
    private int[] inkMb() {
        InkSupply supply = inkSupply();
        return supply == null ? new int[Essence.values().length] : supply.available();
    }

    private int[] inkCapacity() {
        InkSupply supply = inkSupply();
        return supply == null ? new int[Essence.values().length] : supply.capacity();
    }

    /**
     * Done only while the server's sheet is done and the local tree equals its tree; starting a
     * new thread from the centre on a finished sheet makes this false.
     */
    private boolean done(ResearchTableBlockEntity table) {
        return table.sheet().isDone() && Arrays.equals(tree, table.sheet().tree());
    }

    /* ── painting ── */

    /** Paint one more cell - or refuse it with a shake and a bass note. */
    private boolean extend(ResearchBoard board, int from, int cell) {
        if (missing() != null) { // a required item is missing
            nudgeRequirement(cell);
            return false;
        }
        if (flags(board.topic()).get(cell)) {
            refuse(cell, 0.7f); // flagged cells can't be painted
            return false;
        }
        int[] candidate = Arrays.copyOf(tree, tree.length + 2);
        candidate[tree.length] = from;
        candidate[tree.length + 1] = cell;
        ResearchSheet.Trace next = ResearchSheet.trace(board, candidate);
        if (next == null) {
            // The board does not allow this stroke.
            refuse(cell, 0.6f);
            return false;
        }
        if (!next.affordable(ink())) {
            // Flashes the vial of the essence this step would pay with, so the player sees which
            // ink ran short.
            vialFlash[ResearchSheet.paying(board, from, cell).ordinal()] = Util.getMillis();
            refuse(cell, 0.8f);
            return false;
        }
        // Bitmask of goals lit before this step; (next.lit() & ~lit) then keeps only new goals,
        // for example 0b01 before and 0b11 after gives 0b10.
        int lit = trace == null ? 0 : trace.lit();
        tree = candidate;
        trace = next;
        head = cell;
        Essence paying = ResearchSheet.paying(board, from, cell);

        int point = board.pointAt(cell);
        if (next.burst() >= 0) {
            // A burst ends the stroke; hand the thread to the server.
            dragging = false;
            send(ResearchActionPayload.thread(menu.pos(), tree));
            return true;
        } else if ((next.lit() & ~lit) != 0 && point >= 0) {
            // A new goal was lit.
            sound(ModSounds.RUNE_RECOGNISED.get(), 0.8f + board.points().get(point).element().ordinal() * 0.06f, 0.6f);
        } else {
            // Pitch follows the essence paid, with a little randomness.
            sound(ModSounds.INK_STEP.get(),
                    0.75f + paying.ordinal() * 0.06f + (float) Math.random() * 0.05f, 0.5f);
            // A brush sound every third step.
            if (++lastStepSound % 3 == 0) sound(ModSounds.BRUSH_STROKE.get(), 0.9f + (float) Math.random() * 0.3f, 0.2f);
        }
        // Completion also ends the stroke and sends the thread, but only after the step's sound
        // has played.
        if (next.complete(board)) {
            dragging = false;
            send(ResearchActionPayload.thread(menu.pos(), tree));
        }
        return true;
    }

    /** Undo the last step, but not past the start of this stroke. */
    private void retract() {
        if (tree.length / 2 > strokeBase) {
            head = tree[tree.length - 2];
            tree = Arrays.copyOf(tree, tree.length - 2);
            ResearchBoard current = currentBoard();
            trace = current == null ? null : ResearchSheet.trace(current, tree);
        }
    }

    /**
     * Pitches tell the reasons apart: 0.6 for board rules, 0.7 for a flagged cell, 0.8 for ink,
     * and 0.5 in nudgeRequirement for a missing item.
     */
    private void refuse(int cell, float pitch) {
        board.shake(cell);
        sound(SoundEvents.NOTE_BLOCK_BASS.value(), pitch, 0.5f);
    }

    /**
     * Stamps the time so renderGhosts pulses the missing item's slot strongly for about 1.5 s.
     */
    private void nudgeRequirement(int cell) {
        requirementFlash = Util.getMillis();
        board.shake(cell);
        sound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.5f);
    }

    /** Grow the thread towards the pointer - a step at a time, so a fast drag cannot jump cells. */
    private void follow(ResearchBoard board, double mouseX, double mouseY) {
        for (int guard = 0; guard < 24; guard++) {
            int target = this.board.cellAt(mouseX, mouseY);
            if (target < 0 || target == head) return;
            // Step only to a neighbour that is nearer to the cursor than the head.
            int[] h = this.board.screen(head);
            double here = Math.hypot(mouseX - h[0], mouseY - h[1]);
            int best = -1;
            double bestDistance = here;
            for (int next : HexGrid.neighbours(head)) {
                int[] p = this.board.screen(next);
                double d = Math.hypot(mouseX - p[0], mouseY - p[1]);
                if (d < bestDistance) {
                    best = next;
                    bestDistance = d;
                }
            }
            if (best < 0) return;
            // Back-tracking is recognised only when head is the newest destination and the chosen
            // neighbour is that pair's origin, and never below strokeBase.
            boolean back = tree.length / 2 > strokeBase
                    && tree[tree.length - 1] == head && tree[tree.length - 2] == best;
            if (back) retract();
            else if (!extend(board, head, best)) return; // refused
            if (!dragging) return;
        }
    }

    /** Stop dragging and send the thread if it differs from the server's. */
    private void release() {
        ResearchTableBlockEntity table = table();
        dragging = false;
        if (table != null && !Arrays.equals(tree, table.sheet().tree()))
            send(ResearchActionPayload.thread(menu.pos(), tree));
    }

    /* ── rendering ── */

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // On the desk the loupe is drawn after nextStratum, above the slots and toast, and its
        // tooltip replaces any collected so far; the loupe callbacks send LOUPE or STUDY with a
        // slot.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Tooltips gathered while rendering are drawn once, at the end.
        if (tab == Tab.BOOK) {
            List<FormattedCharSequence> tooltip = book.render(graphics, mouseX, mouseY);
            if (tooltip != null) graphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        } else {
            renderSlotOverlays(graphics, mouseX, mouseY);
            renderToast(graphics);
            PixelArt.flush(graphics);
            graphics.nextStratum();
            List<Component> loupeTip = loupe.render(graphics, font, menu, mouseX, mouseY,
                    slot -> send(ResearchActionPayload.of(menu.pos(), ResearchActionPayload.Action.LOUPE, slot)),
                    slot -> send(ResearchActionPayload.of(menu.pos(), ResearchActionPayload.Action.STUDY, slot)));
            if (loupeTip != null) pendingTooltip = loupeTip;
        }
        PixelArt.flush(graphics);
        // Collected tooltip lines are wrapped at 220 pixels, and nothing is shown while the loupe
        // is held.
        if (pendingTooltip != null && !pendingTooltip.isEmpty() && !loupe.held()) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            for (Component line : pendingTooltip) lines.addAll(font.split(line, 220));
            graphics.setTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
        renderTabTooltips(graphics, mouseX, mouseY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared first each frame; the desk drawing then fills it, and since it is replaced
        // rather than appended, the last writer in a frame wins, so a hovered vial beats a goal or
        // corner tip.
        pendingTooltip = null;
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        PixelArt.flush(graphics);

        // The whole background image for the active tab is stretched from a texture of exactly
        // imageWidth by imageHeight.
        Identifier texture = tab == Tab.BOOK ? BOOK_TEXTURE : DESK_TEXTURE;
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, leftPos, topPos,
                0, 0, imageWidth, imageHeight, imageWidth, imageHeight);

        renderTabs(graphics, mouseX, mouseY);
        if (tab == Tab.DESK) renderDesk(graphics, mouseX, mouseY);
        PixelArt.flush(graphics);
    }

    /**
     * Title on the left; the codex count of known runes is right-aligned to end 34 pixels before
     * the space taken by the tabs.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        PixelArt.flush(graphics);
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFF0E3C2, true);
        Component codex = Component.translatable(KEY + "codex",
                ClientKnowledge.get().runeCount(), 72);
        PixelArt.flush(graphics);
        graphics.text(this.font, codex,
                this.imageWidth - Tab.values().length * TAB_WIDTH - 34 - this.font.width(codex),
                this.titleLabelY, 0xFFC9B48A, true);
    }

    /* ── tabs ── */

    private int tabX(int index) {
        // Example with imageWidth 468: tab 0 starts at leftPos + 396 and tab 1 at leftPos + 422,
        // 26 apart, leaving 2 pixels between the 24-pixel tabs.
        return leftPos + imageWidth - 20 - (Tab.values().length - index) * 26;
    }

    private void renderTabs(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ItemStack[] icons = { new ItemStack(ModItems.RESEARCHERS_DIARY.get()),
                new ItemStack(ModItems.RESEARCH_TABLE.get()) };
        for (int i = 0; i < icons.length; i++) {
            int x = tabX(i);
            int y = topPos + 1;
            boolean selected = tab.ordinal() == i;
            boolean hovered = isOver(mouseX, mouseY, x, y, TAB_WIDTH, TAB_HEIGHT);
            PixelArt.flush(graphics);
            // Sprite column 0, 1 or 2 of the widgets sheet for a normal, hovered or selected tab.
            graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS, x, y,
                    (selected ? 2 : hovered ? 1 : 0) * TAB_WIDTH, 0, TAB_WIDTH, TAB_HEIGHT,
                    WIDGETS_SIZE_X, WIDGETS_SIZE_Y);
            PixelArt.flush(graphics);
            graphics.item(icons[i], x + 4, y + 2);
        }
    }

    private void renderTabTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        String[] keys = { "tab.book", "tab.desk" };
        for (int i = 0; i < keys.length; i++) {
            if (isOver(mouseX, mouseY, tabX(i), topPos + 1, TAB_WIDTH, TAB_HEIGHT)) {
                graphics.setTooltipForNextFrame(font, Component.translatable(KEY + keys[i]), mouseX, mouseY);
            }
        }
    }

    /**
     * Half-open test: the right and bottom edges are outside, so adjoining rectangles never both
     * match.
     */
    private static boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /* ── the desk ── */

    private boolean overBoard(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, leftPos + BOARD_X, topPos + BOARD_Y, BOARD_W, BOARD_H);
    }

    /**
     * Order per frame: watch for a burn; while the burn animation runs, draw only it; then the
     * empty state when there is no table or board; otherwise sync the thread, draw the topic and
     * finally the vials and ghost slots. reserved stays all zero unless an unfinished thread has a
     * trace.
     */
    private void renderDesk(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ResearchTableBlockEntity table = table();
        int hovered = overBoard(mouseX, mouseY) ? board.cellAt(mouseX, mouseY) : -1;
        int[] reserved = new int[Essence.COUNT];
        List<Essence> shown = List.of();

        ResearchBoard current = currentBoard();
        if (table != null) noticeBurn(table);
        if (burning != null && board.renderBurn(graphics, font, burning, current)) {
            renderHeader(graphics, burning.board().topic());
            renderVials(graphics, reserved, burning.board().inks(), mouseX, mouseY);
            renderGhosts(graphics);
            return;
        }

        // The burn animation is over - drop it
        boolean burnt = burning != null; burning = null;
        if (table == null || current == null) {
            board.renderEmpty(graphics, overBoard(mouseX, mouseY));
            renderEmptyHeader(graphics);
            renderVials(graphics, reserved, shown, mouseX, mouseY);
            renderGhosts(graphics);
            return;
        }

        syncThread(table, current);
        if (burnt) {
            // A fresh sheet after a burn - reset the board and the fog
            board.freshSheet();
            fogKey = "";
        }
        renderTopic(graphics, table, current, hovered, mouseX, mouseY);
        // Remembered so noticeBurn can animate this board if the next frame finds the sheet burnt.
        lastBoard = current;
        shown = current.inks();
        if (trace != null && !done(table)) {
            // Cloned so the vial drawing never writes into the trace's own ink array.
            reserved = trace.ink().clone();
            // Sections map one to one onto the vial amounts.
            for (int i = 0; i < reserved.length; i++) reserved[i] *= 1;
        }

        renderVials(graphics, reserved, shown, mouseX, mouseY);
        renderGhosts(graphics);
    }

    /** Watch the server's burn counter - any change means the sheet was burnt, whoever started it. */
    private void noticeBurn(ResearchTableBlockEntity table) {
        int burns = table.sheet().burns();
        if (seenBurns >= 0 && burns != seenBurns && lastBoard != null && burning == null) {
            dragging = false;
            burning = new BoardView.Burn(lastBoard, tree.clone(), trace,
                    table.sheet().burnCell(), Util.getMillis());
            // Flags belong to the burnt board
            FLAGS.remove(lastBoard.topic());
            sound(SoundEvents.FIRECHARGE_USE, 0.8f, 0.5f);
            sound(SoundEvents.FIRE_AMBIENT, 1f, 0.8f);
        }
        seenBurns = burns;
    }

    private void renderTopic(GuiGraphicsExtractor graphics, ResearchTableBlockEntity table,
                             ResearchBoard current, int hovered, int mouseX, int mouseY) {
        // Example fog key: topic id, board hash, 6 thread entries, last cell and knowledge version
        // joined with "|"; any change in them triggers updateFog.
        ResearchTopic topic = current.topic();

        // Recompute fog only when the thread or the player's knowledge changed
        String key = topic.id() + "|" + current.hashCode() + "|" + tree.length + "|" + lastCell()
                + "|" + ClientKnowledge.version();
        if (!key.equals(fogKey)) {
            fogKey = key;
            board.updateFog(ClientKnowledge.get().seen(topic), ResearchSheet.cells(tree));
        }

        boolean done = done(table);
        // Ready when table slot 1, the hextech slot per the slot hints, holds an item, or the
        // sheet is done.
        boolean ready = !table.getItem(1).isEmpty() || done;

        /* preview the cell a click would paint */
        int preview = -1;
        int previewFrom = -1;
        // The preview goes through the same checks as extend, so a highlighted cell is one a click
        // would actually paint.
        if (!dragging && !done && hovered >= 0 && !inked(hovered) && missing() == null && !flags(topic).get(hovered)) {
            int from = inkedNeighbour(hovered);
            if (from >= 0) {
                int[] candidate = Arrays.copyOf(tree, tree.length + 2);
                candidate[tree.length] = from;
                candidate[tree.length + 1] = hovered;
                ResearchSheet.Trace next = ResearchSheet.trace(current, candidate);
                if (next != null && next.affordable(ink())) {
                    preview = hovered;
                    previewFrom = from;
                }
            }
        }
        BitSet known = ClientKnowledge.get().seen(topic);
        board.renderTopic(graphics, font, current, tree, trace, done, dragging, hovered, preview, previewFrom, ready, head, known, flags(topic));

        if (hovered >= 0 && !dragging) {
            int point = current.pointAt(hovered);
            if (point >= 0) {
                // Goal point n is bit n of the lit mask; point 2, for instance, tests mask 4.
                boolean reached = trace != null && (trace.lit() & (1 << point)) != 0;
                pendingTooltip = List.of(
                        Component.translatable(KEY + "goal", ResearchText.essence(current.points().get(point).element())),
                        Component.translatable(KEY + (reached ? "goal.reached" : "goal.hint"), 10)
                                .withStyle(reached ? ChatFormatting.GREEN : ChatFormatting.GRAY));
            }
        }

        // Corner tips show only when not dragging and over the board, and they replace a goal tip
        // set just above.
        int corner = dragging || !overBoard(mouseX, mouseY) ? -1 : board.cornerAt(mouseX, mouseY);
        if (corner >= 0) pendingTooltip = List.of(
                Component.translatable(KEY + "corner", ResearchText.essence(current.essence(corner))),
                Component.translatable(KEY + "corner.hint").withStyle(ChatFormatting.GRAY));

        renderHeader(graphics, topic);
        // Goals and the burn button are hidden once the sheet is done; the goal count is the
        // number of set bits in the lit mask.
        if (!done) {
            board.renderGoals(graphics, font, current, trace == null ? 0 : trace.lit(),
                    Component.translatable(KEY + "goals", Integer.bitCount(trace == null ? 0 : trace.lit()), current.points().size()));
            renderBurnButton(graphics, mouseX, mouseY);
        }
    }

    /** Only unpainted dark cells can be flagged. */
    private boolean flaggable(ResearchBoard current, int cell) {
        // Painted cells and light cells cannot be flagged, even though a flagged cell is refused
        // by extend.
        return !inked(cell) && current.dark(cell);
    }

    private boolean overBurnButton(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, leftPos + BURN_X, topPos + BURN_Y, BURN_SIZE, BURN_SIZE);
    }

    /**
     * Example: armed at t, a press at t + 2500 burns, while a press at t + 3200 finds it expired
     * and arms it again.
     */
    private boolean burnArmed() {
        return burnArmed != 0 && Util.getMillis() - burnArmed < BURN_ARM_MILLIS;
    }

    /** The burn button - a framed flame that flickers while armed. */
    private void renderBurnButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        boolean over = overBurnButton(mouseX, mouseY);
        boolean armed = burnArmed();
        // Sine of time over 90 ms, mapped to 0..1, blends the armed outer flame between red and
        // orange.
        float flicker = 0.5f + 0.5f * Mth.sin(Util.getMillis() / 90f);
        int x = leftPos + BURN_X;
        int y = topPos + BURN_Y;
        int rim = armed ? 0xB0302A : over ? 0x8A5A12 : 0x5E4526;
        PixelArt.fill(graphics, x, y, x + BURN_SIZE, y + BURN_SIZE, PixelArt.argb(rim, 0.9f));
        PixelArt.fill(graphics, x + 1, y + 1, x + BURN_SIZE - 1, y + BURN_SIZE - 1,
                PixelArt.argb(armed ? 0x3A120C : over ? 0xF3E2B8 : 0xE6D2A4, 1f));
        int outer = armed ? PixelArt.mix(0xE04A3A, 0xFFB040, flicker) : over ? 0xD8742A : 0x8A5A3A;
        int inner = armed ? 0xFFE08A : over ? 0xF2C040 : 0xB08A5A;
        int cx = x + BURN_SIZE / 2;
        int base = y + BURN_SIZE - 3;
        // outer flame
        PixelArt.fill(graphics, cx - 4, base - 4, cx + 4, base, PixelArt.argb(outer, 1f));
        PixelArt.fill(graphics, cx - 3, base - 7, cx + 3, base - 4, PixelArt.argb(outer, 1f));
        PixelArt.fill(graphics, cx - 1, base - 10, cx + 2, base - 7, PixelArt.argb(outer, 1f));
        PixelArt.fill(graphics, cx, base - 11, cx + 1, base - 10, PixelArt.argb(outer, 1f));
        PixelArt.fill(graphics, cx - 4, base - 7, cx - 3, base - 5, PixelArt.argb(outer, 1f));
        // inner flame
        PixelArt.fill(graphics, cx - 2, base - 4, cx + 2, base - 1, PixelArt.argb(inner, 1f));
        PixelArt.fill(graphics, cx - 1, base - 6, cx + 1, base - 4, PixelArt.argb(inner, 1f));
        if (over) pendingTooltip = armed
                ? List.of(Component.translatable(KEY + "burn.confirm").withStyle(ChatFormatting.RED))
                : List.of(Component.translatable(KEY + "burn"),
                        Component.translatable(KEY + "burn.hint").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Topic icon drawn at 1.5x scale, then the bold title cut to 168 pixels, then at most two
     * wrapped lines of researched or unresearched status.
     */
    private void renderHeader(GuiGraphicsExtractor graphics, ResearchTopic topic) {
        int x = leftPos + PANEL_X;
        int y = topPos + 27;
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + 7, y + 2);
        graphics.pose().scale(1.5f, 1.5f);
        PixelArt.flush(graphics);
        graphics.item(topic.icon(), 0, 0);
        graphics.pose().popMatrix();

        PixelArt.flush(graphics);
        Component title = Component.translatable(topic.translationKey()).withStyle(ChatFormatting.BOLD);
        graphics.text(font, fit(title, HEADER_TEXT_W), x + 38, y + 2,
                0xFF00_0000 | PixelArt.mix(topic.color(), 0xFFFFFF, 0.35f), true);

        PixelArt.flush(graphics);
        boolean researched = ClientKnowledge.get().researched(topic);
        List<FormattedCharSequence> status = font.split(
                Component.translatable(KEY + (researched ? "researched" : "unresearched")), HEADER_TEXT_W);
        for (int i = 0; i < Math.min(2, status.size()); i++) {
            graphics.text(font, status.get(i), x + 38, y + 12 + i * 9,
                    researched ? 0xFF8FE07A : 0xFF00_0000 | TEXT_MUTED, true);
        }
    }

    /**
     * Text wider than the limit is cut to the limit minus the width of "...", which is then
     * appended, so the result never exceeds the limit.
     */
    private FormattedCharSequence fit(Component text, int pixels) {
        if (font.width(text) <= pixels) return text.getVisualOrderText();
        FormattedText cut = font.substrByWidth(text, pixels - font.width("..."));
        return Language.getInstance().getVisualOrder(
                FormattedText.composite(cut, FormattedText.of("...")));
    }

    private void renderEmptyHeader(GuiGraphicsExtractor graphics) {
        PixelArt.flush(graphics);
        graphics.text(font, Component.translatable(KEY + "choose"),
                leftPos + PANEL_X + 8, topPos + 36, 0xFF00_0000 | TEXT_MUTED, true);
    }

    /* ── ink ── */

    private void renderVials(GuiGraphicsExtractor graphics, int[] reserved, List<Essence> shown, int mouseX, int mouseY) {
        // Per vial: ease the shown level, compute liquid and spent heights, shake and flash after
        // a refused stroke, then draw glass, liquid, spend dots, bubbles, glint, symbol and the
        // hover tooltip.
        long now = Util.getMillis();
        int[] ink = inkMb();
        int[] capacity = inkCapacity();
        for (int i = 0; i < shown.size(); i++) {
            Essence element = shown.get(i);
            int e = element.ordinal();
            // Centres the row: with 4 vials the offset is (9 - 4) * 23 / 2 = 57 in integer maths,
            // so the first vial sits at leftPos + 315.
            int x = leftPos + VIAL_X + (9 - shown.size()) * VIAL_STEP / 2 + i * VIAL_STEP;
            int y = topPos + VIAL_Y;

            // At least 1 so an essence with no storage does not divide by zero; its liquid then
            // shows full height as soon as any ink is present.
            int full = Math.max(1, capacity[e]);
            int amount = ink[e];
            // Ease the shown level towards the real amount
            if (vialLevel[e] < 0) vialLevel[e] = amount;
            boolean rising = vialLevel[e] < amount - 0.5f;
            // Moves 12% of the gap per frame; rising is taken before the step so bubbles show
            // while the level is still climbing.
            vialLevel[e] += (amount - vialLevel[e]) * 0.12f;
            float level = Math.min(1f, vialLevel[e] / full);
            int liquid = Math.round(level * VIAL_H);
            // The shaded part is what the open thread would spend.
            int spend = Math.min(liquid, Math.round((float) Math.min(reserved[e], amount) / full * VIAL_H));
            int color = element.color();

            // Falls from 1 to 0 over FLASH_MILLIS after a refusal; a vial never flashed has time
            // 0, so it stays at 0.
            float flash = Math.max(0f, 1f - (now - vialFlash[e]) / (float) FLASH_MILLIS);
            int shake = flash > 0f ? Math.round(Mth.sin(now / 25f) * 2f * flash) : 0;
            x += shake;

            // Glass, flashing red after a stroke the ink could not pay for
            graphics.fill(x - 1, y - 1, x + VIAL_W + 1, y + VIAL_H + 1, flash > 0 ? PixelArt.argb(0xE04A3A, flash) : 0xFF120B05);
            graphics.fill(x, y, x + VIAL_W, y + VIAL_H, 0xFF1C1A22);

            // Liquid, rippled at the surface and shaded along the glass
            for (int col = 0; col < VIAL_W; col++) {
                // The surface ripples by about one pixel only when the vial is neither empty nor
                // full.
                int wobble = liquid > 1 && liquid < VIAL_H ? Math.round(Mth.sin(now / 260f + col * 0.7f + i)) : 0;
                int topY = y + VIAL_H - liquid + wobble;
                int shade = col < 3 ? PixelArt.mix(color, 0xFFFFFF, 0.25f)
                        : col > VIAL_W - 3 ? PixelArt.mix(color, 0x000000, 0.3f) : color;
                if (liquid > 0) {
                    graphics.fill(x + col, Math.max(y, topY), x + col + 1, y + VIAL_H, 0xFF00_0000 | shade);
                    graphics.fill(x + col, Math.max(y, topY), x + col + 1, Math.max(y, topY) + 1, 0xFF00_0000 | PixelArt.mix(color, 0xFFFFFF, 0.55f));
                }
                // Moving dots over the part the thread would spend
                if (spend > 0) {
                    int from = y + VIAL_H - liquid + Math.max(0, wobble);
                    for (int row = from; row < from + spend && row < y + VIAL_H; row++)
                        if ((row + col + now / 120) % 3 == 0) graphics.fill(x + col, row, x + col + 1, row + 1, 0xC0FFFFFF);
                }
            }
            // Three bubbles loop every 900 ms while the level rises, staggered per bubble and per
            // vial so they do not move together.
            if (rising) for (int b = 0; b < 3; b++) {
                float t = ((now + b * 377L + i * 91L) % 900) / 900f;
                int bx = x + 2 + (b * 4 + i) % (VIAL_W - 3);
                int by = y + VIAL_H - 1 - Math.round(t * Math.max(1, liquid - 1));
                graphics.fill(bx, by, bx + 1, by + 1, PixelArt.argb(0xFFFFFF, (1f - t) * 0.7f));
            }
            // Glass glint
            graphics.fill(x + 1, y + 1, x + 2, y + VIAL_H - 2, 0x40FF_FFFF);

            // The essence symbol beneath the glass
            PixelArt.essence(graphics, element, x + VIAL_W / 2 - 4, y + VIAL_H + 4, 9, PixelArt.argb(color, 1f));

            // The hover area includes the essence symbol below the glass; a zero capacity turns
            // the amount red and switches to the no-storage hint.
            if (isOver(mouseX, mouseY, x - 2, y - 2, VIAL_W + 4, VIAL_H + 16)) {
                Component count = Component.literal(ink[e] + "/" + capacity[e] + " mB");
                boolean noStorage = capacity[e] == 0;
                pendingTooltip = List.of(
                        Component.translatable(KEY + "ink", ResearchText.essence(element)),
                        count.copy().withStyle(noStorage ? ChatFormatting.RED : ChatFormatting.GRAY),
                        Component.translatable(KEY + (noStorage ? "ink.no_storage" : "ink.hint"),
                                ResearchText.essence(element))
                                .withStyle(noStorage ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
            }
        }
    }

    /* ── the ghosted slots ── */

    private void renderGhosts(GuiGraphicsExtractor graphics) {
        // Ghost icons for the empty input slots.
        ghost(graphics, 0, 258, 116, GHOST_DIARY);
        ghost(graphics, 1, 278, 116, GHOST_ORB);
        ghost(graphics, 3, 298, 116, GHOST_PAPER);

        // Without a topic only the diary is demanded, so a missing paper or hextech item is not
        // highlighted while choosing.
        ResearchTableBlockEntity table = table();
        boolean wantsTopic = table != null && table.sheet().topic() != null;
        Requirement missing = wantsTopic ? missing() : missingDiary();
        // Strength falls from 1 to 0 over 1.5 s after a refused stroke and widens and speeds up
        // the highlight.
        float strong = Math.max(0f, 1f - (Util.getMillis() - requirementFlash) / 1500f);

        // Highlight the slot of the missing requirement, stronger right after a refused stroke.
        if (missing != null) {
            // Maps each requirement to the x of its ghost slot; both diary requirements point at
            // the same slot.
            int x = switch (missing) {
                case DIARY, OWN_DIARY -> 258;
                case HEXTECH -> 278;
                case PAPER -> 298;
            };
            highlight(graphics, leftPos + x, topPos + 116, 0xFFD36E, strong);
        }
    }

    /**
     * Draws nothing over a slot that already holds an item.
     */
    private void ghost(GuiGraphicsExtractor graphics, int slot, int x, int y, int icon) {
        if (!menu.table().getItem(slot).isEmpty()) return;
        PixelArt.flush(graphics);
        graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS, leftPos + x, topPos + y,
                icon * 16, 24, 16, 16, WIDGETS_SIZE_X, WIDGETS_SIZE_Y);
    }

    /**
     * Draws a one-pixel frame around a 16-pixel slot; the gap g grows from 2 to 4 pixels with
     * strength, and the pulse period shortens from 160 to 60 ms while strong.
     */
    private static void highlight(GuiGraphicsExtractor graphics, int x, int y, int rgb, float strong) {
        float pulse = 0.5f + 0.5f * Mth.sin(Util.getMillis() / (strong > 0 ? 60f : 160f));
        int color = PixelArt.argb(rgb, 0.45f + 0.5f * pulse);
        int g = 2 + Math.round(strong * 2f);
        graphics.fill(x - g, y - g, x + 16 + g, y - g + 1, color);
        graphics.fill(x - g, y + 15 + g, x + 16 + g, y + 16 + g, color);
        graphics.fill(x - g, y - g + 1, x - g + 1, y + 15 + g, color);
        graphics.fill(x + 15 + g, y - g + 1, x + 16 + g, y + 15 + g, color);
    }

    /**
     * Shows a slot hint only for an empty table slot, with nothing carried and the loupe not held;
     * any index besides 0, 1 and 3 gets the output hint.
     */
    private void renderSlotOverlays(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Slot slot = hoveredSlot;
        if (slot == null || slot.container != menu.table() || !menu.getCarried().isEmpty() || loupe.held()) return;
        int index = slot.getContainerSlot();
        if (slot.hasItem()) {
            return;
        }
        String hint = switch (index) {
            case 0 -> "diary";
            case 1 -> "hextech";
            case 3 -> "paper";
            default -> "output";
        };
        graphics.setTooltipForNextFrame(font, font.split(Component.translatable(KEY + "slot." + hint), 180), mouseX, mouseY);
    }

    /* ── messages ── */

    private void renderToast(GuiGraphicsExtractor graphics) {
        // Fades in over 150 ms and out over the last 600 ms, for example at 4200 ms alpha is (4500
        // - 4200) / 600 = 0.5; it also rises 6 pixels into place during the first 200 ms.
        long age = Util.getMillis() - toastStart;
        if (toast.getString().isEmpty() || age > TOAST_MILLIS) return;
        float alpha = Math.min(1f, Math.min(age / 150f, (TOAST_MILLIS - age) / 600f));
        int rise = Math.round(Math.max(0f, 1f - age / 200f) * 6f);

        List<FormattedCharSequence> lines = font.split(toast, BOARD_W - 30);
        int height = lines.size() * 10 + 8;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line));

        int cx = leftPos + BOARD_X + BOARD_W / 2;
        // Sits 8 pixels above the bottom of the board whatever its line count, so longer messages
        // grow upward.
        int y = topPos + BOARD_Y + BOARD_H - height - 8 + rise;
        int color = switch (toastTone) {
            case GOOD -> 0x9FE3FF;
            case BAD -> 0xF3A59B;
            case WIN -> 0xFFD36E;
            default -> TEXT;
        };

        PixelArt.flush(graphics);
        graphics.fill(cx - width / 2 - 7, y, cx + width / 2 + 7, y + height, PixelArt.argb(0x140C06, 0.88f * alpha));
        graphics.fill(cx - width / 2 - 7, y, cx + width / 2 + 7, y + 1, PixelArt.argb(color, 0.8f * alpha));
        for (int i = 0; i < lines.size(); i++) {
            graphics.centeredText(font, lines.get(i), cx, y + 5 + i * 10, PixelArt.argb(color, Math.max(0.05f, alpha)));
        }
    }

    /* ── input ── */

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Order of handling: tab buttons first, then the book, then a loupe grab with an empty
        // cursor, then the board, and the container last.
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        for (int i = 0; i < Tab.values().length; i++) {
            if (button == 1 && isOver(mouseX, mouseY, tabX(i), topPos + 1, TAB_WIDTH, TAB_HEIGHT)) {
                if (tab.ordinal() != i) {
                    // Switching tabs ends any stroke first so unsent painting is sent before the
                    // desk is hidden.
                    release();
                    setTab(Tab.values()[i]);
                    sound(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.6f);
                }
                return true;
            }
        }

        if (tab == Tab.BOOK && book.mouseClicked(mouseX, mouseY, button)) return true;

        if (tab == Tab.DESK && button == 1 && menu.getCarried().isEmpty() && loupe.grab(mouseX, mouseY)) return true;

        if (tab == Tab.DESK && overBoard(mouseX, mouseY)) {
            boardPressed(mouseX, mouseY, button);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Ignored without a table or during a burn animation; the thread is synced before any
     * decision, so a press acts on the latest server state.
     */
    private void boardPressed(double mouseX, double mouseY, int button) {
        ResearchTableBlockEntity table = table();
        if (table == null || burning != null) return;
        int cell = board.cellAt(mouseX, mouseY);
        ResearchBoard current = currentBoard();

        if (current == null) {
            if (button == 1) {
                setTab(Tab.BOOK);
                sound(SoundEvents.BOOK_PAGE_TURN, 1f, 1f);
            }
            return;
        }
        syncThread(table, current);

        // The burn button only exists while the sheet is unfinished; the first press arms it
        if (!done(table) && overBurnButton(mouseX, mouseY)) {
            if (button == 1) {
                if (burnArmed()) {
                    burnArmed = 0;
                    release();
                    send(ResearchActionPayload.of(menu.pos(), ResearchActionPayload.Action.BURN, 0));
                } else {
                    burnArmed = Util.getMillis();
                    sound(SoundEvents.FLINTANDSTEEL_USE, 1.2f, 0.5f);
                }
            }
            return;
        }

        /* button 3: flag a dark cell, or step back along the thread */
        if (button == 3) {
            if (cell >= 0 && flaggable(current, cell)) {
                BitSet flags = flags(current.topic());
                flags.flip(cell);
                sound(SoundEvents.BOOK_PAGE_TURN, flags.get(cell) ? 1.5f : 1.2f, 0.5f);
            } else if (tree.length > 0 && !done(table)) {
                tree = Arrays.copyOf(tree, tree.length - 2);
                trace = ResearchSheet.trace(current, tree);
                head = lastCell();
                sound(ModSounds.BRUSH_STROKE.get(), 0.6f, 0.4f);
                release();
            }
            return;
        }
        if (button != 1 || cell < 0) return;

        // On a finished sheet only the centre responds: it clears the local thread and starts a
        // stroke from scratch, which also makes done() false from then on.
        if (done(table)) {
            // Finished: pressing the centre starts a new thread
            if (cell == HexGrid.CENTRE) {
                tree = new int[0];
                trace = ResearchSheet.trace(current, tree);
                head = HexGrid.CENTRE;
                strokeBase = 0;
                dragging = true;
            }
            return;
        }
        // Pressing a painted cell moves head there and starts a stroke that may branch from it;
        // earlier pairs are protected from retraction by strokeBase.
        if (inked(cell)) {
            // Continue drawing from an already painted cell
            head = cell;
            strokeBase = tree.length / 2;
            dragging = true;
            sound(ModSounds.BRUSH_STROKE.get(), 1.2f, 0.2f);
            return;
        }
        int from = inkedNeighbour(cell);
        if (from >= 0) {
            strokeBase = tree.length / 2;
            // Dragging continues only if the first step was accepted and neither completed the
            // board nor burst.
            dragging = extend(current, from, cell) && trace != null && !trace.complete(current) && trace.burst() < 0;
        } else {
            // An unpainted cell with no painted neighbour only shakes.
            board.shake(cell);
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // The book gets first refusal, then a held loupe, then stroke following on the desk.
        if (tab == Tab.BOOK && book.mouseDragged(event.x(), event.y(), event.button())) return true;
        if (loupe.held()) {
            loupe.drag(event.x(), event.y());
            return true;
        }
        if (tab == Tab.DESK && dragging) {
            ResearchBoard current = currentBoard();
            if (current != null) follow(current, event.x(), event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing a held loupe drops it into a slot before a stroke is considered; ending a
        // stroke sends the thread if it changed.
        if (tab == Tab.BOOK && book.mouseReleased(event.x(), event.y(), event.button())) return true;
        if (loupe.held()) { putLoupeBack(); return true; }
        if (dragging) {
            release();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (tab == Tab.BOOK && book.keyPressed(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (tab == Tab.BOOK && book.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // No item tooltips while the loupe is held
        if (!loupe.held()) super.extractTooltip(graphics, mouseX, mouseY);
    }

    /** Release the held loupe and report the slot it lands in to the server. */
    private void putLoupeBack() {
        // Any slot the loupe lands in is sent to the server as a LOUPE action.
        loupe.release(slot -> send(ResearchActionPayload.of(menu.pos(), ResearchActionPayload.Action.LOUPE, slot)));
    }

    @Override
    public void removed() {
        if (dragging) release();
        putLoupeBack();
        super.removed();
    }
}
