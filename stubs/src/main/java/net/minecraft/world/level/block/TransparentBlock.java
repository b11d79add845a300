// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A see-through full block, such as glass. */
public class TransparentBlock extends Block {

    public TransparentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
