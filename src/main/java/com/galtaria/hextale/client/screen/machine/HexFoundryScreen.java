/*
 * Draws the hex foundry's panel on the shared machine screen: a melt glow over each of the nine
 * input slots, a heat gauge, a progress arrow, a fire box and blockage warnings. Each frame
 * renderMachine reads heat, melt and fire from the menu and passes them to the private painters,
 * which animate from Util.getMillis. The block entity is read only for the blocked reason and the
 * status tooltip. Slots 0 to 8 are inputs, 9 to 17 outputs and 18 fuel.
 */
package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.block.HexFoundryBlockEntity;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.HexPlate;
import com.galtaria.hextale.menu.HexFoundryMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;

public class HexFoundryScreen extends MachineScreen<HexFoundryMenu> {
    // the heat gauge, the progress arrow and the fire box
    private static final int GAUGE_X = 66, GAUGE_Y = 23, GAUGE_W = 46, GAUGE_H = 5;
    public static final int ARROW_X = 75;
    public static final int ARROW_Y = 34;
    private static final int FLAME_X = 81, FLAME_Y = 46;

    public HexFoundryScreen(HexFoundryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderMachine(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // Raw heat of 1000 maps to 1.0, so 500 gives 0.5; the gauge and glow clamp anything past
        // 1000.
        float heat = menu.heat() / 1000.0F;

        // input slots glow as they melt; the arrow follows the furthest melt
        float hottest = 0;
        // Inputs sit in a 3 by 3 grid at an 18 pixel pitch: slot 4 is column 1, row 1, drawn at x
        // + 26, y + 40.
        for (int slot = 0; slot < 9; slot++) {
            float melt = menu.melt(slot);
            hottest = Math.max(hottest, melt);
            if (melt > 0) glow(g, x + 8 + slot % 3 * 18, y + 22 + slot / 3 * 18, melt, heat);
        }

        gauge(g, x + GAUGE_X, y + GAUGE_Y, heat);
        if (isOver(mouseX, mouseY, x + GAUGE_X - 1, y + GAUGE_Y - 1, GAUGE_W + 2, GAUGE_H + 2)) {
            int percent = Math.round(heat * 100);
            // The hint switches to the cold text below 250 raw heat, a quarter of the scale.
            tooltip(List.of(Component.translatable("gui.hextale.hex_foundry.heat", percent),
                Component.translatable(menu.heat() < 250
                        ? "gui.hextale.hex_foundry.heat.cold" : "gui.hextale.hex_foundry.heat.hint")
                    .withStyle(ChatFormatting.GRAY)));
        }

        // The arrow fills with the largest melt across all nine slots.
        arrow(g, x + ARROW_X, y + ARROW_Y, 22, hottest);

        flames(g, x + FLAME_X, y + FLAME_Y, menu.fire());
        if (isOver(mouseX, mouseY, x + FLAME_X, y + FLAME_Y, 14, 14)) {
            tooltip(List.of(Component.translatable("gui.hextale.hex_foundry.fire"),
                Component.translatable("gui.hextale.hex_foundry.fire.hint").withStyle(ChatFormatting.GRAY)));
        }

        HexFoundryBlockEntity foundry = blockEntity(HexFoundryBlockEntity.class);
        // Returning here still leaves the glows, gauge, arrow and fire box drawn.
        if (foundry == null) return;
        // mark what is holding the foundry up
        switch (foundry.blocked()) {
            // no_fire marks a 16 pixel square below the fire box; output_full marks the 52 pixel
            // square covering the output grid.
            case "no_fire" -> warn(g, x + 80, y + 62, 16, 16);
            case "output_full" -> warn(g, x + 116, y + 22, 52, 52);
            default -> {
            }
        }
        // the foundry's status as a tooltip over the arrow
        if (isOver(mouseX, mouseY, x + ARROW_X, y + ARROW_Y, 28, 10)) {
            tooltip(List.of(HexFoundryBlock.status(foundry)));
        }
    }

    /** The heat gauge: a bar filling from the left through dark red, orange and pale yellow, flickering,
     * with a lighter line along the top. */
    private static void gauge(GuiGraphicsExtractor g, int x, int y, float heat) {
        HexPlate.well(g, x - 1, y - 1, GAUGE_W + 2, GAUGE_H + 2);
        PixelArt.fill(g, x, y, x + GAUGE_W, y + GAUGE_H, PixelArt.argb(0x1A1210, 1));
        // Heat 0.5 lights round(46 × 0.5) = 23 columns.
        int lit = Math.round(GAUGE_W * Mth.clamp(heat, 0, 1));
        long now = Util.getMillis();
        for (int col = 0; col < lit; col++) {
            // Colour follows column position, not heat, so a column keeps its hue as the bar
            // grows; column 16 gives t ≈ 0.356, just into the orange band.
            float t = col / (float) (GAUGE_W - 1);
            int flame = t < 0.35F
                    ? PixelArt.mix(0x5A1408, 0xC2361A, t / 0.35F)
                    : t < 0.7F
                    ? PixelArt.mix(0xC2361A, 0xF29A2E, (t - 0.35F) / 0.35F)
                    : PixelArt.mix(0xF29A2E, 0xFFF1C8, (t - 0.7F) / 0.3F);
            // Gutter swings between 0.7 and 1.0, pulling each column partly toward the dark
            // background so the bar flickers in waves.
            float gutter = 0.85F + 0.15F * Mth.sin(now / 140.0F + col * 0.8F);
            PixelArt.fill(g, x + col, y, x + col + 1, y + GAUGE_H,
                PixelArt.argb(PixelArt.mix(0x1A1210, flame, gutter), 1));
            PixelArt.fill(g, x + col, y, x + col + 1, y + 1,
                PixelArt.argb(PixelArt.mix(flame, 0xFFFFFF, 0.35F), 1));
        }
        // a notch a quarter of the way along the gauge
        int notch = x + Math.round(11.5F);
        // 11.5 is a quarter of the 46 pixel gauge, matching the 250 of 1000 cold threshold in the
        // tooltip.
        PixelArt.fill(g, notch, y - 1, notch + 1, y + GAUGE_H + 1, PixelArt.argb(0xF8E3A0, 1));
        PixelArt.flush(g);
    }

    /** A glow rising over an input slot with its melt, fading toward the top and hotter with the heat. */
    private static void glow(GuiGraphicsExtractor g, int x, int y, float melt, float heat) {
        int size = 16;
        // At least one row shows for any positive melt; a melt of 0.5 gives 8 rows.
        int rise = Math.max(1, Math.round(size * Mth.clamp(melt, 0, 1)));
        int hot = PixelArt.mix(0xC2361A, 0xFFC346, Mth.clamp(heat, 0, 1));
        for (int row = 0; row < rise; row++) { // row 0 is the slot's bottom
            // Dividing by the full slot height fades alpha from 0.55 at the bottom to about 0.03
            // at row 15, whatever the rise.
            float t = row / (float) size;
            PixelArt.fill(g, x, y + size - 1 - row, x + size, y + size - row,
                PixelArt.argb(hot, 0.55F * (1 - t)));
        }
        PixelArt.flush(g);
    }

    /** The fire box: a bed of embers, with flickering flames above while there is fire. */
    private static void flames(GuiGraphicsExtractor g, int x, int y, float fire) {
        long now = Util.getMillis();
        for (int col = 0; col < 14; col++) {
            // The ember bed fills the two rows under the flames and stays visible, dimmer, when
            // there is no fire.
            g.fill(x + col, y + 12, x + col + 1, y + 14, fire > 0 ? 0xFF5A2410 : 0xFF2A2420);
            if (fire <= 0) continue;
            float flicker = 0.5F + 0.5F * Mth.sin(now / 110.0F + col * 1.7F);
            // Heights run from 2 to 12 rows; full fire at peak flicker gives 12.
            int height = 2 + Math.round(10 * Mth.clamp(fire, 0, 1) * flicker);
            for (int row = 0; row < height; row++) {
                int color = row < height / 3 ? 0xFFE0471C
                        : row < height * 2 / 3 ? 0xFFFF9A2E
                        : 0xFFFFE08A;
                // The two bottom rows are always solid; above them every third diagonal cell is
                // left out.
                if ((col + row) % 3 == 0 && row >= 2) continue; // chunked flames, not a curtain
                g.fill(x + col, y + 11 - row, x + col + 1, y + 12 - row, color);
            }
        }
    }

    @Override
    protected boolean isOutput(int slot) {
        return slot >= 9 && slot < 18;
    }

    @Override
    protected String slotHint(int slot) {
        if (slot == 18) return "hex_foundry.fuel";
        return slot >= 9 ? "hex_foundry.output" : "hex_foundry.input";
    }
}
