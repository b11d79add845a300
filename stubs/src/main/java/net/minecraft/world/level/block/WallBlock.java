// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A wall post. Its connections are not modelled here. */
public class WallBlock extends Block {

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
