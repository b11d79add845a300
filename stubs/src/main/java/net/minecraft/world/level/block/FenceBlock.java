// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A fence post. Its connections are not modelled here. */
public class FenceBlock extends Block {

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
