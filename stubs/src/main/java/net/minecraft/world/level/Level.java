// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * A world: block states in 16x16 chunk columns (all loaded, air where nothing was set), block
 * entities per chunk, entities in a list, scheduled block ticks and queued block events. The
 * server's level is {@link ServerLevel}, which also drives the tick.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    /** The host's random tick speed: random positions ticked per 16x16x16 section each tick. */
    private static final int RANDOM_TICKS_PER_SECTION = 3;
    /** How deep one setBlock's shape updates may cascade. */
    private static final int MAX_UPDATE_DEPTH = 512;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    /** Every block entity in the level, in the order it arrived; ticked in this order. */
    private final List<BlockEntity> blockEntities = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private final Set<ScheduledTick.Key> scheduledKeys = new HashSet<>();
    private final ArrayDeque<BlockEventData> blockEvents = new ArrayDeque<>();
    private final Holder<Biome> biome = Holder.direct(new Biome());
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private @Nullable DamageSources damageSources;
    private long tickSequence;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    // ---- identity, time and registries ----

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract RegistryAccess registryAccess();

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    // ---- chunks and heights ----

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    private boolean isOutsideBuildHeight(int y) {
        return y < MIN_Y || y >= MIN_Y + HEIGHT;
    }

    public abstract ChunkSource getChunkSource();

    /** Chunks are always loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk());
    }

    private LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** One above the highest block of the column that the heightmap type counts. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, getMaxY(), z);
        for (; pos.getY() >= MIN_Y; pos.move(Direction.DOWN)) {
            if (type.isOpaque().test(getBlockState(pos))) return pos.getY() + 1;
        }
        return MIN_Y;
    }

    /** Light is not simulated: a block is fully lit when nothing stands above it, else dark. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        for (BlockPos.MutableBlockPos at = pos.above().mutable(); at.getY() <= getMaxY(); at.move(Direction.UP)) {
            if (!getBlockState(at).isAir()) return 0;
        }
        return 15;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * Puts a state into the world. The old block entity is kept for the same block (and told its
     * new state) and removed for a different one ({@code preRemoveSideEffects}, then
     * {@code setRemoved}, then the old block's {@code affectNeighborsAfterRemoval}); the new
     * state's {@code onPlace} runs whenever the state changed; a new entity block gets its block
     * entity. Then, unless an onPlace already replaced the state: with UPDATE_NEIGHBORS the
     * neighbours hear {@code neighborChanged} (after NeoForge's NeighborNotifyEvent), and without
     * UPDATE_KNOWN_SHAPE each neighbour's {@code updateShape} runs and a changed result is set in
     * turn, down to {@code recursionLeft} levels.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        chunk.setBlockState(pos, state);

        boolean sameBlock = old.is(state.getBlock());
        if (!sameBlock) {
            BlockEntity oldEntity = chunk.getBlockEntity(pos);
            if (oldEntity != null) {
                oldEntity.preRemoveSideEffects(pos, old);
                removeBlockEntity(pos);
            }
            if (this instanceof ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
        }
        if (!clientSide) state.onPlace(this, pos, old, false);
        // An onPlace that set another state here has already done the rest for that state.
        if (chunk.getBlockState(pos) != state) return true;

        if (state.hasBlockEntity()) {
            BlockEntity entity = chunk.getBlockEntity(pos);
            if (entity != null) {
                entity.setBlockState(state);
            } else if (state.getBlock() instanceof EntityBlock entityBlock) {
                entity = entityBlock.newBlockEntity(pos, state);
                if (entity != null) addBlockEntity(chunk, entity);
            }
        }

        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    private void addBlockEntity(LevelChunk chunk, BlockEntity entity) {
        entity.setLevel(this);
        chunk.getBlockEntities().put(entity.getBlockPos(), entity);
        blockEntities.add(entity);
        entity.onLoad();
    }

    private void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = getChunkAt(pos).getBlockEntities().remove(pos);
        if (entity != null) entity.setRemoved();
    }

    /** Tells the six neighbours that the block at {@code pos} changed, unless a listener cancels. */
    private void updateNeighborsAt(BlockPos pos, Block source) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos))).isCanceled()) return;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, source, null, false);
        }
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
            if (updated == neighbour) continue;
            if (updated.isAir()) {
                destroyBlock(neighbourPos, true, null, recursionLeft);
            } else {
                setBlock(neighbourPos, updated, flags, recursionLeft);
            }
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        return destroyBlock(pos, drop, breaker, MAX_UPDATE_DEPTH);
    }

    /** Breaks the block: its drops (loot and BlockDropsEvent, through Block.dropResources), then air. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick tick = new ScheduledTick(pos.immutable(), block, gameTime + delay, tickSequence++);
        if (scheduledKeys.add(tick.key())) scheduledTicks.add(tick);
    }

    /** Fluids do not flow in the stand-in, so their ticks are not kept. */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    /** Runs the scheduled block ticks that are due, for blocks still in place. */
    protected void runScheduledTicks(ServerLevel server) {
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due() <= gameTime) {
            ScheduledTick tick = scheduledTicks.poll();
            scheduledKeys.remove(tick.key());
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(server, tick.pos(), random);
        }
    }

    /**
     * The random ticks of one server tick: in every chunk, {@link #RANDOM_TICKS_PER_SECTION} random
     * positions of each 16-block section that holds a randomly ticking state; a state there that
     * ticks randomly gets its randomTick. The stand-in's chunks are all loaded, so this is every
     * chunk where such a block was placed.
     */
    protected void runRandomTicks(ServerLevel server) {
        List<Long2ObjectMap.Entry<LevelChunk>> ticking = new ArrayList<>();
        for (Long2ObjectMap.Entry<LevelChunk> entry : chunks.long2ObjectEntrySet()) {
            if (entry.getValue().hasRandomlyTickingStates()) ticking.add(entry);
        }
        for (Long2ObjectMap.Entry<LevelChunk> entry : ticking) {
            int x = (int) entry.getLongKey() << 4, z = (int) (entry.getLongKey() >> 32) << 4;
            for (int section : entry.getValue().randomlyTickingSections()) {
                for (int i = 0; i < RANDOM_TICKS_PER_SECTION; i++) {
                    BlockPos pos = new BlockPos(x + random.nextInt(16), (section << 4) + random.nextInt(16),
                            z + random.nextInt(16));
                    BlockState state = getBlockState(pos);
                    if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
                }
            }
        }
    }

    /** Queues a block event; it reaches the block (and its block entity) later in the tick. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        blockEvents.add(new BlockEventData(pos.immutable(), block, id, param));
    }

    protected void runBlockEvents() {
        while (!blockEvents.isEmpty()) {
            BlockEventData event = blockEvents.poll();
            BlockState state = getBlockState(event.pos());
            if (state.is(event.block())) state.triggerEvent(this, event.pos(), event.id(), event.param());
        }
    }

    /** Ticks every block entity through its block's ticker, in arrival order. */
    protected void tickBlockEntities() {
        blockEntities.removeIf(BlockEntity::isRemoved);
        for (BlockEntity entity : List.copyOf(blockEntities)) {
            if (!entity.isRemoved()) tickBlockEntity(entity);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        BlockState state = getBlockState(entity.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) entity.getType();
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
    }

    /** Follows a ray through the blocks' collision boxes; a miss ends at the ray's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = AABB.clip(getBlockState(pos).getCollisionShape(this, pos, CollisionContext.empty()).toAabbs(), from, to, pos);
            if (hit != null) return hit;
            if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0) break;
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to, facing(from.subtract(to)), BlockPos.containing(to));
    }

    /** The direction nearest to the vector: the axis it leans along most, with its sign. */
    private static Direction facing(Vec3 v) {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ax >= ay && ax >= az) return v.x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.y >= 0 ? Direction.UP : Direction.DOWN;
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- capabilities ----

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    // ---- entities ----

    /** Adds an entity unless a listener cancels its EntityJoinLevelEvent. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** Ticks every entity that is still in the level, then lets go of the removed ones. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T match = type.cast(entity);
                if (filter.test(match)) found.add(match);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** The entities in the level that are not removed, in the order they joined. */
    protected List<Entity> entities() {
        return entities;
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) return entity;
        }
        return null;
    }

    public abstract List<? extends Player> players();

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    // ---- game events, sounds, particles ----

    /** Posts NeoForge's VanillaGameEvent on the server; nothing else listens in the stand-in. */
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
        if (!clientSide) NeoForge.EVENT_BUS.post(new VanillaGameEvent(this, event, position, context));
    }

    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        gameEvent(event, Vec3.atCenterOf(pos), context);
    }

    /** Sounds are not played. */
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** Sounds are not played. */
    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    /** Sounds are not played. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    /** Sounds are not played. */
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    /** Particles are not drawn. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Level events (effects and sounds for clients) are not shown. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** Clients are not sent anything. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Whether a block beside {@code pos} gives it a signal. The stand-in's redstone is the plainest:
     * signal sources (redstone blocks, pressed buttons and plates) power only the blocks touching
     * them; nothing carries a signal further.
     */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            if (getBlockState(neighbour).getSignal(this, neighbour, direction) > 0) return true;
        }
        return false;
    }

    /** Light is not simulated; the engine only names the level's lighting for renderers. */
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    /** Comparators are not modelled, so none is told. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /** What explosions may break; the stand-in's explosions break no blocks. */
    public enum ExplosionInteraction {
        NONE
    }

    private record ScheduledTick(BlockPos pos, Block block, long due, long sequence) implements Comparable<ScheduledTick> {
        Key key() {
            return new Key(pos, block);
        }

        @Override
        public int compareTo(ScheduledTick other) {
            return due != other.due ? Long.compare(due, other.due) : Long.compare(sequence, other.sequence);
        }

        record Key(BlockPos pos, Block block) {}
    }

    private record BlockEventData(BlockPos pos, Block block, int id, int param) {}
}
