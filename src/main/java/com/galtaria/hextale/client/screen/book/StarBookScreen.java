package com.galtaria.hextale.client.screen.book;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The Researcher's Diary opened on its own: the star book filling the screen, with no research
 * table behind it, so no topic can be chosen for research from here.
 */
public class StarBookScreen extends Screen {
    /** Space left around the book on every side. */
    private static final int MARGIN = 16;

    /**
     * The book's view, zoom and tab are shared by every star book, so the diary reopens where it
     * was last left.
     */
    private final StarBook book = new StarBook(null);

    /** The title names the diary's owner. */
    public StarBookScreen(String owner) {
        super(Component.translatable("item.hextale.researchers_diary.owned", owner));
    }

    @Override
    protected void init() {
        // Laid out again on every init, so the book keeps filling the screen after a resize.
        book.layout(MARGIN, MARGIN, this.width - MARGIN * 2, this.height - MARGIN * 2);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The book gathers its tooltip while drawing; it is shown once, at the end of the frame.
        List<FormattedCharSequence> tooltip = book.render(graphics, mouseX, mouseY);
        if (tooltip != null) graphics.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (book.mouseClicked(event.x(), event.y(), event.button())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (book.mouseDragged(event.x(), event.y(), event.button())) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (book.mouseReleased(event.x(), event.y(), event.button())) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (book.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Escape first closes an open plate in the book; only then does it close the screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (book.keyPressed(event)) return true;
        return super.keyPressed(event);
    }
}
