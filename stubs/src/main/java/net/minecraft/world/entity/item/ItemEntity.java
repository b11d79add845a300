// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/**
 * A stack lying or flying in the world. Each tick the item's own {@code onEntityItemUpdate} runs
 * first (true skips the rest); then the pickup delay counts down, gravity and drag move it, and it
 * despawns after 6000 ticks. No player pickup and no merging.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int DEFAULT_PICKUP_DELAY = 10;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private @Nullable Entity thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2,
                level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { item = stack; }

    public int getAge() { return age; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public void setDefaultPickUpDelay() { pickupDelay = DEFAULT_PICKUP_DELAY; }

    /** Who dropped or threw the stack, while that entity is still around. */
    public @Nullable Entity getOwner() {
        return thrower == null || thrower.isRemoved() ? null : thrower;
    }

    public void setThrower(Entity thrower) { this.thrower = thrower; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public void tick() {
        if (item.getItem().onEntityItemUpdate(item, this)) return;
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        fallAndSlide(0.98);
        if (++age >= LIFETIME) discard();
    }

    /** Loses health like a block of wood; at none it is destroyed. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved()) return false;
        health -= (int) amount;
        if (health <= 0) discard();
        return true;
    }
}
