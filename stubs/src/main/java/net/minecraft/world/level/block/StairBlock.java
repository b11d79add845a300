// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stairs of a base block. Their shapes are not modelled here. */
public class StairBlock extends Block {
    public StairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
