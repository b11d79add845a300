/*
 * Declares the mod's item data component types on a NeoForge deferred register under the "hextale"
 * namespace. Each type pairs a persistent codec, used when items are saved, with a stream codec,
 * used when they are sent to clients. Many loadout components reuse the PickaxeRunes codecs, so
 * they hold the same data but are still distinct component keys: a value set under one is not
 * visible through another. Nothing exists in the registry until register hands COMPONENTS to the
 * mod event bus, and only then can the holders below be resolved.
 */
package com.galtaria.hextale.registry;

import com.mojang.serialization.Codec;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.item.DiaryOwner;
import com.galtaria.hextale.item.NotesDrawing;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.transport.ItemFilter;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data components on items. */
public final class ModDataComponents {

    /**
     * Collects every component declared below. registerComponentType runs each builder lambda when
     * the registry event fires, so each id becomes "hextale:" plus the given name, for example
     * "hextale:rune". The integer components use Codec.intRange only on the persistent side; their
     * network side is plain ByteBufCodecs.VAR_INT, which carries any int, so the range is enforced
     * by the persistent codec alone.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "hextale");

    /** The rune stamped onto a rune stone. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ComplexRune>> RUNE =
            COMPONENTS.registerComponentType("rune", builder -> builder
                    .persistent(ComplexRunes.CODEC)
                    .networkSynchronized(ComplexRunes.STREAM_CODEC));

    /** A research note's topic, coded through {@link com.galtaria.hextale.research.ResearchTopics}. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResearchTopic>> TOPIC =
            COMPONENTS.registerComponentType("topic", builder -> builder
                    .persistent(ResearchTopics.CODEC)
                    .networkSynchronized(ResearchTopics.STREAM_CODEC));

    /** A note's drawing. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<NotesDrawing>> NOTES_DRAWING =
            COMPONENTS.registerComponentType("notes_drawing", builder -> builder
                    .persistent(NotesDrawing.CODEC)
                    .networkSynchronized(NotesDrawing.STREAM_CODEC));

    /** The void shape shown on an item, 0 to 32. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VOID_SHAPE =
            COMPONENTS.registerComponentType("void_shape", builder -> builder
                    .persistent(Codec.intRange(0, 32))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** A star rating (1-3). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> STARS =
            COMPONENTS.registerComponentType("stars", builder -> builder
                    .persistent(Codec.intRange(1, 3))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** A diary's owner. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DiaryOwner>> DIARY_OWNER =
            COMPONENTS.registerComponentType("diary_owner", builder -> builder
                    .persistent(DiaryOwner.CODEC)
                    .networkSynchronized(DiaryOwner.STREAM_CODEC));

    /** A pickaxe's installed runes. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> PICKAXE_RUNES =
            COMPONENTS.registerComponentType("pickaxe_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** A pylon's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> PYLON_RUNES =
            COMPONENTS.registerComponentType("pylon_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** The hextek reaper's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> REAPER_RUNES =
            COMPONENTS.registerComponentType("reaper_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** The hextek sawmill's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> SAWMILL_RUNES =
            COMPONENTS.registerComponentType("sawmill_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** The hextek funnel's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> FUNNEL_RUNES =
            COMPONENTS.registerComponentType("funnel_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** The hextek spire's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> SPIRE_RUNES =
            COMPONENTS.registerComponentType("spire_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** The hextek foundry's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> FOUNDRY_RUNES =
            COMPONENTS.registerComponentType("foundry_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** The hextek furnace's runework loadout. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> FURNACE_RUNES =
            COMPONENTS.registerComponentType("furnace_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** An item filter. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemFilter>> ITEM_FILTER =
            COMPONENTS.registerComponentType("item_filter", builder -> builder
                    .persistent(ItemFilter.CODEC)
                    .networkSynchronized(ItemFilter.STREAM_CODEC));


    /** A sticker's essence, stored by id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Essence>> STICKER =
            COMPONENTS.registerComponentType("sticker", builder -> builder
                    .persistent(Essence.ID_CODEC)
                    .networkSynchronized(Essence.STREAM_CODEC));

    /** An essence kind, stored by id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Essence>> ESSENCE_KIND =
            COMPONENTS.registerComponentType("essence_kind", builder -> builder
                    .persistent(Essence.ID_CODEC)
                    .networkSynchronized(Essence.STREAM_CODEC));

    /** A brewed potion's brew. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Brew>> BREW =
            COMPONENTS.registerComponentType("brew", builder -> builder
                    .persistent(Brew.CODEC)
                    .networkSynchronized(Brew.STREAM_CODEC));


    /** A burner's installed runes. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> BURNER_RUNES =
            COMPONENTS.registerComponentType("burner_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * Another PickaxeRunes loadout, registered as "tank_runes". It shares its codecs with the
     * other loadouts but is a separate key, so reading it never returns data stored under
     * BURNER_RUNES, LAB_RUNES or any other loadout.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> TANK_RUNES =
            COMPONENTS.registerComponentType("tank_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * PickaxeRunes loadout under the id "lab_runes", encoded the same way as the loadouts above.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> LAB_RUNES =
            COMPONENTS.registerComponentType("lab_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * PickaxeRunes loadout under the id "still_runes". Renaming the string changes the saved key,
     * so items saved under the old id no longer match this component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> STILL_RUNES =
            COMPONENTS.registerComponentType("still_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * PickaxeRunes loadout under the id "brazier_runes", with the same persistent and network
     * codecs as the other loadouts.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> BRAZIER_RUNES =
            COMPONENTS.registerComponentType("brazier_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * PickaxeRunes loadout under the id "skypack_runes". It is independent of SKYPACK_AIR, which
     * is a separate integer component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> SKYPACK_RUNES =
            COMPONENTS.registerComponentType("skypack_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * PickaxeRunes loadout under the id "clothes_runes", using the shared PickaxeRunes codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> CLOTHES_RUNES =
            COMPONENTS.registerComponentType("clothes_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /**
     * PickaxeRunes loadout under the id "battery_runes". It is kept apart from BATTERY_CHARGE, so
     * the charge and the runes are read and written independently.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PickaxeRunes>> BATTERY_RUNES =
            COMPONENTS.registerComponentType("battery_runes", builder -> builder
                    .persistent(PickaxeRunes.CODEC)
                    .networkSynchronized(PickaxeRunes.STREAM_CODEC));

    /** A battery's stored charge, 0 to 100000. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BATTERY_CHARGE =
            COMPONENTS.registerComponentType("battery_charge", builder -> builder
                    .persistent(Codec.intRange(0, 100_000))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** A skypack's remaining air, 0 to 100000. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SKYPACK_AIR =
            COMPONENTS.registerComponentType("skypack_air", builder -> builder
                    .persistent(Codec.intRange(0, 100_000))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** An essence mix's composition held on an item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<EssenceMix>> ESSENCE =
            COMPONENTS.registerComponentType("essence", builder -> builder
                    .persistent(EssenceMix.CODEC)
                    .networkSynchronized(EssenceMix.STREAM_CODEC));

    /**
     * The private constructor keeps this a static holder; all state lives in the static fields.
     */
    private ModDataComponents() {}

    /**
     * Call this once, with the mod event bus, while the mod is being constructed. The holders
     * above can only be resolved with get() after the component registry has been filled through
     * this subscription.
     */
    public static void register(IEventBus modBus) {
        // Attaches the deferred register to the bus, so its entries are added when the data
        // component registry event fires.
        COMPONENTS.register(modBus);
    }
}
