/*
 * Draws the guide book's quest map and the detail card for the selected quest, and handles clicks
 * and scrolling on that card. Each frame the map pass sorts every quest from Guide.client() into
 * seen nodes and frontier ("ahead") nodes, then paints them in fixed layers: haze, links, auras,
 * medallions, icons, veils and badges. PixelArt's batch is flushed between layers so later layers
 * cover earlier ones. The card is laid out twice in matching steps: contentHeight and
 * displayHeight predict the height that renderPlate and renderDisplay then advance through, so the
 * plate can be sized and centred before it is painted. The selected quest, open tab, picked rune,
 * scroll offset and the tab-strip and rune-grid positions recorded while drawing are instance
 * state that the click handlers (plateClicked, pickTab, pickRune) read on the following click.
 */
package com.galtaria.hextale.client.screen.book;

import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.MultiblockPreview;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.infusion.InfusionRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.quest.QuestDisplay;
import com.galtaria.hextale.quest.Region;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeEffects;
import com.galtaria.hextale.runework.PickaxeRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * The guide book's progression map and quest detail card.
 */
final class GuidePage {
    /**
     * Node diameters in map pixels, chosen by size(): late-stage landmarks take CORE_NODE, other
     * landmarks LANDMARK_NODE, stations STATION_NODE, WIP quests WIP_NODE, and plain item quests
     * ITEM_NODE. These values set both the drawn size and the clickable reach in questAt.
     */
    private static final int LANDMARK_NODE = 44;
    private static final int CORE_NODE = 52;
    private static final int ITEM_NODE = 24;
    // Research stations get their own silhouette: a cog rim
    private static final int STATION_NODE = 34;
    /**
     * The smallest node; WIP quests draw as a dark disc with rotating dashes at this diameter.
     */
    private static final int WIP_NODE = 20;
    /**
     * Extra diameter for important item quests, so an important item node is 24 + 6 = 30 pixels
     * across.
     */
    private static final int BIG = 6;

    /* Dim slate for nodes one step beyond what is revealed */
    private static final int AHEAD = 0x6A6878;

    /**
     * Widest the card may be; plateWidth() narrows it to the sky width minus 24, so a sky 200 wide
     * yields a 176-wide card.
     */
    private static final int PLATE_WIDTH = 252;
    /**
     * Side of the square back-button hit box, placed 4 pixels in from the plate's top-left corner;
     * TITLE_INDENT leaves room for that box plus the quest icon drawn just to its right at BACK +
     * 4.
     */
    private static final int BACK = 14;
    private static final int TITLE_INDENT = BACK + 24;

    /** Inner padding of the detail card */
    private static final int PAD = 6;
    /**
     * Side of one item cell: a 16-pixel item plus a 1-pixel bevel on each side. It is also the
     * minimum header height and the unit of every recipe grid.
     */
    private static final int SLOT = 18;
    /**
     * TEXT and MUTED are full ARGB colours handed straight to text drawing; DONE, OPEN and the
     * other plain RGB colours are combined with an alpha through PixelArt.argb or applied with
     * Component.withColor.
     */
    private static final int TEXT = 0xFFD8D0E8;
    private static final int MUTED = 0xFF9A90B8;
    private static final int DONE = 0x8FE07A;
    private static final int OPEN = 0x5CC8F2;
    /** In-progress quests */
    private static final int WIP = 0xB08AE0;
    /**
     * Violet for research steps still to be studied: their breathing halo and pulsing hex rim.
     */
    private static final int RESEARCH = 0xB98CFF;
    /**
     * Also subtracted from the view size in focus(), so the centred group of open quests keeps a
     * border of this width inside the view.
     */
    private static final int MARGIN = 90; // how far the map scrolls past the outermost node

    /** Light and dark brass used to shade node rims */
    private static final int BRASS_LIGHT = 0xFFF0B8;
    private static final int BRASS_DARK = 0x6A4A18;

    /**
     * The owning book supplies the zoom, map-coordinate conversion, the sky rectangle the card is
     * centred in, the research host and the button painter.
     */
    private final StarBook book;
    private final Font font;

    /**
     * When set, seen() treats every quest as visible (hidden WIP quests excepted), renderMap
     * computes no frontier nodes, and tooltip() never uses its "ahead" form.
     */
    boolean revealAll;
    /**
     * Hides work-in-progress quests from the map.
     */
    static boolean hideWip = true;

    /**
     * The quest whose card is open; null means only the map is shown. It changes only through
     * select(), which also resets the card's per-quest state.
     */
    private @Nullable Quest selected;
    /**
     * The node the pointer rests on this frame; its extra parent links are drawn too
     */
    private @Nullable Quest focus;
    /**
     * How many pixels the card content is shifted up. scrollPlate clamps only the lower end;
     * renderPlate clamps the upper end each frame against the current content height.
     */
    private int scroll;

    /* The rune picked on the Runes tab; null shows the first */
    private @Nullable ComplexRune optionRune;
    /**
     * Integer.MIN_VALUE means the rune grid has not been laid out for the current card and tab.
     * renderOptions stores the grid's screen origin here, pickRune ignores clicks until it is set,
     * and select() and pickTab() reset it so a position from another card or tab is never
     * hit-tested.
     */
    private int runeGridX = Integer.MIN_VALUE, runeGridY;
    /**
     * Which tab is open: true for Runes, false for About. It only matters when hasRunesTab holds
     * for the selected quest.
     */
    private boolean runesTab;
    /** Top of the tab strip as laid out last frame */
    private int tabY = Integer.MIN_VALUE;
    /**
     * Shared by renderTabs for drawing and pickTab for hit-testing, and added with a 6-pixel gap
     * to both contentHeight and renderPlate's running y.
     */
    private static final int TAB_HEIGHT = 13;

    /* Rim glow of late-stage quests */
    private static final int LATE_VIOLET = 0x9A6CF0;

    /* Radius of the infusion card's pedestal ring */
    private static final int INFUSION_RING = 26;

    /**
     * The infusion card's essence rows: fixed columns, so the height can be predicted without a Font
     */
    private static final int ESSENCES_PER_ROW = 3;
    /**
     * Height of one row of the infusion essence tally; infusionHeight and renderInfusion both step
     * rows by this value.
     */
    private static final int ESSENCE_ROW = 11;

    /** Height of one rune row on the infusion card */
    private static final int RECIPE_RUNE_ROW = 13;

    /**
     * The Runes tab's grid: one rune per cell, wrapping after seven
     */
    private static final int RUNES_PER_ROW = 7;
    /**
     * Width of one rune cell and height of one grid row, shared by renderOptions, optionsHeight
     * and pickRune so that drawing, height prediction and click testing agree on every cell.
     */
    private static final int RUNE_CELL = 24, RUNE_ROW = 22;

    /** Height of the Runes tab's altar scene */
    private static final int DIORAMA_HEIGHT = 84;

    /**
     * Height and model scale of a station's scene panel
     */
    private static final int SCENE_HEIGHT = 128;
    /**
     * Model scale handed to CircleDiorama.draw for a station's scene panel.
     */
    private static final float SCENE_SCALE = 19f;

    /** Height of the multiblock pattern view; MATERIAL_PITCH spaces the material slots */
    private static final int MULTIBLOCK_SCENE = 140;
    /**
     * Spacing of the multiblock material and activator slots; a slot is 18 wide, which leaves a
     * 2-pixel gap between slots.
     */
    private static final int MATERIAL_PITCH = 20;

    /**
     * Cached preview, kept across frames so its state (such as the chosen layer) survives;
     * preview() replaces it only when the card shows a different multiblock.
     */
    private @Nullable MultiblockPreview multiblockPreview;

    /**
     * The font is taken once from the client instance and used for every split and width
     * measurement on the card.
     */
    GuidePage(StarBook book) {
        this.book = book;
        font = Minecraft.getInstance().font;
    }

    /* --- the scrollable extent ---------------------------------------------------------------------------------------------------------------------- */

    static int minX() {
        // The map's scrollable bounds: the guide's node extent widened by MARGIN on every side, so
        // the outermost nodes can be scrolled away from the edge.
        return Guide.client().left() - MARGIN;
    }

    static int maxX() {
        return Guide.client().right() + MARGIN;
    }

    static int minY() {
        return Guide.client().top() - MARGIN;
    }

    static int maxY() {
        return Guide.client().bottom() + MARGIN;
    }

    /* --- drawing ------------------------------------------------------------------------------------------------------------------------------------ */

    /** Where the book centres on entry: as many open quests as fit the view, or the last one done */
    static float[] focus(RuneKnowledge knowledge, float viewWidth, float viewHeight) {
        // Collects quests that are open, not done and not WIP, and remembers the last done quest
        // in the guide's iteration order as a fallback.
        List<Quest> open = new ArrayList<>();
        Quest last = null;
        for (Quest q : Guide.client().all()) {
            boolean done = Guide.done(q, knowledge);
            if (!done && q.kind() != Quest.Kind.WIP && Guide.open(q, knowledge)) open.add(q);
            if (done) last = q;
        }
        // With nothing open the view centres on the last done quest; with nothing done either it
        // centres on the map origin.
        if (open.isEmpty()) {
            if (last == null) return new float[]{0, 0};
            open.add(last);
        }
        // Greedy bounding box: it starts at the first open quest and then widens to include each
        // later quest only if the grown box still fits inside the view less MARGIN. Quests that
        // would overflow are skipped and the scan continues. Example: with roomX 310, quests at x
        // 0, 200 and -150 give a box from 0 to 200, because adding -150 would make it 350 wide.
        Quest first = open.getFirst();
        float minX = first.x(), maxX = first.x(), minY = first.y(), maxY = first.y();
        float roomX = viewWidth - MARGIN, roomY = viewHeight - MARGIN;
        for (Quest q : open) {
            float nx = Math.min(minX, q.x()), xx = Math.max(maxX, q.x());
            float ny = Math.min(minY, q.y()), xy = Math.max(maxY, q.y());
            if (xx - nx > roomX || xy - ny > roomY) continue;
            minX = nx;
            maxX = xx;
            minY = ny;
            maxY = xy;
        }
        // Returns the box centre as map coordinates {x, y}.
        return new float[]{(minX + maxX) / 2, (minY + maxY) / 2};
    }

    /** Whether any visible node lies well inside the given view */
    static boolean anyVisibleNear(RuneKnowledge knowledge, float cx, float cy, float viewWidth, float viewHeight) {
        // Tests visible quests only; hidden and frontier nodes do not count.
        for (Quest q : Guide.client().all()) {
            if (!Guide.visible(q, knowledge)) continue;
            // A node counts when it lies within half the view minus a 16-pixel margin on both
            // axes, so a node touching the edge does not count.
            if (Math.abs(q.x() - cx) < viewWidth / 2 - 16f && Math.abs(q.y() - cy) < viewHeight / 2 - 16f)
                return true;
        }
        return false;
    }

    /** The clickable disc a node occupies, and the diameter it is drawn with */
    private static int size(Quest q) {
        // Landmarks win over stations, stations over WIP, and WIP over plain items; only plain
        // item quests get the BIG bonus.
        return q.landmark() ? (q.stage() == Quest.Stage.LATE ? CORE_NODE : LANDMARK_NODE)
            : q.station() ? STATION_NODE
                : q.kind() == Quest.Kind.WIP ? WIP_NODE : ITEM_NODE + (q.important() ? BIG : 0);
    }

    /**
     * Paints the whole map for one frame. The hovered quest is stored in focus so renderLinks also
     * shows its extra parent links, and the draw order puts each layer above the one before it.
     */
    void renderMap(GuiGraphicsExtractor graphics, RuneKnowledge knowledge, long now, @Nullable Quest hovered) {
        /* Revealed nodes and the frontier one step ahead of them */
        List<Quest> shown = Guide.client().all().stream().filter(q -> seen(q, knowledge)).toList();
        // shown holds revealed nodes and ahead the frontier one step beyond them; with revealAll
        // the frontier list is empty because everything counts as seen.
        List<Quest> ahead = Guide.client().all().stream().filter(q -> !revealAll && ahead(q, knowledge)).toList();
        focus = hovered;
        // The haze goes down first so every other layer paints over it.
        renderHaze(graphics, shown);

        // Links are drawn before any node so the medallions cover the line ends that reach into
        // them.
        renderAheadLink(graphics, ahead, hovered);
        for (Quest q : shown) renderLinks(graphics, q, knowledge, now);
        for (Quest q : shown) renderTrails(graphics, q, knowledge, now);

        renderAheadNode(graphics, ahead, hovered);
        for (Quest q : shown) Auras.draw(graphics, q, size(q), now);

        // Node bodies come after the auras so the auras sit behind them.
        for (Quest q : shown) renderNode(graphics, q, knowledge, now, q == hovered);
        // PixelArt batches its fills; flushing here makes the medallions land before the item
        // icons, which draw directly.
        PixelArt.flush(graphics);

        // Frontier icons are drawn and flushed, then a translucent dark disc 4 pixels smaller than
        // the node veils them while leaving the rim visible.
        for (Quest q : ahead) icon(graphics, q);
        PixelArt.flush(graphics);
        /* Ahead icons sit under a dark veil */
        for (Quest q : ahead) PixelArt.disc(graphics, q.x(), q.y(), size(q) - 4, PixelArt.argb(0x16141E, 0.62f), 0);
        PixelArt.flush(graphics);
        // Revealed icons come after the veil so they are never dimmed by it.
        for (Quest q : shown) icon(graphics, q);

        /* Corner badges are drawn only when zoomed in; research badges always */
        boolean badges = book.zoom() >= 1f;
        // Badge offset from the node centre is 0.36 of its size, e.g. 11 for a 30-pixel node:
        // research badges sit at the lower left, WIP dots and check marks at the lower right.
        int badge;
        // Frontier research badges ignore the zoom test and are drawn in the grey AHEAD style.
        for (Quest q : ahead) if (researchStep(q)) {
            badge = Math.round(size(q) * 0.36f);
            researchBadge(graphics, q, q.x() - badge, q.y() + badge, now, InkState.AHEAD);
        }
        for (Quest q : shown) {
            badge = Math.round(size(q) * 0.36f);
            // WIP nodes get a darkening veil over their icon, and their in-progress badge only
            // when zoomed in.
            if (q.kind() == Quest.Kind.WIP) {
                PixelArt.disc(graphics, q.x(), q.y(), size(q) - 4, PixelArt.argb(0x120E1E, 0.45f), 0);
                if (badges) inProgress(graphics, q.x() + badge, q.y() + badge, now, q.index());
            } else {
                // Only research steps whose topic is not yet researched get the seal and the
                // violet badge; once researched, neither is drawn.
                if (researchStep(q)) {
                    boolean done = knowledge.researched(q.topic());
                    if (!done) {
                        seal(graphics, q, now);
                        researchBadge(graphics, q, q.x() - badge, q.y() + badge, now, InkState.TO_RESEARCH);
                    }
                }
                // Offset by 4 because check() centres its disc 4 pixels right of and below the
                // point it is given.
                if (badges && Guide.done(q, knowledge)) check(graphics, q.x() + badge - 4, q.y() + badge - 4);
            }
        }
        // Final flush so the badges land before the caller draws anything further.
        PixelArt.flush(graphics);
    }

    /** The goal's own item; landmarks draw it at double size */
    private static void icon(GuiGraphicsExtractor graphics, Quest q) {
        // Landmark icons are doubled: the pose is moved to the node centre and scaled by 2, so
        // drawing at (-8, -8) centres the 32-pixel result on the node. The push and pop keep the
        // transform from reaching later draws.
        if (q.landmark()) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(q.x(), q.y());
            graphics.pose().scale(2f, 2f);
            graphics.item(q.icon(), -8, -8);
            graphics.pose().popMatrix();
        } else graphics.item(q.icon(), q.x() - 8, q.y() - 8);
    }

    /**
     * Links into ahead nodes, dotted in dim slate; extra parents only for the hovered or selected node
     */
    private void renderAheadLink(GuiGraphicsExtractor graphics, List<Quest> ahead, @Nullable Quest hovered) {
        // Frontier links: the trunk parent is always drawn, extra parents only while this frontier
        // node is hovered or selected.
        for (Quest q : ahead) for (Quest parent : q.parents()) {
            if (parent != q.parent() && q != hovered && q != selected) continue;
            int[][] pts = line(parent, q);
            // Trunk links are slightly stronger (alpha 0.55) than extra-parent links (0.4).
            int color = PixelArt.argb(AHEAD, parent == q.parent() ? 0.55f : 0.4f);
            // Skipping every third cell gives a two-on, one-off dotted line.
            for (int i = 0; i < pts.length; i++) if (i % 3 != 2)
                PixelArt.fill(graphics, pts[i][0], pts[i][1], pts[i][0] + 1, pts[i][1] + 1, color);
        }
    }

    /** Ahead nodes: a ghosted medallion (hex for research steps), with a cog for stations */
    private static void renderAheadNode(GuiGraphicsExtractor graphics, List<Quest> ahead, @Nullable Quest hovered) {
        for (Quest q : ahead) {
            // A hovered frontier node gets a lighter grey rim than the default slate.
            int size = size(q), rim = q == hovered ? 0x9A98AA : AHEAD;
            if (q.station()) cogRing(graphics, q.x(), q.y(), size, rim, 0.7f);
            // Research steps that are neither stations nor landmarks get a hex; every other
            // frontier node gets a round medallion, and stations also get a cog ring under it.
            if (researchStep(q) && !q.station() && !q.landmark()) hexMedallion(graphics, q.x(), q.y(), size, rim, 0x15141C, 0x1C1A24, 0.75f);
            else medallion(graphics, q.x(), q.y(), size, rim, 0x15141C, 0x1C1A24, 0.75f);
        }
    }

    /**
     * Soft zone tinting around regional work. WIP nodes get no haze.
     */
    private static void renderHaze(GuiGraphicsExtractor graphics, List<Quest> shown) {
        for (Quest q : shown) {
            if (q.kind() == Quest.Kind.WIP) continue;
            // The tint is the quest's region colour; landmarks spread it wider (220 pixels) than
            // other nodes (130).
            int color = q.region().color();
            int widest = q.landmark() ? 220 : 130;
            // Five concentric discs at alpha 0.009, shrinking by a sixth each: for a landmark 220,
            // 184, 147, 110 and 74 wide. Their overlap builds a soft gradient toward the centre,
            // and overlapping nodes of one region deepen the tint.
            for (int i = 0; i < 5; i++)
                PixelArt.disc(graphics, q.x(), q.y(), widest - i * widest / 6, PixelArt.argb(color, 0.009f), 0);
        }
    }

    /**
     * Links from a node's seen parents: a solid trunk line with a travelling pulse until both ends are done, vines in
     * Chemtech, and marching dashes for extra parents of the selected or hovered node.
     */
    private void renderLinks(GuiGraphicsExtractor graphics, Quest q, RuneKnowledge knowledge, long now) {
        // Done-ness of the child is read once; a link is "lit" only when both the child and that
        // parent are done.
        boolean done = Guide.done(q, knowledge);
        for (Quest parent : q.parents()) {
            // Parents that are not seen draw no link, so a link only appears once both ends are on
            // the map.
            if (!seen(parent, knowledge)) continue;
            boolean lit = done && Guide.done(parent, knowledge);
            // Phase comes from the quest index so neighbouring links do not pulse in step.
            float pulse = pulse(now, q.index());
            // Lit links take the region colour mixed 35% toward gold at low alpha; links into WIP
            // quests are violet; other links are OPEN blue breathing between alpha 0.45 and 0.75.
            int color = lit ? PixelArt.argb(PixelArt.mix(q.region().color(), 0xE0B85A, 0.35f), 0.32f)
                : q.kind() == Quest.Kind.WIP ? PixelArt.argb(WIP, 0.4f)
                    : PixelArt.argb(OPEN, 0.45f + 0.3f * pulse);
            int[][] pts = line(parent, q);
            /* Extra parents draw as sparse dashes, the trunk as a full line */
            if (parent != q.parent()) {
                /* Only for the selected or hovered node */
                if (q != selected && q != focus) continue;
                // Extra-parent links ignore the colour chosen above and always use OPEN blue at
                // alpha 0.7.
                color = PixelArt.argb(OPEN, 0.7f);
                // phase steps through 0 to 3 every 120 ms, so lighting every fourth cell makes the
                // dashes appear to march along the link.
                int phase = (int) ((now / 120L) % 4);
                for (int i = 0; i < pts.length; i++)
                    if ((i + phase) % 4 == 0) PixelArt.fill(graphics, pts[i][0], pts[i][1], pts[i][0] + 1, pts[i][1] + 1, color);
                continue;
            }
            /* Chemtech links grow as vines */
            if (q.region() == Region.CHEMTECH) {
                // Chemtech trunk links are drawn entirely by Vines in place of the plain line and
                // pulse.
                Vines.link(graphics, pts, lit, Vines.decay(q), now, q.index());
                continue;
            }
            // A plain trunk link: every cell of its path, one pixel each.
            for (int[] p : pts) PixelArt.fill(graphics, p[0], p[1], p[0] + 1, p[1] + 1, color);
            if (!lit) {
                /* A pulse of light travelling parent -> child shows the direction of the tree */
                float t = (now % 1600L) / 1600f;
                // t cycles from 0 to 1 every 1.6 seconds and picks the cell that far along the
                // path, clamped to the last cell; the light fades as it travels. Example: a
                // 40-cell path at t = 0.5 lights cell 20 at half strength.
                int[] p = pts[Math.min(pts.length - 1, (int) (t * pts.length))];
                float fade = 1f - t;
                // A small plus shape around the pulse cell, with a near-white centre pixel drawn
                // last on top.
                PixelArt.fill(graphics, p[0] - 1, p[1], p[0] + 2, p[1] + 1, PixelArt.argb(OPEN, 0.45f * fade));
                PixelArt.fill(graphics, p[0], p[1] - 1, p[0] + 1, p[1] + 2, PixelArt.argb(OPEN, 0.45f * fade));
                PixelArt.fill(graphics, p[0], p[1], p[0] + 1, p[1] + 1, PixelArt.argb(0xE8FCFF, 0.9f * fade));
            }
        }
    }

    /**
     * Faint dotted tips from a node toward its trunk children that are neither seen nor ahead.
     */
    private void renderTrails(GuiGraphicsExtractor graphics, Quest q, RuneKnowledge knowledge, long now) {
        // Trails point only to trunk children (whose parent() is this node) that are neither seen
        // nor on the frontier and are not hidden WIP quests.
        for (Quest child : q.children()) {
            if (seen(child, knowledge) || Guide.ahead(child, knowledge)) continue;
            if (hiddenWip(child) || child.parent() != q) continue;
            // Direction to the child, normalised to a unit vector; the length is clamped to 1 so
            // coincident nodes cannot divide by zero.
            float dx = child.x() - q.x(), dy = child.y() - q.y();
            float length = Math.max(1f, Mth.sqrt(dx * dx + dy * dy));
            dx /= length;
            dy /= length;
            // The trail starts 3 pixels outside the node's rim and places six dots 4 pixels apart,
            // fading from full strength to one sixth, each flickering on its own sine phase.
            float start = size(q) / 2f + 3f;
            for (int i = 0; i < 6; i++) {
                float fade = 1f - i / 6f;
                float drift = 0.5f + 0.5f * Mth.sin(now / 600f + i + child.index());
                int px = Math.round(q.x() + dx * (start + i * 4f));
                int py = Math.round(q.y() + dy * (start + i * 4f));
                PixelArt.fill(graphics, px, py, px + 1, py + 1, PixelArt.argb(0x8C84B0, 0.6f * fade * (0.5f + 0.5f * drift)));
            }
        }
    }

    /**
     * A link's cell path, clipped to the gap between the two nodes: each end leaves a margin of the node's half
     * size plus two.
     */
    private static int[][] line(Quest from, Quest to) {
        // Straight-line distance between the centres, clamped to 1 so the margins below never
        // divide by zero.
        float dx = to.x() - from.x(), dy = to.y() - from.y();
        float length = Math.max(1, Mth.sqrt(dx * dx + dy * dy));
        // Trunk links use the child's own bow; extra parent links alternate sides, bowing up to 12 px
        float bow = from == to.parent() ? to.bow() : ((from.index() + to.index()) % 2 == 0 ? 1 : -1) * Math.min(12f, length * 0.12f);
        // t0 and t1 skip the part of the curve under each node plus two pixels; they are capped at
        // 0.45 and 0.55 so very close nodes still keep the middle tenth. Example: two 24-pixel
        // nodes 100 apart give t0 = 0.14 and t1 = 0.86.
        float t0 = Math.min(0.45f, (size(from) / 2f + 2f) / length);
        float t1 = Math.max(0.55f, 1f - (size(to) / 2f + 2f) / length);
        // About 1.6 samples per pixel of distance so consecutive samples land in touching cells;
        // at least 2 steps.
        int steps = Math.max(2, Math.round(length * 1.6f));
        List<int[]> points = new ArrayList<>();
        // Several samples can round to the same cell; the set keeps only the first visit, so each
        // cell is drawn once and in path order.
        Set<Long> seen = new HashSet<>();
        for (int i = 0; i <= steps; i++) {
            // Guide.linkPoint evaluates the bowed curve between the two nodes at parameter t, here
            // spread evenly from t0 to t1.
            double[] p = Guide.linkPoint(from, to, bow, t0 + (t1 - t0) * i / steps);
            point(points, seen, (int) Math.round(p[0]), (int) Math.round(p[1]));
        }
        return points.toArray(int[][]::new);
    }

    private static void point(List<int[]> points, Set<Long> seen, int x, int y) {
        // Packs x into the high 32 bits and y into the low 32 of one long key; the mask keeps a
        // negative y from sign-extending over x.
        if (seen.add(((long) x << 32) | (y & 0xffffffffL))) points.add(new int[]{x, y});
    }

    private void renderNode(GuiGraphicsExtractor graphics, Quest q, RuneKnowledge knowledge, long now, boolean hovered) {
        // Node centre and diameter; every layer below is centred on (x, y).
        int x = q.x(), y = q.y(), size = size(q);
        boolean done = Guide.done(q, knowledge), wip = q.kind() == Quest.Kind.WIP;
        // Shared breathing value for this node's halo, rim and rings.
        float pulse = pulse(now, q.index());

        /* Breathing halo around open work */
        if (!done && !wip) {
            // Open work breathes: violet while its research is pending, blue otherwise. Three
            // discs widen by 4 each, with alpha 0.14, 0.10 and 0.06 scaled between 60% and 100% by
            // the pulse.
            int breath = researchStep(q) && !knowledge.researched(q.topic()) ? RESEARCH : OPEN;
            for (int i = 0; i < 3; i++)
                PixelArt.disc(graphics, x, y, size + 4 + i * 4, PixelArt.argb(breath, (0.14f - i * 0.04f) * (0.6f + 0.4f * pulse)), 0);
        }

        /* Rim: the stage's metal when done, violet for WIP, otherwise a pulsing blue */
        int rim = done ? stageRim(q, q.important() || q.landmark() || q.station())
            : wip ? WIP : PixelArt.mix(0x2B8FB8, 0x7EF0FF, pulse);
        // Selection or hover overrides every rim colour with a pulsing gold.
        if (q == selected || hovered) rim = PixelArt.mix(0xE0B85A, 0xFFF6D6, pulse);
        // Landmarks get a stage-specific frame (cog, hex plate or core); stations get a
        // full-strength cog ring; other nodes get neither.
        if (q.landmark()) {
            switch (q.stage()) {
                case EARLY -> workshopFrame(graphics, x, y, size, done, now);
                case MID -> landmarkFrame(graphics, x, y, size, done, now);
                case LATE -> coreFrame(graphics, x, y, size, done, now);
            }
        } else if (q.station()) cogRing(graphics, x, y, size, rim, 1f);

        // The node body depends on its kind: item quests get a medallion or research hex, WIP
        // quests a dashed ring.
        switch (q.kind()) {
            case ITEM -> {
                /* Research steps wear a hex; landmarks and stations keep their own frames */
                if (researchStep(q) && !q.landmark() && !q.station()) {
                    boolean researched = knowledge.researched(q.topic());
                    // The research hex rim stays the node rim when done or selected or hovered;
                    // otherwise it is muted gold once researched and pulsing violet while still
                    // pending.
                    int hexRim = done ? rim : q == selected || hovered ? rim
                        : researched ? 0xC8A050 : PixelArt.mix(0x7A4FD0, RESEARCH, pulse);
                    // Fill goes from violet-dark while pending, to brown once researched, to the
                    // stage's own dark colour once done.
                    int fill = done ? stageFill(q) : researched ? 0x1E1A10 : 0x1A1030;
                    hexMedallion(graphics, x, y, size, hexRim, fill, PixelArt.mix(fill, done || researched ? 0xE0B85A : RESEARCH, 0.16f), 1f);
                } else {
                    // Plain item medallions are stage-filled once done and a deep blue while open,
                    // with an inner glow tinted toward the stage colour or OPEN blue.
                    int fill = done ? stageFill(q) : 0x0C1A2A;
                    medallion(graphics, x, y, size, rim, fill, done ? PixelArt.mix(fill, stageColor(q.stage()), 0.18f) : PixelArt.mix(fill, OPEN, 0.12f), 1f);
                }
            }
            case WIP -> {
                // WIP body: a dark disc, then the rim pixels of a circle the node's size lit as
                // rotating dashes.
                PixelArt.disc(graphics, x, y, size, PixelArt.argb(0x120E1E, 0.9f), 0);
                PixelArt.Circle circle = PixelArt.Circle.of(size);
                // Rotation advances one radian every 2.6 seconds. sin(a * 8) makes eight dashes,
                // and pixels with dash above -0.15 are lit, covering about 55% of the ring,
                // brighter toward each dash's crest.
                float turn = now / 2600f + q.index();
                for (int i = 0; i < circle.pixels.length; i++) {
                    float a = circle.angles[i] - turn;
                    float dash = Mth.sin(a * 8f);
                    if (dash > -0.15f) {
                        int[] p = circle.pixels[i];
                        PixelArt.fill(graphics, x + p[0], y + p[1], x + p[0] + 1, y + p[1] + 1, PixelArt.argb(rim, 0.55f + 0.45f * dash));
                    }
                }
            }
        }

        /* Chemtech quests wear a vine ring */
        Vines.Frame frame = Vines.frame(q);
        // Vines.frame decides whether the node gets a full or a half vine ring; WIP quests and
        // stations never get one.
        if (frame != Vines.Frame.NONE && q.kind() != Quest.Kind.WIP && !q.station())
            Vines.ring(graphics, x, y, size, frame == Vines.Frame.HALF, Vines.decay(q), now, q.index());

        /* Late goals get a violet ring; the selected node a gold one */
        if (q.stage() == Quest.Stage.LATE && !wip && !q.landmark())
            PixelArt.discRing(graphics, x, y, size + 4, PixelArt.argb(LATE_VIOLET, 0.3f + 0.25f * pulse));
        // The selected node's gold ring sits 6 pixels out, just outside the late-stage ring.
        if (q == selected) PixelArt.discRing(graphics, x, y, size + 6, PixelArt.argb(0xE0B85A, 0.5f + 0.5f * pulse));
    }

    /**
     * Accent colour of each stage.
     */
    private static int stageColor(Quest.Stage stage) {
        // Used for the inner glow of done item medallions.
        return switch (stage) {
            case EARLY -> 0xE0B85A;
            case MID -> 0x6FB4F0;
            case LATE -> 0xB48CFF;
        };
    }

    /**
     * Rim of a done node: a metal per stage, with Chemtech's own tint and brighter rims for key nodes
     */
    private static int stageRim(Quest q, boolean key) {
        // Chemtech nodes take olive tones in the first two stages; key nodes (important, landmark
        // or station) get the brighter metal of each stage; early non-key rims lean 25% toward the
        // region colour.
        return switch (q.stage()) {
            case EARLY -> q.region() == Region.CHEMTECH ? 0x8A8A4A :
                key ? 0xE0B85A : PixelArt.mix(0xB08A40, q.region().color(), 0.25f);
            case MID -> q.region() == Region.CHEMTECH ? PixelArt.mix(0x8A8A4A, 0x8FB0C8, 0.45f) :
                key ? 0xBFE2FF : 0x86AFD2;
            case LATE -> key ? 0xFFF2CC : 0xEADBB0;
        };
    }

    /**
     * Dark core colour of a done node, per stage.
     */
    private static int stageFill(Quest q) {
        return switch (q.stage()) {
            case EARLY -> 0x2A2210;
            case MID -> 0x10202E;
            case LATE -> 0x22143A;
        };
    }

    /** The early landmark's frame: a brass cog with slowly turning points inside it */
    private static void workshopFrame(GuiGraphicsExtractor graphics, int x, int y, int size, boolean done, long now) {
        /* Wide soft glow behind the frame */
        for (int i = 0; i < 4; i++)
            PixelArt.disc(graphics, x, y, size + 24 + i * 10, PixelArt.argb(0xE0B85A, 0.05f - i * 0.01f), 0);
        // A cog ring wider than the node, then a near-opaque dark disc of the same width over its
        // centre, giving a dark plate with a brass rim.
        cogRing(graphics, x, y, size + 12, done ? 0xE0B85A : 0xB08A40, 1f);
        PixelArt.disc(graphics, x, y, size + 12, PixelArt.argb(0x1A140C, 0.95f), 0);

        /* Twelve points turn around the rim, every third brighter */
        float turn = now / 6000f;
        // Twelve points 30 degrees apart, turning one full circle in about 38 seconds, 3 pixels
        // outside the node's half size.
        float radius = size / 2f + 3f;
        for (int i = 0; i < 12; i++) {
            double angle = turn + i * Math.PI / 6.0;
            int px = x + (int) Math.round(Math.cos(angle) * radius);
            int py = y + (int) Math.round(Math.sin(angle) * radius);
            // Every third point is brighter (alpha 0.9 against 0.45).
            PixelArt.fill(graphics, px, py, px + 1, py + 1, PixelArt.argb(BRASS_LIGHT, i % 3 == 0 ? 0.9f : 0.45f));
        }
    }

    /** The late landmark's frame: a heartbeat glow and two rings of tiles turning in eased steps */
    private static void coreFrame(GuiGraphicsExtractor graphics, int x, int y, int size, boolean done, long now) {
        /* Heartbeat: two beats per cycle, the second weaker */
        float phase = (now % 1700L) / 1700f;
        // Two Gaussian bumps 0.05 wide per 1.7-second cycle, at 8% and 24% of the cycle, the
        // second scaled by 0.6; the beat stays near zero elsewhere. At phase 0.08 the beat is
        // about 1, at 0.24 about 0.6.
        float beat = (float) (Math.exp(-Math.pow((phase - 0.08) / 0.05, 2)) + 0.6 * Math.exp(-Math.pow((phase - 0.24) / 0.05, 2)));
        // Five glow discs alternating two violets, widening by 12, with alpha scaled between 60%
        // and 120% by the beat.
        for (int i = 0; i < 5; i++)
            PixelArt.disc(graphics, x, y, size + 22 + i * 12, PixelArt.argb(i % 2 == 0 ? 0x6C71C5 : 0x8A4CC8, (0.07f - i * .012f) * (0.6f + 0.6f * beat)), 0);
        // The dark backplate with a violet border, then a gold inner ring whose alpha follows the
        // beat and which brightens once done.
        PixelArt.disc(graphics, x, y, size + 28, PixelArt.argb(0x0C0818, 0.92f), PixelArt.argb(0x48286C, 1f));
        PixelArt.discRing(graphics, x, y, size + 4, PixelArt.argb(done ? 0xFFE6A0 : 0xE0B85A, 0.55f + 0.35f * beat));

        /* Two tile rings turning against each other */
        tileRing(graphics, x, y, size / 2f + 9f, 8, 2, twist(now, 0), done);
        // An outer ring of 8 bordered tiles and an inner ring of 12 single-pixel tiles turning the
        // other way, 900 ms out of step and offset by 15 degrees (pi/12).
        tileRing(graphics, x, y, size / 2f + 3.5f, 12, 0, -twist(now, 900) + 0.2617994f, done);
    }

    /** An eased quarter-turn step every 2.3 seconds */
    private static float twist(long now, long offset) {
        // Time is split into 2.3-second periods. In the first 450 ms of each, a smoothstep ease
        // 3x^2 - 2x^3 runs from 0 to 1, then holds. The angle is (completed periods + ease)
        // quarter turns. Example: 225 ms into the second period gives 1.5 quarter turns, 3pi/8.
        long time = now + offset;
        long period = 2300L;
        float within = (time % period) / 450f;
        float ease = within >= 1f ? 1f : within * within * (3f - 2f * within);
        return (float) (((time / period) + ease) * Math.PI / 4.0);
    }

    /**
     * Tiles are spaced evenly around the ring. Each is a gold square of side 2 * half + 3 with,
     * when half is positive, a dark blue inset of side 2 * half + 1, and a centre pixel that
     * brightens once done.
     */
    private static void tileRing(GuiGraphicsExtractor graphics, int x, int y, float radius, int count, int half, float angle, boolean done) {
        for (int i = 0; i < count; i++) {
            double a = angle + i * Math.PI * 2.0 / count;
            int px = x + (int) Math.round(Math.cos(a) * radius);
            int py = y + (int) Math.round(Math.sin(a) * radius);
            PixelArt.fill(graphics, px - half - 1, py - half - 1, px + half + 2, py + half + 2, PixelArt.argb(0xE0B85A, 0.9f));
            if (half > 0) PixelArt.fill(graphics, px - half, py - half, px + half + 1, py + half + 1, PixelArt.argb(0x1C366E, 1f));
            PixelArt.fill(graphics, px, py, px + 1, py + 1, PixelArt.argb(done ? 0xE8FCFF : 0x9FE6FF, 1f));
        }
    }

    /** A brass-rimmed disc medallion with a shaded rim and a coloured core. */
    private static void medallion(GuiGraphicsExtractor graphics, int cx, int cy, int size, int rim, int fill, int glow, float alpha) {
        // A dark shadow edge 2 pixels wider than the medallion, drawn first so the rim sits on it.
        PixelArt.disc(graphics, cx, cy, size + 2, 0, PixelArt.argb(0x05040A, 0.85f * alpha));
        PixelArt.Circle circle = PixelArt.Circle.of(size);
        // Each rim pixel of a circle of this size is shaded by its angle, mixed up to 50% toward
        // light brass on one side and up to 55% toward dark brass on the other.
        for (int i = 0; i < circle.pixels.length; i++) {
            float light = Mth.cos(circle.angles[i] + 2.3561945f); // gilded upper-left, shadowed lower-right
            int color = light > 0 ? PixelArt.mix(rim, BRASS_LIGHT, 0.5f * light) : PixelArt.mix(rim, BRASS_DARK, -0.55f * light);
            int[] p = circle.pixels[i];
            PixelArt.fill(graphics, cx + p[0], cy + p[1], cx + p[0] + 1, cy + p[1] + 1, PixelArt.argb(color, alpha));
        }
        // Inside the rim: a fill disc bordered in darkened rim colour, then a smaller glow core at
        // 80% of the medallion's alpha.
        PixelArt.disc(graphics, cx, cy, size - 2, PixelArt.argb(fill, alpha), PixelArt.argb(PixelArt.mix(rim, BRASS_DARK, 0.7f), alpha));
        PixelArt.disc(graphics, cx, cy, size - 8, PixelArt.argb(glow, 0.8f * alpha), 0);
        /* A faint inner ring of the rim colour */
        PixelArt.discRing(graphics, cx, cy, size - 4, PixelArt.argb(rim, 0.22f * alpha));
    }

    /* The hexagonal medallion of research steps: dark rim, a lighter offset layer on top, then fill and glow. */
    private static void hexMedallion(GuiGraphicsExtractor graphics, int cx, int cy, int size, int rim, int fill, int glow, float alpha) {
        // The hex is drawn 3 pixels wider than the node size so it reads about as large as a round
        // medallion.
        int width = size + 3;
        PixelArt.hex(graphics, cx, cy, width + 2, 0, PixelArt.argb(0x05040A, 0.85f * alpha));
        PixelArt.hex(graphics, cx, cy, width, PixelArt.argb(PixelArt.mix(rim, BRASS_DARK, 0.45f), alpha), 0);
        // The lighter layer is shifted up one pixel, so the darker layer beneath shows only as a
        // bottom edge, giving the hex a bevel.
        PixelArt.hex(graphics, cx, cy - 1, width - 2, PixelArt.argb(PixelArt.mix(rim, BRASS_LIGHT, 0.3f), alpha), 0);
        PixelArt.hex(graphics, cx, cy, width - 4, PixelArt.argb(fill, alpha), PixelArt.argb(PixelArt.mix(rim, BRASS_DARK, 0.7f), alpha));
        PixelArt.hex(graphics, cx, cy, width - 10, PixelArt.argb(glow, 0.8f * alpha), 0);
        PixelArt.hexRing(graphics, cx, cy, width - 6, PixelArt.argb(rim, 0.22f * alpha));
    }

    /**
     * Gilded cog rim for research-station quests.
     */
    private static void cogRing(GuiGraphicsExtractor graphics, int cx, int cy, int size, int rim, float alpha) {
        // The band runs from radius size / 2 to 4 pixels beyond it; the tooth count is size / 3
        // but at least 10, so a 34-pixel station has 11 teeth.
        float inner = size / 2f, outer = inner + 4f;
        int teeth = Math.max(10, size / 3);
        // The scan square reaches two pixels past the outer radius so shadowed tooth tips are
        // included.
        int reach = (int) Math.ceil(outer) + 2;
        for (int dy = -reach; dy < reach; dy++) for (int dx = -reach; dx < reach; dx++) {
            // Distances are measured to pixel centres, hence the half-pixel offset.
            float px = dx + 0.5f, py = dy + 0.5f;
            float d = Mth.sqrt(px * px + py * py);
            // Only pixels within one pixel of the band are painted.
            if (d < inner - 1f || d > outer + 1f) continue;
            float angle = (float) Math.atan2(py, px);
            /* Teeth where the cosine crest clears the threshold */
            boolean tooth = Mth.cos(angle * teeth) > -0.15f;
            // Past the outer radius only teeth are drawn, as dark shadow. Inside the band, teeth
            // and the innermost 1.5 pixels are shaded metal, and the gaps between teeth are dark.
            int color;
            if (d > outer) {
                if (!tooth) continue; // only teeth protrude
                color = PixelArt.argb(0x05040A, 0.85f * alpha);
            } else if (tooth || d < inner + 1.5f) {
                float light = Mth.cos(angle + 2.3561945f); // gilded upper-left, shadowed lower-right
                int lit = light > 0 ? PixelArt.mix(rim, BRASS_LIGHT, 0.45f * light) : PixelArt.mix(rim, BRASS_DARK, -0.6f * light);
                // The band's last pixel before the outer radius is darkened by 25% to give the rim
                // an edge.
                color = PixelArt.argb(PixelArt.mix(lit, BRASS_DARK, d > outer - 1f ? 0.25f : 0f), alpha);
            } else color = PixelArt.argb(0x05040A, 0.85f * alpha);
            PixelArt.fill(graphics, cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
    }

    /** The quest card's back button: a brass-rimmed disc with a pixel arrow. */
    private static void backArrow(GuiGraphicsExtractor graphics, int x, int y, boolean hovered, long now) {
        // Centred at 7 pixels in, the middle of the 14-pixel BACK hit box tested by overBack. The
        // rim pulses only while hovered.
        int cx = x + 7, cy = y + 7;
        float pulse = 0.5f + 0.5f * Mth.sin(now / 300f);
        int rim = hovered ? PixelArt.mix(0xE0B85A, 0xFFF6D6, pulse) : 0xE0B85A;
        PixelArt.disc(graphics, cx, cy, 14, PixelArt.argb(hovered ? 0x2A2210 : 0x14101E, 1f), PixelArt.argb(rim, 1f));
        int color = PixelArt.argb(hovered ? 0xFFF6D6 : 0xE0B85A, 1f);
        // A 7-wide shaft, then four columns of the head that narrow by two pixels at each step
        // toward the right.
        PixelArt.fill(graphics, cx - 3, cy - 1, cx + 4, cy + 1, color);
        for (int i = 0; i < 4; i++)
            PixelArt.fill(graphics, cx - 4 + i, cy - 1 - i, cx - 3 + i, cy + 1 + i, color);
        // Flushed at once so the button lands before later text or tooltips.
        PixelArt.flush(graphics);
    }

    /** The in-progress badge: three dots lighting in turn. */
    private static void inProgress(GuiGraphicsExtractor graphics, int cx, int cy, long now, int phase) {
        PixelArt.disc(graphics, cx, cy, 10, PixelArt.argb(0x2A1840, 1f), PixelArt.argb(WIP, 1f));
        // The lit dot cycles 0, 1, 2 every 300 ms, offset by the quest index so neighbouring
        // badges do not blink together. Dots 0 and 2 are one pixel wide, the middle one two.
        int lit = (int) ((now / 300L + phase) % 3);
        for (int i = 0; i < 3; i++) {
            int x0 = i == 0 ? cx - 3 : (i == 1 ? cx - 1 : cx + 2);
            int x1 = i == 1 ? cx + 1 : x0 + 1;
            PixelArt.fill(graphics, x0, cy - 1, x1, cy + 1, PixelArt.argb(i == lit ? 0xFFF0FF : 0xB89ADF, 1f));
        }
    }

    /** The plate's work-in-progress tag. */
    private void wipTag(GuiGraphicsExtractor graphics, int cx, int top) {
        // The tag is sized to its translated label plus 6 and centred on cx.
        String label = Component.translatable("book.hextale.guide.wip").getString();
        int w = font.width(label) + 6;
        int x0 = cx - w / 2, x1 = cx + w / 2;
        int body = PixelArt.argb(0x2A1840, 0.95f), edge = PixelArt.argb(WIP, 1f);
        // The edge is drawn as eight strips with clipped corners, then the body fills the inside;
        // the flush before the text lets the label draw over the body.
        PixelArt.fill(graphics, x0 + 2, top, x1 - 2, top + 1, edge);
        PixelArt.fill(graphics, x0 + 2, top + 9, x1 - 2, top + 10, edge);
        PixelArt.fill(graphics, x0 + 1, top + 1, x0 + 2, top + 2, edge);
        PixelArt.fill(graphics, x1 - 2, top + 1, x1 - 1, top + 2, edge);
        PixelArt.fill(graphics, x0 + 1, top + 8, x0 + 2, top + 9, edge);
        PixelArt.fill(graphics, x1 - 2, top + 8, x1 - 1, top + 9, edge);
        PixelArt.fill(graphics, x0, top + 2, x0 + 1, top + 8, edge);
        PixelArt.fill(graphics, x1 - 1, top + 2, x1, top + 8, edge);
        PixelArt.fill(graphics, x0 + 2, top + 1, x1 - 2, top + 9, body);
        PixelArt.fill(graphics, x0 + 1, top + 2, x0 + 2, top + 8, body);
        PixelArt.fill(graphics, x1 - 2, top + 2, x1 - 1, top + 8, body);
        PixelArt.flush(graphics);
        graphics.text(font, label, x0 + 3, top + 1, 0xFFD8C0FF, false);
    }

    /** The mid-tier landmark's frame: a hex plate with two counter-rotating rings of points. */
    private static void landmarkFrame(GuiGraphicsExtractor graphics, int x, int y, int size, boolean done, long now) {
        // Done landmarks glow gold, open ones blue; the outer haze is blue either way.
        int glow = done ? 0xE0B85A : OPEN;
        /* Soft glow behind the frame */
        for (int i = 0; i < 4; i++)
            PixelArt.disc(graphics, x, y, size + 26 + i * 10, PixelArt.argb(OPEN, 0.05f - i * 0.01f), 0);
        // A dark hex plate with a brass border, and a faint ring inside it in the glow colour.
        PixelArt.hex(graphics, x, y, size + 18, PixelArt.argb(0x0A0818, 0.92f), PixelArt.argb(PixelArt.mix(0xE0B85A, BRASS_DARK, 0.3f), 1f));
        PixelArt.hexRing(graphics, x, y, size + 13, PixelArt.argb(glow, 0.35f));

        /* Sixteen points turn one way, every fourth one larger */
        float turn = now / 4200f;
        // Sixteen points 22.5 degrees apart at 15 pixels beyond the node's half size, turning once
        // about every 26 seconds; every fourth point is a bright 3 by 3 square.
        float outer = size / 2f + 15f;
        for (int i = 0; i < 16; i++) {
            double angle = turn + i * Math.PI / 8.0;
            int px = x + (int) Math.round(Math.cos(angle) * outer);
            int py = y + (int) Math.round(Math.sin(angle) * outer);
            boolean big = i % 4 == 0;
            int color = PixelArt.argb(big ? 0xE8FCFF : glow, big ? 0.95f : 0.6f);
            PixelArt.fill(graphics, px - (big ? 1 : 0), py - (big ? 1 : 0), px + (big ? 2 : 1), py + (big ? 2 : 1), color);
        }

        /* An inner dotted ring turns the other way, faster */
        float inner = size / 2f + 9f;
        // 24 positions 15 degrees apart with every third skipped, leaving 16 dots that turn the
        // opposite way at 1.6 times the speed.
        for (int i = 0; i < 24; i++) {
            double angle = -turn * 1.6 + i * Math.PI / 12.0;
            if (i % 3 == 0) continue;
            int px = x + (int) Math.round(Math.cos(angle) * inner);
            int py = y + (int) Math.round(Math.sin(angle) * inner);
            PixelArt.fill(graphics, px, py, px + 1, py + 1, PixelArt.argb(0x9FE6FF, 0.5f));
        }
    }

    /* --- research badges ---------------------------------------------------------------------------------------------------------------------------- */

    private enum InkState {TO_RESEARCH, RESEARCHED, AHEAD} // still to research, researched, not yet reachable

    /** Whether the quest is an item step gated by a research topic */
    private static boolean researchStep(Quest quest) {
        // A research step is an ITEM quest with a non-null topic; WIP quests never count, whatever
        // their topic.
        return quest.kind() == Quest.Kind.ITEM && quest.topic() != null;
    }

    /** Lab topics get a flask badge, table topics a loupe */
    private static void researchBadge(GuiGraphicsExtractor graphics, Quest quest, int cx, int cy, long now, InkState state) {
        // Quests without a lab topic fall through to the loupe, though callers here reach this
        // only for quests with a topic.
        if (quest.topic() != null && quest.topic().lab()) flaskBadge(graphics, cx, cy, now, quest.index(), state);
        else loupeBadge(graphics, cx, cy, now, quest.index(), state);
    }

    private static String researchedAt(Quest quest) {
        // Translation key of the line saying where research happens, used by both tooltip forms.
        return quest.topic() != null && quest.topic().lab() ? "book.hextale.guide.researched_at_lab" : "book.hextale.guide.researched_at_table";
    }

    /** Rim colour shared by every badge glyph */
    private static int badgeEdge(InkState state, float glint) {
        // Only TO_RESEARCH edges glint, mixing from deep violet toward pale violet by the glint
        // value.
        return switch (state) {
            case TO_RESEARCH -> PixelArt.mix(0x6A3FC0, 0xD8C0FF, glint);
            case RESEARCHED -> 0x8A6A2A;
            case AHEAD -> 0x5A5868;
        };
    }

    private static int badgeMetal(InkState state) {
        // Colour of the glyph strokes (flask glass, loupe ring) for each state.
        return switch (state) {
            case TO_RESEARCH -> 0xE0D0FF;
            case RESEARCHED -> 0xD8B868;
            case AHEAD -> 0x8A8898;
        };
    }

    /** A flask badge for lab research; it glints while still to research */
    private static void flaskBadge(GuiGraphicsExtractor graphics, int cx, int cy, long now, int phase, InkState state) {
        // Glint is the positive half of a 500 ms-scaled sine, offset by phase, and stays 0 outside
        // TO_RESEARCH.
        float glint = state == InkState.TO_RESEARCH ? Math.max(0f, Mth.sin(now / 500f + phase)) : 0f;
        PixelArt.disc(graphics, cx, cy, 12, PixelArt.argb(state == InkState.RESEARCHED ? 0x1E180C : 0x140C26, 1f), PixelArt.argb(badgeEdge(state, glint), 1f));
        int glass = PixelArt.argb(badgeMetal(state), 1f);
        PixelArt.fill(graphics, cx - 2, cy - 4, cx + 3, cy - 3, glass); // rim
        PixelArt.fill(graphics, cx - 1, cy - 3, cx, cy, glass);
        PixelArt.fill(graphics, cx + 1, cy - 3, cx + 2, cy, glass);
        PixelArt.fill(graphics, cx - 2, cy, cx - 1, cy + 1, glass);
        PixelArt.fill(graphics, cx + 2, cy, cx + 3, cy + 1, glass);
        PixelArt.fill(graphics, cx - 3, cy + 1, cx - 2, cy + 3, glass);
        PixelArt.fill(graphics, cx + 3, cy + 1, cx + 4, cy + 3, glass);
        PixelArt.fill(graphics, cx - 3, cy + 3, cx + 4, cy + 4, glass); // foot
        // The brew's alpha and the bubble's brightness rise with the glint.
        int brew = state == InkState.AHEAD ? 0x3A3848 : 0x7CF07A; // ahead flasks hold a dull brew
        PixelArt.fill(graphics, cx - 1, cy, cx + 2, cy + 1, PixelArt.argb(brew, 0.45f + 0.4f * glint));
        PixelArt.fill(graphics, cx - 2, cy + 1, cx + 3, cy + 3, PixelArt.argb(brew, 0.6f + 0.4f * glint));
        PixelArt.fill(graphics, cx, cy - 2, cx + 1, cy - 1, PixelArt.argb(0xFFFFFF, 0.25f + 0.6f * glint)); // bubble
    }

    /** A loupe badge for table research; it glints while still to research */
    private static void loupeBadge(GuiGraphicsExtractor graphics, int cx, int cy, long now, int phase, InkState state) {
        // Same glint rule as the flask badge, so both kinds of research badge glint alike.
        float glint = state == InkState.TO_RESEARCH ? Math.max(0f, Mth.sin(now / 500f + phase)) : 0f;
        int edge = badgeEdge(state, glint), metal = badgeMetal(state);
        PixelArt.disc(graphics, cx, cy, 12, PixelArt.argb(state == InkState.RESEARCHED ? 0x1E180C : 0x140C26, 1f), PixelArt.argb(edge, 1f));
        int ring = PixelArt.argb(metal, 1f);
        /* Lens rim */
        PixelArt.fill(graphics, cx - 1, cy - 4, cx + 3, cy - 3, ring);
        PixelArt.fill(graphics, cx - 1, cy + 1, cx + 3, cy + 2, ring);
        PixelArt.fill(graphics, cx - 2, cy - 3, cx - 1, cy + 1, ring);
        PixelArt.fill(graphics, cx + 3, cy - 3, cx + 4, cy + 1, ring);
        // The lens is a translucent fill inside the ring strokes, grey for frontier nodes and cyan
        // otherwise.
        PixelArt.fill(graphics, cx - 1, cy - 3, cx + 3, cy + 1, PixelArt.argb(state == InkState.AHEAD ? 0x3A3848 : 0x7EF0FF, 0.35f + 0.4f * glint)); // lens
        PixelArt.fill(graphics, cx, cy - 2, cx + 1, cy - 1, PixelArt.argb(0xFFFFFF, 0.5f + 0.5f * glint)); // lens glint
        PixelArt.fill(graphics, cx - 3, cy + 1, cx - 2, cy + 2, ring); // handle
        PixelArt.fill(graphics, cx - 4, cy + 2, cx - 2, cy + 3, ring);
        PixelArt.fill(graphics, cx - 5, cy + 3, cx - 3, cy + 4, ring);
    }

    /** Pending research wears a seal with six orbiting marks. */
    private static void seal(GuiGraphicsExtractor graphics, Quest quest, long now) {
        // A dimming disc 6 pixels inside the node rim, under the orbiting marks.
        int size = size(quest);
        PixelArt.disc(graphics, quest.x(), quest.y(), size - 6, PixelArt.argb(0x1A0E30, 0.5f), 0);
        // Marks orbit one radian per 1.8 seconds and breathe on a 700 ms-scaled sine, both offset
        // by the quest index.
        float turn = now / 1800f + quest.index();
        float breath = 0.5f + 0.5f * Mth.sin(now / 700f + quest.index());
        float radius = size / 2f - 5f;
        // Six marks 60 degrees apart on a circle 5 pixels inside the rim; each is a small plus
        // built from two 2-pixel strokes.
        for (int i = 0; i < 6; i++) {
            double angle = turn + i * Math.PI / 3.0;
            int px = quest.x() + (int) Math.round(Math.cos(angle) * radius);
            int py = quest.y() + (int) Math.round(Math.sin(angle) * radius);
            PixelArt.fill(graphics, px - 1, py, px + 1, py + 1, PixelArt.argb(RESEARCH, 0.45f + 0.4f * breath));
            PixelArt.fill(graphics, px, py - 1, px + 1, py + 1, PixelArt.argb(0xE8DCFF, 0.35f + 0.4f * breath));
        }
    }

    /** A green tick badge for a done quest */
    private static void check(GuiGraphicsExtractor graphics, int x, int y) {
        // A 10-pixel disc centred 4 pixels right of and below (x, y), then five short strokes
        // forming the tick.
        PixelArt.disc(graphics, x + 4, y + 4, 10, 0xFF1C3A16, PixelArt.argb(PixelArt.mix(DONE, 0x1C3A16, 0.45f), 1f));
        int tick = PixelArt.argb(DONE, 1f);
        PixelArt.fill(graphics, x + 1, y + 3, x + 2, y + 5, tick);
        PixelArt.fill(graphics, x + 2, y + 4, x + 3, y + 6, tick);
        PixelArt.fill(graphics, x + 3, y + 3, x + 4, y + 5, tick);
        PixelArt.fill(graphics, x + 4, y + 2, x + 5, y + 4, tick);
        PixelArt.fill(graphics, x + 5, y + 1, x + 6, y + 3, tick);
    }

    private static float pulse(long now, int phase) {
        // A value from 0 to 1 on a sine that repeats about every 2.6 seconds; the phase offset
        // keeps nodes out of step.
        return 0.5f + 0.5f * Mth.sin(now / 420f + phase);
    }

    @Nullable Quest questAt(double mouseX, double mouseY, RuneKnowledge knowledge) {
        // Converts the mouse to map coordinates, then picks the nearest seen or frontier node
        // whose reach contains the mouse.
        float mx = book.mapX(mouseX), my = book.mapY(mouseY);
        Quest best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Quest q : Guide.client().all()) {
            if (!seen(q, knowledge) && !ahead(q, knowledge)) continue;
            /* At least the node's own disc, and never less than 8 screen pixels */
            float reach = Math.max(size(q) / 2f + 1f, 8f / book.zoom());
            /* Measured to the node's centre, so the nearest node wins */
            float dx = q.x() + 0.5f - mx, dy = q.y() + 0.5f - my, d = dx * dx + dy * dy;
            // reach is the node's half size plus one, but never less than 8 screen pixels: a
            // 24-pixel node at zoom 0.5 reaches max(13, 16) = 16 map pixels. Distances go to the
            // node's pixel centre and are compared squared, so overlapping reaches resolve to the
            // closest node.
            if (d < reach * reach && d < bestDistance) {
                bestDistance = d;
                best = q;
            }
        }
        return best;
    }

    List<FormattedCharSequence> tooltip(Quest q, RuneKnowledge knowledge) {
        // The frontier form lists the dim title, an "ahead" line, every parent not yet done, and
        // where the research happens. Revealed quests get title, status and, when applicable, the
        // research place.
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (!revealAll && Guide.ahead(q, knowledge)) {
            lines.add(Component.translatable(q.translationKey()).withColor(0xA8A6B8).getVisualOrderText());
            lines.add(Component.translatable("book.hextale.guide.ahead").withColor(0x8A8898).getVisualOrderText());
            /* Every parent not yet done */
            MutableComponent first = Component.empty();
            // Parents are joined with ", " by tracking whether any title has been added yet.
            boolean any = false;
            for (Quest parent : q.parents()) if (!Guide.done(parent, knowledge)) {
                first.append(Component.literal(any ? ", " : "")).append(title(parent));
                any = true;
            }
            lines.add(Component.translatable("book.hextale.guide.needs").withColor(0x8A8898).append(" ").append(first).getVisualOrderText());
            /* Where the research will be done */
            if (q.topic() != null) lines.add(Component.translatable(researchedAt(q)).withColor(0x8A8898).getVisualOrderText());
            return lines;
        }
        lines.add(title(q).getVisualOrderText());
        lines.add(status(q, knowledge).getVisualOrderText());
        // The research place is shown for item steps only once their topic is researched or the
        // quest is done.
        if (q.topic() != null && q.kind() == Quest.Kind.ITEM && (Guide.done(q, knowledge) || knowledge.researched(q.topic())))
            lines.add(Component.translatable(researchedAt(q)).withColor(0xC8A860).getVisualOrderText());
        return lines;
    }

    boolean clickable(Quest q, RuneKnowledge knowledge) {
        // Only seen quests are clickable; frontier nodes still hit-test in questAt for tooltips
        // but are not counted here.
        return seen(q, knowledge);
    }

    private boolean seen(Quest q, RuneKnowledge knowledge) {
        // Hidden WIP quests are never seen, even with revealAll.
        return !hiddenWip(q) && (revealAll || Guide.visible(q, knowledge));
    }

    /** The frontier: one step beyond what is visible */
    private static boolean ahead(Quest q, RuneKnowledge knowledge) {
        // Ignores revealAll; renderMap adds that test itself when building the frontier list.
        return !hiddenWip(q) && Guide.ahead(q, knowledge);
    }

    private static boolean hiddenWip(Quest q) {
        return hideWip && q.kind() == Quest.Kind.WIP;
    }

    /* --- the quest panel ------------------------------------------------------------------------------------------------------------------------------ */

    private static Component title(Quest q) {
        // Quest titles are always gold, both on the card and in the lists that name parents or
        // children.
        return Component.translatable(q.translationKey()).withColor(0xE0B85A);
    }

    private static Component status(Quest q, RuneKnowledge knowledge) {
        // Item quests show "done", else a "research first" line (lab or table) naming the pending
        // topic, else their goal text from translationKey + ".goal". WIP quests show a fixed WIP
        // status.
        boolean done = Guide.done(q, knowledge);
        return switch (q.kind()) {
            case ITEM -> done ? Component.translatable("book.hextale.quest.done").withColor(DONE)
                : q.topic() != null && !knowledge.researched(q.topic()) ? Component.translatable(
                        q.topic().lab() ? "book.hextale.quest.lab_first" : "book.hextale.quest.research_first", Component.translatable(q.topic().translationKey()))
                    .withColor(0x9FE6FF)
                    : Component.translatable("book.hextale.quest.goal", Component.translatable(q.translationKey() + ".goal")).withColor(OPEN);
            case WIP -> Component.translatable("book.hextale.guide.wip_status").withColor(WIP);
        };
    }

    /** The quest the detail card is open for, if any */
    @Nullable Quest selected() {
        return selected;
    }

    /**
     * Opens (or closes, with null) the detail card; true when the selection changed.
     */
    boolean select(@Nullable Quest quest) {
        // Re-selecting the open quest changes nothing and returns false, so close() plays its
        // sound only when a card was actually open.
        if (quest == selected) return false;
        selected = quest;
        // Every new card opens at the top, on the About tab, showing the first rune, with no stale
        // tab or grid positions.
        scroll = 0;
        /* Every card opens fresh: first rune, About tab */
        optionRune = null;
        runeGridX = Integer.MIN_VALUE;
        runesTab = false;
        tabY = Integer.MIN_VALUE;
        return true;
    }

    /* Plate geometry is centred in the sky area. */
    private int plateWidth() {
        // Width clamped to leave 12 pixels of sky on each side.
        return Math.min(PLATE_WIDTH, book.skyWidth() - 24);
    }

    private int plateLeft() {
        // Centred horizontally in the sky.
        return book.skyLeft() + (book.skyWidth() - plateWidth()) / 2;
    }

    private int plateTop(Quest q, RuneKnowledge knowledge) {
        // Vertically centred using the current content height, so the plate moves when the tab,
        // picked rune or preview layer changes that height.
        return book.skyTop() + (book.skyHeight() - plateHeight(q, knowledge)) / 2;
    }

    private int innerWidth() {
        // Text and displays are laid out within the plate less PAD on each side.
        return plateWidth() - PAD * 2;
    }

    private List<FormattedCharSequence> titleLines(Quest q) {
        // Title lines wrap short of the back button and icon; WIP quests lose a further 26 pixels
        // to keep clear of the tag at the right.
        return font.split(title(q), innerWidth() - TITLE_INDENT - (q.kind() == Quest.Kind.WIP ? 26 : 0));
    }

    private List<FormattedCharSequence> statusLines(Quest q, RuneKnowledge knowledge) {
        return font.split(status(q, knowledge), innerWidth());
    }

    private List<FormattedCharSequence> bodyLines(Quest q) {
        // Wrapped into a fresh mutable list of lines.
        return new ArrayList<>(font.split(Component.translatable(q.translationKey() + ".desc"), innerWidth()));
    }

    private List<FormattedCharSequence> opens(Quest q, RuneKnowledge knowledge) {
        // Leaf quests list nothing, so the card has no "opens" block.
        if (q.children().isEmpty()) return List.of();
        MutableComponent list = Component.empty();
        int hidden = 0;
        boolean first = true;
        for (Quest c : q.children()) {
            // Visible children are named; each hidden one only adds to a count, shown as up to
            // three grey "?". Two visible children and five hidden give "A, B, ???".
            if (!Guide.visible(c, knowledge)) {
                hidden++;
                continue;
            }
            list.append(Component.literal(first ? "" : ", ")).append(title(c));
            first = false;
        }
        if (hidden > 0) list.append(Component.literal((first ? "" : ", ") + "?".repeat(Math.min(3, hidden))).withColor(0x6A6480));
        return font.split(Component.translatable("book.hextale.guide.opens").withColor(0xE0B85A).append(" ").append(list), innerWidth());
    }

    private List<FormattedCharSequence> needs(Quest q) {
        // Lists every parent in order, whether done or not, for WIP cards.
        MutableComponent list = Component.empty();
        for (int i = 0; i < q.parents().size(); i++)
            list.append(Component.literal(i == 0 ? "" : ", ")).append(title(q.parents().get(i)));
        return font.split(Component.translatable("book.hextale.guide.needs").withColor(0xE0B85A).append(" ").append(list), innerWidth());
    }

    private int headerHeight(Quest q) {
        // At least one slot tall; two title lines give 2 * 10 + 4 = 24.
        return Math.max(SLOT, titleLines(q).size() * 10 + 4);
    }

    /** Whether the card shows a research button in its footer. */
    private boolean studyButton(Quest q) {
        // The button appears only for quests with a topic, and only when the book has a research
        // host.
        return q.topic() != null && book.host() != null;
    }

    // the two tabs' content, routed by kind: the three rune displays go to Runes, the rest to About
    private static boolean runesKind(QuestDisplay display) {
        // PICKAXE_RUNES, PYLON_RUNES and RUNES go to the Runes tab; every other display kind goes
        // to About.
        return display.kind() == QuestDisplay.Kind.PICKAXE_RUNES || display.kind() == QuestDisplay.Kind.PYLON_RUNES
            || display.kind() == QuestDisplay.Kind.RUNES;
    }

    private static boolean hasRunesTab(Quest q) {
        // Tabs appear only when the first display is not a rune display and a later display in the
        // chain is. A card that starts with a rune display has no tabs and shows everything on one
        // page.
        QuestDisplay display = q.display();
        if (display == null || runesKind(display)) return false;
        for (QuestDisplay d = display.then(); d != null; d = d.then()) if (runesKind(d)) return true;
        return false;
    }

    private boolean onRunesTab(Quest q) {
        // Outside tabbed cards runesTab is ignored, so a stale flag cannot hide content.
        return runesTab && hasRunesTab(q);
    }

    private boolean shown(Quest q, QuestDisplay display) {
        // Untabbed cards show every display; tabbed cards show rune displays only on the Runes tab
        // and the rest only on About.
        return !hasRunesTab(q) || runesKind(display) == runesTab;
    }

    /* The card's full content height, for scrolling. */
    private int contentHeight(Quest q, RuneKnowledge knowledge) {
        // Mirrors renderPlate step by step: PAD, header, status lines, then the 6 pixels of gap
        // and divider after the status, counted here as the second PAD.
        int h = PAD + headerHeight(q) + statusLines(q, knowledge).size() * 10 + PAD;
        if (hasRunesTab(q)) h += TAB_HEIGHT + 6;
        /* A station's scene shows on the About tab */
        if (q.scene() != null && !onRunesTab(q)) h += SCENE_HEIGHT + 8;
        for (QuestDisplay d = q.display(); d != null; d = d.then()) if (shown(q, d)) h += displayHeight(d) + 8;
        // The Runes tab has no body text or opens/needs block.
        if (onRunesTab(q)) return h + PAD + footerHeight(q);
        h += bodyLines(q).size() * 10;
        // WIP cards list their needs after a 4-pixel gap; item cards list what they open, or
        // nothing when they have no children.
        if (q.kind() == Quest.Kind.WIP) h += 4 + needs(q).size() * 10;
        else {
            List<FormattedCharSequence> opens = opens(q, knowledge);
            h += opens.isEmpty() ? 0 : 4 + opens.size() * 10;
        }
        // Trailing padding, plus the footer when a research button is shown.
        return h + PAD + footerHeight(q);
    }

    private int footerHeight(Quest q) {
        // Room for the 16-pixel research button, its divider and padding.
        return studyButton(q) ? 24 : 0;
    }

    private int maxPlateHeight() {
        return book.skyHeight() - 24;
    }

    private int plateHeight(Quest q, RuneKnowledge knowledge) {
        // Tall content is capped at the sky height less 24; the rest is reached by scrolling.
        return Math.min(contentHeight(q, knowledge), maxPlateHeight());
    }

    boolean overPlate(double x, double y, RuneKnowledge knowledge) {
        // True only while a card is open and the point lies within its current rectangle.
        return selected != null && x >= plateLeft() && x < plateLeft() + plateWidth()
            && y >= plateTop(selected, knowledge) && y < plateTop(selected, knowledge) + plateHeight(selected, knowledge);
    }

    private boolean overBack(double x, double y, RuneKnowledge knowledge) {
        if (selected == null) return false;
        // Matches where backArrow draws the button: 4 pixels in from the plate's top-left corner.
        int bx = plateLeft() + 4, by = plateTop(selected, knowledge) + 4;
        return x >= bx && x < bx + BACK && y >= by && y < by + BACK;
    }

    private int buttonTop(Quest q, RuneKnowledge knowledge) {
        // The 16-pixel research button sits PAD above the plate's bottom edge, inside the footer
        // band.
        return plateTop(q, knowledge) + plateHeight(q, knowledge) - PAD - 16;
    }

    /**
     * Paints the quest card over the whole sky. Returns a tooltip from the currently hovered display slot or back
     * arrow, if any.
     */
    @Nullable List<FormattedCharSequence> renderPlate(GuiGraphicsExtractor graphics, RuneKnowledge knowledge, int mouseX, int mouseY, long now) {
        Quest q = selected;
        // Draws nothing and returns no tooltip when no card is open.
        if (q == null) return null;
        int x = plateLeft(), top = plateTop(q, knowledge), w = plateWidth(), h = plateHeight(q, knowledge);
        int content = contentHeight(q, knowledge);
        // The upper clamp is needed every frame because content height changes with tab, rune and
        // layer while scrollPlate never limits the top. With content 400 and plate 300, scroll
        // stays within 0 to 100.
        scroll = Mth.clamp(scroll, 0, Math.max(0, content - h));

        // The translucent fill over the whole sky dims the map behind the card.
        PixelArt.fill(graphics, book.skyLeft(), book.skyTop(), book.skyLeft() + book.skyWidth(),
            book.skyTop() + book.skyHeight(), 0xB0040310); // the map dims behind the card
        StarBook.plateBackground(graphics, x, top, w, h);
        PixelArt.flush(graphics);

        int footer = footerHeight(q);
        // The scissor leaves the 1-pixel border and the footer out, so scrolled content never
        // covers the research button.
        graphics.enableScissor(x + 1, top + 1, x + w - 1, top + h - 1 - footer);
        // Displays receive real mouse coordinates only while the mouse is inside the scrolling
        // area; otherwise -1, so slots scrolled under the footer or beyond the edge cannot report
        // hover.
        boolean mouseIn = mouseX >= x && mouseX < x + w && mouseY >= top && mouseY < top + h - footer;
        List<FormattedCharSequence> tooltip = null;

        // Content starts PAD below the top and moves up by the scroll offset.
        int ix = x + PAD, y = top + PAD - scroll;
        graphics.item(q.icon(), ix + BACK + 4, y);
        // Title lines are centred vertically within the header, nudged up a pixel.
        int ty = y + Math.max(0, (headerHeight(q) - titleLines(q).size() * 10) / 2 - 1);
        for (FormattedCharSequence line : titleLines(q)) {
            graphics.text(font, line, ix + TITLE_INDENT, ty, 0xFFFFFFFF, true);
            ty += 10;
        }
        // The WIP tag sits near the top-right corner of a WIP card.
        if (q.kind() == Quest.Kind.WIP) wipTag(graphics, x + w - PAD - 12, y);
        y += headerHeight(q);

        for (FormattedCharSequence line : statusLines(q, knowledge)) {
            graphics.text(font, line, ix, y, 0xFFFFFFFF, true);
            y += 10;
        }
        y += 2;
        PixelArt.fill(graphics, ix, y, ix + innerWidth(), y + 1, PixelArt.argb(0xE0B85A, 0.3f));
        y += 4;

        if (hasRunesTab(q)) {
            // The strip's top, with scroll applied, is kept for pickTab, so clicks are tested
            // against where the tabs were last drawn.
            tabY = y;
            renderTabs(graphics, ix, y, mouseIn ? mouseX : -1, mouseY);
            y += TAB_HEIGHT + 6;
        }
        /* A station's scene leads the About tab */
        if (q.scene() != null && !onRunesTab(q)) {
            // The station scene is framed like the altar panel: dark fill, four 1-pixel gold
            // edges, flushed before the model draws.
            int sw = innerWidth();
            int frame = PixelArt.argb(0xE0B85A, 0.35f);
            PixelArt.fill(graphics, ix, y, ix + sw, y + SCENE_HEIGHT, PixelArt.argb(0x0B0918, 1f));
            PixelArt.fill(graphics, ix, y, ix + sw, y + 1, frame);
            PixelArt.fill(graphics, ix, y + SCENE_HEIGHT - 1, ix + sw, y + SCENE_HEIGHT, frame);
            PixelArt.fill(graphics, ix, y + 1, ix + 1, y + SCENE_HEIGHT - 1, frame);
            PixelArt.fill(graphics, ix + sw - 1, y + 1, ix + sw, y + SCENE_HEIGHT - 1, frame);
            PixelArt.flush(graphics);
            // Scene time is passed in ticks (50 ms each), drawn just inside the frame.
            CircleDiorama.draw(graphics, q.scene(), now / 50f, ix + 1, y + 1, ix + sw - 1, y + SCENE_HEIGHT - 1, SCENE_SCALE);
            y += SCENE_HEIGHT + 8;
        }
        for (QuestDisplay d = q.display(); d != null; d = d.then()) {
            if (!shown(q, d)) continue;
            // 2 pixels before and 6 after each display, the 8 that contentHeight adds per display.
            y += 2;
            List<FormattedCharSequence> hover = renderDisplay(graphics, q, d, ix, y, mouseIn ? mouseX : -1, mouseY, now);
            // When several displays report a hover, the last one drawn wins.
            if (hover != null) tooltip = hover;
            y += displayHeight(d) + 6;
        }
        PixelArt.flush(graphics); // item and glyph cells blitted just now must not bleed into the prose

        boolean about = !onRunesTab(q);
        // Body text is drawn only on the About side, which includes cards without tabs.
        for (FormattedCharSequence line : about ? bodyLines(q) : List.<FormattedCharSequence>of()) {
            graphics.text(font, line, ix, y, TEXT, false);
            y += 10;
        }
        // The trailing list is "opens" for item quests and "needs" for WIP quests, only on About,
        // after a 4-pixel gap.
        List<FormattedCharSequence> extra = !about ? List.<FormattedCharSequence>of() : switch (q.kind()) {
            case ITEM -> opens(q, knowledge);
            case WIP -> needs(q);
        };
        if (!extra.isEmpty()) {
            y += 4;
            for (FormattedCharSequence line : extra) {
                graphics.text(font, line, ix, y, TEXT, false);
                y += 10;
            }
        }
        PixelArt.flush(graphics);
        // The scissor is released before the footer, back button and scroll bar, which sit outside
        // the scrolling area.
        graphics.disableScissor();

        if (studyButton(q)) { // footer divider and research button
            PixelArt.fill(graphics, ix, top + h - footer, ix + innerWidth(), top + h - footer + 1, PixelArt.argb(0xE0B85A, 0.3f));
            boolean overFoot = mouseX >= x && mouseX < x + w && mouseY >= top + h - footer && mouseY < top + h;
            StarBook.Host host = book.host();
            ResearchTopic topic = q.topic();
            // The button is active only when research is possible, the topic is not already on the
            // table, and it is not lab research, which happens elsewhere.
            boolean open = Guide.client().canResearch(topic, knowledge);
            boolean onTable = host.researching() == topic;
            boolean active = open && !onTable && !topic.lab();
            // The label is chosen in priority order: closed, then lab bench, then already on the
            // table, then research again if known, else research.
            Component label = Component.translatable(
                !open ? "book.hextale.closed"
                    : topic.lab() ? "book.hextale.at_lab_bench"
                    : onTable ? "book.hextale.on_table"
                    : knowledge.researched(topic) ? "book.hextale.research_again" : "book.hextale.research");
            int by = buttonTop(q, knowledge);
            // An inactive button never shows hover.
            boolean hovered = active && overFoot && mouseX >= ix && mouseX < ix + innerWidth() && mouseY >= by && mouseY < by + 16;
            book.magicButton(graphics, ix, by, innerWidth(), label, active, hovered, now);
        }

        PixelArt.flush(graphics);
        // The back button is drawn after the content so it stays above anything scrolled under it;
        // hovering it replaces any display tooltip.
        boolean back = overBack(mouseX, mouseY, knowledge);
        backArrow(graphics, x + 4, top + 4, back, now);
        if (back) tooltip = List.of(Component.translatable("book.hextale.guide.back").getVisualOrderText());

        if (content > h) { // A slim thumb on the card's right edge.
            // Thumb height is h^2 / content but at least 12; plate 300 over content 600 gives 150.
            // Its top moves in proportion to scroll / (content - h).
            int bar = Math.max(12, h * h / content);
            int by = top + (h - bar) * scroll / Math.max(1, content - h);
            PixelArt.fill(graphics, x + w - 3, by, x + w - 1, by + bar, PixelArt.argb(0xE0B85A, 0.6f));
        }
        return tooltip;
    }

    private void renderTabs(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Two tabs across the inner width: the About tab is half minus one pixel wide, leaving a
        // gap, and the Runes tab takes the remainder.
        int half = innerWidth() / 2;
        for (int tab = 0; tab < 2; tab++) {
            boolean open = (tab == 1) == runesTab;
            int tx = x + tab * half, tw = tab == 0 ? half - 1 : innerWidth() - half;
            // The open tab never shows hover; passing mouseX -1 disables hover on both.
            boolean hovered = !open && mouseX >= tx && mouseX < tx + tw && mouseY >= y && mouseY < y + TAB_HEIGHT;
            PixelArt.fill(graphics, tx, y, tx + tw, y + TAB_HEIGHT, PixelArt.argb(open ? 0x2E2440 : hovered ? 0x251D36 : 0x17121F, 1f));
            PixelArt.fill(graphics, tx, y + TAB_HEIGHT - 1, tx + tw, y + TAB_HEIGHT,
                PixelArt.argb(0xE0B85A, open ? 1f : hovered ? 0.5f : 0.2f));
            PixelArt.flush(graphics);
            Component label = Component.translatable(tab == 0 ? "book.hextale.guide.tab.about" : "book.hextale.guide.tab.runes");
            graphics.centeredText(font, label, tx + tw / 2, y + 2, open ? 0xFFFFF6D6 : hovered ? TEXT : 0xFF8A80A0);
        }
    }

    /** Switches tabs on a click over the tab strip; true when it landed there. */
    private boolean pickTab(double mouseX, double mouseY) {
        // Clicks count only while the open card has tabs and the strip was drawn since the card
        // was last selected.
        if (selected == null || !hasRunesTab(selected) || tabY == Integer.MIN_VALUE) return false;
        int ix = plateLeft() + PAD;
        if (mouseY < tabY || mouseY >= tabY + TAB_HEIGHT || mouseX < ix || mouseX >= ix + innerWidth()) return false;
        // The right half of the strip is the Runes tab; a click on the tab already open is still
        // consumed.
        boolean runes = mouseX >= ix + innerWidth() / 2;
        if (runes != runesTab) {
            runesTab = runes;
            scroll = 0; // the new page opens at its head
            // The rune grid position belongs to the page being left, so it is cleared until the
            // new page draws.
            runeGridX = Integer.MIN_VALUE;
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.1f, 0.6f));
        }
        return true;
    }

    private int displayHeight(QuestDisplay display) {
        // Each height must match what renderDisplay and its helpers advance through, since
        // contentHeight sizes the plate from these values.
        return switch (display.kind()) {
            case SHAPED -> 3 * SLOT;
            // Shapeless grids add a 10-pixel caption line under the 3 by 3 grid.
            case SHAPELESS -> 3 * SLOT + 10;
            // A scheme is one row of slots plus as many caption lines as its optional caption
            // wraps to.
            case SCHEME -> SLOT + captionLines(display).size() * 10;
            case ESSENCES -> 18;
            // A 12-pixel row of essence glyphs above a row of 18-pixel slots.
            case REAGENTS -> 30;
            case INFUSION -> infusionHeight(display);
            case PICKAXE_RUNES -> optionsHeight(RuneHolder.PICKAXE);
            case PYLON_RUNES -> optionsHeight(RuneHolder.PYLON);
            case RUNES -> optionsHeight(holderOf(display));
            case MULTIBLOCK -> multiblockHeight(display);
            /* Mirrors renderHexCrafting: 3x3 grid and its caption line */
            case HEX_CRAFTING -> SLOT * 3 + 10;
            /* Mirrors renderAlloy: a single row of ingredients with arrow + result, and a caption */
            case ALLOY -> SLOT + 10;
        };
    }

    private static String captionKey(QuestDisplay display) {
        // Takes the result id after its first colon, so "ns:thing" gives ".scheme.thing"; an id
        // without a colon is used whole.
        return "book.hextale.quest.scheme." + display.result().substring(display.result().indexOf(':') + 1);
    }

    private List<FormattedCharSequence> captionLines(QuestDisplay display) {
        String caption = captionKey(display);
        // Schemes without a translation for their caption get no caption lines at all, rather than
        // a raw key.
        return Language.getInstance().has(caption)
            ? font.split(Component.translatable(caption), innerWidth() - 4) : List.of();
    }

    /** Paints one recipe and returns its hover tooltip, if any slot is under the mouse. */
    private @Nullable List<FormattedCharSequence> renderDisplay(GuiGraphicsExtractor graphics, Quest q, QuestDisplay display,
                                                               int x, int y, int mouseX, int mouseY, long now) {
        List<FormattedCharSequence> tooltip = null;
        // Every recipe layout is centred on the middle of the card's inner width.
        int centre = x + innerWidth() / 2;
        switch (display.kind()) {
            case SHAPED, SHAPELESS -> {
                int gridWidth = 3 * SLOT;
                // Centres the grid, a 26-pixel arrow gap and the result slot: 54 + 26 + 18 = 98
                // pixels wide.
                int left = centre - (gridWidth + 26 + SLOT) / 2; // grid + arrow + result
                for (int i = 0; i < 9; i++) {
                    // Cells past the end of the ingredient list are empty slots.
                    String id = i < display.ingredients().size() ? display.ingredients().get(i) : "";
                    // Cell i sits in column i % 3 and row i / 3; tag ingredients cycle, offset by
                    // the cell index.
                    tooltip = orTooltip(tooltip, slot(graphics, stack(id, now, i), left + i % 3 * SLOT, y + i / 3 * SLOT, mouseX, mouseY, null));
                }
                int ax = left + gridWidth + 4;
                // Arrow and result sit on the middle row of the grid.
                arrow(graphics, ax, y + SLOT + SLOT / 2);
                tooltip = orTooltip(tooltip, slot(graphics, result(q, display), ax + 22, y + SLOT, mouseX, mouseY, null));
                if (display.kind() == QuestDisplay.Kind.SHAPELESS) {
                    PixelArt.flush(graphics);
                    // Flushed first so the caption text lands over the grid cells.
                    graphics.centeredText(font, Component.translatable("book.hextale.quest.shapeless"), centre, y + 3 * SLOT + 2, MUTED);
                }
            }
            case SCHEME -> {
                int count = display.ingredients().size();
                // Slots, 10-pixel plus gaps between them, the arrow gap and the result: two
                // ingredients give 36 + 10 + 26 + 18 = 90.
                int width = count * SLOT + (count - 1) * 10 + 26 + SLOT;
                int sx = centre - width / 2;
                for (int i = 0; i < count; i++) {
                    tooltip = orTooltip(tooltip, slot(graphics, stack(display.ingredients().get(i), now, i), sx, y, mouseX, mouseY, null));
                    sx += SLOT;
                    if (i < count - 1) {
                        plus(graphics, sx + 5, y + SLOT / 2);
                        sx += 10;
                    }
                }
                arrow(graphics, sx + 4, y + SLOT / 2);
                tooltip = orTooltip(tooltip, slot(graphics, result(q, display), sx + 26, y, mouseX, mouseY, null));
                /* Optional caption under the row */
                List<FormattedCharSequence> caption = captionLines(display);
                if (!caption.isEmpty()) {
                    PixelArt.flush(graphics);
                    for (int i = 0; i < caption.size(); i++)
                        graphics.centeredText(font, caption.get(i), centre, y + SLOT + 2 + i * 10, MUTED);
                }
            }
            case ESSENCES -> {
                // One slot per primal essence, centred as a row.
                int sx = centre - Essence.PRIMALS.size() * SLOT / 2;
                for (Essence e : Essence.PRIMALS) {
                    /* A hex socket per primal essence, rimmed in its colour, with its glyph inside */
                    PixelArt.hex(graphics, sx + SLOT / 2, y + SLOT / 2, 17, PixelArt.argb(PixelArt.mix(e.color(), 0x06050D, 0.8f), 1f), PixelArt.argb(e.color(), 0.7f));
                    PixelArt.essence(graphics, e, sx + 4, y + 4, 10, PixelArt.argb(e.color(), 1f));
                    // Hovering a socket names the essence in its own colour.
                    if (over(mouseX, mouseY, sx, y, SLOT, SLOT))
                        tooltip = List.of(Component.translatable(e.translationKey()).withColor(e.color()).getVisualOrderText());
                    sx += SLOT;
                }
            }
            case REAGENTS -> {
                // Each primal essence over a blaze powder slot, its reagent
                int sx = centre - Essence.PRIMALS.size() * SLOT / 2;
                // Each essence glyph sits above a blaze powder slot whose tooltip adds a "reagent
                // for" line for that essence.
                for (Essence e : Essence.PRIMALS) {
                    PixelArt.essence(graphics, e, sx + 4, y, 10, PixelArt.argb(e.color(), 1f));
                    Component extra = Component.translatable("book.hextale.quest.reagent_for",
                        Component.translatable(e.translationKey())).withColor(e.color());
                    tooltip = orTooltip(tooltip, slot(graphics, new ItemStack(Items.BLAZE_POWDER), sx, y + 12, mouseX, mouseY, extra));
                    sx += SLOT;
                }
            }
            case INFUSION -> tooltip = renderInfusion(graphics, display, x, y, mouseX, mouseY, now);
            case PICKAXE_RUNES -> tooltip = renderOptions(graphics, RuneHolder.PICKAXE, x, y, mouseX, mouseY, now);
            case PYLON_RUNES -> tooltip = renderOptions(graphics, RuneHolder.PYLON, x, y, mouseX, mouseY, now);
            case RUNES -> tooltip = renderOptions(graphics, holderOf(display), x, y, mouseX, mouseY, now);
            case MULTIBLOCK -> tooltip = renderMultiblock(graphics, display, x, y, mouseX, mouseY, now);
            case HEX_CRAFTING -> tooltip = renderHexCrafting(graphics, display, x, y, mouseX, mouseY, now);
            case ALLOY -> tooltip = renderAlloy(graphics, display, x, y, mouseX, mouseY, now);
        }
        return tooltip;
    }

    private @Nullable List<FormattedCharSequence> renderHexCrafting(GuiGraphicsExtractor graphics, QuestDisplay display,
                                                                   int x, int y, int mouseX, int mouseY, long now) {
        // Recipes are looked up by the display's result id in the client-side table.
        HexCraftingRecipe recipe = HexCraftingRecipe.ALL.get(true).get(Identifier.parse(display.result()));
        int centre = x + innerWidth() / 2;
        // An unknown recipe draws a short message and offers no tooltip; the display keeps its
        // fixed height.
        if (recipe == null) {
            PixelArt.flush(graphics);
            graphics.centeredText(font, Component.translatable("book.hextale.quest.infusion.missing"), centre, y + 20, MUTED);
            return null;
        }

        List<FormattedCharSequence> tooltip = null;
        int gridWidth = 3 * SLOT;
        int left = centre - (gridWidth + 26 + SLOT) / 2; // grid + arrow + result

        /* 3x3 grid, laid out like renderDisplay's SHAPED branch but read from the recipe */
        List<Optional<Ingredient>> cells = recipe.grid();
        for (int i = 0; i < 9; i++) {
            // Empty cells draw as empty slots; all cells share salt 0, so cells holding the same
            // ingredient change item together.
            ItemStack stack = cells.get(i)
                .map(ingredient -> cycle(ingredient, now, 0))
                .orElse(ItemStack.EMPTY);
            tooltip = orTooltip(tooltip, slot(graphics, stack, left + i % 3 * SLOT, y + i / 3 * SLOT, mouseX, mouseY, null));
        }
        int ax = left + gridWidth + 4;
        arrow(graphics, ax, y + SLOT + SLOT / 2);
        // The result comes from the recipe itself, not from the display's result id.
        tooltip = orTooltip(tooltip, slot(graphics, recipe.result().create(), ax + 22, y + SLOT, mouseX, mouseY, null));

        PixelArt.flush(graphics);
        // The caption names the recipe's charge and notes when it is shapeless.
        Component caption = Component.translatable(
            recipe.shapeless() ? "book.hextale.quest.hex_crafting.shapeless" : "book.hextale.quest.hex_crafting",
            recipe.charge());
        graphics.centeredText(font, caption, centre, y + 3 * SLOT + 2, 0xFF7FD8FF);
        return tooltip;
    }

    private @Nullable List<FormattedCharSequence> renderAlloy(GuiGraphicsExtractor graphics, QuestDisplay display,
                                                             int x, int y, int mouseX, int mouseY, long now) {
        // Same lookup and missing-recipe handling as hex crafting, with the message placed higher
        // to suit the shorter layout.
        AlloyRecipe recipe = AlloyRecipe.ALL.get(true).get(Identifier.parse(display.result()));
        int centre = x + innerWidth() / 2;
        if (recipe == null) {
            PixelArt.flush(graphics);
            graphics.centeredText(font, Component.translatable("book.hextale.quest.infusion.missing"), centre, y + 8, MUTED);
            return null;
        }
        // Ingredients on one row, then a short caption.
        List<FormattedCharSequence> tooltip = null;
        int count = recipe.inputs().size();
        int width = count * SLOT + (count - 1) * 10 + 26 + SLOT; // ingredients + plus + arrow + result
        int sx = centre - width / 2;
        for (int i = 0; i < count; i++) {
            SizedIngredient input = recipe.inputs().get(i);
            // Each input cycles its ingredient's items, offset by position, and shows the count
            // the recipe requires.
            ItemStack stack = cycle(input.ingredient(), now, i).copyWithCount(input.count());
            tooltip = orTooltip(tooltip, slot(graphics, stack, sx, y, mouseX, mouseY, null));
            sx += SLOT;
            if (i < count - 1) {
                plus(graphics, sx + 5, y + SLOT / 2);
                sx += 10;
            }
        }
        arrow(graphics, sx + 4, y + SLOT / 2);
        tooltip = orTooltip(tooltip, slot(graphics, recipe.result().create(), sx + 26, y, mouseX, mouseY, null));
        PixelArt.flush(graphics);
        graphics.centeredText(font, Component.translatable("book.hextale.quest.alloy"), centre, y + SLOT + 2, 0xFFFFB060);
        return tooltip;
    }

    private @Nullable MultiblockPreview preview(QuestDisplay display) {
        // No multiblock under the display's id means no preview; the callers then skip the scene.
        Multiblock multiblock = Multiblocks.byId(display.result());
        if (multiblock == null) return null;
        // A preview is reused while the same multiblock is shown, so its layer choice carries
        // across frames; switching multiblock builds a new one.
        if (multiblockPreview == null || multiblockPreview.multiblock() != multiblock)
            multiblockPreview = new MultiblockPreview(multiblock);
        return multiblockPreview;
    }

    /** Material slots for the preview's current layer, plus one for the hollow count if any. */
    private int materialSlots(MultiblockPreview preview) {
        MultiblockPattern pattern = preview.multiblock().pattern();
        // Counts materials of the current layer, plus one extra slot when the layer has hollow
        // cells to show.
        return pattern.materials(preview.layer()).size() + (pattern.hollow(preview.layer()) > 0 ? 1 : 0);
    }

    /** Card height for the scene, the layer heading, the material grid, then the wake row. */
    private int multiblockHeight(QuestDisplay display) {
        MultiblockPreview preview = preview(display);
        // Without a multiblock the display keeps a small 18-pixel gap and draws nothing.
        if (preview == null) return 18;
        // Slots per row fit the inner width (at least one), and the row count rounds up: 240
        // pixels give 12 per row, so 13 slots take 2 rows.
        int perRow = Math.max(1, innerWidth() / MATERIAL_PITCH);
        int rows = (materialSlots(preview) + perRow - 1) / perRow;
        // Scene, 4-pixel gap, 10-pixel heading, material rows, 4-pixel gap, then the 18-pixel wake
        // row.
        return MULTIBLOCK_SCENE + 4 + 10 + rows * MATERIAL_PITCH + 4 + 18;
    }

    private @Nullable List<FormattedCharSequence> renderMultiblock(GuiGraphicsExtractor graphics, QuestDisplay display,
                                                                  int x, int y, int mouseX, int mouseY, long now) {
        MultiblockPreview preview = preview(display);
        if (preview == null) return null;
        Multiblock multiblock = preview.multiblock();
        MultiblockPattern pattern = multiblock.pattern();
        PixelArt.flush(graphics);
        List<FormattedCharSequence> tooltip = null;

        // The preview draws the scene itself and returns hover text for the part under the mouse,
        // if any.
        List<Component> hover = preview.render(graphics, x, y, innerWidth(), MULTIBLOCK_SCENE, mouseX, mouseY, now / 50f);
        if (hover != null) tooltip = hover.stream().map(Component::getVisualOrderText).toList();
        y += MULTIBLOCK_SCENE + 4;

        int layer = preview.layer();
        // Layer -1 means all layers; other layers are shown 1-based.
        Component heading = layer == -1 ? Component.translatable("book.hextale.quest.multiblock.all")
            : Component.translatable("book.hextale.quest.multiblock.layer", layer + 1);
        graphics.text(font, heading, x, y, MUTED, false);
        y += 10;

        int perRow = Math.max(1, innerWidth() / MATERIAL_PITCH);
        List<MultiblockPattern.Material> materials = pattern.materials(layer);
        int slots = materialSlots(preview);
        int i = 0;
        for (MultiblockPattern.Material material : materials) {
            // Each material cycles its display stacks once per second and shows the required
            // count; a material with nothing to show gets an empty slot.
            List<ItemStack> shown = material.key().shown().get();
            ItemStack stack = shown.isEmpty() ? ItemStack.EMPTY
                : shown.get((int) ((now / 1000L) % shown.size())).copyWithCount(material.count());
            int sx = x + i % perRow * MATERIAL_PITCH, sy = y + i / perRow * MATERIAL_PITCH;
            tooltip = orTooltip(tooltip, slot(graphics, stack, sx, sy, mouseX, mouseY, null));
            i++;
        }
        int hollow = pattern.hollow(layer);
        if (hollow > 0) { // an extra slot counting the cells that must stay empty
            int sx = x + i % perRow * MATERIAL_PITCH, sy = y + i / perRow * MATERIAL_PITCH;
            // The hollow slot is drawn with mouse -1 so it gives no item tooltip; its own tooltip
            // follows below.
            slot(graphics, ItemStack.EMPTY, sx, sy, -1, -1, null);
            PixelArt.disc(graphics, sx + 9, sy + 9, 8, PixelArt.argb(OPEN, 0.25f), PixelArt.argb(0xCFF3FF, 0.8f));
            PixelArt.flush(graphics);
            String count = String.valueOf(hollow);
            // The hollow count is drawn right-aligned at the bottom-right of the slot, like an
            // item count.
            graphics.text(font, count, sx + 18 - font.width(count), sy + 18 - 8, 0xFFFFFFFF, true);
            if (over(mouseX, mouseY, sx, sy, 18, 18))
                tooltip = List.of(Component.translatable("book.hextale.quest.multiblock.hollow", hollow).withColor(MUTED).getVisualOrderText());
        }
        // Advances past every material row, the hollow slot included, matching multiblockHeight.
        y += (slots + perRow - 1) / perRow * MATERIAL_PITCH + 4;

        PixelArt.flush(graphics);
        // Wake row: the items that activate the multiblock.
        Component wake = Component.translatable("book.hextale.quest.multiblock.wake");
        List<ItemStack> activators = multiblock.activators();
        // The wake row is centred: label, a 6-pixel gap, then one slot per activator.
        int width = font.width(wake) + 6 + activators.size() * MATERIAL_PITCH;
        int wx = x + (innerWidth() - width) / 2;
        graphics.text(font, wake, wx, y + 5, MUTED, false);
        int ax = wx + font.width(wake) + 6;
        for (ItemStack activator : activators) {
            tooltip = orTooltip(tooltip, slot(graphics, activator, ax, y, mouseX, mouseY, null));
            ax += MATERIAL_PITCH;
        }
        return tooltip;
    }

    /** Clicks pass through to the preview's layer rows; true when one of them landed. */
    private boolean pickLayer(double mouseX, double mouseY) {
        // Delegates to the cached preview, which reports whether the click hit one of its layer
        // controls.
        return multiblockPreview != null && multiblockPreview.click(mouseX, mouseY);
    }

    /** Ritual summary: center, ring, result, then the essence and rune requirement rows. */
    private static int infusionHeight(QuestDisplay display) {
        // Mirrors renderInfusion: 86 when the recipe is missing; otherwise 76 for the ring and
        // result, then essence rows, 13 per rune, and 12 for the closing label when there are
        // runes. Four essences and two runes give 76 + 22 + 26 + 12 = 136.
        InfusionRecipe recipe = InfusionRecipes.get(true).get(Identifier.parse(display.result()));
        if (recipe == null) return 86;
        int essences = recipe.totalEssences().asMap().size();
        int runes = recipe.runes().size();
        return 76 + (essences + ESSENCES_PER_ROW - 1) / ESSENCES_PER_ROW * ESSENCE_ROW + runes * RECIPE_RUNE_ROW + (runes > 0 ? 12 : 0);
    }

    private @Nullable List<FormattedCharSequence> renderInfusion(GuiGraphicsExtractor graphics, QuestDisplay display, int x, int y, int mouseX, int mouseY, long now) {
        InfusionRecipe recipe = InfusionRecipes.get(true).get(Identifier.parse(display.result()));
        // A missing recipe draws a message and no tooltip.
        if (recipe == null) {
            PixelArt.flush(graphics);
            graphics.centeredText(font, Component.translatable("book.hextale.quest.infusion.missing"), x + innerWidth() / 2, y + 30, MUTED);
            return null;
        }
        List<FormattedCharSequence> tooltip = null;

        /* Pedestals ring the centre input; the result sits to the right, the essence tally below */
        int ringCentreX = x + innerWidth() / 2 - 22;
        // The ring centre is 22 pixels left of the card's middle to leave room for the arrow and
        // result on the right.
        int ringCentreY = y + INFUSION_RING + SLOT / 2;
        // Angles are measured from the top and run clockwise, using sin for x and minus cos for y.
        for (int a = 0; a < 48; a++) { // the pedestal ring, faintly drawn
            double angle = a * Math.PI * 2 / 48;
            int px = ringCentreX + (int) Math.round(Math.sin(angle) * INFUSION_RING);
            int py = ringCentreY - (int) Math.round(Math.cos(angle) * INFUSION_RING);
            PixelArt.fill(graphics, px, py, px + 1, py + 1, PixelArt.argb(OPEN, 0.35f));
        }
        List<Ingredient> pedestals = recipe.pedestals();
        for (int i = 0; i < pedestals.size(); i++) {
            // Pedestals are spread evenly from the top: four pedestals sit at top, right, bottom
            // and left.
            double angle = i * Math.PI * 2 / pedestals.size();
            int px = ringCentreX + (int) Math.round(Math.sin(angle) * INFUSION_RING);
            int py = ringCentreY - (int) Math.round(Math.cos(angle) * INFUSION_RING);
            int sx = px - SLOT / 2, sy = py - SLOT / 2;
            tooltip = orTooltip(tooltip, slot(graphics, cycle(pedestals.get(i), now, i), sx, sy, mouseX, mouseY,
                Component.translatable("book.hextale.quest.infusion.pedestal").withColor(0x9FE6FF)));
        }
        // Salt 99 keeps the centre item's cycling out of step with the pedestals'.
        ItemStack center = cycle(recipe.center(), now, 99);
        tooltip = orTooltip(tooltip, slot(graphics, center, ringCentreX - SLOT / 2, ringCentreY - SLOT / 2, mouseX, mouseY,
            Component.translatable("book.hextale.quest.infusion.center").withColor(0xE0B85A)));

        int outputX = ringCentreX + INFUSION_RING + SLOT / 2 + 6;
        arrow(graphics, outputX, ringCentreY);
        // The result is taken for the centre item currently shown, so it changes as the centre
        // cycles.
        tooltip = orTooltip(tooltip, slot(graphics, recipe.resultFor(center), outputX + 22, ringCentreY - SLOT / 2, mouseX, mouseY, null));

        /* Essence tally: icon plus mB, in three columns */
        int rowY = y + INFUSION_RING * 2 + SLOT + 4;
        // The tally starts just below the ring and its pedestal slots.
        Map<Essence, Integer> essences = recipe.totalEssences().asMap();
        // Three equal columns; entries fill left to right, then wrap to a new row.
        int column = innerWidth() / ESSENCES_PER_ROW;
        int i = 0;
        for (Map.Entry<Essence, Integer> entry : essences.entrySet()) {
            Essence essence = entry.getKey();
            int amount = entry.getValue();
            int cx = x + (i % ESSENCES_PER_ROW) * column, cy = rowY + (i / ESSENCES_PER_ROW) * ESSENCE_ROW;
            PixelArt.essence(graphics, essence, cx, cy, 9, PixelArt.argb(essence.color(), 1f));
            PixelArt.flush(graphics);
            String text = amount + " mB";
            // Essence colours are RGB, so an opaque alpha is ORed in for text drawing.
            graphics.text(font, text, cx + 11, cy + 1, 0xFF000000 | essence.color(), true);
            if (over(mouseX, mouseY, cx, cy, 11 + font.width(text), 10))
                tooltip = List.of(Component.translatable("book.hextale.quest.infusion.essence",
                    Component.translatable(essence.translationKey()), amount).withColor(essence.color()).getVisualOrderText());
            i++;
        }
        // Advances by the rounded-up row count so the rune rows start below the last essence row.
        rowY += (essences.size() + ESSENCES_PER_ROW - 1) / ESSENCES_PER_ROW * ESSENCE_ROW;

        /* The runes the recipe requires, each in its own colour */
        for (ComplexRune rune : recipe.runes()) {
            // Each required rune gets its glyph and a translated name in its own colour, 13 pixels
            // per row.
            PixelArt.glyph(graphics, rune, x, rowY, 11, PixelArt.argb(rune.color(), 1f), 0xFF000000);
            PixelArt.flush(graphics);
            Component name = Component.translatable("book.hextale.quest.infusion.rune",
                Component.translatable(rune.translationKey()));
            graphics.text(font, name, x + 14, rowY + 2, 0xFF000000 | rune.color(), true);
            rowY += 13;
        }
        // The closing label is drawn only when the recipe needs runes, matching the extra 12 in
        // infusionHeight.
        if (!recipe.runes().isEmpty())
            graphics.text(font, Component.translatable("book.hextale.quest.infusion.runes"), x, rowY + 1, MUTED, false);
        return tooltip;
    }

    /* --- the Runes tab ----------------------------------------------------------------------------------------------------------------------------- */

    private record Option(ComplexRune rune, String descriptionKey, String valueKey,
                          IntFunction<String> amount, EssenceMix costPerStar, String clashes) {}

    /**
     * Builds the rune choices for a holder. For the pickaxe: every pickaxe rune, with the names of
     * the runes it clashes with joined by ", ", its amount per star count, and its one-star cost.
     * For other holders: the runes the holder takes, with no clash text.
     */
    private static List<Option> options(RuneHolder holder) {
        List<Option> out = new ArrayList<>();
        if (holder == RuneHolder.PICKAXE) for (PickaxeRune rune : PickaxeRune.values()) {
            StringBuilder clashes = new StringBuilder();
            for (PickaxeRune other : PickaxeRune.values())
                if (rune.clashes(other)) clashes.append(clashes.isEmpty() ? "" : ", ")
                    .append(Component.translatable(other.rune().translationKey()).getString());
            out.add(new Option(rune.rune(), rune.descriptionKey(), rune.valueKey(),
                strength -> PickaxeEffects.amount(rune, strength), rune.cost(1), clashes.toString()));
        }
        else for (ComplexRune rune : holder.takes()) out.add(new Option(rune, holder.descriptionKey(rune),
            holder.valueKey(rune), strength -> holder.amount(rune, strength), holder.cost(rune, 1), ""));
        return out;
    }

    /** The picked option, or the first when none is picked */
    private Option chosen(List<Option> options) {
        // Falls back to the first option when nothing is picked or the picked rune is not on this
        // holder's list; the list must not be empty, as getFirst needs an element.
        for (Option option : options) if (option.rune() == optionRune) return option;
        return options.getFirst();
    }

    /** The option's description and the holder's capacity note, split to the card width */
    private List<FormattedCharSequence> optionDescription(Option option) {
        // Description split to the inner width; optionsHeight counts these lines too, so both use
        // the same split.
        return font.split(Component.translatable(option.descriptionKey()), innerWidth());
    }

    private List<FormattedCharSequence> optionNote(RuneHolder holder) {
        // The holder's note, given its slot count, wrapped to the card width.
        return font.split(Component.translatable(holder.bookNoteKey(), holder.slots()), innerWidth());
    }

    /** Whether the local player knows the rune; false when no knowledge is loaded */
    private static boolean knows(ComplexRune rune) {
        // Unknown runes are drawn grey and add a warning line on the card.
        RuneKnowledge knowledge = ClientKnowledge.get();
        return knowledge != null && knowledge.knows(rune);
    }

    /** Height of the Runes tab for a holder: altar, rune grid, picked rune's details, stars, cost and note */
    private int optionsHeight(RuneHolder holder) {
        // Mirrors renderOptions: altar and gap, "pick" heading, grid rows and gap, name line, the
        // unknown note if needed, description and gap, star columns, cost line, the clash line if
        // any, a gap, then the note.
        List<Option> options = options(holder);
        Option option = chosen(options);
        int rows = (options.size() + RUNES_PER_ROW - 1) / RUNES_PER_ROW;
        return DIORAMA_HEIGHT + 4 + 10 + rows * RUNE_ROW + 4
            + 12 + (knows(option.rune()) ? 0 : 10) + optionDescription(option).size() * 10 + 4
            + 22 + 12 + (option.clashes().isEmpty() ? 0 : 10) + 2 + optionNote(holder).size() * 10;
    }

    private @Nullable List<FormattedCharSequence> renderOptions(GuiGraphicsExtractor graphics, RuneHolder holder, int x, int y, int mouseX, int mouseY, long now) {
        List<FormattedCharSequence> tooltip = null;
        int w = innerWidth();
        List<Option> options = options(holder);
        Option option = chosen(options);
        // The options are rebuilt every frame, so the picked rune is looked up by identity rather
        // than by index.
        ComplexRune chosen = option.rune();

        /* The holder on its altar, bearing the picked rune */
        int frame = PixelArt.argb(0xE0B85A, 0.35f);
        // Dark backplate with four 1-pixel gold edges, flushed before the model so the model draws
        // over it.
        PixelArt.fill(graphics, x, y, x + w, y + DIORAMA_HEIGHT, PixelArt.argb(0x0B0918, 1f));
        PixelArt.fill(graphics, x, y, x + w, y + 1, frame);
        PixelArt.fill(graphics, x, y + DIORAMA_HEIGHT - 1, x + w, y + DIORAMA_HEIGHT, frame);
        PixelArt.fill(graphics, x, y + 1, x + 1, y + DIORAMA_HEIGHT - 1, frame);
        PixelArt.fill(graphics, x + w - 1, y + 1, x + w, y + DIORAMA_HEIGHT - 1, frame);
        PixelArt.flush(graphics); // the backplate must land before the model
        ItemStack item = holder.items().getFirst();
        // The holder's first item is written with the chosen rune at three stars so the altar
        // scene shows it carrying that rune.
        holder.set(item, PickaxeRunes.EMPTY.with(chosen, 3));
        AltarDiorama.draw(graphics, item, chosen, now / 50f, x + 1, y + 1, x + w - 1, y + DIORAMA_HEIGHT - 1, 26f);
        y += DIORAMA_HEIGHT + 4;

        graphics.text(font, Component.translatable("book.hextale.quest.pickaxe_rune.pick"), x, y, MUTED, false);
        y += 10;
        // Records where the grid was drawn, with scroll applied, so pickRune can test clicks
        // against the same cells.
        runeGridX = x;
        runeGridY = y;
        for (int r = 0; r < options.size(); r++) {
            ComplexRune rune = options.get(r).rune();
            // Cell r sits in column r % 7 and row r / 7, each cell 24 wide and 22 tall.
            int cx = x + r % RUNES_PER_ROW * RUNE_CELL, cy = y + r / RUNES_PER_ROW * RUNE_ROW;
            boolean hovered = over(mouseX, mouseY, cx, cy, RUNE_CELL, RUNE_ROW);
            boolean picked = rune == chosen;
            // The picked cell gets a strong hex in its rune colour, a merely hovered cell a
            // fainter one.
            if (picked || hovered)
                PixelArt.hex(graphics, cx + RUNE_CELL / 2, cy + RUNE_ROW / 2, 21,
                    PixelArt.argb(PixelArt.mix(rune.color(), 0x06050D, picked ? 0.65f : 0.82f), 1f),
                    PixelArt.argb(picked ? rune.color() : 0x5A5080, picked ? 0.9f : 0.6f));
            /* Unknown runes draw greyed out */
            int color = knows(rune) ? rune.color() : 0x6A6480;
            // Glyphs are drawn in the rune's colour, or grey when the player does not know the
            // rune.
            PixelArt.glyph(graphics, rune, cx + 5, cy + 4, 14, PixelArt.argb(color, 1f), 0xFF000000);
            if (hovered) tooltip = List.of(Component.translatable(rune.translationKey()).withColor(rune.color()).getVisualOrderText());
        }
        PixelArt.flush(graphics);
        // Skips the grid's rounded-up rows plus a gap.
        y += (options.size() + RUNES_PER_ROW - 1) / RUNES_PER_ROW * RUNE_ROW + 4;

        /* The picked rune's name, its chapter, an unknown note if needed, and its description */
        PixelArt.fill(graphics, x, y - 2, x + w, y - 1, PixelArt.argb(0xE0B85A, 0.2f));
        // A faint divider just above the picked rune's details.
        PixelArt.flush(graphics);
        graphics.text(font, Component.translatable(chosen.translationKey()), x, y + 2, 0xFF000000 | chosen.color(), true);
        // The chapter is written as that many "I"s, so chapter 3 reads "III", right-aligned on the
        // name line.
        Component chapter = Component.translatable("book.hextale.quest.pickaxe_rune.chapter", "I".repeat(ResearchBook.chapter(chosen)));
        graphics.text(font, chapter, x + w - font.width(chapter), y + 2, MUTED, false);
        y += 12;
        if (!knows(chosen)) {
            graphics.text(font, Component.translatable("book.hextale.quest.pickaxe_rune.unknown"), x, y, 0xFFE0A86A, false);
            y += 10;
        }
        for (FormattedCharSequence line : optionDescription(option)) {
            graphics.text(font, line, x, y, TEXT, false);
            y += 10;
        }

        /* One column per star count, with the rune's value at that strength */
        y += 4;
        // Three columns for one, two and three stars, each showing the value the option's amount
        // function gives at that strength.
        int column = w / 3;
        for (int stars = 1; stars <= 3; stars++) {
            int cx = x + (stars - 1) * column + column / 2;
            graphics.centeredText(font, Component.literal("★".repeat(stars)), cx, y, 0xFFE0B85A);
            graphics.centeredText(font, Component.translatable(option.valueKey(), option.amount().apply(stars)), cx, y + 10, 0xFFFFFFFF);
        }
        y += 22;
        /* Cost per star, from the first essence of the mix */
        Map.Entry<Essence, Integer> cost = option.costPerStar().asMap().entrySet().iterator().next();
        // Only the first essence of the one-star cost mix is shown, so the mix must hold at least
        // one entry for next() to succeed.
        Essence essence = cost.getKey();
        PixelArt.essence(graphics, essence, x, y, 9, PixelArt.argb(essence.color(), 1f));
        PixelArt.flush(graphics);
        Component costLine = Component.translatable(essence.translationKey()).withColor(essence.color())
            .append(Component.literal(" · ").withColor(0x9A90B8))
            .append(Component.translatable("book.hextale.quest.pickaxe_rune.cost", cost.getValue()).withColor(0xD8D0E8));
        graphics.text(font, costLine, x + 9 + 2, y + 1, 0xFFFFFFFF, false);
        y += 12;
        // The clash line appears only when the pickaxe rune clashes with another.
        if (!option.clashes().isEmpty()) {
            graphics.text(font, Component.translatable("book.hextale.quest.pickaxe_rune.clash", option.clashes()), x, y, 0xFFE07A6A, false);
            y += 10;
        }
        y += 2;
        for (FormattedCharSequence line : optionNote(holder)) {
            graphics.text(font, line, x, y, MUTED, false);
            y += 10;
        }
        return tooltip;
    }

    private static RuneHolder holderOf(QuestDisplay display) {
        RuneHolder holder = RuneHolder.byId(display.result());
        // Unknown holder ids fall back to the pickaxe, both for layout and for clicks.
        return holder == null ? RuneHolder.PICKAXE : holder;
    }

    /** Picks the rune cell under the mouse; true when the click landed on the grid. */
    private boolean pickRune(double mouseX, double mouseY) {
        // Ignores clicks until the rune grid has been drawn for the current card and tab.
        if (selected == null || runeGridX == Integer.MIN_VALUE) return false;
        RuneHolder holder = null;
        // The holder comes from the first rune display in the chain, the same one renderPlate
        // draws on the Runes page.
        for (QuestDisplay d = selected.display(); d != null && holder == null; d = d.then()) switch (d.kind()) {
            case PICKAXE_RUNES -> holder = RuneHolder.PICKAXE;
            case PYLON_RUNES -> holder = RuneHolder.PYLON;
            case RUNES -> holder = holderOf(d);
            default -> {
            }
        }
        if (holder == null) return false;

        List<Option> options = options(holder);
        for (int r = 0; r < options.size(); r++) {
            int cx = runeGridX + r % RUNES_PER_ROW * RUNE_CELL, cy = runeGridY + r / RUNES_PER_ROW * RUNE_ROW;
            if (mouseX >= cx && mouseX < cx + RUNE_CELL && mouseY >= cy && mouseY < cy + RUNE_ROW) {
                ComplexRune rune = options.get(r).rune();
                // Clicking the rune already shown is still consumed but plays no sound.
                if (rune != chosen(options).rune()) {
                    optionRune = rune;
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.3f, 0.6f));
                }
                return true;
            }
        }
        return false;
    }

    /** The ingredient member showing at `now`, cycling every second so every option is seen. */
    private static ItemStack cycle(Ingredient ingredient, long now, int salt) {
        // Shows item (seconds + salt) mod count: three items at 7.5 s with salt 1 show index 2. An
        // ingredient with no items gives an empty stack.
        List<Holder<Item>> items = ingredient.items().toList();
        if (items.isEmpty()) return ItemStack.EMPTY;
        return new ItemStack(items.get((int) ((now / 1000L + salt) % items.size())));
    }

    private static @Nullable List<FormattedCharSequence> orTooltip(@Nullable List<FormattedCharSequence> current, @Nullable List<FormattedCharSequence> next) {
        // A non-null tooltip from a later slot replaces an earlier one, so the last hovered slot
        // drawn wins.
        return next != null ? next : current;
    }

    /** An item cell with a bevelled edge, returning a tooltip when the mouse rests on it. */
    private @Nullable List<FormattedCharSequence> slot(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, int mouseX, int mouseY, @Nullable Component extra) {
        // Lighter fill when hovered; the dark top and left edges with light bottom and right edges
        // make the cell look sunken.
        boolean hovered = over(mouseX, mouseY, x, y, SLOT, SLOT);
        PixelArt.fill(graphics, x, y, x + SLOT, y + SLOT, PixelArt.argb(hovered ? 0x3A3460 : 0x1A1630, 1f));
        PixelArt.fill(graphics, x, y, x + SLOT, y + 1, PixelArt.argb(0x05040A, 1f));
        PixelArt.fill(graphics, x, y, x + 1, y + SLOT, PixelArt.argb(0x05040A, 1f));
        PixelArt.fill(graphics, x + 1, y + SLOT - 1, x + SLOT, y + SLOT, PixelArt.argb(0x4A4468, 1f));
        PixelArt.fill(graphics, x + SLOT - 1, y + 1, x + SLOT, y + SLOT, PixelArt.argb(0x4A4468, 1f));
        // Empty stacks draw just the cell and never give a tooltip.
        if (stack.isEmpty()) return null;
        // Flushed so the cell lands before the item, which draws directly over it.
        PixelArt.flush(graphics); // the cell lands before the item so the item draws over it
        graphics.item(stack, x + 1, y + 1);
        // Decorations draw the stack's count over the item.
        graphics.itemDecorations(font, stack, x + 1, y + 1);
        if (!hovered) return null;
        // The tooltip is the item's name plus the optional extra line, such as a pedestal or
        // reagent note.
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(stack.getHoverName().getVisualOrderText());
        if (extra != null) lines.add(extra.getVisualOrderText());
        return lines;
    }

    private static boolean over(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Bounds are half-open: x included, x + w excluded, and the same for y.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private static void arrow(GuiGraphicsExtractor graphics, int x, int midY) {
        int color = PixelArt.argb(0xE0B85A, 0.9f);
        // A 12-pixel shaft 2 pixels high, then a head whose columns narrow by two pixels at each
        // step.
        PixelArt.fill(graphics, x, midY - 1, x + 12, midY + 1, color);
        for (int i = 0; i < 5; i++)
            PixelArt.fill(graphics, x + 12 + i, midY - 4 + i, x + 13 + i, midY + 4 - i, color);
    }

    private static void plus(GuiGraphicsExtractor graphics, int cx, int cy) {
        int color = PixelArt.argb(0xE0B85A, 0.9f);
        // A 6-wide horizontal bar and a 6-tall vertical bar crossing at the centre.
        PixelArt.fill(graphics, cx - 3, cy - 1, cx + 3, cy + 1, color);
        PixelArt.fill(graphics, cx - 1, cy - 3, cx + 1, cy + 3, color);
    }

    private static ItemStack result(Quest q, QuestDisplay display) {
        ItemStack icon = q.icon();
        // The result is read at time 0, so a tag result always shows its first item.
        ItemStack result = stack(display.result(), 0L, 0);
        // When the quest icon is the same item, its stack is used so any data it carries is kept.
        if (!result.isEmpty() && icon.is(result.getItem())) result = icon; // keep the quest icon's own stack data
        // Copied before setting the count so the quest's own icon stack is not changed; counts
        // below 1 show as 1.
        result = result.copy();
        result.setCount(Math.max(1, display.count()));
        return result;
    }

    private static ItemStack stack(String id, long now, int phase) {
        // An empty id gives an empty slot, a "#" prefix names an item tag whose members cycle once
        // per second, and any other id is looked up in the item registry.
        if (id.isEmpty()) return ItemStack.EMPTY;
        if (id.startsWith("#")) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)));
            List<Holder<Item>> items = new ArrayList<>();
            BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(items::add);
            return items.isEmpty() ? ItemStack.EMPTY : new ItemStack(items.get((int) ((now / 1000L + phase) % items.size())));
        }
        // A plain id resolves through the item registry to a stack of one.
        return new ItemStack((ItemLike) BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    /** React to a left click aimed at the opened quest card. */
    void plateClicked(double mouseX, double mouseY, RuneKnowledge knowledge) {
        // Click handling order: back button, tabs, rune grid, multiblock layer controls, then the
        // research button; the first that handles the click ends it.
        Quest q = selected;
        if (q == null) return;
        if (overBack(mouseX, mouseY, knowledge)) {
            close();
            return;
        }
        if (pickTab(mouseX, mouseY) || pickRune(mouseX, mouseY) || pickLayer(mouseX, mouseY)) return;
        if (!studyButton(q)) return;
        int ix = plateLeft() + PAD, by = buttonTop(q, knowledge);
        ResearchTopic topic = q.topic();
        StarBook.Host host = book.host();
        // Starts research under the same conditions that make the button active in renderPlate.
        if (mouseX >= ix && mouseX < ix + innerWidth() && mouseY >= by && mouseY < by + 16
            && Guide.client().canResearch(topic, knowledge) && host.researching() != topic && !topic.lab())
            host.research(topic);
    }

    /** Closes the panel, with a page-turn sound when one was open. */
    void close() {
        // Plays the page sound only when a card was actually open.
        if (select(null))
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 0.9f, 0.5f));
    }

    /** Scrolls the panel when its text is taller than the panel. */
    void scrollPlate(double amount) {
        // Twelve pixels per scroll unit, with a positive amount moving the content back toward its
        // head; the top is clamped here, the bottom in renderPlate on the next frame.
        scroll -= (int) Math.round(amount * 12);
        if (scroll < 0) scroll = 0;
    }
}
