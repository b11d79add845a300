/*
 * Whenever a TheVoid entity joins a client-side level, a looping hum is queued on it. Each tick
 * the hum follows the breach, takes its volume from the breach's reveal and size, and takes its
 * pitch from size plus a slow wobble driven by age. It stops when the entity is removed.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.thevoid.TheVoid;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A breach's hum: a continuous ticking loop, so the pitch can darken and the volume
 * swell as the rift grows.
 */
public final class TheVoidSounds {
    private TheVoidSounds() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> {
            if (event.getLevel().isClientSide() && event.getEntity() instanceof TheVoid entity) {
                // Queued as a ticking sound, so the sound manager calls tick on it each game tick.
                Minecraft.getInstance().getSoundManager().queueTickingSound(new Hum(entity));
            }
        });
    }

    private static final class Hum extends AbstractTickableSoundInstance {
        private final TheVoid breach;

        Hum(TheVoid breach) {
            super(ModSounds.THE_VOID_HUM.get(), SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
            this.breach = breach;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.01f;
            this.x = breach.getX();
            this.y = breach.getY();
            this.z = breach.getZ();
        }

        @Override
        public void tick() {
            if (breach.isRemoved()) {
                stop();
                return;
            }
            float reveal = breach.reveal(0f);
            // Size is capped at 10, so neither volume nor pitch changes for larger breaches.
            float grown = Math.min(breach.size(), 10f);
            this.x = breach.getX();
            this.y = breach.getY();
            this.z = breach.getZ();
            // A size-10, fully revealed breach gives 1.35; with reveal at 0 the volume floors at
            // 0.01.
            this.volume = Math.max(0.01f, (0.35f + grown * 0.10f) * reveal);
            // Pitch falls from 1.10 at size 0 to 0.65 at size 10, plus a ±0.03 sine wobble over
            // the breach's age.
            this.pitch = 1.10f - grown * 0.045f + 0.03f * Mth.sin(breach.age(0f) * 0.02f);
        }
    }
}
