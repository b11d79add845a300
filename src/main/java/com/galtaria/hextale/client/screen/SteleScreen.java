package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.block.RuneSteleBlockEntity;
import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.network.SteleRunePayload;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.RuneHolder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/** The rune stele's screen, in two modes. When the altar's item has no rune uses it is the
 *  grid of every action/target rune. Otherwise it is a scrollable list of the runes that item
 *  can take, each row saying what it costs and what it does. Either way: hover for what the
 *  rune is, click to choose it, or clear the stele. */
public class SteleScreen extends Screen {
    private static final int TILE = 20;
    private static final int GRID_X = 30;   // room on the left for each row's action essence
    private static final int GRID_Y = 34;   // room on top for the title and subtitle
    private static final int PANEL_W = 205;
    private static final int LIST_W = 290;  // wider, so a row can hold its cost and description
    private static final int PANEL_H = 244;
    private static final int ROW_H = 24;    // a tile, two lines of text, and a gap
    private static final int BUTTON_W = 80;
    private static final int BUTTON_H = 14;
    private static final int GOLD = 0xF0C24A;
    private static final int REFUSED = 0xFFE07A6A;  // text colour of a refused rune's reason

    private final BlockPos pos;
    private int top;
    private int scroll;

    public SteleScreen(BlockPos pos) {
        super(Component.translatable("block.hextale.rune_stele"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        // Recomputed on every init, so the panel stays centred after a resize.
        this.top = (this.height - PANEL_H) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private @Nullable ComplexRune current() {
        // Null when there is no level, or the block at pos is not a stele.
        if (this.minecraft == null || this.minecraft.level == null) return null;
        return this.minecraft.level.getBlockEntity(this.pos) instanceof RuneSteleBlockEntity stele
                ? stele.rune()
                : null;
    }

    /** The runes carried by the steles on the other corners, for judging whether this one may
     *  also bind. Read live, like everything else here, so it moves with the corners. */
    private java.util.List<ComplexRune> onOtherSteles() {
        if (this.minecraft == null || this.minecraft.level == null) return java.util.List.of();
        var altar = Ritual.altarOf(this.minecraft.level, this.pos);
        return altar == null ? java.util.List.of() : Ritual.onOtherSteles(this.minecraft.level, altar, this.pos);
    }

    /** The item at the centre of the altar this stele belongs to, or empty when there is none. */
    private ItemStack altarItem() {
        if (this.minecraft == null || this.minecraft.level == null) return ItemStack.EMPTY;
        var altar = Ritual.altarOf(this.minecraft.level, this.pos);
        return altar == null ? ItemStack.EMPTY : altar.center();
    }

    // What the player has learned, as known on the client.
    private boolean knows(ComplexRune rune) {
        return ClientKnowledge.get().knows(rune);
    }

    private int stars(ComplexRune rune) {
        return ClientKnowledge.get().stars(rune);
    }

    /**
     * Null uses means the grid. Any list, even an empty one, gets the wider list panel.
     */
    private static int panelWidth(java.util.@Nullable List<Ritual.RuneUse> uses) {
        return uses == null ? PANEL_W : LIST_W;
    }

    private int left(java.util.@Nullable List<Ritual.RuneUse> uses) {
        return (this.width - panelWidth(uses)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        long now = Util.getMillis();
        var scroll = altarItem();
        // The runes on offer follow the altar's item, so they are re-asked each frame.
        var uses = usesFor(scroll);
        int panel = panelWidth(uses);
        int left = left(uses);
        HexPlate.plate(g, left, this.top, panel, PANEL_H);
        PixelArt.flush(g);

        int textWidth = panel - 8 - 8;
        HexPlate.centered(g, this.font, this.title, left + panel / 2, this.top + 9, textWidth, 0xFFF8E3A0);
        Component subtitle;
        // The other steles are only read in list mode, as the grid never checks refusals.
        var others = uses == null ? java.util.List.<ComplexRune>of() : onOtherSteles();
        if (uses == null) {
            subtitle = Component.translatable("gui.hextale.stele.subtitle");
        } else {
            subtitle = Component.translatable("gui.hextale.stele.for", scroll.getHoverName());
            var holder = RuneHolder.of(scroll);
            if (holder != null) {
                var all = new java.util.ArrayList<>(others);
                // This stele's own rune is counted with the others against the holder's slot
                // count.
                if (current() != null) all.add(current());
                subtitle = Component.translatable("gui.hextale.stele.for_slots", scroll.getHoverName(),
                        Ritual.carried(scroll, all).size(), holder.slots());
            }
        }
        HexPlate.centered(g, this.font, subtitle, left + panel / 2, this.top + 20, textWidth,
                0xFF9A90B8);
        java.util.List<Component> tip = uses == null ? grid(g, left, mouseX, mouseY, now) : list(g, left, uses, scroll, others, mouseX, mouseY, now);
        PixelArt.flush(g); // the essence column and the tiles are the pixel art; settle it before text

        int bx = left + (panel - BUTTON_W) / 2;
        int by = buttonY();
        boolean overClear = mouseX >= bx && mouseX < bx + BUTTON_W && mouseY >= by && mouseY < by + BUTTON_H;
        HexPlate.button(g, this.font, bx, by, BUTTON_W, BUTTON_H, Component.translatable("gui.hextale.stele.clear"),
                overClear, current() != null);

        if (tip != null) {
            java.util.List<FormattedCharSequence> lines = new java.util.ArrayList<>();
            // Tooltip lines wrap at 220 pixels.
            for (Component c : tip) lines.addAll(this.font.split(c, 220));
            g.setTooltipForNextFrame(this.font, lines, mouseX, mouseY);
        }
    }

    /** Runes you have earned show what they are and what they take; the rest are sealed. */
    private java.util.@Nullable List<Component> grid(GuiGraphicsExtractor g, int left, int mouseX, int mouseY, long now) {
        ComplexRune current = current();
        java.util.List<Component> tip = null;
        // Each row opens with its action essence, drawn left of the tiles.
        for (Essence action : Essence.PRIMALS) {
            int row = action.ordinal();
            int y = this.top + GRID_Y + row * TILE;
            int cx = left + GRID_X - 15;
            PixelArt.essence(g, action, cx, y + 5, 9, PixelArt.argb(action.color(), 1F));
            int col = 0;
            for (Essence target : Essence.PRIMALS) {
                if (target == action) continue; // an essence is never its own target
                ComplexRune rune = ComplexRunes.of(action, target);
                int x = left + GRID_X + col * TILE;
                boolean known = knows(rune);
                boolean hover = mouseX >= x && mouseX < x + TILE && mouseY >= y && mouseY < y + TILE;
                tile(g, rune, x, y, known, hover, rune == current, now);
                if (hover) tip = describe(rune, known);
                col++;
            }
        }
        return tip;
    }

    /** A rune's tile: a sealed slate hex when unknown; otherwise a hex ringed in the rune's
     *  colour with its glyph on top. */
    private void tile(GuiGraphicsExtractor g, ComplexRune rune, int x, int y, boolean known, boolean hover, boolean chosen, long now) {
        int cx = x + TILE / 2, cy = y + TILE / 2;
        int color = rune.color();
        if (!known) {
            PixelArt.hex(g, cx, cy, 15,
                    PixelArt.argb(0x1A1630, 0.85F), PixelArt.argb(0x3A3460, 1F)); // sealed: slate, no hint
            return;
        }
        // Gold for the chosen rune, brightened on hover, darkened at rest.
        int ring = chosen ? GOLD : hover ? PixelArt.mix(color, 0xFFFFFF, 0.4F) : PixelArt.mix(color, 0x101018, 0.45F);
        PixelArt.hex(g, cx, cy, 17, PixelArt.argb(0x140F24, 0.92F), PixelArt.argb(ring, 1F));
        if (chosen) { // your rune breathes in gold
            // The sine repeats about every 1.26 seconds (2π × 200 ms), taking the outer ring's
            // alpha between 0.35 and 0.75.
            float pulse = 0.5F + 0.5F * Mth.sin(now / 200.0F);
            PixelArt.hex(g, cx, cy, 19, 0, PixelArt.argb(GOLD, 0.35F + 0.4F * pulse));
        }
        // Hover and choice brighten the glyph.
        PixelArt.glyph(g, rune, x + 4, y + 4, 12,
                PixelArt.argb(hover || chosen ? PixelArt.mix(color, 0xFFFFFF, 0.25F) : color, 1F),
                0xFF000000);
    }

    private java.util.List<Component> describe(ComplexRune rune, boolean known) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        if (!known) {
            lines.add(Component.translatable("gui.hextale.stele.unknown").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }
        lines.add(nameWithStars(rune, stars(rune)));
        lines.add(Component.translatable("rune.hextale.formula",
                        Component.translatable(rune.action().translationKey()),
                        Component.translatable(rune.target().translationKey()))
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable(rune.category().translationKey()).withColor(rune.color()));
        lines.add(Component.translatable("gui.hextale.stele.choose").withStyle(ChatFormatting.DARK_AQUA));
        return lines;
    }

    /** The rune's name followed by its stars: the earned ones in gold, the rest dimmed, so
     *  2/3 reads at a glance. */
    private static net.minecraft.network.chat.MutableComponent nameWithStars(ComplexRune rune, int stars) {
        // stars must not be negative, since String.repeat rejects a negative count. Above 3 the
        // dimmed part is simply empty.
        return Component.translatable(rune.translationKey()).withColor(rune.color())
                .append(Component.literal("  " + "★".repeat(stars)).withColor(GOLD))
                .append(Component.literal("★".repeat(Math.max(0, 3 - stars))).withColor(0x3A3460));
    }

    /** The top of the list's first row. */
    private int listTop() {
        return this.top + GRID_Y;
    }

    private int visibleRows() {
        // (top + 220 - 4 - (top + 34)) / 24 = 182 / 24, so seven rows fit above the button.
        return (buttonY() - 4 - listTop()) / ROW_H;
    }

    private int maxScroll(java.util.List<Ritual.RuneUse> uses) {
        // Ten uses with seven visible rows give a maximum scroll of 3. A list that fits gives 0.
        return Math.max(0, uses.size() - visibleRows());
    }

    /** The list mode: one row per rune use, with its name, cost and effect, dimmed and explained
     *  when the stele refuses it. Returns the tooltip of the hovered row, if any. */
    private java.util.@Nullable List<Component> list(GuiGraphicsExtractor g, int left, java.util.List<Ritual.RuneUse> uses, ItemStack center, java.util.List<ComplexRune> others, int mouseX, int mouseY, long now) {
        if (uses.isEmpty()) {
            HexPlate.centeredParagraph(g, this.font, Component.translatable("gui.hextale.stele.none"),
                    left + LIST_W / 2, listTop() + 72, LIST_W - 40, 3, 0xFF9A90B8);
            return null;
        }
        // Clamped every frame because the list follows the altar's item and may have shrunk since
        // the last scroll.
        scroll = Mth.clamp(scroll, 0, maxScroll(uses));
        ComplexRune current = current();
        java.util.List<Component> tip = null;
        // Rows narrow to make room for the scroll bar when the list scrolls.
        boolean scrolls = maxScroll(uses) > 0;
        int x0 = left + 4 + 4;
        // 8 pixels of inset on each side, and 6 fewer for the scroll bar when it is shown.
        int rowW = LIST_W - 8 - 8 - (scrolls ? 6 : 0);
        for (int i = 0; i < visibleRows() && scroll + i < uses.size(); i++) {
            Ritual.RuneUse use = uses.get(scroll + i);
            ComplexRune rune = use.rune();
            int y = listTop() + i * ROW_H;
            boolean known = knows(rune);
            boolean hover = mouseX >= x0 && mouseX < x0 + rowW
                    && mouseY >= y && mouseY < y + ROW_H;
            boolean chosen = rune == current;
            // The chosen rune is never refused; any other may be, given what the other steles hold.
            Component refusal = chosen ? null : Ritual.steleRefusal(center, others, rune);
            if (hover || chosen) {
                PixelArt.fill(g, x0, y, x0 + rowW, y + ROW_H - 1,
                        PixelArt.argb(chosen ? GOLD : rune.color(), chosen ? 0.16F : 0.1F));
            }
            if (i > 0) { // a hairline between rows
                PixelArt.fill(g, x0 + 4, y - 1, x0 + rowW - 4, y, PixelArt.argb(0x3A3460, 0.6F));
            }

            // A refused rune is drawn sealed, the same as an unknown one.
            tile(g, rune, x0 + 1, y + 2, known && refusal == null, hover, chosen, now);
            PixelArt.flush(g); // settle the quads before text
            int tx = x0 + TILE + 6, tw = rowW - TILE - 8; // the text column clears the tile
            // The cost is drawn right-aligned; the name gets what is left of the line.
            int costW = cost(g, use.cost(stars(rune)), x0 + rowW - 3, y + 3);
            HexPlate.line(g, this.font, firstLine(use, known), tx, y + 3, tw - costW - 4, 0xFFE8E0F0, true);
            HexPlate.line(g, this.font, refusal != null ? refusal : secondLine(use), tx, y + 13, tw,
                    refusal != null ? REFUSED : 0xFF9A90B8, false);
            if (refusal != null) { // a refused row is dimmed
                PixelArt.fill(g, x0, y, x0 + rowW, y + ROW_H - 1, PixelArt.argb(0x0A0814, 0.45F));
                PixelArt.flush(g);
            }
            if (hover) {
                tip = explain(use, known);
                // explain always ends with the choose or unknown prompt, so the refusal takes that
                // last line's place.
                if (refusal != null) tip.set(tip.size() - 1, refusal.copy().withColor(0xE07A6A));
            }
        }
        if (scrolls) {
            int barX = left + LIST_W - 4 - 6;
            int y0 = listTop();
            int h = visibleRows() * ROW_H;
            PixelArt.fill(g, barX, y0, barX + 2, y0 + h, PixelArt.argb(0x3A3460, 0.8F));
            // The thumb is as tall as the visible share of the list, never under 8 pixels. With
            // ten uses that is 168 * 7 / 10 = 117.
            int thumb = Math.max(8, h * visibleRows() / uses.size());
            // Only reached while maxScroll is above zero, so this cannot divide by zero. At scroll
            // 0 the thumb sits at the top, at maxScroll at the bottom.
            int thumbY = y0 + (h - thumb) * scroll / maxScroll(uses);
            PixelArt.fill(g, barX, thumbY, barX + 2, thumbY + thumb, PixelArt.argb(0xC29445, 1F));
        }
        return tip;
    }

    /** Draws an essence cost right to left, ending at {@code right}, and returns its width: each
     *  amount in its essence's colour, then that essence drawn beside it. */
    private int cost(GuiGraphicsExtractor g, com.galtaria.hextale.essence.EssenceMix cost, int right, int y) {
        int x = right;
        for (var entry : cost.asMap().entrySet()) {
            var amount = Component.translatable("gui.hextale.stele.mb", entry.getValue());
            x -= this.font.width(amount);
            // Forced opaque: the mixed colour carries no alpha of its own.
            g.text(this.font, amount, x, y, 0xFF000000 | PixelArt.mix(entry.getKey().color(), 0xFFFFFF, 0.45F), true);
            // 9 pixels for the essence icon plus a 2-pixel gap before its amount.
            x -= 11;
            PixelArt.essence(g, entry.getKey(), x, y - 1, 9, PixelArt.argb(entry.getKey().color(), 1F));
            PixelArt.flush(g); // settle the essence before the next entry
            x -= 4;
        }
        // Includes the 4-pixel gap after the last entry. One amount 20 pixels wide gives 20 + 11 +
        // 4 = 35.
        return right - x;
    }

    private static net.minecraft.network.chat.MutableComponent amounts(com.galtaria.hextale.essence.EssenceMix cost) {
        var out = net.minecraft.network.chat.Component.empty();
        boolean first = true;
        for (var entry : cost.asMap().entrySet()) {
            if (!first) out.append(", ");
            first = false;
            out.append(Component.translatable("gui.hextale.stele.mb", entry.getValue())
                            .withStyle(ChatFormatting.WHITE))
                    .append(" ")
                    .append(Component.translatable(entry.getKey().translationKey()).withColor(entry.getKey().color()));
        }
        return out;
    }

    /** The rune uses for the altar's item, or null when it has none. */
    private java.util.@Nullable List<Ritual.RuneUse> usesFor(ItemStack scroll) {
        var uses = Ritual.usesFor(scroll, true);
        // A blank scroll's filtered list may be empty rather than null. That keeps list mode and
        // shows the "none" text instead of the grid.
        if (uses != null && Ritual.blankScroll(scroll)) {
            // A blank scroll only offers the runes the player knows.
            return uses.stream().filter(u -> com.galtaria.hextale.client.ClientKnowledge.get().knows(u.rune())).toList();
        }
        return uses;
    }

    /** The row's first line: the rune's name and stars, plus what a holder gets from it; greyed
     *  with a note when the rune is not learned. */
    private Component firstLine(Ritual.RuneUse use, boolean known) {
        var rune = use.rune();
        int stars = stars(rune);
        var name = nameWithStars(rune, stars);
        if (!known) name = Component.translatable(rune.translationKey()).withColor(0x6A6090)
                .append(Component.literal("  ").append(Component.translatable("gui.hextale.stele.not_learned")).withColor(0x6A6090));
        else if (use.holder() != null) name.append(Component.literal("  " + amount(use.holder(), rune, stars)).withColor(0xFFE8E0F0));
        return name;
    }

    /** A holder says what the rune changes; a writing ritual gives the rune's effect; any other
     *  ritual says what it makes. */
    private Component secondLine(Ritual.RuneUse use) {
        if (use.holder() != null) return Component.translatable(use.holder().descriptionKey(use.rune()));
        if (use.writes()) return Component.translatable(use.rune().translationKey() + ".effect");
        return makes(use);
    }

    /** What the ritual turns the item into. */
    private static Component makes(Ritual.RuneUse use) {
        var out = net.minecraft.network.chat.Component.empty();
        for (int i = 0; i < use.makes().size(); i++) {
            if (i > 0) out.append(", ");
            out.append(use.makes().get(i).getHoverName());
        }
        return Component.translatable("gui.hextale.stele.makes", out);
    }

    /** The holder's value for this rune at the given stars, with the wording carried by the key. */
    private static String amount(RuneHolder holder, ComplexRune rune, int stars) {
        // Flattened to plain text so the caller can colour it as a literal.
        return Component.translatable(holder.valueKey(rune), holder.amount(rune, stars)).getString();
    }

    /** The full account of a row: its description, what it gives and costs at each star count,
     *  what it clashes with, and what its rituals make and cost. */
    private java.util.List<Component> explain(Ritual.RuneUse use, boolean known) {
        var rune = use.rune();
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(known ? nameWithStars(rune, stars(rune)) : Component.translatable(rune.translationKey()).withColor(rune.color()));
        var holder = use.holder();
        if (holder != null) {
            lines.add(Component.translatable(holder.descriptionKey(rune)).withStyle(ChatFormatting.GRAY));
            // Always three lines, for one to three stars, whatever the player has earned.
            for (int s = 1; s <= 3; s++) {
                // One line per star count: what it gives and what it costs.
                lines.add(Component.literal("★".repeat(s) + "  ").withColor(GOLD)
                        .append(Component.literal(amount(holder, rune, s)).withStyle(ChatFormatting.WHITE))
                        .append(Component.literal("  ·  ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(amounts(use.cost(s))));
            }
            // Name the runes this one cannot share the holder with.
            var clashes = new java.util.ArrayList<Component>();
            for (var other : holder.takes()) {
                // The rune itself is skipped so it is never listed as clashing with itself.
                if (other != rune && holder.clashes(rune, other)) clashes.add(Component.translatable(other.translationKey()));
            }
            if (!clashes.isEmpty()) {
                var names = Component.empty();
                for (int i = 0; i < clashes.size(); i++) names.append(i > 0 ? Component.literal(", ") : Component.empty()).append(clashes.get(i));
                lines.add(Component.translatable("book.hextale.quest.pickaxe_rune.clash", names).withStyle(ChatFormatting.RED));
            }
        }
        if (!use.makes().isEmpty()) {
            lines.add(makes(use).copy().withStyle(ChatFormatting.GRAY));
            // Without a holder there are no per-star lines, so the one-star cost is given here.
            if (holder == null) lines.add(Component.translatable("gui.hextale.stele.rune_cost", amounts(use.cost(1)))
                    .withStyle(ChatFormatting.GRAY));
            // Each recipe is paired with the made item at the same index, so makes() must be at
            // least as long as recipes().
            for (int i = 0; i < use.recipes().size(); i++) {
                lines.add(Component.translatable("gui.hextale.stele.ritual_cost", use.makes().get(i).getHoverName(),
                                amounts(use.recipes().get(i).totalEssences()))
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        lines.add(known
                ? Component.translatable("gui.hextale.stele.choose").withStyle(ChatFormatting.DARK_AQUA)
                : Component.translatable("gui.hextale.stele.unknown").withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        var uses = usesFor(altarItem());
        if (uses != null && scrollY != 0) {
            // One row per notch whatever the wheel's magnitude. Rolling up (positive) moves toward
            // the first row.
            this.scroll = Mth.clamp(this.scroll - (int) Math.signum(scrollY), 0, maxScroll(uses));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private int buttonY() {
        // Centred in the space between the bottom of the grid and the panel's inner bottom edge.
        int gridBottom = this.top + GRID_Y + 9 * TILE;
        // With GRID_Y 34 and nine 20-pixel rows the grid ends at top + 214. Then (244 - 4 - 214 -
        // 14) / 2 = 6 puts the button at top + 220.
        return gridBottom + (this.top + PANEL_H - 4 - gridBottom - BUTTON_H) / 2;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        var uses = usesFor(altarItem());
        // Laid out exactly as when drawing, so the hit areas match the panel on screen.
        int panel = panelWidth(uses);
        int left = left(uses);
        int bx = left + (panel - BUTTON_W) / 2, by = buttonY();
        // Only acts while a rune is set, matching the flag the button is drawn with.
        if (mx >= bx && mx < bx + BUTTON_W && my >= by && my < by + BUTTON_H && current() != null) {
            // -1 clears the stele. A chosen rune is sent by its index instead.
            send(-1);
            return true;
        }

        ComplexRune rune = uses == null ? gridRuneAt(left, mx, my) : listRuneAt(left, uses, mx, my);

        if (rune != null) {
            var scroll = altarItem();
            // In the list, any rune but the chosen one may be refused by the stele.
            boolean bites = uses == null ? false : rune != current() && Ritual.steleRefusal(scroll, onOtherSteles(), rune) != null;
            // An unknown rune is never sent, but the click is still consumed so nothing behind the
            // panel reacts.
            if (knows(rune) && !bites) {
                send(rune.index());
                // Closes only after a choice. A refused or unknown click leaves the screen open.
                onClose();
            } else if (bites && this.minecraft != null) { // a soft "no" for a refused rune
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0F, 0.4F));
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private @Nullable ComplexRune gridRuneAt(int left, double mx, double my) {
        int col = Mth.floor((mx - left - GRID_X) / (double) TILE);
        int row = Mth.floor((my - this.top - GRID_Y) / (double) TILE);
        // The grid is 9 action rows by 8 target columns. Anything outside it is a miss, never a
        // wrapped index.
        if (col < 0 || col >= 8 || row < 0 || row >= 9) return null;
        Essence action = Essence.PRIMALS.get(row);
        // The drawing loop skips the action's own essence, so columns at or past the row shift one
        // along. Row 2, column 2 is target 3, while row 2, column 1 stays target 1.
        Essence target = Essence.PRIMALS.get(col >= row ? col + 1 : col);
        return ComplexRunes.of(action, target);
    }

    private @Nullable ComplexRune listRuneAt(int left, java.util.List<Ritual.RuneUse> uses, double mx, double my) {
        int x0 = left + 4 + 4;
        // The row stops short of the scroll bar when the list scrolls, as in the drawing.
        if (mx < x0 || mx >= left + LIST_W - 4 - 4 - (maxScroll(uses) > 0 ? 6 : 0) || my < listTop()) return null;
        int row = Mth.floor((my - listTop()) / (double) ROW_H);
        int index = scroll + row;
        // A row below the last visible one, or past the end of the list, hits nothing.
        return row < visibleRows() && index < uses.size() ? uses.get(index).rune() : null;
    }

    private void send(int rune) {
        ClientPacketDistributor.sendToServer(new SteleRunePayload(this.pos, rune));
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2F));
        }
    }
}
