// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.drawable;

/** Something JEI can draw, such as a category's icon. Nothing is drawn in the stand-in. */
public interface IDrawable {
}
