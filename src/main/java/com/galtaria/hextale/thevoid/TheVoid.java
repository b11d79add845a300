/*
 * Defines an entity that draws a breach purely with particles. Its seed, shape, size, birth tick
 * and close tick are kept in synced entity data and saved. open() builds a breach on the server,
 * close() records the closing tick, and tick() splits the work by side: the client spawns
 * particles each tick from reveal(), while the server discards the entity CLOSE_TICKS after
 * closing began. aimedAt() finds a breach along a player's look line, because the entity cannot be
 * picked.
 */
package com.galtaria.hextale.thevoid;

import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * A breach into the void.
 *
 * <p>The breach is not geometry but a particle emitter. It knows its centre, its orientation and a
 * shape, and out of those it throws particles across the aperture.
 *
 * <p>Two timers live in the entity data. The client reads the birth tick and the closing tick and
 * subtracts them from the game time, so it knows how far the opening or closing has gone without
 * having seen the ticks in between.
 */
public class TheVoid extends Entity {
    /** Ticks for the aperture to open. */
    public static final int OPEN_TICKS = 30;
    /** Ticks for it to seal. */
    public static final int CLOSE_TICKS = 24;

    /** The particle palette. */
    public static final int VIOLET = 0x9A3CFF;
    public static final int MAGENTA = 0xF23CE6;
    public static final int PINK = 0xFFB4F4;
    public static final int DEEP = 0x34105A;
    public static final int SMOKE = 0x140A1C;
    public static final int UMBER = 0x2A2014;

    /**
     * The seed, shape and size are all that layout() needs, so client and server build the same
     * VoidLayout from these synced values.
     */
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.defineId(TheVoid.class, EntityDataSerializers.INT);
    /**
     * The sync data carries the enum ordinal, while save data uses the shape id, so stored worlds
     * do not depend on the enum order.
     */
    private static final EntityDataAccessor<Integer> DATA_SHAPE =
            SynchedEntityData.defineId(TheVoid.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.defineId(TheVoid.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Long> DATA_BORN =
            SynchedEntityData.defineId(TheVoid.class, EntityDataSerializers.LONG);
    /**
     * A value of -1 means the breach is still open; any value of 0 or more is the game tick
     * close() was called.
     */
    private static final EntityDataAccessor<Long> DATA_CLOSE_AT =
            SynchedEntityData.defineId(TheVoid.class, EntityDataSerializers.LONG);

    /**
     * Set only on the client and neither synced nor saved, this flag keeps the closing ring and
     * vapour burst to one showing per entity instance.
     */
    private boolean burstShown;

    public TheVoid(EntityType<? extends TheVoid> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Opens a breach of the given shape centred at {@code centre}, turned to {@code yaw}. */
    public static TheVoid open(Level level, Vec3 centre, float yaw, VoidShape shape, float size, int seed) {
        // Fills the synced data but does not add the entity to the level; the caller must do that.
        TheVoid breach = new TheVoid(ModEntities.THE_VOID.get(), level);
        breach.setPos(centre);
        breach.setYRot(yaw);
        breach.entityData.set(DATA_SHAPE, shape.ordinal());
        // Uses the same 0.5 to 16 clamp that loading applies, so sizes agree whichever way the
        // breach was created.
        breach.entityData.set(DATA_SIZE, Mth.clamp(size, 0.5F, 16F));
        breach.entityData.set(DATA_SEED, seed);
        breach.entityData.set(DATA_BORN, level.getGameTime());
        return breach;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SEED, 0);
        builder.define(DATA_SHAPE, 0);
        builder.define(DATA_SIZE, 3F);
        builder.define(DATA_BORN, 0L);
        builder.define(DATA_CLOSE_AT, -1L);
    }

    public int seed() { return entityData.get(DATA_SEED); }

    public VoidShape shape() { return VoidShape.byOrdinal(entityData.get(DATA_SHAPE)); }

    public float size() { return entityData.get(DATA_SIZE); }

    public VoidLayout layout() { return VoidLayout.of(shape(), size(), seed()); }

    public float age(float partialTick) {
        // Adds the partial tick to the whole ticks since birth, and negative gaps become 0: born
        // 100, now 112, partial 0.5 gives 12.5.
        return Math.max(0, level().getGameTime() - entityData.get(DATA_BORN)) + partialTick;
    }

    public boolean closing() { return entityData.get(DATA_CLOSE_AT) >= 0L; }

    /** {@code 0} until the breach starts closing, {@code 1} once it has fully sealed. */
    public float closeProgress(float partialTick) {
        long at = entityData.get(DATA_CLOSE_AT);
        if (at < 0L) return 0F;
        // Close at tick 200, now 212, partial 0 gives 12 / 24 = 0.5.
        return Mth.clamp((level().getGameTime() - at + partialTick) / CLOSE_TICKS, 0F, 1F);
    }

    /** Linear reveal while opening, limited by the fade-out while closing. */
    public float reveal(float partialTick) {
        long at = entityData.get(DATA_CLOSE_AT);
        // Once closing, age is frozen at the closing tick. A breach born at 100 and closed at 115
        // keeps open = 15 / 30 = 0.5, and that value then fades to 0 with closeProgress.
        float age = at < 0L ? age(partialTick) : Math.max(0L, at - entityData.get(DATA_BORN));
        float open = Mth.clamp(age / (float) OPEN_TICKS, 0F, 1F);
        return open * (1F - closeProgress(partialTick));
    }

    public void close() {
        // A second call keeps the first close tick and plays no second sound.
        if (closing()) return;
        entityData.set(DATA_CLOSE_AT, level().getGameTime());
        // Volume grows with size, and pitch drops with size only up to size 8: size 3 gives volume
        // 0.96 and pitch 1.0, while size 16 gives 2.52 and 0.75.
        level().playSound(null, getX(), getY(), getZ(), ModSounds.THE_VOID_CLOSE.get(),
                SoundSource.AMBIENT, 0.6F + size() * 0.12F, 1.15F - Math.min(size(), 8F) * 0.05F);
    }

    /** The rotation laying the aperture upon the world. */
    public Quaternionf orientation() {
        return orientation(getYRot(), shape());
    }

    public static Quaternionf orientation(float yaw, VoidShape shape) {
        // Yaw is negated and turned to radians for the Y rotation. Lying shapes are then tipped a
        // quarter turn about X, so the local +Z normal used in clientEffects turns with the
        // aperture.
        Quaternionf q = new Quaternionf().rotationY(-yaw * Mth.DEG_TO_RAD);
        if (shape.lying()) q.rotateX(Mth.HALF_PI);
        return q;
    }

    /** Maps a point in the aperture's own plane out into the world. */
    public Vec3 toWorld(Vector3f local) {
        // The local vector is copied first because JOML's transform writes its result into the
        // vector it is given.
        Vector3f turned = orientation().transform(new Vector3f(local));
        return position().add(turned.x, turned.y, turned.z);
    }

    @Override
    public void tick() {
        // The client only spawns particles. The server removes the entity on the first tick where
        // closeProgress would reach 1.
        if (level().isClientSide()) {
            clientEffects();
        } else if (closing() && level().getGameTime() - entityData.get(DATA_CLOSE_AT) >= CLOSE_TICKS) {
            discard();
        }
    }

    private void clientEffects() {
        RandomSource random = level().getRandom();
        VoidLayout layout = layout();
        float size = size();
        float age = age(0F);
        float reveal = reveal(0F);
        Vector3f normal = orientation().transform(new Vector3f(0, 0, 1));

        // Vapour spreading outward while the breach opens.
        if (age < OPEN_TICKS && !closing()) {
            for (int i = 0; i < 3; i++) {
                // Scaling by reveal, floored at 0.2, draws the sample points toward the centre
                // early on, so the vapour spreads outward as the breach opens.
                Vector3f ground = layout.samplePoint(random, true).mul(Math.max(0.2F, reveal));
                Vec3 at = toWorld(ground);
                float push = (random.nextBoolean() ? 1F : -1F) * 0.04F;
                level().addParticle(ModParticles.vapour(SMOKE), at.x, at.y, at.z,
                        normal.x * push, normal.y * push, normal.z * push);
            }
            // Age is a whole number here, so the opening ring appears only on the tick where age
            // equals 2.
            if ((int) age == 2) {
                Vec3 centre = position();
                level().addParticle(ModParticles.ring(MAGENTA), centre.x, centre.y, centre.z, size * 0.6, 0, 0);
            }
        }

        // Motes thrown out across the aperture, more of them while closing.
        float pull = closing() ? 2.5F : 1F;
        // For size 3, open and fully revealed, density is 0.35 + 0.66 = 1.01. The loop always
        // spawns one mote, spawns a second with chance 0.01, and stops at the first failed roll.
        // Closing raises this to 2.525 times reveal, and density is never above 3.
        float density = Math.min(3F, (0.35F + size * 0.22F) * pull * reveal);
        for (float f = density; f > 0 && random.nextFloat() < f; f -= 1F) {
            Vec3 target = toWorld(layout.samplePoint(random, false));
            // For size 3 the scale is 0.6 + 0.54 = 1.14, so the mote reach runs from about 1.03 to
            // 2.6.
            float reach = (0.9F + random.nextFloat() * 1.4F) * (0.6F + size * 0.18F);
            Vector3f out = new Vector3f(random.nextFloat() - 0.5F, random.nextFloat() - 0.5F, random.nextFloat() - 0.5F);
            // A random offset is biased 0.7 toward one face or the other along the normal, then
            // normalized and stretched to reach, so motes fly out of both sides.
            out.add(new Vector3f(normal).mul((random.nextBoolean() ? 1F : -1F) * 0.7F)).normalize().mul(reach);

            // Of the seven outcomes, four colours get one each and DEEP gets the other three.
            int colour = switch (random.nextInt(7)) {
                case 0 -> MAGENTA;
                case 1 -> PINK;
                case 2 -> VIOLET;
                case 3 -> UMBER;
                default -> DEEP;
            };
            level().addParticle(ModParticles.voidMote(colour), target.x, target.y, target.z, out.x, out.y, out.z);
        }

        // Vapour drifting outward in the aperture's plane.
        if (random.nextFloat() < (0.30F + size * 0.12F) * reveal) {
            Vector3f edge = layout.samplePoint(random, true);
            Vec3 at = toWorld(edge);
            // The in-plane direction from the centre to the sampled point, set to length 0.025 and
            // turned into world space, pushes vapour outward. The side term adds up to ±0.015
            // along the normal.
            Vector3f out = orientation().transform(new Vector3f(edge.x, edge.y, 0).normalize(0.025F));
            float side = (random.nextFloat() - 0.5F) * 0.03F;
            // One vapour in four uses DEEP and the rest use SMOKE.
            level().addParticle(ModParticles.vapour(random.nextInt(4) == 0 ? DEEP : SMOKE), at.x, at.y, at.z,
                    out.x + normal.x * side, out.y + normal.y * side, out.z + normal.z * side);
        }

        // Occasional glints.
        if (random.nextFloat() < (0.05F + size * 0.02F) * reveal) {
            Vec3 at = toWorld(layout.samplePoint(random, true));
            level().addParticle(ModParticles.glint(random.nextBoolean() ? MAGENTA : PINK), at.x, at.y, at.z, 0, 0, 0);
        }

        // Near the end of closing: one ring and a burst of vapour.
        if (closeProgress(0F) > 0.8F && !burstShown) {
            burstShown = true;
            Vec3 centre = position();
            level().addParticle(ModParticles.ring(VIOLET), centre.x, centre.y, centre.z, size * 0.5, 0, 0);
            for (int i = 0; i < 10; i++) {
                level().addParticle(ModParticles.vapour(DEEP), centre.x, centre.y, centre.z,
                        (random.nextFloat() - 0.5F) * 0.08, (random.nextFloat() - 0.5F) * 0.08,
                        (random.nextFloat() - 0.5F) * 0.08);
            }
        }
    }

    /** The breach {@code player} is looking through, if any. Particle emitters have no hitbox to raycast. */
    public static @Nullable TheVoid aimedAt(Player player, double reach) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The box spans eye to reach and is grown by 8 blocks, so breaches whose centre lies off
        // the line but whose aperture crosses it are still tested; closing breaches are filtered
        // out.
        AABB area = new AABB(eye, eye.add(look.scale(reach))).inflate(8D);
        TheVoid best = null;
        double bestAlong = reach;
        for (TheVoid breach : player.level().getEntitiesOfClass(TheVoid.class, area, e -> !e.closing())) {
            Vec3 to = breach.position().subtract(eye);
            // Along is the distance of the centre along the look line. Centres behind the eye, or
            // farther than the best found so far, are skipped, and the search starts from reach,
            // so the nearest qualifying breach wins.
            double along = to.dot(look);
            if (along < 0 || along > bestAlong) continue;
            // Off is the perpendicular distance from the centre to the look line. A layout reach
            // of 2 accepts up to 2 × 0.8 + 0.5 = 2.1 blocks.
            double off = to.subtract(look.scale(along)).length();
            if (off <= breach.layout().reach() * 0.8 + 0.5) {
                best = breach;
                bestAlong = along;
            }
        }
        return best;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance passed in is squared, so the range is squared too: size 3 draws out to 100
        // blocks.
        double range = 64 + size() * 12;
        return distance < range * range;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to a random seed, the GATE shape, size 3, birth now, and not
        // closing.
        entityData.set(DATA_SEED, input.getIntOr("seed", level().getRandom().nextInt()));
        entityData.set(DATA_SHAPE, VoidShape.byId(input.getStringOr("shape", VoidShape.GATE.id())).ordinal());
        entityData.set(DATA_SIZE, Mth.clamp(input.getFloatOr("size", 3F), 0.5F, 16F));
        entityData.set(DATA_BORN, input.getLongOr("born", level().getGameTime()));
        entityData.set(DATA_CLOSE_AT, input.getLongOr("close_at", -1L));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("seed", seed());
        output.putString("shape", shape().id());
        output.putFloat("size", size());
        output.putLong("born", entityData.get(DATA_BORN));
        output.putLong("close_at", entityData.get(DATA_CLOSE_AT));
    }

    /**
     * Not pickable, not pushable, ignored by pistons and block triggers, and hurtServer always
     * returns false, so the breach is never damaged.
     */
    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public PushReaction getPistonPushReaction() { return PushReaction.IGNORE_ENTITY; }

    @Override
    public boolean isIgnoringBlockTriggers() { return true; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) { return false; }
}
