package com.galtaria.hextale;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * A corner of the running host's level for one JUnit test, far from the game tests' areas: a stone
 * floor at y = -1 around its origin, players joined as the game joins them, and once closed, none
 * of its blocks, entities or players left.
 */
public final class Sandbox implements AutoCloseable {
    private static final int SIZE = 16;
    private static int corners;

    public final MinecraftServer server = StandInLauncher.start();
    public final ServerLevel level = server.overworld();
    public final BlockPos origin;
    private final List<ServerPlayer> players = new ArrayList<>();

    public Sandbox() {
        this(new BlockPos(++corners * 64, 0, 10_000));
    }

    /** A corner around {@code origin} (y 0), for a job that depends on where in the world it runs. */
    public Sandbox(BlockPos origin) {
        this.origin = origin;
        fill(-1, -1, Blocks.STONE.defaultBlockState());
    }

    public BlockPos at(int x, int y, int z) {
        return origin.offset(x, y, z);
    }

    /** Sets the block at x, y, z of the corner, as the level sets a placed block, and returns where. */
    public BlockPos set(int x, int y, int z, BlockState state) {
        BlockPos pos = at(x, y, z);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return pos;
    }

    public BlockPos set(int x, int y, int z, Block block) {
        return set(x, y, z, block.defaultBlockState());
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T entity(BlockPos pos) {
        return (T) level.getBlockEntity(pos);
    }

    /** A player in the given mode, joined to the server and standing at the origin. */
    public ServerPlayer player(GameType mode) {
        ServerPlayer player = server.createMockPlayer(level);
        player.setGameMode(mode);
        player.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        players.add(player);
        return player;
    }

    /** What the server tells the player from now on, as its client receives it in the chat or over the hotbar. */
    public List<String> told(ServerPlayer player) {
        List<String> told = new ArrayList<>();
        player.connection = new ServerGamePacketListenerImpl() {
            @Override
            public void send(Packet<?> packet) {
                if (packet instanceof ClientboundSystemChatPacket chat) told.add(chat.content().getString());
            }
        };
        return told;
    }

    /**
     * The player right-clicks a face of the block at {@code pos} holding the stack, through the host's
     * path: the block's use, then the item's (a block item places, chalk draws).
     */
    public InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, hit);
    }

    /** The player right-clicks the top of the block with what it holds in its main hand. */
    public InteractionResult click(ServerPlayer player, BlockPos pos) {
        return useOn(player, player.getMainHandItem(), pos, Direction.UP);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public <E extends Entity> List<E> entities(Class<E> type) {
        return level.getEntitiesOfClass(type, new AABB(origin).inflate(SIZE + 1, 24, SIZE + 1), e -> true);
    }

    @Override
    public void close() {
        players.forEach(server.getPlayerList()::remove);
        fill(-1, SIZE, Blocks.AIR.defaultBlockState());
        entities(Entity.class).forEach(Entity::discard);
    }

    private void fill(int fromY, int toY, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(at(-SIZE, fromY, -SIZE), at(SIZE, toY, SIZE))) {
            if (level.getBlockState(pos) != state) {
                level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }
}
