/*
 * Holds mobs on top of a plate block. serverTick counts down wait and calls hold every PERIOD
 * ticks, and steppedOn lets a mob on the plate start the same scan early. In each scan, hold
 * spends budget per mob, calling drawShadow to refill it from jars found by JarReach. It writes a
 * SHACKLE attachment with an expiry onto each bound mob and records their entity ids in held.
 * State reaches clients through changed and getUpdateTag; budget and dark are saved to disk, while
 * held travels only in the update tag.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.ShackleEvents;
import com.galtaria.hextale.registry.ModAttachments;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * The live half of the rune shackles. Every PERIOD ticks, or sooner when a mob steps on the
 * plate, it scans the space above, pays for each hold from a budget topped up with shadow
 * drawn from nearby jars, and pins up to CAPACITY mobs, nearest first. When it cannot hold
 * everything it could, the plate goes dark.
 */
public class RuneShacklesBlockEntity extends BlockEntity {
    /**
     * Most mobs bound in one scan; any beyond this are left free without darkening the plate.
     */
    public static final int CAPACITY = 4;
    /**
     * Budget gained per mB of shadow; each hold costs 20, so one mB pays for 30 holds and a full 4
     * mB draw pays for 120.
     */
    public static final int HOLD_PER_MB = 600;
    public static final int DRAW_MB = 4;
    public static final int PERIOD = 20;
    /**
     * Ticks a shackle lasts after each refresh; because this is longer than PERIOD, a mob
     * refreshed at every scan keeps an expiry still in the future.
     */
    private static final int HOLD = 30;
    public static final double LIFT = 0.2;

    /**
     * Hold points left; only drawShadow adds to it, and each bound mob costs 20 per scan.
     */
    private int budget;
    private boolean dark;
    /**
     * Ticks until the next scan; it starts at 0 and is not saved, so a new or reloaded plate scans
     * on its first tick.
     */
    private int wait;
    private int[] held = new int[0];
    /**
     * Game time of the last scan, so steppedOn cannot start a second scan in the same tick.
     */
    private long lookedAt = -1;

    public RuneShacklesBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RUNE_SHACKLES.get(), pos, state);
    }

    public int budget() { return budget; }

    public boolean dark() { return dark; }

    public int[] held() { return held; }

    /** Marks dirty and pushes the new state to clients. */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RuneShacklesBlockEntity plate) {
        // Pre-decrement: once a scan resets wait to PERIOD, the next scan runs exactly PERIOD
        // ticks later.
        if (--plate.wait > 0) {return;}
        plate.wait = PERIOD;
        plate.hold((ServerLevel) level);
    }

    /**
     * The one-block-wide, two-block-tall box directly above the plate, from y+1 to y+3.
     */
    public static AABB space(BlockPos pos) {
        return new AABB(pos.getX(), pos.getY() + 1, pos.getZ(), pos.getX() + 1, pos.getY() + 3, pos.getZ() + 1);
    }

    /**
     * Scans the space above, refreshes or binds holdable mobs nearest first, and draws shadow
     * whenever the budget runs short.
     */
    void hold(ServerLevel level) {
        lookedAt = level.getGameTime();
        Vec3 centre = Vec3.atBottomCenterOf(worldPosition);
        List<Mob> over = level.getEntitiesOfClass(Mob.class, space(worldPosition),
                RuneShacklesBlockEntity::holdable);
        // Sorted nearest first by squared distance to the plate's bottom centre, so the closest
        // mobs are kept when capacity or budget runs out.
        over.sort(Comparator.comparingDouble(other -> other.distanceToSqr(centre)));
        List<Integer> now = new ArrayList<>();
        long until = level.getGameTime() + HOLD;
        boolean caught = false;
        for (Mob mob : over) {
            if (now.size() >= CAPACITY) {break;}
            // One successful draw adds at least HOLD_PER_MB, which covers this hold; with no
            // shadow in reach the remaining mobs go unbound.
            if (budget < 20 && !drawShadow(level)) {break;}
            budget -= 20;
            // Fresh means no SHACKLE data at all, so a mob already shackled is only refreshed and
            // reassigned to this plate, never moved again.
            boolean fresh = !mob.hasData(ModAttachments.SHACKLE);
            mob.setData(ModAttachments.SHACKLE, new ShackleEvents.Shackle(worldPosition.asLong(), until));
            if (fresh) {
                // Newly caught: stop it and lift it just above the plate.
                mob.setDeltaMovement(Vec3.ZERO);
                mob.setPos(mob.getX(), worldPosition.getY() + 1 + LIFT, mob.getZ());
                caught = true;
            }
            now.add(mob.getId());
        }
        // Dark only when mobs were left that capacity allowed: 3 mobs with budget for 2 gives 2 <
        // 3, dark; 6 mobs with 4 held gives 4 < 4, lit; no mobs, lit.
        setDark(now.size() < Math.min(over.size(), CAPACITY));
        if (caught) {
            level.playSound(null, centre.x, centre.y, centre.z, ModSounds.SHACKLE_BIND.get(),
                    SoundSource.BLOCKS, .5f, .9f + level.getRandom().nextFloat() * .2f);
        }
        int[] ids = now.stream().mapToInt(Integer::intValue).toArray();
        // Clients are resynced only when the held list changes; a catch that yields the same ids
        // just marks the entity dirty.
        if (!Arrays.equals(ids, held)) {
            held = ids;
            changed();
        } else if (caught) {
            setChanged();
        }
    }

    /** Lets a mob stepping on the plate be caught without waiting for the next period. */
    public void steppedOn(ServerLevel level, Mob mob) {
        // Skips while dark or full, for mobs already shackled or unholdable, and when a scan
        // already ran this tick; otherwise a full scan runs, which may bind other mobs too.
        if (dark || held.length >= CAPACITY || mob.hasData(ModAttachments.SHACKLE)
                || !holdable(mob) || lookedAt == level.getGameTime()) {return;}
        hold(level);
    }

    public static boolean holdable(Mob mob) {
        // Only living mobs, excluding those tagged as bosses and tamed animals.
        return mob.isAlive() && !mob.isDeadOrDying()
                && !mob.typeHolder().is(Tags.EntityTypes.BOSSES)
                && !(mob instanceof TamableAnimal tame && tame.isTame());
    }

    /** Draws up to DRAW_MB of shadow from the first jar in reach that has any. False if none has. */
    private boolean drawShadow(ServerLevel level) {
        // Jars are tried in the order JarReach.around gives, and at most one jar is drained per
        // call.
        for (EssenceTankBlockEntity jar : JarReach.around(level, worldPosition)) {
            // E.g. a jar holding 3 mB of shadow gives taken = 3, adding 1800 to budget.
            int taken = Math.min(DRAW_MB, jar.tank().contents().get(Essence.SHADOW));
            if (taken <= 0) {continue;}
            jar.tank().remove(EssenceMix.pure(Essence.SHADOW, taken));
            jar.setChanged();
            budget += taken * HOLD_PER_MB;
            Vec3 mouth = JarReach.mouth(jar.getBlockPos());
            level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.ESSENCE_DRAW.get(),
                    SoundSource.BLOCKS, .3f, .7f);
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * Syncs only on a real change, so repeated scans with the same outcome send nothing.
     */
    private void setDark(boolean value) {
        if (dark != value) {
            dark = value;
            changed();
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        budget = input.getIntOr("budget", 0);
        dark = input.getBooleanOr("dark", false);
        // held arrives from getUpdateTag on clients; saveAdditional writes no held key, so a load
        // from disk leaves it empty.
        held = input.getIntArray("held").orElse(new int[0]);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("budget", budget);
        output.putBoolean("dark", dark);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly writes budget and dark through saveAdditional; held is added on top for
        // clients.
        CompoundTag tag = saveCustomOnly(registries);
        tag.putIntArray("held", held);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
