// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** Bone meal: grows what it is used on. */
public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    /** Clicked on a block: one dose on it if it is bonemealable, else nothing happens. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return applyBonemeal(context.getItemInHand(), context.getLevel(), context.getClickedPos(), context.getPlayer())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** One dose on a bonemealable block: it may grow, and the dose is used either way. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock growing)
                || !growing.isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) {
            return false;
        }
        if (level instanceof ServerLevel server) {
            if (growing.isBonemealSuccess(level, level.getRandom(), pos, state, BonemealSource.INTERACTION)) {
                growing.performBonemeal(server, level.getRandom(), pos, state, BonemealSource.INTERACTION);
            }
            stack.shrink(1);
        }
        return true;
    }
}
