// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

import snownee.jade.api.config.IPluginConfig;

/** Adds lines to the readout of the block the player looks at. */
public interface IBlockComponentProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);

    /** The provider's id, under which it can be switched on and off in Jade's settings. */
    Identifier getUid();
}
