// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * What the GUI is drawn into for one frame. Nothing is drawn here: fills, text, blits and items
 * are taken and dropped. What the frame keeps is real: the 2D pose stack, the scissor stack, and
 * the tooltip deferred to the end of the frame, which {@link #extractDeferredElements} lays out
 * (its components measured and their images extracted into this frame).
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    private @Nullable Tooltip deferredTooltip;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a new layer above everything drawn so far. */
    public void nextStratum() {
    }

    // ---- scissor ----

    /** Clips to the rectangle (within any clip already in force). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        ScreenRectangle area = new ScreenRectangle(x1, y1, x2 - x1, y2 - y1);
        ScreenRectangle outer = scissors.peekLast();
        if (outer != null) {
            ScreenRectangle inner = outer.intersection(area);
            area = inner != null ? inner : new ScreenRectangle(0, 0, 0, 0);
        }
        scissors.addLast(area);
    }

    public void disableScissor() {
        scissors.removeLast();
    }

    public @Nullable ScreenRectangle peekScissorStack() {
        return scissors.peekLast();
    }

    // ---- drawing: taken and dropped ----

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void submitPictureInPictureRenderState(PictureInPictureRenderState state) {
    }

    public void submitGuiElementRenderState(GuiElementRenderState state) {
    }

    // ---- tooltips: deferred to the end of the frame ----

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text.getVisualOrderText()), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        List<ClientTooltipComponent> components = new ArrayList<>();
        for (FormattedCharSequence line : lines) components.add(ClientTooltipComponent.create(line));
        deferredTooltip = new Tooltip(font, components, x, y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        List<FormattedCharSequence> text = new ArrayList<>();
        for (Component line : lines) text.add(line.getVisualOrderText());
        setTooltipForNextFrame(font, text, x, y);
    }

    /** An item's tooltip: its lines and any components mods add (NeoForge's GatherComponents). */
    public void setTooltipForNextFrame(Font font, List<Component> lines, ItemStack stack, int x, int y) {
        deferredTooltip = new Tooltip(font, ClientHooks.gatherTooltipComponents(stack, lines, x, guiWidth, font), x, y);
    }

    /**
     * The end of the frame: the deferred tooltip is laid out beside the mouse, each component
     * measured and asked for its text and image.
     */
    public void extractDeferredElements() {
        Tooltip tooltip = deferredTooltip;
        deferredTooltip = null;
        if (tooltip == null || tooltip.components().isEmpty()) return;
        int width = 0, height = 0;
        for (ClientTooltipComponent component : tooltip.components()) {
            width = Math.max(width, component.getWidth(tooltip.font()));
            height += component.getHeight(tooltip.font());
        }
        int x = tooltip.x() + 12, y = tooltip.y() - 12;
        if (x + width > guiWidth) x = Math.max(4, tooltip.x() - 16 - width);
        if (y + height + 3 > guiHeight) y = guiHeight - height - 3;
        int row = y;
        for (ClientTooltipComponent component : tooltip.components()) {
            component.extractText(this, tooltip.font(), x, row);
            row += component.getHeight(tooltip.font());
        }
        row = y;
        for (ClientTooltipComponent component : tooltip.components()) {
            component.extractImage(tooltip.font(), x, row, width, height, this);
            row += component.getHeight(tooltip.font());
        }
    }

    private record Tooltip(Font font, List<ClientTooltipComponent> components, int x, int y) {
    }
}
