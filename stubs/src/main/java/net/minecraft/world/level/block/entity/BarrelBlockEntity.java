// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla barrel: 27 plain slots. */
public class BarrelBlockEntity extends VanillaContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BARREL, pos, state, "barrel", 27);
    }
}
