// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.navigation.ScreenRectangle;

/** Takes the input over its area of a recipe page; each method says whether it used the input. */
public interface IJeiInputHandler {
    ScreenRectangle getArea();

    boolean handleInput(double mouseX, double mouseY, IJeiUserInput input);

    boolean handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY);

    boolean handleMouseDragged(double mouseX, double mouseY, InputConstants.Key mouseKey, double dragX, double dragY);
}
