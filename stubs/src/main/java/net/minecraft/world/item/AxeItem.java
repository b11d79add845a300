// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;

/** An axe: besides chopping, used on a block it strips it. */
public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }

    /**
     * Asks the clicked state for what stripping makes of it (NeoForge's tool modification, which
     * posts {@code BlockToolModificationEvent}) and sets that; a block with no stripped form passes.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState stripped = level.getBlockState(pos).getToolModifiedState(context, ItemAbilities.AXE_STRIP);
        if (stripped == null) return InteractionResult.PASS;
        level.setBlock(pos, stripped, Block.UPDATE_ALL_IMMEDIATE);
        return InteractionResult.SUCCESS;
    }
}
