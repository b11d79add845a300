package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.menu.AlembicMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;

/** The alembic's screen: a burner flame, a progress arrow, and the water and output tanks. */
public class AlembicScreen extends MachineScreen<AlembicMenu> {
    /** Positions of the output and water tanks within the screen */
    public static final int TANK_X = 98, TANK_Y = 24, WATER_X = 20;

    /**
     * The arrow fills over 80 progress steps, so a progress of 40 draws it half full.
     */
    public AlembicScreen(AlembicMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderMachine(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        AlembicBlockEntity be = blockEntity(AlembicBlockEntity.class);
        int x = leftPos, y = topPos;

        // the burner flame and its heat tooltip
        boolean heated = menu.heated();
        // The flame and the first arrow read from the menu, so they still draw when the block
        // entity is missing.
        flame(g, x + 44 + 3, y + 43 + 20, heated);
        if (isOver(mouseX, mouseY, x + 44, y + 43 + 19, 16, 12)) {
            tooltip(List.of(Component.translatable(heated ? "gui.hextale.alembic.heat" : "gui.hextale.alembic.cold")));
        }
        arrow(g, x + 66, y + 47, 22, menu.progress() / 80.0F);

        // the water tank, warning when there is input but too little water, and the output tank
        if (be != null) {
            // The tank holds 2000 water. Below 250 water, with an item in the input, the tank is
            // outlined as a warning.
            waterTank(g, x + WATER_X, y + 24, 54, be.water(), 2000, mouseX, mouseY,
                Component.translatable("gui.hextale.alembic.water",
                    be.water(), 2000),
                Component.translatable("gui.hextale.alembic.water.hint",
                    250).withStyle(ChatFormatting.GRAY));
            if (be.water() < 250 && !be.input().isEmpty()) {
                warn(g, x + WATER_X, y + 24, 16, 54);
            }
            tank(g, x + TANK_X, y + 24, 54, be.tank(), mouseX, mouseY, Component.translatable("gui.hextale.alembic.out"));
        }
        // The short arrow to the output tank is always drawn empty.
        arrow(g, x + 118, y + 47, 10, 0);
    }

    @Override
    protected boolean isOutput(int slot) {
        return slot == 2;
    }

    @Override
    protected String slotHint(int slot) {
        return switch (slot) {
            case 0 -> "alembic.input";
            case 1 -> "bottles";
            default -> "alembic.output";
        };
    }

    /** The burner flame: a dim stub when unlit, taller and flickering when lit. */
    private static void flame(GuiGraphicsExtractor g, int cx, int bottom, boolean lit) {
        float flicker = lit ? 0.5F + 0.5F * Mth.sin(Util.getMillis() / 90.0F) : 0;
        int height = lit ? 8 + Math.round(flicker * 2) : 3;
        for (int row = 0; row < height; row++) {
            // The width narrows from 4 either side at the base to at least 1 at the top. With
            // height 8, row 0 has a half-width of 4 and row 7 has 1.
            int half = Math.max(1, (height - row) * 4 / height);
            int color = !lit ? 0xFF5A4E44
                    : row < height / 3 ? 0xFFFF7A1C
                    : row < height * 2 / 3 ? 0xFFFFB02E
                    : 0xFFFFE680;
            // Row 0 is the bottom line, and higher rows move up the screen.
            g.fill(cx + 5 - half, bottom + 10 - row, cx + 5 + half, bottom + 11 - row, color);
        }
    }
}
