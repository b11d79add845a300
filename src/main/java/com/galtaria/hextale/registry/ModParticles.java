/*
 * Registers the mod's particle types under "hextale": most are color-carrying types made by
 * colored(), and two are SimpleParticleTypes. A palette of 24-bit RGB constants and small factory
 * methods turns a colour into a ColorParticleOption of a given type. The factories call get() on
 * the holders, so they only work after register has bound PARTICLES to the mod bus and the
 * particle registry has been filled. Callers may pass a palette constant or any 0xRRGGBB value.
 */
package com.galtaria.hextale.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle types, the colored ones registered on vanilla's {@code ColorParticleOption}. */
public final class ModParticles {

    /**
     * Every particle type below, including the ones made through colored(), is added to this
     * register.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "hextale");

    // === palette ===
    public static final int HEXTECH = 0x5CC8F2;
    /**
     * The palette values are plain 0xRRGGBB with no alpha byte; of() adds full alpha when a
     * particle option is built.
     */
    public static final int HEX_LIGHT = 0xCFF3FF;
    public static final int GOLD = 0xFFD27A;
    public static final int STEAM = 0xF4F6F8;
    public static final int SMOKE = 0x7A7068;
    public static final int SOOT = 0x3C3632;
    public static final int WATER = 0xA6DCF6;
    public static final int FIRE = 0xFFA24A;
    public static final int SOUL_FIRE = 0x7BE6F2;
    public static final int SHIMMER = 0xE07AF0;
    public static final int INK = 0x3A2C58;

    // === colored particles ===
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> FLOW = colored("flow");
    /**
     * Each colored() call registers its entry at once, so these fields must be initialised after
     * PARTICLES, which holds by declaration order.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> RUNE_SHARD = colored("rune_shard");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> ESSENCE_WISP = colored("essence_wisp");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> ESSENCE_DROP = colored("essence_drop");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> ESSENCE_BUBBLE = colored("essence_bubble");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> VAPOUR = colored("vapour");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> HEX_SPARK = colored("hex_spark");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> GLINT = colored("glint");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> HEX_RING = colored("hex_ring");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> HEX_FLAME = colored("hex_flame");

    // === simple particles ===
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MAGIC_LEAF =
            PARTICLES.register("magic_leaf", () -> new SimpleParticleType(false));

    /**
     * The false argument leaves the particle type's override-limiter flag off, the same as for
     * MAGIC_LEAF.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIMMER_MOTE =
            PARTICLES.register("shimmer_mote", () -> new SimpleParticleType(false));

    /**
     * Although it sits under the simple particles, VOID_MOTE is made by colored() and so carries a
     * colour, as voidMote() expects.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> VOID_MOTE = colored("void_mote");

    /**
     * Registers an anonymous ParticleType subclass under the given name, because ParticleType
     * declares its codecs abstractly. The supplier runs when the registry event fires, not when
     * this method is called.
     */
    private static DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> colored(String name) {
        // The false argument is the same override-limiter flag used for the simple particles.
        return PARTICLES.register(name, () -> new ParticleType<ColorParticleOption>(false) {
            @Override
            public MapCodec<ColorParticleOption> codec() {
                // Passing this binds the codec to this particular type, so decoded options come
                // back tagged with it.
                return ColorParticleOption.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                // The network codec is bound to the same type, so options sent to clients rebuild
                // as this particle.
                return ColorParticleOption.streamCodec(this);
            }
        });
    }

    /**
     * Private constructor: the class only holds static registrations and helpers.
     */
    private ModParticles() {}

    /**
     * ORing with 0xFF000000 sets the alpha byte to 255 and keeps the low 24 bits. For example,
     * HEXTECH 0x5CC8F2 becomes 0xFF5CC8F2, and any alpha bits already present in rgb are forced to
     * FF. type.get() fails if the registry has not been filled yet.
     */
    private static net.minecraft.core.particles.ColorParticleOption of(
            DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> type, int rgb) {
        // vanilla colored particles carry ARGB with full alpha
        return ColorParticleOption.create(type.get(), 0xFF000000 | rgb);
    }

    /**
     * Builds a FLOW option in the given colour; the methods below follow the same pattern, each
     * tied to one colored type.
     */
    public static net.minecraft.core.particles.ColorParticleOption flow(int rgb) {
        return of(FLOW, rgb);
    }

    public static net.minecraft.core.particles.ColorParticleOption runeShard(int rgb) {
        return of(RUNE_SHARD, rgb);
    }

    /**
     * The name is shortened: it builds an ESSENCE_WISP option.
     */
    public static net.minecraft.core.particles.ColorParticleOption wisp(int rgb) {
        return of(ESSENCE_WISP, rgb);
    }

    public static net.minecraft.core.particles.ColorParticleOption drop(int rgb) {
        return of(ESSENCE_DROP, rgb);
    }

    public static net.minecraft.core.particles.ColorParticleOption bubble(int rgb) {
        return of(ESSENCE_BUBBLE, rgb);
    }

    public static net.minecraft.core.particles.ColorParticleOption vapour(int rgb) {
        return of(VAPOUR, rgb);
    }

    /**
     * Builds a HEX_SPARK option; the name drops the hex prefix.
     */
    public static net.minecraft.core.particles.ColorParticleOption spark(int rgb) {
        return of(HEX_SPARK, rgb);
    }

    public static net.minecraft.core.particles.ColorParticleOption glint(int rgb) {
        return of(GLINT, rgb);
    }

    public static net.minecraft.core.particles.ColorParticleOption ring(int rgb) {
        return of(HEX_RING, rgb);
    }

    /**
     * Builds a VOID_MOTE option, which works because VOID_MOTE was made by colored().
     */
    public static net.minecraft.core.particles.ColorParticleOption voidMote(int rgb) {
        return of(VOID_MOTE, rgb);
    }

    /**
     * Builds a HEX_FLAME option in the given colour, for example flame(SOUL_FIRE).
     */
    public static net.minecraft.core.particles.ColorParticleOption flame(int rgb) {
        return of(HEX_FLAME, rgb);
    }

    /**
     * Call this once, with the mod event bus, before any of the factory methods are used.
     */
    public static void register(IEventBus modBus) {
        // Subscribes PARTICLES so every type above, simple and colored, is added when the particle
        // registry event fires.
        PARTICLES.register(modBus);
    }
}
