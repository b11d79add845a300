package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.multiblock.Multiblock;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jspecify.annotations.Nullable;

/**
 * One multiblock on stage: its diorama, with a bar of layer controls under it.
 */
public final class MultiblockPreview {
    /** The band the controls live in, under the scene. */
    public static final int BAR = 14;

    private static final int FRAME = 0xFF8A7344;
    private static final int BACK = 0xFF0B0918;
    private static final int BAR_BACK = 0xFF15122A;
    private static final int TEXT = 0xFFE8DFC8;
    private static final int MUTED = 0xFF9A90B8;
    private static final int ARROW = 0xFFD8B46A;
    private static final int ARROW_HOVER = 0xFFFFE6A8;
    private static final int ARROW_W = 16;

    private final Multiblock multiblock;
    /** One layer held, or {@link MultiblockDiorama#BUILD}. */
    private int layer = MultiblockDiorama.BUILD;
    /** Accumulated drag, so the turning starts where the frame was left. */
    private float yaw;

    private int x;
    private int y;
    private int width;
    private int height;

    public MultiblockPreview(Multiblock multiblock) {
        this.multiblock = multiblock;
    }

    public Multiblock multiblock() {
        return multiblock;
    }

    public int layer() {
        return layer;
    }

    /**
     * @return the tooltip lines for whatever is under the cursor, or null
     */
    public @Nullable List<Component> render(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                            int mouseX, int mouseY, float time) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        Font font = Minecraft.getInstance().font;
        // The scene ends where the control bar begins.
        int sceneBottom = y + height - BAR;

        // The outer fill shows as a 1-pixel frame around the scene and the bar.
        graphics.fill(x, y, x + width, y + height, FRAME);
        graphics.fill(x + 1, y + 1, x + width - 1, sceneBottom, BACK);
        graphics.fill(x + 1, sceneBottom, x + width - 1, y + height - 1, BAR_BACK);

        MultiblockDiorama.draw(graphics, multiblock, layer, time, yaw, x + 1, y + 1, x + width - 1, sceneBottom);

        int count = multiblock.pattern().height();
        // While building, the shown layer is BUILD (-1) during the lead-in and the closing phases.
        int shown = layer == MultiblockDiorama.BUILD ? MultiblockDiorama.buildingLayer(multiblock, time) : layer;
        Component label = layer == MultiblockDiorama.BUILD
                ? Component.translatable("gui.hextale.multiblock.building")
                : Component.translatable("gui.hextale.multiblock.layer", layer + 1, count);
        int textY = sceneBottom + 3;
        graphics.centeredText(font, label, x + width / 2, textY,
                layer == MultiblockDiorama.BUILD ? MUTED : TEXT);

        // The layer pips sit at the right of the bar, just left of the up arrow.
        int pipsWidth = count * 4 - 1;
        int px = x + width - ARROW_W - 4 - pipsWidth;
        for (int i = 0; i < count; i++) {
            // The current pip is bright and the layers above it are dim. When shown is BUILD,
            // every pip is dim.
            int color = i == shown ? ARROW_HOVER : (i >= shown && (layer == MultiblockDiorama.BUILD || i >= layer)) ? 0xFF3E3858 : ARROW;
            graphics.fill(px + i * 4, sceneBottom + BAR / 2 - 1, px + i * 4 + 3, sceneBottom + BAR / 2 + 2, color);
        }

        arrow(graphics, x + 2, sceneBottom, false, overArrow(mouseX, mouseY, false));
        arrow(graphics, x + width - ARROW_W - 2, sceneBottom, true, overArrow(mouseX, mouseY, true));

        return tooltip(mouseX, mouseY);
    }

    public @Nullable List<Component> tooltip(double mouseX, double mouseY) {
        if (overArrow(mouseX, mouseY, false)) {
            return List.of(Component.translatable("gui.hextale.multiblock.down"));
        }
        if (overArrow(mouseX, mouseY, true)) {
            return List.of(Component.translatable("gui.hextale.multiblock.up"));
        }
        if (overScene(mouseX, mouseY)) {
            return List.of(Component.translatable("gui.hextale.multiblock.hint").withColor(MUTED));
        }
        return null;
    }

    private static void arrow(GuiGraphicsExtractor graphics, int ax, int top, boolean right, boolean hovered) {
        int color = hovered ? ARROW_HOVER : ARROW;
        // A crisp pixel chevron: four columns, point out.
        int cy = top + BAR / 2;
        for (int i = 0; i < 4; i++) {
            // The columns are 7, 5, 3 and 1 pixels tall. Placing the shortest column outermost
            // makes the point face out.
            int col = right ? ax + 6 + i : ax + 9 - i;
            graphics.fill(col, cy - 3 + i, col + 1, cy + 4 - i, color);
        }
    }

    private boolean overArrow(double mouseX, double mouseY, boolean right) {
        int ax = right ? x + width - ARROW_W - 2 : x + 2;
        int top = y + height - BAR;
        // The hit box is ARROW_W wide and fills the bar's full height. It uses the rectangle from
        // the last render.
        return mouseX >= ax && mouseX < ax + ARROW_W && mouseY >= top && mouseY < y + height;
    }

    /**
     * A click on the controls. Up walks from the ground to the apex; down walks back, where one
     * more press parks it on the build itself.
     *
     * @return true if a layer arrow took the click
     */
    public boolean click(double mouseX, double mouseY) {
        int count = multiblock.pattern().height();
        if (overArrow(mouseX, mouseY, true)) {
            // The cycle is BUILD, 0, 1, …, top, then back to BUILD.
            layer = layer == MultiblockDiorama.BUILD ? 0 : layer + 1 >= count ? MultiblockDiorama.BUILD : layer + 1;
        } else if (overArrow(mouseX, mouseY, false)) {
            // From layer 0 this gives -1, which is BUILD, so one more press parks it on the build.
            layer = layer == MultiblockDiorama.BUILD ? count - 1 : layer - 1;
        } else {
            return false;
        }
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.4f, 0.5f));
        return true;
    }

    public boolean overScene(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height - BAR;
    }

    /** Spins the miniature under the cursor. */
    public void drag(double dragX) {
        // Each unit of drag turns the view 1.6 degrees. This adds to the diorama's own time-driven
        // turn.
        yaw += (float) dragX * 1.6f;
    }

    /**
     * The wheel walks the layers while the cursor is over the scene.
     *
     * @return true if the scroll was this preview's to spend
     */
    public boolean scroll(double mouseX, double mouseY, double amount) {
        // A zero scroll is left for others.
        if (!overScene(mouseX, mouseY) || amount == 0) {
            return false;
        }
        int count = multiblock.pattern().height();
        if (amount > 0) {
            // Scrolling up stops at the top layer instead of wrapping to BUILD as a click does.
            layer = layer == MultiblockDiorama.BUILD ? 0 : Math.min(count - 1, layer + 1);
        } else {
            // Scrolling down stays on BUILD once there, since -1 <= 0.
            layer = layer <= 0 ? MultiblockDiorama.BUILD : layer - 1;
        }
        return true;
    }
}
