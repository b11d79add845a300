// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;

/** A key press or mouse click. JEI asks first with {@link #isSimulate()} true, then for real. */
public interface IJeiUserInput {
    InputConstants.Key getKey();

    boolean isSimulate();
}
