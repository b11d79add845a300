// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Loads the vanilla content classes once, so each constant registers itself into BuiltInRegistries. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static void bootStrap() {
        // Only forces the listed classes to initialize; Minecraft's bootstrap also runs
        // BuiltInRegistries.bootStrap, which freezes and validates the registries, and wraps the
        // standard output streams.
        if (done) return;
        done = true;
        for (Class<?> content : new Class<?>[]{SoundEvents.class, ParticleTypes.class, MobEffects.class, Blocks.class,
                BlockEntityType.class, Items.class, EntityTypes.class, CreativeModeTabs.class, Attributes.class,
                DamageTypes.class, Enchantments.class}) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
