// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla sounds named by Hextale, registered when the class initialises; ids are the constant names in lower case. */
public final class SoundEvents {
    /**
     * Each sound is registered under its constant name in lower case, such as
     * amethyst_block_break, while Minecraft uses dotted ids such as block.amethyst_block.break;
     * ids looked up or saved by the vanilla name therefore do not match in this stub.
     */
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst_block_hit");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("amethyst_cluster_break");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("amethyst_cluster_place");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_DIAMOND = registerForHolder("armor_equip_diamond");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_ELYTRA = registerForHolder("armor_equip_elytra");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GENERIC = registerForHolder("armor_equip_generic");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("armor_equip_leather");
    public static final Holder.Reference<SoundEvent> AXE_SCRAPE = registerForHolder("axe_scrape");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BONE_MEAL_USE = register("bone_meal_use");
    public static final SoundEvent BOOK_PAGE_TURN = register("book_page_turn");
    public static final SoundEvent BOTTLE_EMPTY = register("bottle_empty");
    public static final SoundEvent BOTTLE_FILL = register("bottle_fill");
    public static final SoundEvent BOTTLE_FILL_DRAGONBREATH = register("bottle_fill_dragonbreath");
    public static final SoundEvent BREEZE_IDLE_GROUND = register("breeze_idle_ground");
    public static final SoundEvent BREWING_STAND_BREW = register("brewing_stand_brew");
    public static final SoundEvent BRUSH_GRAVEL_COMPLETED = register("brush_gravel_completed");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_AMBIENT = register("bubble_column_upwards_ambient");
    public static final SoundEvent BUCKET_EMPTY = register("bucket_empty");
    public static final SoundEvent BUCKET_FILL = register("bucket_fill");
    public static final SoundEvent CHERRY_LEAVES_PLACE = register("cherry_leaves_place");
    public static final SoundEvent CHERRY_WOOD_BUTTON_CLICK_OFF = register("cherry_wood_button_click_off");
    public static final SoundEvent CHERRY_WOOD_BUTTON_CLICK_ON = register("cherry_wood_button_click_on");
    public static final SoundEvent CHERRY_WOOD_DOOR_CLOSE = register("cherry_wood_door_close");
    public static final SoundEvent CHERRY_WOOD_DOOR_OPEN = register("cherry_wood_door_open");
    public static final SoundEvent CHERRY_WOOD_FENCE_GATE_CLOSE = register("cherry_wood_fence_gate_close");
    public static final SoundEvent CHERRY_WOOD_FENCE_GATE_OPEN = register("cherry_wood_fence_gate_open");
    public static final SoundEvent CHERRY_WOOD_PRESSURE_PLATE_CLICK_OFF = register("cherry_wood_pressure_plate_click_off");
    public static final SoundEvent CHERRY_WOOD_PRESSURE_PLATE_CLICK_ON = register("cherry_wood_pressure_plate_click_on");
    public static final SoundEvent CHERRY_WOOD_TRAPDOOR_CLOSE = register("cherry_wood_trapdoor_close");
    public static final SoundEvent CHERRY_WOOD_TRAPDOOR_OPEN = register("cherry_wood_trapdoor_open");
    public static final SoundEvent COPPER_BULB_TURN_ON = register("copper_bulb_turn_on");
    public static final SoundEvent COPPER_TRAPDOOR_CLOSE = register("copper_trapdoor_close");
    public static final SoundEvent COPPER_TRAPDOOR_OPEN = register("copper_trapdoor_open");
    public static final SoundEvent DISPENSER_FAIL = register("dispenser_fail");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIRE_AMBIENT = register("fire_ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent FISHING_BOBBER_SPLASH = register("fishing_bobber_splash");
    public static final SoundEvent FLINTANDSTEEL_USE = register("flintandsteel_use");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GRINDSTONE_USE = register("grindstone_use");
    public static final Holder.Reference<SoundEvent> GENERIC_DRINK = registerForHolder("generic_drink");
    public static final Holder.Reference<SoundEvent> GENERIC_EAT = registerForHolder("generic_eat");
    public static final Holder.Reference<SoundEvent> HONEY_DRINK = registerForHolder("honey_drink");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("item_frame_add_item");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("item_frame_remove_item");
    public static final SoundEvent LAVA_EXTINGUISH = register("lava_extinguish");
    public static final SoundEvent LAVA_POP = register("lava_pop");
    public static final SoundEvent LEVER_CLICK = register("lever_click");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent MUD_BRICKS_BREAK = register("mud_bricks_break");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerForHolder("note_block_bass");
    public static final SoundEvent SAND_PLACE = register("sand_place");
    public static final SoundEvent SCULK_BLOCK_SPREAD = register("sculk_block_spread");
    public static final SoundEvent SNOWBALL_THROW = register("snowball_throw");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("soul_escape");
    public static final SoundEvent SPLASH_POTION_BREAK = register("splash_potion_break");
    public static final SoundEvent SPLASH_POTION_THROW = register("splash_potion_throw");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui_button_click");
    public static final SoundEvent VILLAGER_NO = register("villager_no");
    public static final SoundEvent VILLAGER_WORK_CARTOGRAPHER = register("villager_work_cartographer");
    public static final SoundEvent WOOD_BREAK = register("wood_break");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, name, SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name)));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
