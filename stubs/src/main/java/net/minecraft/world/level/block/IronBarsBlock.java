// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Bars or a pane. Its connections are not modelled here. */
public class IronBarsBlock extends Block {

    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
