/*
 * Draws and drives a two-tab book view: a quest map that can be panned and zoomed, and a runes
 * page. layout must be called before render, because every sky, tab and frame coordinate comes
 * from the stored bounds, and render returns the tooltip lines for the caller to show. Mouse,
 * scroll and key handlers route input to the tab bar, GuidePage, GuideEditor or RunesPage, in that
 * priority, and otherwise pan or zoom the camera. Tab, camera, zoom step and placed are static, so
 * a new StarBook reopens on the last view, while bounds and press and drag state belong to each
 * instance.
 */
package com.galtaria.hextale.client.screen.book;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopic;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * The star book: a pannable, zoomable quest map and a runes page, switched by a tab bar and
 * drawn over a parallax starfield inside a tiled frame.
 */
public final class StarBook {
    private static final Identifier COSMOS =
            Hextale.id("textures/gui/cosmos.png");
    private static final Identifier FRAME =
            Hextale.id("textures/gui/star_book_frame.png");
    private static final int COSMOS_SIZE = 256;
    private static final int FRAME_SIZE = 48;
    private static final int FRAME_CORNER = 16;
    private static final int BORDER = 7;
    /**
     * Zoom steps picked by zoomIndex; the default index 2 is 1.0, and each scroll moves one step.
     */
    private static final float[] ZOOMS =
            {0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 3.0f};
    static final int BUTTON_HEIGHT = 16;
    static final int GOLD = 0xE0B85A;
    /**
     * Manhattan distance in screen pixels a held press must travel before it pans instead of
     * counting as a click.
     */
    private static final int DRAG_THRESHOLD = 3;
    private enum Tab { QUESTS, RUNES }
    /**
     * Static, like the camera fields below, so the chosen tab, view position and zoom persist
     * across book instances.
     */
    private static Tab tab = Tab.QUESTS;
    private static final int TAB_ROW = 22;
    private static final int TAB_WIDTH = 24;
    private static final int TAB_HEIGHT = 18;
    public interface Host {
        @Nullable ResearchTopic researching();
        void research(ResearchTopic topic);
    }
    private static float cameraX;
    private static float cameraY;
    private static int zoomIndex = 2;
    /**
     * Set once the camera has been placed on purpose, either on a researched quest or by aim, so
     * later openings keep the old view while it still shows something.
     */
    private static boolean placed;
    private final @Nullable Host host;
    private final Font font;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * When false, the first render with a positive width calls aim; it stays true if the
     * constructor centred on the researched quest.
     */
    private boolean aimed = true;
    private final GuidePage guide;
    private final RunesPage runes;
    private final GuideEditor editor;
    private boolean dragging;
    private boolean pressed;
    private double pressX;
    private double pressY;
    private float pressCameraX;
    private float pressCameraY;
    /**
     * If the host is researching a topic that has a quest, the book opens on the quest tab centred
     * on that quest; otherwise aiming waits for the first laid-out render, since the view size is
     * unknown here.
     */
    public StarBook(final @Nullable Host host) {
        this.host = host;
        font = Minecraft.getInstance().font;
        guide = new GuidePage(this);
        runes = new RunesPage(this);
        editor = new GuideEditor(this, guide);
        final @Nullable ResearchTopic onTable =
                host == null ? null : host.researching();
        final @Nullable Quest onTableStep =
                onTable == null ? null
                        : Guide.client().forTopic(onTable);
        if (onTableStep != null) {
            tab = Tab.QUESTS;
            cameraX = onTableStep.x();
            cameraY = onTableStep.y();
            placed = true;
        } else {
            aimed = false;
        }
    }
    /**
     * Works out the visible map area in map units, sky pixels divided by zoom, and moves the
     * camera only when it was never placed or nothing visible lies near it; GuidePage.focus then
     * picks the point and the result is clamped to the map bounds.
     */
    private void aim(final RuneKnowledge knowledge) {
        aimed = true;
        final float viewWidth =
                skyWidth() / zoom();
        final float viewHeight =
                skyHeight() / zoom();
        if (!placed
                || !GuidePage.anyVisibleNear(knowledge, cameraX, cameraY, viewWidth, viewHeight)) {
            final float[] focus = GuidePage.focus(knowledge, viewWidth, viewHeight);
            cameraX = focus[0];
            cameraY = focus[1];
            clampCamera();
            placed = true;
        }
    }
    @Nullable Host host() { return host; }
    public void layout(final int left, final int top, final int width, final int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    float zoom() { return ZOOMS[zoomIndex]; }
    int skyLeft() { return left + BORDER; }
    int skyTop() { return top + BORDER; }
    int skyWidth() { return width - 2 * BORDER; }
    int skyHeight() { return height - 2 * BORDER; }
    private float centreX() { return skyLeft() + skyWidth() / 2f; }
    private float centreY() { return skyTop() + skyHeight() / 2f; }
    /**
     * Screen to map: offset from the sky centre divided by zoom plus camera; with the centre at
     * 200, zoom 2 and cameraX 50, screen x 240 maps to 40 / 2 + 50 = 70.
     */
    float mapX(final double screenX) { return (float) ((screenX - centreX()) / zoom() + cameraX); }
    float mapY(final double screenY) { return (float) ((screenY - centreY()) / zoom() + cameraY); }
    private boolean overSky(final double x, final double y) {
        return x >= skyLeft() && x < skyLeft() + skyWidth()
                && y >= skyTop() && y < skyTop() + skyHeight();
    }
    public @Nullable List<FormattedCharSequence> render(
            final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final long now = Util.getMillis();
        final RuneKnowledge knowledge = ClientKnowledge.get();
        // width > 0 makes sure layout has run, so aim sees real sky sizes.
        if (!aimed && width > 0) {
            aim(knowledge);
        }
        // Everything up to the frame is clipped to the sky rectangle inside the border.
        graphics.enableScissor(skyLeft(), skyTop(), skyLeft() + skyWidth(), skyTop() + skyHeight());
        renderSpace(graphics, now);
        // The runes tab skips the map transform; a tab tooltip takes priority over the page's own
        // tooltip.
        if (tab == Tab.RUNES) {
            final List<FormattedCharSequence> tooltip =
                    runes.render(graphics, knowledge, mouseX, mouseY, now);
            PixelArt.flush(graphics);
            final List<FormattedCharSequence> tabTip = renderTabs(graphics, mouseX, mouseY);
            PixelArt.flush(graphics);
            graphics.disableScissor();
            renderFrame(graphics);
            PixelArt.flush(graphics);
            return tabTip != null ? tabTip : tooltip;
        }
        // The pose ends up as translate(centre) · scale(zoom) · translate(-camera), so the map
        // point at the camera lands on the sky centre; it is the inverse of mapX and mapY.
        graphics.pose().pushMatrix();
        graphics.pose().translate(centreX(), centreY());
        graphics.pose().scale(zoom(), zoom());
        graphics.pose().translate(-cameraX, -cameraY);
        // Quests are hover-tested only while the pointer rests over the sky with no plate open, so
        // dragging or reading a plate shows no hover highlight.
        final boolean free = !dragging && overSky(mouseX, mouseY)
                && guide.selected() == null;
        final Quest hovered = free
                ? guide.questAt(mouseX, mouseY, knowledge) : null;
        guide.renderMap(graphics, knowledge, now, hovered);
        PixelArt.flush(graphics);
        graphics.pose().popMatrix();
        editor.renderHint(graphics, skyLeft() + skyWidth() - 4, skyTop() + skyHeight() - 4, mouseX, mouseY);
        // The tab bar is hidden while a quest plate is open, which matches mouseClicked ignoring
        // tab clicks in that state.
        final List<FormattedCharSequence> tabTip =
                guide.selected() == null
                        ? renderTabs(graphics, mouseX, mouseY) : null;
        List<FormattedCharSequence> tooltip =
                guide.renderPlate(graphics, knowledge, mouseX, mouseY, now);
        PixelArt.flush(graphics);
        graphics.disableScissor();
        renderFrame(graphics);
        PixelArt.flush(graphics);
        // Priority: tab tooltip first, then the plate's tooltip, and only then the hovered quest's
        // tooltip, which is suppressed over the tab bar area.
        if (tabTip != null) {
            return tabTip;
        }
        if (hovered != null && tooltip == null
                && !overTabs(mouseX, mouseY)) {
            tooltip = guide.tooltip(hovered, knowledge);
        }
        return tooltip;
    }
    private int tabX(final int index) {
        // Tabs sit 27 pixels apart, width plus a 3 pixel gap: index 0 starts at skyLeft + 4 and
        // index 1 at skyLeft + 31.
        return skyLeft() + BORDER - 3 + index * (TAB_WIDTH + 3);
    }
    private int tabY() { return skyTop() + 3; }
    private boolean overTab(final double x, final double y, final int index) {
        return x >= tabX(index) && x < tabX(index) + TAB_WIDTH
                && y >= tabY() && y < tabY() + TAB_HEIGHT;
    }
    /**
     * The whole bar backdrop, from skyLeft to tabX(1) + 29 across and skyTop to tabY() + 22 down,
     * so clicks in the gaps between tabs are still caught.
     */
    private boolean overTabs(final double x, final double y) {
        return x >= skyLeft()
                && x < tabX(1) + TAB_WIDTH + 5
                && y >= skyTop()
                && y < tabY() + TAB_HEIGHT + 4;
    }
    private @Nullable List<FormattedCharSequence> renderTabs(
            final GuiGraphicsExtractor graphics,
            final int mouseX, final int mouseY) {
        // Icons and keys are indexed by Tab ordinal and must stay in the enum's order.
        final ItemStack[] icons = {
                new ItemStack((ItemLike) ModItems.RESEARCHERS_DIARY.get()),
                new ItemStack((ItemLike) ModItems.RUNE_SCROLL.get())};
        final String[] keys =
                {"book.hextale.tab.quests", "book.hextale.tab.runes"};
        @Nullable List<FormattedCharSequence> tooltip = null;
        final int barRight = tabX(1) + TAB_WIDTH + 5;
        final int barBottom = tabY() + TAB_HEIGHT + 4;
        // The bar rectangle matches overTabs exactly, with gold lines on its bottom and right
        // edges and a 3 by 3 blue dot on the corner where they meet.
        PixelArt.fill(graphics, skyLeft(), skyTop(), barRight, barBottom,
                PixelArt.argb(0x120C08, 0.96f));
        PixelArt.fill(graphics, skyLeft(), barBottom - 1, barRight, barBottom,
                PixelArt.argb(GOLD, 0.7f));
        PixelArt.fill(graphics, barRight - 1, skyTop(), barRight, barBottom,
                PixelArt.argb(GOLD, 0.7f));
        PixelArt.fill(graphics, barRight - 2, barBottom - 2, barRight + 1, barBottom + 1,
                PixelArt.argb(0x5CC8F2, 1f));
        for (final Tab each : Tab.values()) {
            final int i = each.ordinal();
            final int x = tabX(i);
            final int y = tabY();
            final boolean open = tab == each;
            final boolean hovered = overTab(mouseX, mouseY, i);
            // Fill and rim colours depend on state: the open tab beats hover, which beats idle.
            PixelArt.fill(graphics, x, y, x + TAB_WIDTH, y + TAB_HEIGHT,
                    PixelArt.argb(open ? 0x2A2210
                            : hovered ? 0x1A1630 : 0x0C0A18, 0.95f));
            final int rim = PixelArt.argb(open ? GOLD
                    : hovered ? 0xC9B48A : 0x5A5080, 1f);
            PixelArt.fill(graphics, x, y, x + TAB_WIDTH, y + 1, rim);
            PixelArt.fill(graphics, x, y + TAB_HEIGHT - 1,
                    x + TAB_WIDTH, y + TAB_HEIGHT, rim);
            PixelArt.fill(graphics, x, y, x + 1, y + TAB_HEIGHT, rim);
            PixelArt.fill(graphics, x + TAB_WIDTH - 1, y,
                    x + TAB_WIDTH, y + TAB_HEIGHT, rim);
            // The open tab gets a bright line just inside its bottom edge and a faint gold glow
            // two pixels below it.
            if (open) {
                PixelArt.fill(graphics, x + 2, y + TAB_HEIGHT - 3,
                        x + TAB_WIDTH - 2, y + TAB_HEIGHT - 2,
                        PixelArt.argb(0xFFE8A0, 0.9f));
                PixelArt.fill(graphics, x + 1, y + TAB_HEIGHT,
                        x + TAB_WIDTH - 1, y + TAB_HEIGHT + 2,
                        PixelArt.argb(GOLD, 0.45f));
            }
            // PixelArt.flush runs before the item is drawn and, throughout this file, between
            // PixelArt fills and any blit, item or text call.
            PixelArt.flush(graphics);
            graphics.item(icons[i], x + 4, y + 1);
            if (hovered) {
                // If more than one tab were hovered, the last tab in the loop would set the
                // tooltip.
                tooltip = List.of(
                        Component.translatable(keys[i]).getVisualOrderText());
            }
        }
        return tooltip;
    }
    private void renderSpace(
            final GuiGraphicsExtractor graphics, final long now) {
        final int x0 = skyLeft();
        final int y0 = skyTop();
        final int w = skyWidth();
        final int h = skyHeight();
        PixelArt.fill(graphics, x0, y0, x0 + w, y0 + h, 0xFF06050D);
        // The backdrop texture scrolls at a quarter of camera speed and does not scale with zoom;
        // floorMod keeps the offset in 0..255 for negative cameras too, and tiling starts at
        // -offset so the first tile covers the sky's top-left corner.
        final int offsetX = Math.floorMod(
                (int) (cameraX * 0.25f), COSMOS_SIZE);
        final int offsetY = Math.floorMod(
                (int) (cameraY * 0.25f), COSMOS_SIZE);
        for (int ty = -offsetY; ty < h; ty += COSMOS_SIZE) {
            for (int tx = -offsetX; tx < w; tx += COSMOS_SIZE) {
                PixelArt.flush(graphics);
                graphics.blit(RenderPipelines.GUI_TEXTURED,
                        COSMOS, x0 + tx, y0 + ty,
                        0f, 0f, COSMOS_SIZE, COSMOS_SIZE,
                        COSMOS_SIZE, COSMOS_SIZE);
            }
        }
        // Three parallax star layers; nearer layers move faster and shine brighter.
        final float[] speeds = {0.12f, 0.30f, 0.55f};
        final int[] counts = {90, 60, 34};
        for (int layer = 0; layer < speeds.length; ++layer) {
            // Star shifts are scaled by zoom as well as layer speed, so stars move faster when
            // zoomed in.
            final float shiftX = cameraX * speeds[layer] * zoom();
            final float shiftY = cameraY * speeds[layer] * zoom();
            final int cell = 512;
            // Star counts grow with the sky's area in steps of 54000 pixels: a 300 by 200 sky
            // gives factor 1 (90, 60, 34 stars), and a 600 by 400 sky gives 240000 / 54000 = 4.
            final int count = counts[layer]
                    * Math.max(1, w * h / 54000);
            for (int i = 0; i < count; ++i) {
                // Each star's seed depends only on its index and layer, so it lands in the same
                // place every frame and only the camera shift moves it.
                final long seed = i * 2654435761L + layer * 40503L;
                // Positions wrap in a 512 pixel cell; stars that wrap beyond the sky's width or
                // height are skipped, not drawn.
                final int sx = Math.floorMod(
                        hash(seed) % cell - (long) shiftX, cell);
                final int sy = Math.floorMod(
                        hash(seed + 7) % cell - (long) shiftY, cell);
                if (sx >= w || sy >= h) {
                    continue;
                }
                // Brightness swings between 0.1 and 1.0, with a period set by the divisor of 700
                // to 1599, plus the index as a phase offset so stars don't pulse together.
                final float twinkle = 0.55f
                        + 0.45f * Mth.sin(
                                now / (700f + hash(seed + 3) % 900) + i);
                // The nearest layer is always warm white; in the other layers about one star in
                // three is bluish.
                final int tint = layer == 2 ? 0xFFF6E0
                        : (hash(seed + 5) % 3 == 0
                                ? 0xB8C8FF : 0xE0D8F0);
                // Peak alpha rises by layer: 0.25, 0.5 and 0.75.
                final int argb = PixelArt.argb(tint,
                        (0.25f + 0.25f * layer) * twinkle);
                PixelArt.fill(graphics, x0 + sx, y0 + sy,
                        x0 + sx + 1, y0 + sy + 1, argb);
                // About one nearest-layer star in four gets a dim plus-shaped halo from four
                // single pixels around it.
                if (layer == 2 && hash(seed + 11) % 4 == 0) {
                    final int dim = PixelArt.argb(tint, 0.25f * twinkle);
                    PixelArt.fill(graphics, x0 + sx - 1, y0 + sy, x0 + sx, y0 + sy + 1, dim);
                    PixelArt.fill(graphics, x0 + sx + 1, y0 + sy, x0 + sx + 2, y0 + sy + 1, dim);
                    PixelArt.fill(graphics, x0 + sx, y0 + sy - 1, x0 + sx + 1, y0 + sy, dim);
                    PixelArt.fill(graphics, x0 + sx, y0 + sy + 1, x0 + sx + 1, y0 + sy + 2, dim);
                }
            }
        }
    }
    /** Mixes a seed into a pseudo-random value used for star placement and twinkle. */
    private static long hash(final long value) {
        long x = value * -7046029254386353131L;
        x ^= x >>> 31;
        x *= -4658895280553007687L;
        x ^= x >>> 27;
        return Math.abs(x);
    }
    /**
     * Panel backdrop: a dark translucent fill, a one pixel gold rim, and a 3 by 3 blue dot centred
     * on each corner pixel.
     */
    static void plateBackground(final GuiGraphicsExtractor graphics,
            final int x, final int y, final int w, final int h) {
        PixelArt.fill(graphics, x, y, x + w, y + h, 0xE0080614);
        final int rim = PixelArt.argb(GOLD, 0.8f);
        PixelArt.fill(graphics, x, y, x + w, y + 1, rim);
        PixelArt.fill(graphics, x, y + h - 1, x + w, y + h, rim);
        PixelArt.fill(graphics, x, y, x + 1, y + h, rim);
        PixelArt.fill(graphics, x + w - 1, y, x + w, y + h, rim);
        for (final int[] corner : new int[][] {
                {x, y}, {x + w - 1, y}, {x, y + h - 1}, {x + w - 1, y + h - 1}}) {
            PixelArt.fill(graphics, corner[0] - 1, corner[1] - 1,
                    corner[0] + 2, corner[1] + 2, PixelArt.argb(0x5CC8F2, 1f));
        }
    }
    /**
     * Draws a button BUTTON_HEIGHT tall whose rim colour shows whether it is inactive, hovered or
     * idle; the caller does its own hit testing and passes hovered in.
     */
    void magicButton(final GuiGraphicsExtractor graphics,
            final int x, final int y, final int w,
            final Component label, final boolean active,
            final boolean hovered, final long now) {
        // Pulse runs from 0 to 1 and back, with a period of 2π × 300 ms, about 1.9 seconds.
        final float pulse = 0.5f + 0.5f * Mth.sin(now / 300f);
        final int rim = !active ? 0x4A4468
                : hovered
                        ? PixelArt.mix(0x7EF0FF, 0xFFFFFF, 0.3f * pulse)
                        : PixelArt.mix(0x2B8FB8, 0x5CC8F2, pulse);
        PixelArt.fill(graphics, x, y, x + w, y + BUTTON_HEIGHT,
                PixelArt.argb(hovered ? 0x123048 : 0x0C1426, 0.95f));
        // The rim lines stop one pixel short of each corner, leaving the corners cut.
        PixelArt.fill(graphics, x + 1, y, x + w - 1, y + 1,
                PixelArt.argb(rim, 1f));
        PixelArt.fill(graphics, x + 1, y + BUTTON_HEIGHT - 1,
                x + w - 1, y + BUTTON_HEIGHT, PixelArt.argb(rim, 1f));
        PixelArt.fill(graphics, x, y + 1, x + 1,
                y + BUTTON_HEIGHT - 1, PixelArt.argb(rim, 1f));
        PixelArt.fill(graphics, x + w - 1, y + 1,
                x + w, y + BUTTON_HEIGHT - 1, PixelArt.argb(rim, 1f));
        if (active) {
            PixelArt.fill(graphics, x + 2, y + 2, x + w - 2, y + 3,
                    PixelArt.argb(rim, 0.25f));
            // Active buttons get a faint inner highlight and a hex marker five pixels in from each
            // end.
            PixelArt.hex(graphics, x + 7, y + BUTTON_HEIGHT / 2,
                    5, PixelArt.argb(rim, 1f), 0);
            PixelArt.hex(graphics, x + w - 8, y + BUTTON_HEIGHT / 2,
                    5, PixelArt.argb(rim, 1f), 0);
        }
        PixelArt.flush(graphics);
        // The text is centred on the button; its y offset of (16 - 8) / 2 = 4 centres eight pixel
        // high glyphs.
        graphics.centeredText(font, label, x + w / 2,
                y + (BUTTON_HEIGHT - 8) / 2,
                active ? 0xFFE8FAFF : 0xFF7A7498);
    }
    /**
     * Nine-slice border from the 48 pixel texture: 16 pixel corners and 16 pixel middle strips
     * tiled along the edges; the centre of the texture is never drawn, so the sky shows through.
     */
    private void renderFrame(final GuiGraphicsExtractor graphics) {
        final int c = FRAME_CORNER;
        final int mid = FRAME_SIZE - 2 * c;
        PixelArt.flush(graphics);
        graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                left, top, 0f, 0f, c, c, FRAME_SIZE, FRAME_SIZE);
        PixelArt.flush(graphics);
        graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                left + width - c, top, FRAME_SIZE - c,
                0f, c, c, FRAME_SIZE, FRAME_SIZE);
        PixelArt.flush(graphics);
        graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                left, top + height - c, 0f, FRAME_SIZE - c,
                c, c, FRAME_SIZE, FRAME_SIZE);
        PixelArt.flush(graphics);
        graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                left + width - c, top + height - c,
                FRAME_SIZE - c, FRAME_SIZE - c, c, c,
                FRAME_SIZE, FRAME_SIZE);
        // The last strip is trimmed to fit: with width 100, edge strips start at left + 16, 32,
        // 48, 64 at 16 pixels each, then at left + 80 with 100 - 16 - 80 = 4 pixels.
        for (int x = left + c; x < left + width - c; x += mid) {
            final int piece = Math.min(mid, left + width - c - x);
            PixelArt.flush(graphics);
            graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                    x, top, (float) c, 0f, piece, c,
                    FRAME_SIZE, FRAME_SIZE);
            PixelArt.flush(graphics);
            graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                    x, top + height - c, (float) c,
                    FRAME_SIZE - c, piece, c,
                    FRAME_SIZE, FRAME_SIZE);
        }
        for (int y = top + c; y < top + height - c; y += mid) {
            final int piece = Math.min(mid, top + height - c - y);
            PixelArt.flush(graphics);
            graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                    left, y, 0f, (float) c, c, piece,
                    FRAME_SIZE, FRAME_SIZE);
            PixelArt.flush(graphics);
            graphics.blit(RenderPipelines.GUI_TEXTURED, FRAME,
                    left + width - c, y, FRAME_SIZE - c,
                    (float) c, c, piece, FRAME_SIZE, FRAME_SIZE);
        }
    }
    /**
     * A three-star rating: count gold stars followed by 3 - count dim ones; count must be between
     * 0 and 3, or String.repeat gets a negative count and throws.
     */
    static Component stars(final int count) {
        return Component.literal("★".repeat(count))
                .withColor(GOLD)
                .append(Component.literal("★".repeat(3 - count))
                        .withColor(0x3A3460));
    }
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Button 3 on the quest tab with no plate open goes wholly to the editor.
        if (button == 3 && tab == Tab.QUESTS
                && guide.selected() == null && overSky(mouseX, mouseY)) {
            return editor.press(mouseX, mouseY);
        }
        if (button == 1 && overSky(mouseX, mouseY)) {
            // A click anywhere on the tab bar is consumed, and the tab changes, with a page-turn
            // sound, only when a different tab is hit.
            if ((guide.selected() == null || tab == Tab.RUNES)
                    && overTabs(mouseX, mouseY)) {
                for (final Tab each : Tab.values()) {
                    if (overTab(mouseX, mouseY, each.ordinal())
                            && tab != each) {
                        tab = each;
                        Minecraft.getInstance().getSoundManager().play(
                                SimpleSoundInstance.forUI(
                                        SoundEvents.BOOK_PAGE_TURN, 1f, 0.6f));
                    }
                }
                return true;
            }
            if (tab == Tab.RUNES) {
                return true;
            }
            if (guide.selected() == null
                    && editor.clickWipSwitch(mouseX, mouseY)) {
                return true;
            }
            final RuneKnowledge knowledge = ClientKnowledge.get();
            // With a plate open, a click on it is forwarded to the plate and a click anywhere else
            // closes it; either way no pan starts.
            if (guide.selected() != null) {
                if (guide.overPlate(mouseX, mouseY, knowledge)) {
                    guide.plateClicked(mouseX, mouseY, knowledge);
                } else {
                    guide.close();
                }
                return true;
            }
            // A press only records the start point and camera here; mouseDragged decides whether
            // it becomes a pan and mouseReleased whether it was a click.
            pressed = true;
            dragging = false;
            pressX = mouseX;
            pressY = mouseY;
            pressCameraX = cameraX;
            pressCameraY = cameraY;
            return true;
        }
        return false;
    }
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button) {
        if (button == 3) {
            return editor.drag(mouseX, mouseY);
        }
        if (!pressed || button != 1) {
            return false;
        }
        // Moving 2 right and 1 down gives a distance of 3, enough to start dragging.
        if (!dragging && Math.abs(mouseX - pressX)
                + Math.abs(mouseY - pressY) >= DRAG_THRESHOLD) {
            dragging = true;
        }
        if (dragging) {
            // The camera is always computed from the press point instead of being nudged each
            // event, so rounding does not build up; at zoom 2 a 40 pixel drag moves the camera 20
            // map units against the drag.
            cameraX = pressCameraX
                    - (float) ((mouseX - pressX) / zoom());
            cameraY = pressCameraY
                    - (float) ((mouseY - pressY) / zoom());
            clampCamera();
        }
        return true;
    }
    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        if (button == 3) {
            return editor.release(mouseX, mouseY);
        }
        if (!pressed || button != 1) {
            return false;
        }
        pressed = false;
        // A release without a drag acts as a click: the quest under the cursor is selected if
        // clickable, otherwise null is passed to select.
        if (!dragging) {
            final RuneKnowledge knowledge = ClientKnowledge.get();
            @Nullable Quest quest =
                    guide.questAt(mouseX, mouseY, knowledge);
            if (quest != null && !guide.clickable(quest, knowledge)) {
                quest = null;
            }
            if (guide.select(quest) && quest != null) {
                // The chime plays only when select reports true for a real quest, at a higher
                // pitch if the quest is already done.
                sound(Guide.done(quest, knowledge) ? 1.4f : 1.1f);
            }
        }
        dragging = false;
        return true;
    }
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollY) {
        // Only scrolls over the sky with a non-zero amount are handled; the runes page and an open
        // plate take the scroll before zoom does.
        if (!overSky(mouseX, mouseY) || scrollY == 0) {
            return false;
        }
        if (tab == Tab.RUNES) {
            runes.scroll(scrollY);
            return true;
        }
        if (guide.selected() != null) {
            guide.scrollPlate(scrollY);
            return true;
        }
        // Each event moves one zoom step whatever its size, clamped to the table's ends; a scroll
        // at the limit is still consumed.
        final int next =
                Mth.clamp(zoomIndex + (scrollY > 0 ? 1 : -1), 0, ZOOMS.length - 1);
        if (next == zoomIndex) {
            return true;
        }
        // Keep the map point under the cursor fixed while zooming.
        final float beforeX = mapX(mouseX);
        final float beforeY = mapY(mouseY);
        zoomIndex = next;
        cameraX += beforeX - mapX(mouseX);
        cameraY += beforeY - mapY(mouseY);
        clampCamera();
        return true;
    }
    public boolean keyPressed(final KeyEvent event) {
        // Escape is consumed only to close an open plate; other keys reach the editor, and only on
        // the quest tab.
        if (event.isEscape() && tab == Tab.QUESTS
                && guide.selected() != null) {
            guide.close();
            return true;
        }
        return tab == Tab.QUESTS && editor.keyPressed(event);
    }
    /**
     * Keeps the camera centre inside the map bounds GuidePage reports; it runs after every drag,
     * zoom and aim.
     */
    private void clampCamera() {
        cameraX = Mth.clamp(cameraX, GuidePage.minX(), GuidePage.maxX());
        cameraY = Mth.clamp(cameraY, GuidePage.minY(), GuidePage.maxY());
    }
    /**
     * UI chime with the given pitch at volume 0.6, the same volume as the tab page-turn sound.
     */
    private static void sound(final float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.AMETHYST_BLOCK_CHIME, pitch, 0.6f));
    }
}
