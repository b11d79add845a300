// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.jspecify.annotations.Nullable;

/**
 * The in-game GUI: its layers, bottom to top (the vanilla ones draw nothing here; mods add theirs
 * through RegisterGuiLayersEvent), and the open screen on top of them.
 */
public class Gui {
    private final Minecraft minecraft;
    private final List<GuiLayer.Named> layers = new ArrayList<>(List.of(
            new GuiLayer.Named(VanillaGuiLayers.CAMERA_OVERLAYS, (graphics, delta) -> { }),
            new GuiLayer.Named(VanillaGuiLayers.CROSSHAIR, (graphics, delta) -> { })));
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The layers in drawing order; RegisterGuiLayersEvent inserts into this list. */
    public List<GuiLayer.Named> layers() {
        return layers;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /**
     * Shows the screen (null: back to the game). The old one is told it was removed; the new one
     * is laid out for the window's GUI size and drawn once.
     */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) old.removed();
        if (screen != null) {
            screen.init(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
            minecraft.renderFrame(new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT));
        }
    }

    /** One frame of the GUI: every layer, then the screen with the mouse at the given position. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, int mouseX, int mouseY) {
        for (GuiLayer.Named layer : layers) layer.layer().render(graphics, deltaTracker);
        if (screen != null) {
            graphics.nextStratum();
            screen.extractRenderState(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
    }
}
