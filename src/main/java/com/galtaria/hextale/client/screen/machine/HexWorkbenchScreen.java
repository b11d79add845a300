package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.HexPlate;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.menu.HexWorkbenchMenu;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/**
 * Hex Crafting Bench UI: a 3x3 input, single output, and a charge gauge, drawn
 * on the engraved hex plate with pixel-art wells and arrow.
 */
public class HexWorkbenchScreen extends AbstractContainerScreen<HexWorkbenchMenu> {

    private static final int W = 176;

    /** The charge gauge: a tall dark well and the charge that fills it completely. */
    private static final int GAUGE_X = 17, GAUGE_Y = 19, GAUGE_W = 10, GAUGE_H = 44;
    /**
     * Charge that fills all 44 gauge pixels; a charge of 30 fills 22.
     */
    private static final int GAUGE_FULL = 60;

    // Output arrow, pixel art, between the 3x3 grid and the output.
    public static final int ARROW_X = 102 + 4, ARROW_Y = 36 + 4;

    public HexWorkbenchScreen(HexWorkbenchMenu menu, Inventory inv, Component title) {
        // Plate is 176 wide and 184 tall; imageHeight below reads the 184.
        super(menu, inv, title, W, 184);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelY = 91;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int L = leftPos, T = topPos;

        // Engraved plate, a seam above the player inventory, and recessed slot wells.
        HexPlate.plate(g, L, T, W, imageHeight);
        // Seam sits at 87, above the inventory label at 91.
        HexPlate.divider(g, L, T + 102 - 15, W);

        for (Slot slot : menu.slots) {
            // Slot 10 is the output, slot 9 the crystal, and 0-8 the 3x3 grid.
            if (slot.index == 10) {
                HexPlate.outputSlot(g, L + slot.x, T + slot.y);
            } else {
                HexPlate.slot(g, L + slot.x, T + slot.y);
            }
        }

        gauge(g, L + GAUGE_X, T + GAUGE_Y, menu.charge(), menu.why() == HexWorkbenchMenu.Why.NO_CHARGE);
        PixelArt.flush(g);

        // Output arrow: lit once there is something to take, in the shared pixel art.
        float full = menu.slots.get(10).hasItem() ? 1f : 0f;
        MachineScreen.arrow(g, L + ARROW_X, T + ARROW_Y, 16, full);
        PixelArt.flush(g);
    }

    /** The charge gauge: a recessed pixel well filling from the bottom in pixel-art segments. */
    private static void gauge(GuiGraphicsExtractor g, int x, int y, int charge, boolean noCharge) {
        HexPlate.well(g, x - 1, y - 1, GAUGE_W + 2, GAUGE_H + 2);
        PixelArt.fill(g, x, y, x + GAUGE_W, y + GAUGE_H, PixelArt.argb(0x120E1A, 1f));
        // 1-pixel segments filling from the bottom, animated with a slow shimmer
        int filled = Math.round(GAUGE_H * Mth.clamp((float) charge / GAUGE_FULL, 0f, 1f));
        long t = Util.getMillis();
        for (int i = 0; i < filled; i++) {
            // Segment 0 is the bottom row, y + 43.
            int py = y + GAUGE_H - 1 - i;
            float shimmer = 0.5f + 0.5f * Mth.sin(t / 240f - i * 0.5f);
            int col = PixelArt.mix(0x2A7FB8, 0xA8ECFF, 0.25f + 0.45f * shimmer);
            PixelArt.fill(g, x, py, x + GAUGE_W, py + 1, PixelArt.argb(col, 1f));
        }
        // left highlight stripe, then level notches every fifth
        PixelArt.fill(g, x + 1, y + 1, x + 2, y + GAUGE_H - 1, PixelArt.argb(0xFFFFFF, 0.25f));
        for (int i = 1; i < 5; i++) {
            // Notches fall at rows 8, 17, 26 and 35 of the 44, on the right 3 pixels.
            int py = y + GAUGE_H * i / 5;
            PixelArt.fill(g, x + GAUGE_W - 3, py, x + GAUGE_W, py + 1, PixelArt.argb(0x140C06, 0.6f));
        }
        PixelArt.flush(g);
        // Drawn after the flush so the warning lands over the gauge.
        if (noCharge) MachineScreen.warn(g, x, y, GAUGE_W, GAUGE_H);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Title engraved into the plate.
        HexPlate.line(g, this.font, this.title, this.titleLabelX, this.titleLabelY, W - 2 * this.titleLabelX, 0xFFF8E3A0, true);
        g.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFE8E0F0, false);

        int cost = menu.cost();
        if (cost > 0) {
            Component line = Component.translatable("gui.hextale.hex_workbench.cost", cost);
            int color = menu.why() == HexWorkbenchMenu.Why.NO_CHARGE ? 0xFFE0503C : 0xFF7FD8FF;
            HexPlate.centered(g, this.font, line, 116, 54, 44, color);
        }

        // While the craft is sealed, say so here too.
        if (menu.why() == HexWorkbenchMenu.Why.LOCKED) {
            HexPlate.centered(g, this.font, Component.translatable("gui.hextale.hex_workbench.locked"),
                    116, 28, 60, 0xFFE0503C);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int L = leftPos, T = topPos;

        // Hover area includes the 1-pixel well rim around the gauge. Only one tooltip shows per
        // frame, checked in this order: gauge, locked arrow, empty crystal slot.
        if (mouseX >= L + GAUGE_X - 1 && mouseX < L + GAUGE_X + GAUGE_W + 1
                && mouseY >= T + GAUGE_Y - 1 && mouseY < T + GAUGE_Y + GAUGE_H + 1) {
            g.setComponentTooltipForNextFrame(this.font, List.of(
                    Component.translatable("gui.hextale.hex_workbench.charge", menu.charge()),
                    Component.translatable("gui.hextale.hex_workbench.charge.hint",
                            5, 12, 30, 60)
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (menu.why() == HexWorkbenchMenu.Why.LOCKED
                && mouseX >= L + ARROW_X - 20 && mouseX < L + ARROW_X + 40
                && mouseY >= T + ARROW_Y - 14 && mouseY < T + ARROW_Y + 10) {
            // Hovering the sealed arrow explains why the recipe is locked.
            List<Component> lines = new ArrayList<>();
            // Hover area is a 60 by 24 box around the arrow.
            ItemStack result = lockedResult();
            ResearchTopic topic = result.isEmpty() ? null : ResearchTopics.of(result.getItem());
            Component why = HexWorkbenchMenu.whyText(menu.why(), topic);
            // Only a non-null reason shows a tooltip.
            if (why != null) {
                lines.add(why);
                g.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
            }
        } else if (this.hoveredSlot != null && !this.hoveredSlot.hasItem()
                && this.hoveredSlot.index == 9) {
            // Hint for the empty crystal slot, wrapped at 180 pixels.
            g.setTooltipForNextFrame(this.font,
                    this.font.split(Component.translatable("gui.hextale.slot.hex_workbench.crystal"), 180),
                    mouseX, mouseY);
        }
    }

    /** The result of the sealed recipe, if the current grid forms one. */
    private ItemStack lockedResult() {
        // Reads grid slots 0-8 in order as the 3x3 input.
        List<ItemStack> items = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) items.add(menu.slots.get(i).getItem());
        Map.Entry<Identifier, HexCraftingRecipe> hit =
                HexCraftingRecipe.find(CraftingInput.of(3, 3, items), true);
        // No match gives an empty stack, which the caller turns into a null topic.
        return hit == null ? ItemStack.EMPTY : hit.getValue().result().create();
    }
}
