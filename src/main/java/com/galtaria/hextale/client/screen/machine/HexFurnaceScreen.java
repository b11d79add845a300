package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.block.HexFurnaceBlockEntity;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.menu.HexFurnaceMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;

/**
 * Themed, animated UI for the Hex Furnace: a glowing metal pool that melts as
 * smelting progresses on the left, a flickering flame whose height follows the
 * fuel level, a lit progress arrow, and status tint + hint tooltips.
 */
public class HexFurnaceScreen extends MachineScreen<HexFurnaceMenu> {

    /** Molten pool and flame geometry. */
    private static final int POOL_X = 26;
    private static final int POOL_Y = 41;
    private static final int POOL_W = 52;
    private static final int FLAME_X = 66;

    // Progress arrow.
    public static final int ARROW_X = 92, ARROW_Y = 44;

    public HexFurnaceScreen(HexFurnaceMenu m, Inventory inv, Component title) {
        super(m, inv, title);
    }

    @Override
    protected void renderMachine(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        HexFurnaceBlockEntity be = blockEntity(HexFurnaceBlockEntity.class);
        int L = leftPos, T = topPos;

        // Fraction of the smelt done; progress 50 of total 200 gives 0.25, which fills 13 of the
        // 52 pool columns and is passed unclamped to the arrow.
        float melt = (float) menu.progress() / menu.total();
        pool(g, L + POOL_X, T + POOL_Y, melt);
        flames(g, L + FLAME_X, T + 62, menu.fuel());
        // Hover box covers the 14 flame columns and the 16 rows from the flame tip down to the
        // wick.
        if (isOver(mouseX, mouseY, L + FLAME_X, T + 62, 14, 16)) {
            tooltip(List.of(
                    Component.translatable("gui.hextale.hex_furnace.fuel"),
                    Component.translatable("gui.hextale.hex_furnace.fuel.hint").withStyle(ChatFormatting.GRAY)));
        }
        arrow(g, L + ARROW_X, T + ARROW_Y, 24, melt);

        // Without a block entity the pool, flame and arrow still draw from menu data; only the
        // blocked-state warnings are skipped.
        if (be == null) return;
        switch (be.blocked()) {
            case "no_fuel" -> warn(g, L + 44, T + 62, 16, 16);
            case "output_full" -> warn(g, L + 126, T + 36, 24, 24);
            case "locked" -> {
                warn(g, L + POOL_X - 1, T + POOL_Y - 20, POOL_W + 2, 18);
                if (isOver(mouseX, mouseY, L + POOL_X, T + POOL_Y, POOL_W, 6)) {
                    tooltip(List.of(Component.translatable("gui.hextale.hex_furnace.locked")
                            .withStyle(ChatFormatting.RED)));
                }
            }
        }
    }

    /**
     * Molten metal pool: a dark rim, a glowing liquid body whose fill tracks
     * melt progress, plus a bright surface ripple so it never sits static.
     */
    private static void pool(GuiGraphicsExtractor g, int x, int y, float melt) {
        int w = POOL_W, h = 6;
        PixelArt.fill(g, x - 1, y, x + w + 1, y + h, PixelArt.argb(0x0A0810, 1f));
        PixelArt.fill(g, x, y + 1, x + w, y + h - 1, PixelArt.argb(0x231C2C, 1f)); // empty metal
        // Clamped so the pool never spills past POOL_W; melt 0.5 fills 26 columns.
        int filled = Math.round(w * Mth.clamp(melt, 0f, 1f));
        long t = Util.getMillis();
        for (int i = 0; i < filled; i++) {
            // flickering molten column, wavering phase so the surface ripples
            float wave = 0.5f + 0.5f * Mth.sin(t / 160f + i * 0.9f);
            int col = PixelArt.mix(0xD8571C, 0xFFD27A, 0.35f + 0.4f * wave);
            PixelArt.fill(g, x + i, y + 2, x + i + 1, y + h - 1, PixelArt.argb(col, 1f));
            // a periodic bright surface bubble crossing the pool
            if ((i + t / 120L) % 7 == 0) {
                PixelArt.fill(g, x + i, y + 1, x + i + 1, y + 2, PixelArt.argb(0xFFF0B0, 1f));
            }
        }
        // Pushes out the queued PixelArt fills before the flame and arrow are drawn.
        PixelArt.flush(g);
    }

    /** A flickering orange flame scaled by the fuel level, with every fifth column burning blue. */
    private static void flames(GuiGraphicsExtractor g, int x, int y, float fuel) {
        // The bottom two rows (base to y + 16) are the wick; flame pixels stack upward from base -
        // 1.
        int base = y + 14;
        long t = Util.getMillis();
        for (int c = 0; c < 14; c++) {
            g.fill(x + c, base, x + c + 1, y + 16, fuel > 0 ? 0xFF5A2410 : 0xFF2A2420); // wick
            if (fuel <= 0) continue;
            float flick = 0.5f + 0.5f * Mth.sin(t / 110f + c * 1.7f);
            // Height runs from 2 up to 2 + 11 * fuel; fuel 0.5 at flicker 0.5 gives 2 +
            // round(2.75) = 5 pixels.
            int h = 2 + Math.round((11 * fuel) * flick);
            // Columns 2, 7 and 12 burn blue.
            boolean blue = (c % 5 == 2);
            int col;
            for (int i = 0; i < h; i++) {
                if (blue) {
                    col = i < h / 2 ? 0xFF3FA9D8 : 0xFFA8ECFF;
                } else {
                    // Bands split by thirds of the height; h = 9 gives rows 0-2 orange, 3-5 amber,
                    // 6-8 pale yellow.
                    col = i < h / 3 ? 0xFFFF7A1C : i < h * 2 / 3 ? 0xFFFFB02E : 0xFFFFE680;
                }
                // Punches a diagonal gap pattern but keeps the bottom two rows solid so the flame
                // stays joined to the wick.
                if ((c + i) % 3 != 0 || i < 2) {
                    g.fill(x + c, base - 1 - i, x + c + 1, base - i, col);
                }
            }
        }
    }

    @Override
    protected boolean isOutput(int slot) {
        return slot == 4;
    }

    @Override
    protected String slotHint(int slot) {
        // Slot 3 is fuel, slot 4 output, and every other slot gets the input hint.
        return switch (slot) {
            case 3 -> "hex_furnace.fuel";
            case 4 -> "hex_furnace.output";
            default -> "hex_furnace.input";
        };
    }
}
