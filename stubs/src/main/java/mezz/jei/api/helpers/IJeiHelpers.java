// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.helpers;

/** The helpers JEI offers to plugins. */
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
