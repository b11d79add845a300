// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * What a test function works with: its own area of the level (positions are relative to the
 * test's origin), assertions that fail the test, and the test's clock.
 */
public class GameTestHelper {
    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) {
        this.info = info;
    }

    public ServerLevel getLevel() {
        return info.level();
    }

    /**
     * Only adds the origin here, unlike the host, which also turns the offset by the test's
     * rotation.
     */
    public BlockPos absolutePos(BlockPos pos) {
        BlockPos origin = info.origin();
        return new BlockPos(origin.getX() + pos.getX(), origin.getY() + pos.getY(), origin.getZ() + pos.getZ());
    }

    /**
     * As with absolutePos, the host also applies the test's rotation here; this stub only adds the
     * origin.
     */
    public Vec3 absoluteVec(Vec3 vec) {
        BlockPos origin = info.origin();
        return vec.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        getLevel().setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getLevel().getBlockState(absolutePos(pos));
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity entity = getLevel().getBlockEntity(absolutePos(pos));
        if (!type.isInstance(entity)) {
            throw new GameTestAssertException("Expected a " + type.getSimpleName() + " at " + pos + ", found " + entity);
        }
        return type.cast(entity);
    }

    public void destroyBlock(BlockPos pos) {
        getLevel().destroyBlock(absolutePos(pos), false);
    }

    /**
     * No null check on the created entity and no persistence flag for mobs here, unlike the host's
     * helper, which throws when the type makes no entity and marks spawned mobs persistent.
     */
    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        E entity = type.create(getLevel(), EntitySpawnReason.STRUCTURE);
        Vec3 at = absoluteVec(pos);
        entity.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        getLevel().addFreshEntity(entity);
        return entity;
    }

    /** Spawns a mob standing on the bottom centre of the block, with its AI off. */
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        E mob = spawn(type, Vec3.atBottomCenterOf(pos));
        // Turns the AI off with the no-AI flag here, unlike the host, which instead strips the
        // mob's goals and brain behaviours.
        mob.setNoAi(true);
        return mob;
    }

    public ItemEntity spawnItem(Item item, Vec3 pos) {
        Vec3 at = absoluteVec(pos);
        ItemEntity entity = new ItemEntity(getLevel(), at.x, at.y, at.z, new ItemStack(item, 1));
        entity.setDeltaMovement(Vec3.ZERO);
        getLevel().addFreshEntity(entity);
        return entity;
    }

    /** A player standing at the test's origin, not joined to the level or the player list. */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = info.server().createMockPlayer(getLevel());
        player.setGameMode(gameType);
        Vec3 at = Vec3.atBottomCenterOf(info.origin());
        player.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        return player;
    }

    /** A survival server player joined to the level and the player list at the test's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = info.server().createMockPlayer(getLevel());
        player.setGameMode(GameType.SURVIVAL);
        Vec3 at = Vec3.atBottomCenterOf(info.origin());
        player.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        info.server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public <T> void assertValueEqual(T actual, T expected, String name) {
        if (!Objects.equals(actual, expected)) {
            throw new GameTestAssertException(name + ": expected " + expected + ", got " + actual);
        }
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + " at " + pos + ", found " + state.getBlock());
        }
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) {
            throw new GameTestAssertException("Did not expect " + block + " at " + pos);
        }
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        T actual = getBlockState(pos).getValue(property);
        if (!actual.equals(value)) {
            throw new GameTestAssertException("Expected " + property.getName() + " = " + value + " at " + pos
                    + ", found " + actual);
        }
    }

    public void succeed() {
        info.succeed();
    }

    /** Checks the condition every tick; the test passes at the first tick it holds. */
    public void succeedWhen(Runnable condition) {
        info.addCondition(condition);
    }

    public void runAfterDelay(long delay, Runnable action) {
        info.runAt(info.tick() + delay, action);
    }

    public GameTestSequence startSequence() {
        return new GameTestSequence(info);
    }

    public void onEachTick(Runnable action) {
        info.addEachTick(action);
    }

    /** Ticks since the test function ran. */
    public long getTick() {
        return info.tick();
    }
}
