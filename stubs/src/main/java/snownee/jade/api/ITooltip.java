// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/** The lines of a readout. */
public interface ITooltip {
    void add(Component line);
}
