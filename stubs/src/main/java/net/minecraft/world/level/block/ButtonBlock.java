// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A button of a block set. Pressing and redstone are not modelled here. */
public class ButtonBlock extends Block {
    public ButtonBlock(BlockSetType type, int ticksToStayPressed, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
