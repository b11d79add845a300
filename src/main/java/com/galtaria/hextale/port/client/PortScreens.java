/*
 * Draws the hovered-slot tooltip again after each render of a container screen whose class lives
 * under the hextale package. It does this by invoking the protected renderTooltip method through
 * reflection. The method handle is looked up once in the static initializer and shared by every
 * event, and screens from other packages are left untouched.
 */
package com.galtaria.hextale.port.client;

import java.lang.reflect.Method;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Draws the slot-hover tooltip after every hextale container screen's render, by calling
 * {@code AbstractContainerScreen#renderTooltip} reflectively.
 */
@EventBusSubscriber(modid = "hextale", value = Dist.CLIENT)
public final class PortScreens {
    private static final Method RENDER_TOOLTIP;

    static {
        try {
            // The lookup needs the exact parameter list; if no such method exists, the
            // IllegalStateException aborts class initialization and the subscriber cannot load.
            RENDER_TOOLTIP = AbstractContainerScreen.class.getDeclaredMethod(
                    "renderTooltip", GuiGraphics.class, int.class, int.class);
            RENDER_TOOLTIP.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private PortScreens() {
    }

    @SubscribeEvent
    static void afterRender(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof AbstractContainerScreen<?> screen
                && screen.getClass().getName().startsWith("com.galtaria.hextale.")) {
            try {
                RENDER_TOOLTIP.invoke(screen, event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
