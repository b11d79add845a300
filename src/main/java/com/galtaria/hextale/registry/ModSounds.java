/*
 * Declares the mod's sound events and registers them through one deferred register in the
 * "hextale" namespace. Each public holder is created by the private name-based register helper
 * while the class initialises. The events themselves are only built once the public
 * register(IEventBus) has attached the register to the mod event bus and the sound-event registry
 * event fires. Holders must not be read before that registration has happened.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.Hextale;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every custom sound the mod plays, each registered as a variable-range event.
 */
public final class ModSounds {
    /**
     * Declared before every holder because static fields initialise in textual order; a holder
     * placed above this line would call register on a null field and class initialisation would
     * fail. The namespace here sets each holder's registry key, while the event's own location
     * comes from Hextale.id in the helper below, and both are built from the same name string.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "hextale");

    /**
     * Each holder stays unbound until the registry event runs. The string, not the field name,
     * becomes the registry path, and the deferred register rejects a second registration of the
     * same string.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BRUSH_STROKE = register("brush.stroke");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAB_DROP = register("lab_bench.drop");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAB_REACT = register("lab_bench.react");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAB_VENT = register("lab_bench.vent");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAB_SEAL = register("lab_bench.seal");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAB_BURST = register("lab_bench.burst");
    public static final DeferredHolder<SoundEvent, SoundEvent> AXOLOTL_TANK_SHED = register("axolotl_tank.shed");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHEM_STILL_DRIP = register("chem_still.drip");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHEM_STILL_BOIL = register("chem_still.boil");
    public static final DeferredHolder<SoundEvent, SoundEvent> PINK_BRAZIER_IGNITE = register("pink_brazier.ignite");
    public static final DeferredHolder<SoundEvent, SoundEvent> PINK_BRAZIER_BREATH = register("pink_brazier.breath");
    public static final DeferredHolder<SoundEvent, SoundEvent> SKYPACK_IGNITE = register("skypack.ignite");
    public static final DeferredHolder<SoundEvent, SoundEvent> SKYPACK_THRUST = register("skypack.thrust");
    public static final DeferredHolder<SoundEvent, SoundEvent> SKYPACK_SPUTTER = register("skypack.sputter");
    public static final DeferredHolder<SoundEvent, SoundEvent> THE_VOID_OPEN = register("the_void.open");
    public static final DeferredHolder<SoundEvent, SoundEvent> THE_VOID_HUM = register("the_void.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> THE_VOID_CLOSE = register("the_void.close");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_RECOGNISED = register("rune.recognised");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_FAILED = register("rune.failed");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_FUSED = register("rune.fused");
    public static final DeferredHolder<SoundEvent, SoundEvent> ORB_CRACK = register("orb.crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> ORB_AWAKEN = register("orb.awaken");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALEMBIC_BUBBLE = register("alembic.bubble");
    public static final DeferredHolder<SoundEvent, SoundEvent> SEPARATOR_DRIP = register("separator.drip");
    public static final DeferredHolder<SoundEvent, SoundEvent> PUMP_STROKE = register("pump.stroke");
    public static final DeferredHolder<SoundEvent, SoundEvent> VALVE_TURN = register("valve.turn");
    public static final DeferredHolder<SoundEvent, SoundEvent> INK_STEP = register("ink.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEST_COMPLETE = register("quest.complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> TANK_GLUG = register("tank.glug");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_START = register("ritual.start");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_HUM = register("ritual.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_ABSORB = register("ritual.absorb");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_COMPLETE = register("ritual.complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_STALL = register("ritual.stall");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_COLLAPSE = register("ritual.collapse");
    public static final DeferredHolder<SoundEvent, SoundEvent> STELE_SET = register("stele.set");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORKBENCH_CRAFT = register("workbench.craft");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOCK_AWAKEN = register("block.awaken");
    public static final DeferredHolder<SoundEvent, SoundEvent> SCROLL_KNOWLEDGE = register("scroll.knowledge");
    public static final DeferredHolder<SoundEvent, SoundEvent> ESSENCE_DRAW = register("essence.draw");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRUCIBLE_BOIL = register("crucible.boil");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRUCIBLE_DISSOLVE = register("crucible.dissolve");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRUCIBLE_POUR = register("crucible.pour");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRUCIBLE_BREW = register("crucible.brew");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHEM_BURNER_IGNITE = register("chem_burner.ignite");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHEM_BURNER_ROAR = register("chem_burner.roar");
    /**
     * The field is named for the vial, but the registered path keeps the chem_vial prefix; code
     * refers to the field, while data refers to the path.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> VIAL_SPLASH = register("chem_vial.splash");
    public static final DeferredHolder<SoundEvent, SoundEvent> ACID_HISS = register("acid.hiss");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOUPE_GRAB = register("loupe.grab");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOUPE_LENS = register("loupe.lens");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOUPE_STUDIED = register("loupe.studied");
    public static final DeferredHolder<SoundEvent, SoundEvent> PYLON_GATHER = register("pylon.gather");
    public static final DeferredHolder<SoundEvent, SoundEvent> PYLON_SEND = register("pylon.send");
    public static final DeferredHolder<SoundEvent, SoundEvent> PYLON_ARRIVE = register("pylon.arrive");
    public static final DeferredHolder<SoundEvent, SoundEvent> PYLON_LINK = register("pylon.link");
    public static final DeferredHolder<SoundEvent, SoundEvent> PYLON_UNLINK = register("pylon.unlink");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIRL_LAUNCH = register("whirl.launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIRL_REAP = register("whirl.reap");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAW_LAUNCH = register("saw.launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAW_CUT = register("saw.cut");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAW_FELL = register("saw.fell");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAW_LAND = register("saw.land");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUNNEL_SWALLOW = register("funnel.swallow");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUNNEL_RELEASE = register("funnel.release");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARC_STRIKE = register("arc.strike");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHACKLE_BIND = register("shackle.bind");
    public static final DeferredHolder<SoundEvent, SoundEvent> MIASMA_HISS = register("miasma.hiss");

    /**
     * No instances: the class only holds static registrations.
     */
    private ModSounds() {}

    /**
     * Overload of the public register below, told apart by argument type: this one takes a path,
     * that one a bus. It hands the deferred register a supplier rather than an event, so
     * SoundEvent.createVariableRangeEvent runs only during registration and not at class load.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // A variable-range event's hearing distance grows with the volume it is played at, rather
        // than being fixed when the event is created.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(Hextale.id(name)));
    }

    /**
     * Must be called with the mod event bus during mod construction, before the sound registry
     * event fires; without it every holder above stays unbound and reading one fails.
     */
    public static void register(IEventBus modBus) {
        // Hooks the register into the bus so it answers the registry event for sound events.
        SOUNDS.register(modBus);
    }
}
