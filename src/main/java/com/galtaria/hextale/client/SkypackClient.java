/*
 * Each client tick walks every player in the loaded level, advancing skypack flight state for
 * wearers and clearing it for everyone else. Only the local player is pushed, after its flight
 * tick, so that tick's jump flag can add the launch kick. Any boosting wearer within 64 blocks of
 * the local player gets one looping jet sound, tracked by entity id until it stops. Stopped sounds
 * are pruned at the end of each tick. Each sound then fades itself in and out from the wearer's
 * remaining boost.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.item.HextechSkypackItem;
import com.galtaria.hextale.item.SkypackFlight;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.SkypackRune;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client side of the skypack: runs the flight state for every wearer, pushes the local
 * player while boosting and plays a jet sound for boosting players in range.
 */
public final class SkypackClient {
    private SkypackClient() {
    }

    /**
     * Hooks the tick onto the game event bus; nothing in this class runs until this is called.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(SkypackClient::tick);
    }

    /**
     * Hearing radius in blocks, compared squared (4096) against distanceToSqr so no square root is
     * needed.
     */
    private static final double SEEN = 64.0;
    /**
     * One jet sound per player entity id; a stopped entry is replaced on the next boost and
     * removed at the end of the tick.
     */
    private static final Map<Integer, JetSound> SOUNDS = new HashMap<>();

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Flight state does not advance while there is no level or player, or while the game is
        // paused.
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        long now = mc.level.getGameTime();
        for (var player : mc.level.players()) {
            ItemStack pack = HextechSkypackItem.worn(player);
            if (pack.isEmpty()) {
                // A player without a pack loses any flight state, so none of it carries over when
                // a pack is worn again.
                SkypackFlight.forget(player);
                continue;
            }
            // Every wearer's flight is ticked, not just the local player's, so boostLeft below is
            // current for everyone's sound; the return value reports a jump this tick.
            boolean jumped = SkypackFlight.tick(player, pack, now);
            if (player == mc.player) {
                push(mc.player, pack, jumped, now);
            }
            int boostLeft = SkypackFlight.boostLeft(player, now);
            if (player.distanceToSqr(mc.player) <= SEEN * SEEN && boostLeft > 0) {
                JetSound sound = SOUNDS.get(player.getId());
                // A previous sound that faded out and stopped is replaced by a fresh one, since a
                // stopped instance is not restarted.
                if (sound == null || sound.isStopped()) {
                    sound = new JetSound(player);
                    SOUNDS.put(player.getId(), sound);
                    mc.getSoundManager().play(sound);
                }
            }
        }
        // Drops finished sounds, including those of players who left range or took the pack off.
        SOUNDS.values().removeIf(AbstractTickableSoundInstance::isStopped);
    }

    /** Applies the skypack's launch kick and thrust to the local player while boosting. */
    private static void push(LocalPlayer player, ItemStack pack, boolean jumped, long now) {
        // When not boosting, neither the thrust nor a pending jump kick is applied.
        if (!SkypackFlight.boosting(player, now)) return;
        Vec3 look = player.getLookAngle();
        Vec3 velocity = player.getDeltaMovement();
        if (jumped) {
            // The launch kick is added along the look direction, sized by the pack's BELLOWS
            // strength.
            velocity = velocity.add(look.scale(SkypackRune.kick(HextechSkypackItem.strength(pack, SkypackRune.BELLOWS))));
        }
        // Target speed along the look direction, from the pack's MOTOR strength.
        double push = SkypackRune.thrust(HextechSkypackItem.strength(pack, SkypackRune.MOTOR));
        // Each axis gets a 0.10 nudge along the look plus half the gap to look*push, so velocity
        // converges on a point slightly past look*push. For example, looking straight up with push
        // 1.0 from rest: y goes 0.6, then 0.9, and settles at 1.2.
        player.setDeltaMovement(velocity.add(
                look.x * 0.10 + (look.x * push - velocity.x) * 0.5,
                look.y * 0.10 + (look.y * push - velocity.y) * 0.5,
                look.z * 0.10 + (look.z * push - velocity.z) * 0.5));
    }

    private static final class JetSound extends AbstractTickableSoundInstance {
        private final Player player;
        /**
         * Loudness envelope between 0 and 1, ramped each tick rather than switched.
         */
        private float level;

        JetSound(Player player) {
            super(ModSounds.SKYPACK_THRUST.get(),
                    SoundSource.PLAYERS,
                    SoundInstance.createUnseededRandom());
            this.player = player;
            this.looping = true;
            this.delay = 0;
            // Starts nearly silent; the first tick sets the real volume and pitch.
            this.volume = 0.01f;
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
        }

        @Override
        public void tick() {
            if (player.isRemoved()) {
                stop();
                return;
            }
            boolean firing = SkypackFlight
                    .boostLeft(player, player.level().getGameTime()) > 0;
            // Rises 0.12 per tick while firing, about 9 ticks to full, and falls 0.15 per tick
            // otherwise, about 7 ticks to silence.
            level = Mth.clamp(level + (firing ? 0.12f : -0.15f), 0f, 1f);
            // Stops only once fully faded and not firing, so a brief gap in the boost is smoothed
            // over rather than cutting the loop.
            if (level <= 0f && !firing) {
                stop();
                return;
            }
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
            float speed = (float) player.getDeltaMovement().length();
            // Volume ranges from 0.15 to 0.90 with the envelope, and pitch from 0.85 to 1.20 with
            // speed, topping out at 2.5 blocks per tick; at 1.25, pitch is 1.025.
            this.volume = 0.15f + level * 0.75f;
            this.pitch = 0.85f + Mth.clamp(speed / 2.5f, 0f, 1f) * 0.35f;
        }
    }
}
