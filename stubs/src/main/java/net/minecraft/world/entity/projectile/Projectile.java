// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * A thrown or shot entity. Each tick it steps along its motion: the first block shape or entity
 * box on the way is hit ({@link #onHit}), then drag and gravity act.
 */
public abstract class Projectile extends Entity {
    private @Nullable Entity owner;
    /** Whether it has cleared its owner's box; until then it cannot hit the owner. */
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    public @Nullable Entity getOwner() { return owner; }

    /** Makes a projectile with {@code factory}, aims it along the shooter's look and adds it to the level. */
    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level,
            ItemStack stack, LivingEntity shooter, float z, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float z, float velocity, float inaccuracy) {
        float rad = Mth.DEG_TO_RAD;
        float x = -Mth.sin(yRot * rad) * Mth.cos(xRot * rad);
        float y = -Mth.sin((xRot + z) * rad);
        float zz = Mth.cos(yRot * rad) * Mth.cos(xRot * rad);
        shoot(x, y, zz, velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    /** Sends it along (x, y, z) at {@code velocity}, spread by {@code inaccuracy}. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 direction = new Vec3(x, y, z).normalize().add(spread(spread), spread(spread), spread(spread));
        setDeltaMovement(direction.scale(velocity));
    }

    /** A triangular spread around zero, {@code width} either way. */
    private double spread(double width) {
        return (level().getRandom().nextDouble() - level().getRandom().nextDouble()) * width;
    }

    @Override
    public void tick() {
        super.tick();
        if (!leftOwner) leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox());
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult struck = findHitEntity(from, to);
        if (struck != null) hit = struck;
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved()) return;
        setPos(from.add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().scale(0.99));
        applyGravity();
    }

    private @Nullable EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : level().getEntitiesOfClass(Entity.class, sweep, this::canHitEntity)) {
            BlockHitResult at = AABB.clip(List.of(entity.getBoundingBox().inflate(0.3)), from, to, BlockPos.ZERO);
            if (at != null && from.distanceToSqr(at.getLocation()) < best) {
                best = from.distanceToSqr(at.getLocation());
                nearest = new EntityHitResult(entity, at.getLocation());
            }
        }
        return nearest;
    }

    protected boolean canHitEntity(Entity target) {
        return target != this && target.isPickable() && target.isAlive() && (leftOwner || target != owner);
    }

    /** Hands the hit on to {@link #onHitEntity} or {@link #onHitBlock}. */
    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult entity) onHitEntity(entity);
        else if (hit instanceof BlockHitResult block) onHitBlock(block);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }

    /** Makes a projectile thrown by a shooter from a stack. */
    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
