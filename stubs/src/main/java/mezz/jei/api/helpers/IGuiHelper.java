// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.level.ItemLike;

/** Makes drawables. */
public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);
}
