// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

/** Whether tooltips show their advanced lines. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
