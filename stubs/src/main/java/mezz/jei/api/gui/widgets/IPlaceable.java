// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.widgets;

/** Something placed on a recipe page. */
public interface IPlaceable<T> {
    T setPosition(int x, int y);
}
