// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

/** A class whose static {@code @SubscribeEvent} methods the loader registers on a bus. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    /** The sides it is registered on. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The bus: NeoForge's game bus unless said otherwise. */
    Bus bus() default Bus.GAME;

    enum Bus {
        GAME,
        MOD
    }
}
