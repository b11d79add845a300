// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

/** Takes a plugin's client-side providers. */
public interface IWailaClientRegistration {
    /** The provider adds lines when the player looks at a block of the class (or a subclass). */
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
