/*
 * Runs a vent that burns mobs standing in a box above it, powered by unknown essence drawn from
 * nearby jars. Each server tick counts down wait; when it runs out the vent looks for prey in the
 * cloud, sleeps longer if there is none, and otherwise makes sure it has a charge, drawing from a
 * jar only when charges are gone. A pulse spends one charge, damages every mob found and sends
 * block event PUFF, which triggerEvent turns into a particle burst on clients. Only charges and
 * dry are saved and synced; wait and idle start at zero after a load.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The miasma vent. It charges on unknown essence drawn from nearby jars, four charges per
 * mB. While mobs stand in the cloud above it, it spends a charge to exhale a fume pulse
 * that burns them. With nothing left to draw it goes dry.
 */
public class MiasmaVentBlockEntity extends BlockEntity {

    public static final int INTERVAL = 40;
    /** Quiet never sleeps past this (4 s). */
    public static final int MAX_SLEEP = 80;
    public static final float DAMAGE = 3f;
    /** Charges one unknown mB buys. */
    public static final int PUFFS_PER_MB = 4;
    /**
     * Most unknown essence one draw takes from a single jar, so one draw buys at most 16 charges.
     */
    public static final int DRAW_MB = 4;

    private int charges;
    private boolean dry;
    private int wait;
    /** Consecutive quiets, capped at 2; each one lengthens the sleep, up to MAX_SLEEP. */
    private int idle;

    public MiasmaVentBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MIASMA_VENT.get(), pos, state);
    }

    public int charges() {
        return charges;
    }

    public boolean dry() {
        return dry;
    }

    public static final int RADIUS = 2;
    public static final int HEIGHT = 3;

    /** The fume cloud above the cap. */
    public static AABB cloud(BlockPos pos) {
        return new AABB(
                pos.getX() - RADIUS, pos.getY() + 1, pos.getZ() - RADIUS,
                pos.getX() + RADIUS + 1, pos.getY() + 1 + HEIGHT, pos.getZ() + RADIUS + 1);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MiasmaVentBlockEntity vent) {
        // Pre-decrement, and wait starts at zero, so a new or freshly loaded vent acts on its
        // first tick.
        if (--vent.wait > 0) {
            return;
        }
        ServerLevel server = (ServerLevel) level;
        List<Mob> prey =
                server.getEntitiesOfClass(Mob.class, cloud(pos), ArcSpireBlockEntity::prey);
        if (prey.isEmpty()) {
            // Nothing in the cloud: sleep longer, up to 4 s.
            vent.idle = Math.min(vent.idle + 1, 2);
            // With INTERVAL 40, one quiet gives 40 shifted left by 1, that is 80 ticks; a second
            // gives 160, clamped to MAX_SLEEP, so 80 again.
            vent.wait = Math.min(MAX_SLEEP, INTERVAL << vent.idle);
            return;
        }
        vent.idle = 0;
        vent.wait = INTERVAL;
        // Draws only once the charges are spent. If no jar can give, the vent turns dry and skips
        // the pulse, and because wait was just set to INTERVAL it tries again 40 ticks later.
        if (vent.charges <= 0 && !vent.drawUnknown(server)) {
            vent.setDry(true);
            return;
        }
        vent.setDry(false);
        vent.charges--;
        for (Mob mob : prey) {
            // Magic damage, with no attacker.
            mob.hurtServer(server, server.damageSources().magic(), DAMAGE);
        }
        // Event id 1 equals PUFF, so this reaches triggerEvent on clients and spawns the fume
        // burst there.
        server.blockEvent(pos, state.getBlock(), 1, 0);
        server.playSound(null, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                ModSounds.MIASMA_HISS.get(),
                SoundSource.BLOCKS, 0.6f, 0.9f + server.getRandom().nextFloat() * 0.2f);
        vent.setChanged();
    }

    private boolean drawUnknown(ServerLevel level) {
        // Stops at the first jar that yields anything. A jar holding 3 mB unknown gives taken 3
        // and adds 12 charges; a creative jar always gives DRAW_MB and keeps its contents.
        for (EssenceTankBlockEntity jar : JarReach.around(level, worldPosition)) {
            int taken = jar.isCreative() ? DRAW_MB
                    : Math.min(DRAW_MB, jar.tank().contents().unknown());
            // Jars with no unknown essence are skipped, so the method returns false only when
            // every jar in reach is empty of it.
            if (taken <= 0) {
                continue;
            }
            if (!jar.isCreative()) {
                jar.tank().remove(EssenceMix.unknown(taken));
            }
            jar.setChanged();
            charges += taken * PUFFS_PER_MB;
            Vec3 mouth = JarReach.mouth(jar.getBlockPos());
            level.playSound(null, mouth.x, mouth.y, mouth.z,
                    ModSounds.ESSENCE_DRAW.get(),
                    SoundSource.BLOCKS, 0.3f, 0.6f);
            return true;
        }
        return false;
    }

    /**
     * Acts only on a real change, so a vent that stays dry or stays working sends no extra update
     * each pulse.
     */
    private void setDry(boolean value) {
        if (dry != value) {
            dry = value;
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Must match the event id passed to blockEvent in serverTick.
     */
    public static final int PUFF = 1;
    public static final int FUMES = 0x7E9A4E;
    public static final int SOOT = 0x3A4A34;

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id != PUFF) {
            return super.triggerEvent(id, param);
        }
        // On the server the event is still claimed by returning true, but only clients draw the
        // particles.
        if (level != null && level.isClientSide()) {
            RandomSource random = level.getRandom();
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() + 1.05;
            double z = worldPosition.getZ() + 0.5;
            // Index values 0, 4, 8 and so on pick soot, giving 9 soot and 27 fume particles of the
            // 36.
            for (int i = 0; i < 36; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double speed = 0.04 + random.nextDouble() * 0.08;
                // The cloud up close: fumes with every fourth puff soot.
                level.addParticle(ModParticles.vapour(i % 4 == 0 ? SOOT : FUMES),
                        x + (random.nextDouble() - 0.5) * 0.6, y,
                        z + (random.nextDouble() - 0.5) * 0.6,
                        Math.cos(angle) * speed, 0.03 + random.nextDouble() * 0.05, Math.sin(angle) * speed);
            }
        }
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to no charges and not dry.
        charges = input.getIntOr("charges", 0);
        dry = input.getBooleanOr("dry", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("charges", charges);
        output.putBoolean("dry", dry);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the saved fields, so clients can read charges and dry as well.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
