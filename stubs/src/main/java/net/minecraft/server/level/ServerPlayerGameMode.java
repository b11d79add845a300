// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The server's side of what one player does in the world: its game mode, and the host's own paths
 * for the player's clicks and breaks. Reached as the player's {@link ServerPlayer#gameMode}.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    protected ServerLevel level;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    /** Switches the game mode and the player's abilities with it; false if it was already that mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        player.getAbilities().update(mode);
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }

    /**
     * The player breaks the block at {@code pos}: NeoForge's {@code BreakEvent}, whose cancel keeps
     * it; the block's {@code playerWillDestroy}; then in creative the block just goes. Otherwise the
     * held tool mines it (and wears), the block is removed, and if the player may harvest it the
     * block's {@code playerDestroy} drops its loot for that tool.
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (isCreative()) {
            level.removeBlock(pos, false);
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        boolean canHarvest = player.hasCorrectToolForDrops(destroyed);
        tool.mineBlock(level, destroyed, pos, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && canHarvest) destroyed.getBlock().playerDestroy(level, player, pos, destroyed, blockEntity, tool);
        return true;
    }

    /**
     * A right click in the air with the stack in {@code hand}: nothing while the item cools down;
     * else {@code RightClickItem}, whose cancel ends the click, then the item's own use.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            return InteractionResult.PASS;
        }
        return stack.use(level, player, hand);
    }

    /**
     * A right click on a block: {@code RightClickBlock} first, whose cancel ends the click with its
     * result; then the block's use with the item, and the empty hand's use where the block asks for
     * it (main hand only); a sneaking player with something in hand skips both. Any result but a
     * pass (a success or a failure) ends the click there; else the item's own use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean suppressBlock = player.isSecondaryUseActive()
                && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!suppressBlock) {
            var state = level.getBlockState(hit.getBlockPos());
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
            }
            if (result instanceof InteractionResult.Success || result instanceof InteractionResult.Fail) return result;
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(level, player, hand, stack, hit));
    }
}
