/*
 * Client screen for ItemFilterMenu that shows a 3x3 grid of ghost entries, three option buttons
 * and a short summary, all read fresh from menu.filter() each frame. Clicks and scrolls never
 * change the filter locally: they are sent as inventory button ids through
 * gameMode.handleInventoryButtonClick. The ids are 0..8 for a ghost slot, 100..102 for the
 * buttons, and 20, 40, 60 or 80 plus the slot index for count changes. Drawing, tooltips and hit
 * tests all compute positions from the same constants, so changing one layout value moves both the
 * picture and its clickable area.
 */
package com.galtaria.hextale.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.menu.ItemFilterMenu;
import com.galtaria.hextale.transport.ItemFilter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class ItemFilterScreen extends AbstractContainerScreen<ItemFilterMenu> {
    private static final int GRID_X = 12;
    private static final int GRID_Y = 20;
    private static final int CELL = 18;
    private static final int BUTTON_X = 72;
    private static final int BUTTON_W = 96;
    private static final int BUTTON_H = 14;
    /**
     * One y offset per button, indexed 0..2 to match the ids 100..102 in mouseClicked.
     */
    private static final int[] BUTTON_Y = {20, 40, 60};
    private static final int SUMMARY_Y = 80;
    private static final int SUMMARY_LINES = 2;

    public ItemFilterScreen(ItemFilterMenu menu, Inventory inventory, Component title) {
        // Sets the image size to 176 by 198. Every position below is measured from leftPos and
        // topPos inside this area.
        super(menu, inventory, title, 176, 198);
        this.inventoryLabelY = 105;
        this.titleLabelX = 8;
        this.titleLabelY = 7;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        HexPlate.plate(graphics, x, y, this.imageWidth, this.imageHeight);
        int playerTitleY = 116;
        // With playerTitleY at 116, the divider sits at y + 101.
        HexPlate.divider(graphics, x, y + playerTitleY - 15, this.imageWidth);

        ItemFilter filter = this.menu.filter();
        for (int slot = 0; slot < 9; slot++) {
            // Slot index maps to column slot % 3 and row slot / 3. Slot 4 lands at x + 30, y + 38.
            // The grid ends at x + 66, before the buttons start at x + 72.
            int sx = x + GRID_X + (slot % 3) * CELL;
            int sy = y + GRID_Y + (slot / 3) * CELL;
            HexPlate.well(graphics, sx, sy, CELL, CELL);
        }

        for (int button = 0; button < 3; button++) {
            HexPlate.button(graphics, this.font, x + BUTTON_X, y + BUTTON_Y[button], BUTTON_W, BUTTON_H, label(filter, button), over(mouseX, mouseY, x + BUTTON_X, y + BUTTON_Y[button], BUTTON_W, BUTTON_H), true);
        }

        for (Slot slot : this.menu.slots) {
            HexPlate.slot(graphics, x + slot.x, y + slot.y);
        }

        PixelArt.flush(graphics);
        for (ItemFilter.Entry entry : filter.entries()) {
            // Icons are offset by 1 so the 16px item sits inside the cell's 1px border.
            int sx = x + GRID_X + (entry.slot() % 3) * CELL + 1;
            int sy = y + GRID_Y + (entry.slot() / 3) * CELL + 1;
            graphics.item(entry.item(), sx, sy);
        }
        PixelArt.flush(graphics);
        // Counts are shown only for a whitelist with a rule other than NONE. The tooltip in
        // extractRenderState uses the same condition.
        if (filter.rule() != ItemFilter.Rule.NONE && filter.whitelist()) {
            graphics.nextStratum();
            for (ItemFilter.Entry entry : filter.entries()) {
                String count = Integer.toString(entry.count());
                // Right-aligns the count so it ends at the cell's x + 17 and sits in the lower
                // half of the cell.
                int sx = x + GRID_X + (entry.slot() % 3) * CELL + 17 - this.font.width(count);
                int sy = y + GRID_Y + (entry.slot() / 3) * CELL + 9;
                graphics.text(this.font, count, sx, sy, 0xFFFFFFFF, true);
            }
        }

        // The summary starts 8px inside the plate, is 160px wide and is cut to SUMMARY_LINES
        // lines. The summary tooltip checks this same area and width.
        HexPlate.paragraph(graphics, this.font, summary(filter), x + GRID_X - 4, y + SUMMARY_Y, this.imageWidth - 16, SUMMARY_LINES, HexPlate.MUTED);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Fits the title between equal margins, giving 176 - 16 = 160 pixels.
        HexPlate.line(graphics, this.font, this.title, this.titleLabelX, this.titleLabelY, this.imageWidth - this.titleLabelX * 2, HexPlate.TITLE, true);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, HexPlate.TEXT, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Hovering a ghost cell shows a tooltip: an empty key for an empty cell, otherwise the
        // item name, an optional count and a hint.
        int slot = ghostAt(mouseX, mouseY);
        if (slot >= 0) {
            ItemFilter filter = this.menu.filter();
            ItemFilter.Entry entry = filter.at(slot);
            List<Component> lines = new ArrayList<>();
            if (entry == null) {
                lines.add(Component.translatable("gui.hextale.pylon_filter.slot.empty"));
            } else {
                lines.add(entry.item().getHoverName());
                if (filter.rule() != ItemFilter.Rule.NONE && filter.whitelist()) {
                    lines.add(Component.translatable("gui.hextale.pylon_filter.slot.count", entry.count()));
                }
                lines.add(Component.translatable("gui.hextale.pylon_filter.slot.hint"));
            }
            graphics.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
        }

        for (int button = 0; button < 3; button++) {
            if (over(mouseX, mouseY, this.leftPos + BUTTON_X, this.topPos + BUTTON_Y[button], BUTTON_W, BUTTON_H)) {
                Component label = label(this.menu.filter(), button);
                List<FormattedCharSequence> tip = new ArrayList<>();
                // The full label goes into the tooltip only when the button drew it shortened.
                // BUTTON_W - 6 matches the width HexPlate.button passes to fit.
                if (HexPlate.cut(this.font, label, BUTTON_W - 6)) {
                    tip.addAll(this.font.split(label, 200));
                }
                tip.addAll(this.font.split(Component.translatable(tipKey(this.menu.filter(), button)), 200));
                graphics.setTooltipForNextFrame(this.font, tip, mouseX, mouseY);
            }
        }

        Component summary = summary(this.menu.filter());
        int width = this.imageWidth - 16;
        // Shows the whole summary only when it wraps past the two drawn lines and the mouse is
        // over the two 10px rows it occupies.
        if (this.font.split(summary, width).size() > SUMMARY_LINES
                && over(mouseX, mouseY, this.leftPos + GRID_X - 4, this.topPos + SUMMARY_Y, width, SUMMARY_LINES * 10)) {
            graphics.setTooltipForNextFrame(this.font, this.font.split(summary, 200), mouseX, mouseY);
        }
    }

    private static Component label(ItemFilter filter, int button) {
        return switch (button) {
            case 0 -> Component.translatable(filter.whitelist() ? "gui.hextale.pylon_filter.whitelist" : "gui.hextale.pylon_filter.blacklist");
            case 1 -> Component.translatable(filter.exact() ? "gui.hextale.pylon_filter.exact" : "gui.hextale.pylon_filter.kind");
            // Covers button 2 and any other index. The rule's serialized name becomes the last
            // part of the translation key.
            default -> Component.translatable("gui.hextale.pylon_filter.rule." + filter.rule().getSerializedName());
        };
    }

    private static String tipKey(ItemFilter filter, int button) {
        return switch (button) {
            case 0 -> "gui.hextale.pylon_filter.tip.list";
            case 1 -> "gui.hextale.pylon_filter.tip.exact";
            default -> "gui.hextale.pylon_filter.tip.rule";
        };
    }

    /**
     * The checks run in order: an empty filter wins over blacklist mode, and blacklist mode wins
     * over the rule, so the rule text appears only for a non-empty whitelist.
     */
    private static Component summary(ItemFilter filter) {
        if (filter.entries().isEmpty()) {
            return Component.translatable("gui.hextale.pylon_filter.summary.empty");
        }
        if (!filter.whitelist()) {
            return Component.translatable("gui.hextale.pylon_filter.summary.blacklist");
        }
        return Component.translatable("gui.hextale.pylon_filter.summary." + filter.rule().getSerializedName());
    }

    /**
     * Returns the first cell containing the point, or -1. The cells do not overlap, so at most one
     * can match.
     */
    private int ghostAt(double mouseX, double mouseY) {
        for (int slot = 0; slot < 9; slot++) {
            if (over(mouseX, mouseY, this.leftPos + GRID_X + (slot % 3) * CELL, this.topPos + GRID_Y + (slot / 3) * CELL, CELL, CELL)) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Ghost cells are tested before the buttons and before super, and a hit consumes the
        // click.
        int slot = ghostAt(event.x(), event.y());
        if (slot >= 0) {
            // Ghost slot clicks use button ids 0..8
            press(0 + slot);
            return true;
        }
        int[] ids = {100, 101, 102};
        for (int button = 0; button < 3; button++) {
            if (over(event.x(), event.y(), this.leftPos + BUTTON_X, this.topPos + BUTTON_Y[button], BUTTON_W, BUTTON_H)) {
                press(ids[button]);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int slot = ghostAt(mouseX, mouseY);
        // Scrolling is handled only over a filled cell. Over an empty cell or with no vertical
        // scroll, the event passes to super.
        if (slot >= 0 && scrollY != 0 && this.menu.filter().at(slot) != null) {
            // Holding shift (left or right) changes the count in steps of ten
            boolean ten = this.minecraft != null && (InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229));
            // Up maps to 20 or 60 and down to 40 or 80, then the slot is added. A shifted scroll
            // down over slot 5 sends 85. No click sound is played here, unlike press.
            int id = scrollY > 0
                    ? (ten ? 60 : 20)
                    : (ten ? 80 : 40);
            if (this.minecraft != null && this.minecraft.gameMode != null) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id + slot);
            }
            // The scroll is consumed even when there is no gameMode to send it through.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Both the server message and the click sound are skipped when minecraft or gameMode is null.
     */
    private void press(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /**
     * The rectangle includes its left and top edges and excludes its right and bottom edges. A
     * button at x 72 with width 96 covers mouse x from 72 up to but not including 168.
     */
    private static boolean over(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
