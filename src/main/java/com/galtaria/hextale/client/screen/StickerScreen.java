/*
 * Lays out a centered plate whose size follows from fixed pixel constants, the wrapped title and
 * how many essences fall into each of three groups, and recomputes every cell and button rectangle
 * from that layout on each call. Drawing and click handling share cell, at and blank, so hit tests
 * match what is drawn. The highlighted essence is read from the stack in the given hand every
 * frame rather than stored. A click on a cell or the blank button sends the hand and the essence
 * ordinal, or -1 for blank, plays a page-turn sound and closes.
 */
package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.network.ChooseStickerPayload;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Picks which essence the held essence sticker carries: a plate with a cell
 * for every essence - the chosen one and the hovered one highlighted - plus a
 * blank button. Rows are grouped by tier. Choosing sends the pick to the
 * server and closes the screen. Hovering a cell shows the essence's name.
 */
public class StickerScreen extends Screen {

    private static final int COLUMNS = 12;
    private static final int CELL = 13;
    private static final int GAP = 5;
    private static final int PAD = 8;
    private static final int BLANK_H = 14;

    /**
     * Chooses which held stack is read for the highlight and which hand the server is told about.
     */
    private final InteractionHand hand;

    public StickerScreen(InteractionHand hand) {
        super(Component.translatable("gui.hextale.sticker.title"));
        this.hand = hand;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /** 0 = primal, 1 = tier one, 2 = higher tiers. */
    private static int group(Essence essence) {
        // Primal is tested first, so a primal essence lands in group 0 whatever its tier.
        return essence.isPrimal() ? 0 : essence.tier() == 1 ? 1 : 2;
    }

    private static int rows(int group) {
        long count = java.util.Arrays.stream(Essence.values()).filter(e -> group(e) == group).count();
        // Ceiling division: 13 essences give (13 + 11) / 12 = 2 rows, and an empty group gives 0
        // rows.
        return (int) ((count + COLUMNS - 1) / COLUMNS);
    }

    /**
     * With the constants above this is 8 * 2 + 12 * 13 = 172 pixels.
     */
    private int width() { return PAD * 2 + COLUMNS * CELL; }

    private int height() {
        // Two gaps are always counted, one before each of the two later groups, even when a group
        // has no rows; the trailing 4 pixels sit below the blank button.
        return PAD + titleHeight()
                + (rows(0) + rows(1) + rows(2)) * CELL + GAP * 2 + PAD + BLANK_H + 4;
    }

    /** The title wrapped to the plate's inner width, at most two lines. */
    private List<FormattedCharSequence> titleLines() {
        return HexPlate.wrap(this.font, this.title, width() - PAD * 2, 2);
    }

    /**
     * Ten pixels per line plus 4, so a two-line title takes 24 pixels.
     */
    private int titleHeight() { return titleLines().size() * 10 + 4; }

    /**
     * this.width is the screen's width, while width() is the plate's.
     */
    private int left() { return (this.width - width()) / 2; }

    private int top() { return (this.height - height()) / 2; }

    /** Top-left pixel of the cell holding this essence. */
    private int[] cell(Essence essence) {
        int group = group(essence);
        // Counts earlier essences of the same group in enum order, giving this essence's position
        // within its group.
        int index = 0;
        for (Essence other : Essence.values()) {
            if (other == essence) break;
            if (group(other) == group) index++;
        }
        // Rows of the earlier groups come first; for example, index 14 in group 1 falls in column
        // 2 on row rows(0) + 1.
        int row = (group == 0 ? 0 : group == 1 ? rows(0) : rows(0) + rows(1)) + index / COLUMNS;
        return new int[]{
                left() + PAD + (index % COLUMNS) * CELL,
                top() + PAD + titleHeight() + row * CELL + group * GAP
        };
    }

    private @Nullable Essence at(double mouseX, double mouseY) {
        for (Essence essence : Essence.values()) {
            var c = cell(essence);
            // Bounds are half-open, so a pixel on a shared edge belongs to only one cell.
            if (mouseX >= c[0] && mouseX < c[0] + CELL && mouseY >= c[1] && mouseY < c[1] + CELL) return essence;
        }
        return null;
    }

    /** The blank button's rect, under the grid. */
    private int[] blank() {
        // Returned as {x, y, width, height}, flush with the plate's bottom padding.
        return new int[]{left() + PAD, top() + height() - PAD - BLANK_H, width() - PAD * 2, BLANK_H};
    }

    private @Nullable Essence current() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player an empty stack is used, which leaves no essence highlighted.
        ItemStack held = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(hand);
        return com.galtaria.hextale.item.EssenceStickerItem.essence(held);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int x = left(), y = top(), w = width(), h = height();
        HexPlate.plate(graphics, x, y, w, h);

        Essence chosen = current();
        Essence over = at(mouseX, mouseY);
        for (Essence essence : Essence.values()) {
            var c = cell(essence);
            HexPlate.cell(graphics, c[0], c[1], CELL,
                    essence == chosen, essence == over);
            // Each cell draws the essence's icon in its own color.
            com.galtaria.hextale.client.render.PixelArt.essence(graphics, essence, c[0] + 2, c[1] + 2, CELL - 4,
                    com.galtaria.hextale.client.render.PixelArt.argb(essence.color(), 1.0F));
        }
        com.galtaria.hextale.client.render.PixelArt.flush(graphics);

        int ty = y + PAD;
        for (var line : titleLines()) {
            graphics.centeredText(this.font, line, x + w / 2, ty, 0xFFF8E3A0);
            ty += 10;
        }

        int[] b = blank();
        boolean overBlank = mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3];
        HexPlate.button(graphics, this.font, b[0], b[1], b[2], b[3],
                Component.translatable("gui.hextale.sticker.blank"), overBlank, true);

        if (over != null) {
            // Shown only while a cell is hovered, not over the blank button.
            graphics.setComponentTooltipForNextFrame(this.font, java.util.List.of(ResearchText.essence(over)), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Essence essence = at(event.x(), event.y());
        int[] b = blank();
        boolean blank = event.x() >= b[0] && event.x() < b[0] + b[2] && event.y() >= b[1] && event.y() < b[1] + b[3];
        // Clicks outside every cell and the blank button fall through to the default screen
        // handling.
        if (essence == null && !blank) return super.mouseClicked(event, doubleClick);
        ClientPacketDistributor.sendToServer(new ChooseStickerPayload(
                hand == InteractionHand.MAIN_HAND, essence == null ? -1 : essence.ordinal()));
        net.minecraft.client.Minecraft.getInstance().getSoundManager()
                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN, 1.0F));
        // Closes only after the payload is sent and the sound has started.
        onClose();
        return true;
    }

}
