// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * A thing in a level: position, box, motion, a simple integrator for gravity and landing on
 * block collision boxes, removal, tags and synced data.
 */
public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData;
    private final int id = IDS.incrementAndGet();
    protected final RandomSource random = RandomSource.create();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int airSupply = 300;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    public boolean noPhysics;
    public int tickCount;
    public double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    /**
     * Empty by default here, unlike Minecraft, where the base entity first defines its own synced
     * values, such as its flags, air and custom name, before subclasses add theirs.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    // ---- identity ----

    public EntityType<?> getType() { return type; }

    public Holder<EntityType<?>> typeHolder() { return type.builtInRegistryHolder(); }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    public RandomSource getRandom() { return random; }

    public Component getName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    /** Entities are not named here. */
    public boolean hasCustomName() { return false; }

    public Set<String> entityTags() { return tags; }

    /**
     * There is no cap here, unlike Minecraft, which refuses a new tag once an entity already has
     * 1024.
     */
    public boolean addTag(String tag) { return tags.add(tag); }

    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position ----

    public Vec3 position() { return position; }

    /** The position at a fraction of the tick; ticks are not interpolated here. */
    public Vec3 getPosition(float partialTick) { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return blockPosition; }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = type.getDimensions().makeBoundingBox(x, y, z);
    }

    public void snapTo(Vec3 pos) { setPos(pos); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Moves the entity straight to the spot. */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public AABB getBoundingBox() { return bb; }

    /**
     * Width, height and eye height come from the type alone, for any pose, unlike Minecraft, where
     * the current pose can change them, as crouching does for players.
     */
    public float getBbWidth() { return type.getDimensions().width(); }

    public float getBbHeight() { return type.getDimensions().height(); }

    public float getEyeHeight() { return type.getDimensions().eyeHeight(); }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    /** The eye position at a fraction of the tick; ticks are not interpolated here. */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * Mth.DEG_TO_RAD;
        double yaw = -yRot * Mth.DEG_TO_RAD;
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** The horizontal direction the entity faces, from its yaw (0 = south, 90 = west). */
    public Direction getDirection() {
        return switch (Mth.floor(yRot / 90.0 + 0.5) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public float distanceTo(Entity other) { return (float) position.distanceTo(other.position); }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    public boolean onGround() { return onGround; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) deltaMovement = deltaMovement.add(0, -gravity, 0);
    }

    /** Falls and slides as a loose body: gravity, the move, then the drag. */
    protected void fallAndSlide(double drag) {
        applyGravity();
        move(getDeltaMovement());
        slowDown(drag);
    }

    /** Slows the motion by {@code drag} across (0.6 of it on the ground) and 0.98 up and down. */
    protected void slowDown(double drag) {
        double friction = onGround() ? 0.6 * drag : drag;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    /**
     * Moves by {@code delta}, stopped by the collision boxes of the blocks in the way, one axis at a
     * time (y first). Landing sets {@code onGround}; falling adds to {@code fallDistance}, landing
     * tells the block landed on ({@code fallOn}) and resets it. An entity on the ground steps on the block under it;
     * then the blocks its box is in are told.
     */
    public void move(Vec3 delta) {
        if (noPhysics) {
            setPos(position.add(delta));
            return;
        }
        // Unlike Minecraft, this move has no stepping up onto low blocks, no collision with
        // entities, and no stop at the world border.
        AABB box = bb;
        List<AABB> blocks = blockCollisions(box.expandTowards(delta.x, delta.y, delta.z));
        double dy = delta.y;
        for (AABB b : blocks) dy = clipY(b, box, dy);
        box = box.move(0, dy, 0);
        double dx = delta.x;
        for (AABB b : blocks) dx = clipX(b, box, dx);
        box = box.move(dx, 0, 0);
        double dz = delta.z;
        for (AABB b : blocks) dz = clipZ(b, box, dz);
        box = box.move(0, 0, dz);

        setPos(position.x + dx, box.minY, position.z + dz);
        boolean hitY = dy != delta.y;
        onGround = hitY && delta.y < 0;
        if (dy < 0) fallDistance -= dy;
        if (onGround) {
            if (fallDistance > 0) {
                BlockPos landed = BlockPos.containing(position.x, position.y - 0.2, position.z);
                BlockState on = level.getBlockState(landed);
                on.getBlock().fallOn(level, on, landed, this, fallDistance);
            }
            fallDistance = 0;
        }
        deltaMovement = new Vec3(dx != delta.x ? 0 : deltaMovement.x, hitY ? 0 : deltaMovement.y,
                dz != delta.z ? 0 : deltaMovement.z);
        if (onGround && !isShiftKeyDown()) {
            BlockPos below = BlockPos.containing(position.x, position.y - 0.2, position.z);
            BlockState state = level.getBlockState(below);
            state.getBlock().stepOn(level, below, state, this);
        }
        checkInsideBlocks();
    }

    /** Tells each block whose space the entity's box is in that it is there ({@code entityInside}). */
    protected void checkInsideBlocks() {
        AABB box = bb.inflate(-1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            level.getBlockState(pos).entityInside(level, pos, this);
        }
    }

    /** The collision boxes, in level coordinates, of every block touching {@code area}. */
    protected List<AABB> blockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++) {
            for (int y = Mth.floor(area.minY) - 1; y <= Mth.floor(area.maxY); y++) {
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB box : state.getCollisionShape(level, pos).toAabbs()) boxes.add(box.move(x, y, z));
                }
            }
        }
        return boxes;
    }

    private static double clipY(AABB b, AABB box, double dy) {
        if (box.maxX <= b.minX || box.minX >= b.maxX || box.maxZ <= b.minZ || box.minZ >= b.maxZ) return dy;
        if (dy > 0 && box.maxY <= b.minY) return Math.min(dy, b.minY - box.maxY);
        if (dy < 0 && box.minY >= b.maxY) return Math.max(dy, b.maxY - box.minY);
        return dy;
    }

    private static double clipX(AABB b, AABB box, double dx) {
        if (box.maxY <= b.minY || box.minY >= b.maxY || box.maxZ <= b.minZ || box.minZ >= b.maxZ) return dx;
        if (dx > 0 && box.maxX <= b.minX) return Math.min(dx, b.minX - box.maxX);
        if (dx < 0 && box.minX >= b.maxX) return Math.max(dx, b.maxX - box.minX);
        return dx;
    }

    private static double clipZ(AABB b, AABB box, double dz) {
        if (box.maxY <= b.minY || box.minY >= b.maxY || box.maxX <= b.minX || box.minX >= b.maxX) return dz;
        if (dz > 0 && box.maxZ <= b.minZ) return Math.min(dz, b.minZ - box.maxZ);
        if (dz < 0 && box.minZ >= b.maxZ) return Math.max(dz, b.maxZ - box.minZ);
        return dz;
    }

    // ---- surroundings ----

    public boolean isInWater() { return level.getBlockState(blockPosition).getFluidState().is(Fluids.WATER); }

    /**
     * These fluid checks read only the fluid in the block that holds the entity's position, unlike
     * Minecraft, which tracks each tick how far the fluid reaches over the entity's whole box.
     */
    public boolean isInLava() { return level.getBlockState(blockPosition).getFluidState().is(Fluids.LAVA); }

    public boolean isInLiquid() { return isInWater() || isInLava(); }

    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(getEyePosition())).getFluidState().is(Fluids.WATER);
    }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { airSupply = air; }

    public int getMaxAirSupply() { return 300; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F));
    }

    public void clearFire() { remainingFireTicks = 0; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** Whether a projectile's ray can hit this entity. */
    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }

    public boolean isIgnoringBlockTriggers() { return false; }

    /**
     * Always true here, unlike Minecraft, which compares the distance with a limit worked out from
     * the box size and the view scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    // ---- life ----

    /** One server tick: counts the age and burns down fire. */
    public void tick() {
        // Fire only counts down here and does no damage, unlike Minecraft, whose base tick also
        // hurts a burning entity and reacts to lava and water.
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    /** A player's box touches this entity; most entities do nothing about it. */
    public void playerTouch(Player player) {
    }

    /** Falling {@code fallDistance} hurts; plain entities take no fall damage. */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** Damage taken on the server; plain entities ignore it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        // Only the first reason is kept, and nothing else happens, unlike Minecraft, which also
        // tells the level so that the entity leaves its lists and stops ticking.
        if (removalReason == null) removalReason = reason;
    }

    /** Why an entity left its level. */
    public enum RemovalReason { KILLED, DISCARDED }
}
