/*
 * Draws the shared look of every machine screen: a 176-wide plate with a divider and slot frames,
 * then the subclass's own widgets through renderMachine, using the tank, arrow and warning helpers
 * here. Tooltips take two paths. Helpers queue one list through tooltip during the background
 * pass, and extractRenderState shows it after super.extractRenderState returns, but only while no
 * slot is hovered. Empty machine slots get a translated hint instead. pendingTooltip is cleared at
 * the start of each background pass, so it only holds what that pass queued.
 */
package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.HexPlate;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceTank;
import com.galtaria.hextale.menu.MachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public abstract class MachineScreen<M extends MachineMenu> extends AbstractContainerScreen<M> {
    protected static final int TANK_W = 16;
    protected static final int TANK_H = 54;
    protected static final int PLATE_W = 176;
    /**
     * Each call to tooltip replaces the list, so when widgets overlap, the last hovered one drawn
     * wins.
     */
    private @Nullable List<Component> pendingTooltip;

    protected MachineScreen(M menu, Inventory inventory, Component title) {
        this(menu, inventory, title, PLATE_W);
    }

    /**
     * imageHeight is fixed at 184. The inventory label at 91 sits just below the divider drawn at
     * 102 - 15 = 87. The plate itself is always PLATE_W wide, whatever imageWidth is passed.
     */
    protected MachineScreen(M menu, Inventory inventory, Component title, int imageWidth) {
        super(menu, inventory, title, imageWidth, 184);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelY = 91;
    }

    /**
     * Returns null when there is no client level, or when the block entity at the menu's position
     * is missing or not of the requested type.
     */
    protected <T extends BlockEntity> @Nullable T blockEntity(Class<T> type) {
        BlockEntity entity = minecraft != null && minecraft.level != null ? minecraft.level.getBlockEntity(menu.pos()) : null;
        return type.isInstance(entity) ? type.cast(entity) : null;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Without this reset, a tank tooltip from an earlier frame would keep showing after the
        // cursor leaves it.
        pendingTooltip = null;
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        HexPlate.plate(graphics, leftPos, topPos, PLATE_W, imageHeight);
        HexPlate.divider(graphics, leftPos, topPos + 102 - 15, PLATE_W);
        for (Slot slot : menu.slots) {
            // Player inventory slots always get the plain frame. For other slots, isOutput is
            // asked with the container slot index, not the menu index.
            if (!(slot.container instanceof Inventory) && isOutput(slot.getContainerSlot())) {
                HexPlate.outputSlot(graphics, leftPos + slot.x, topPos + slot.y);
            } else {
                HexPlate.slot(graphics, leftPos + slot.x, topPos + slot.y);
            }
        }
        // Flushing on both sides of renderMachine keeps the plate's PixelArt drawing and the
        // subclass's drawing in call order.
        PixelArt.flush(graphics);
        renderMachine(graphics, mouseX, mouseY);
        PixelArt.flush(graphics);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to the plate width minus both side margins: 176 - 2 * 8 = 160
        // pixels.
        HexPlate.line(graphics, font, title, titleLabelX, titleLabelY, PLATE_W - titleLabelX * 2, 0xFFF8E3A0, true);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE8E0F0, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // A hovered slot takes priority, so a queued widget tooltip only shows when the cursor is
        // over no slot.
        if (pendingTooltip != null && hoveredSlot == null) {
            graphics.setComponentTooltipForNextFrame(font, pendingTooltip, mouseX, mouseY);
        }
        // Hints only appear for empty slots outside the player's inventory. The key is
        // gui.hextale.slot.<hint>, wrapped to 180 pixels.
        if (hoveredSlot != null && !hoveredSlot.hasItem()
                && minecraft != null && minecraft.player != null
                && hoveredSlot.container != minecraft.player.getInventory()) {
            String hint = slotHint(hoveredSlot.getContainerSlot());
            if (hint != null) {
                graphics.setTooltipForNextFrame(font,
                        font.split(Component.translatable("gui.hextale.slot." + hint), 180), mouseX, mouseY);
            }
        }
    }

    protected abstract boolean isOutput(int slotIndex);

    /**
     * Returning null means the slot shows no hint.
     */
    protected abstract @Nullable String slotHint(int slotIndex);

    /** Draws the machine-specific widgets above the empty plate; queue hover tooltips with {@link #tooltip}. */
    protected abstract void renderMachine(GuiGraphicsExtractor graphics, int mouseX, int mouseY);

    protected void tooltip(List<Component> lines) {
        pendingTooltip = lines;
    }

    /**
     * The bounds are half-open: with x = 10 and width = 16, columns 10 through 25 count as inside.
     */
    protected static boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    protected void tank(GuiGraphicsExtractor graphics, int x, int y, int height, EssenceTank tank,
                        int mouseX, int mouseY, Component... extra) {
        glass(graphics, x, y, height);
        long now = Util.getMillis();
        EssenceMix contents = tank.contents();
        // The fill is round(height * amount / capacity). For example, height 54 with 500 of 1000
        // mB gives 27 pixels, drawn upward from the bottom.
        int filled = Math.round((float) (height * tank.amount()) / tank.capacity());
        int bottom = y + height;
        if (filled > 0) {
            graphics.fill(x, bottom - filled, x + TANK_W, bottom, 0xFF000000 | contents.color());
            graphics.fill(x, bottom - filled, x + 2, bottom, 0x40FFFFFF);
        }
        if (filled > 0) {
            for (int col = 0; col < TANK_W; col++) {
                // The sine of time over 280 ms plus a per-column phase rounds to -1, 0 or 1, so
                // the surface line ripples by at most one pixel. Math.max keeps it from rising
                // above the tank top.
                int wobble = Math.round(Mth.sin(now / 280f + col * 0.6f));
                int top = Math.max(y, bottom - filled + wobble);
                graphics.fill(x + col, top, x + col + 1, top + 1,
                        0xFF000000 | PixelArt.mix(contents.color(), 0xFFFFFF, 0.5f));
            }
        }
        // This is a glass highlight stripe three pixels in from the right edge, inset two pixels
        // at the top and bottom.
        graphics.fill(x + TANK_W - 3, y + 2, x + TANK_W - 2, y + height - 2, 0x50FFFFFF);
        // Three tick marks sit at quarter heights. With height 54 the offsets are 13, 27 and 40.
        for (int mark = 1; mark < 4; mark++) {
            int my = y + height * mark / 4;
            graphics.fill(x, my, x + 4, my + 1, 0x80140C06);
        }
        if (isOver(mouseX, mouseY, x, y, TANK_W, height)) {
            List<Component> lines = new ArrayList<>();
            // The first line is the mix description, or the grey empty text. The amount line and
            // the extra lines follow. Extras are copied before restyling, so the caller's
            // components keep their own style.
            lines.add(tank.isEmpty()
                    ? Component.translatable("block.hextale.essence.empty").withStyle(ChatFormatting.GRAY)
                    : contents.describe());
            lines.add(Component.literal(tank.amount() + "/" + tank.capacity() + " mB").withStyle(ChatFormatting.DARK_GRAY));
            for (Component line : extra) {
                lines.add(line.copy().withStyle(ChatFormatting.DARK_GRAY));
            }
            tooltip(lines);
        }
    }

    private static void glass(GuiGraphicsExtractor graphics, int x, int y, int height) {
        // The well frame sits one pixel outside the tank on every side, around the dark glass
        // fill.
        HexPlate.well(graphics, x - 1, y - 1, TANK_W + 2, height + 2);
        PixelArt.fill(graphics, x, y, x + TANK_W, y + height, PixelArt.argb(0x120E1A, 1f));
        PixelArt.flush(graphics);
    }

    protected void waterTank(GuiGraphicsExtractor graphics, int x, int y, int height,
                             int amount, int capacity, int mouseX, int mouseY, Component... lines) {
        glass(graphics, x, y, height);
        // Unlike tank, the ratio is capped at 1, so an amount above capacity draws a full tank
        // rather than overflowing upward. The tooltip holds only the caller's lines.
        int filled = Math.round(height * Math.min(1f, (float) amount / capacity));
        int bottom = y + height;
        if (filled > 0) {
            graphics.fill(x, bottom - filled, x + TANK_W, bottom, 0xFF3F76E4);
            graphics.fill(x, bottom - filled, x + 2, bottom, 0x40FFFFFF);
            long now = Util.getMillis();
            for (int col = 0; col < TANK_W; col++) {
                int top = Math.max(y, bottom - filled + Math.round(Mth.sin(now / 280f + col * 0.6f)));
                graphics.fill(x + col, top, x + col + 1, top + 1, 0xFF9CC3FF);
            }
        }
        graphics.fill(x + TANK_W - 3, y + 2, x + TANK_W - 2, y + height - 2, 0x50FFFFFF);
        if (isOver(mouseX, mouseY, x, y, TANK_W, height)) {
            List<Component> out = new ArrayList<>(List.of(lines));
            tooltip(out);
        }
    }

    protected static void warn(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // Alpha swings between 20 and 220 with a period of about 1257 ms (2π × 200), pulsing a red
        // outline drawn as four one-pixel edges just outside the rectangle.
        int alpha = Math.round(120 + 100 * Mth.sin(Util.getMillis() / 200f));
        int colour = (alpha << 24) | 0xE0503C;
        graphics.fill(x - 1, y - 1, x + w + 1, y, colour);
        graphics.fill(x - 1, y + h, x + w + 1, y + h + 1, colour);
        graphics.fill(x - 1, y, x, y + h, colour);
        graphics.fill(x + w, y, x + w + 1, y + h, colour);
    }

    protected static void arrow(GuiGraphicsExtractor graphics, int x, int y, int length, float progress) {
        // Progress is clamped to 0..1. With length 22 and progress 0.5, 11 shaft columns are lit.
        // The shaft is three pixels tall at y+3 to y+5.
        int done = Math.round(length * Mth.clamp(progress, 0f, 1f));
        for (int i = 0; i < length; i++) {
            int colour = i < done ? 0xFFF0C24A : 0xFF4A3A28;
            graphics.fill(x + i, y + 3, x + i + 1, y + 6, colour);
        }
        // The head's five columns shrink from 9 pixels to 1 pixel tall. They light up only once
        // the shaft is completely lit.
        for (int k = 0; k < 5; k++) {
            int colour = done >= length ? 0xFFF0C24A : 0xFF4A3A28;
            graphics.fill(x + length + k, y + k, x + length + k + 1, y + 9 - k, colour);
        }
    }
}
