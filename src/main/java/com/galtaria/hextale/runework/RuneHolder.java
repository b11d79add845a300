package com.galtaria.hextale.runework;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRune;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A kind of item that carries complex runes: the data component the runes are stored in,
 * how many slots it has, and which runes it takes.
 */
public enum RuneHolder {
    /**
     * Each constant's lowercase name is its id for byId and for every translation key built below,
     * so renaming a constant changes those keys.
     */
    PICKAXE(ModDataComponents.PICKAXE_RUNES, 4, PickaxeRune.values()),
    PYLON(ModDataComponents.PYLON_RUNES, 3, PylonRune.values()),
    REAPER(ModDataComponents.REAPER_RUNES, 3, ReaperRune.values()),
    SAWMILL(ModDataComponents.SAWMILL_RUNES, 3, SawmillRune.values()),
    FUNNEL(ModDataComponents.FUNNEL_RUNES, 2, FunnelRune.values()),
    SPIRE(ModDataComponents.SPIRE_RUNES, 2, SpireRune.values()),
    FURNACE(ModDataComponents.FURNACE_RUNES, 3, FurnaceRune.values()),
    FOUNDRY(ModDataComponents.FOUNDRY_RUNES, 4, FoundryRune.values()),
    BURNER(ModDataComponents.BURNER_RUNES, 3, BurnerRune.values()),
    TANK(ModDataComponents.TANK_RUNES, 3, TankRune.values()),
    STILL(ModDataComponents.STILL_RUNES, 3, StillRune.values()),
    LAB(ModDataComponents.LAB_RUNES, 3, LabRune.values()),
    BRAZIER(ModDataComponents.BRAZIER_RUNES, 3, BrazierRune.values()),
    SKYPACK(ModDataComponents.SKYPACK_RUNES, 3, SkypackRune.values()),
    BATTERY(ModDataComponents.BATTERY_RUNES, 3, BatteryRune.values()),
    /** The other hextech tools store their runes in the pickaxe's component, each with its own rune set. */
    AXE(ModDataComponents.PICKAXE_RUNES, 4, tool(ToolRune.Tool.AXE)),
    /**
     * These share the pickaxe's component, so the stored runes are read through whichever holder
     * of() picks for the stack's item.
     */
    SHOVEL(ModDataComponents.PICKAXE_RUNES, 4, tool(ToolRune.Tool.SHOVEL)),
    SWORD(ModDataComponents.PICKAXE_RUNES, 4, tool(ToolRune.Tool.SWORD)),
    /** Each researcher piece carves a single rune. */
    HOOD(ModDataComponents.CLOTHES_RUNES, 1, ClothesRune.on(ClothesRune.Piece.HOOD)),
    ROBE(ModDataComponents.CLOTHES_RUNES, 1, ClothesRune.on(ClothesRune.Piece.ROBE)),
    TROUSERS(ModDataComponents.CLOTHES_RUNES, 1, ClothesRune.on(ClothesRune.Piece.TROUSERS)),
    BOOTS(ModDataComponents.CLOTHES_RUNES, 1, ClothesRune.on(ClothesRune.Piece.BOOTS));

    private final Supplier<DataComponentType<PickaxeRunes>> component;
    private final int slots;
    private final List<HolderRune> runes;

    /**
     * Every component must hold PickaxeRunes values; the cast is unchecked, so any other value
     * type fails only when a stack is read or written.
     */
    @SuppressWarnings("unchecked") // every holder's component is read and written as PickaxeRunes
    RuneHolder(Supplier<? extends DataComponentType<?>> component, int slots, HolderRune[] runes) {
        // The cast passes through Supplier<?> because Java will not cast the wildcard supplier
        // straight to a concrete parameterization.
        this.component = (Supplier<DataComponentType<PickaxeRunes>>) (Supplier<?>) component;
        this.slots = slots;
        // List.of copies the array into an unmodifiable list and rejects null entries; an empty
        // array leaves a holder that takes nothing.
        this.runes = List.of(runes);
    }

    /** The tool runes that fit the given tool. */
    private static HolderRune[] tool(ToolRune.Tool tool) {
        // Keeps ToolRune's declaration order, so a tool's runes list in the same order as the
        // enum.
        return Arrays.stream(ToolRune.values()).filter(r -> r.on(tool)).toArray(HolderRune[]::new);
    }

    /** The holder a stack belongs to, or {@code null} when it cannot carry runes. */
    public static @Nullable RuneHolder of(ItemStack stack) {
        // The pickaxe is matched through HextechPickaxeItem.is rather than one item, and is
        // checked before any single-item match.
        if (HextechPickaxeItem.is(stack)) return PICKAXE;
        Item item = stack.getItem();
        if (item == ModItems.WHIRL_REAPER.get()) return REAPER;
        if (item == ModItems.HEX_SAWMILL.get()) return SAWMILL;
        if (item == ModItems.GREEDY_FUNNEL.get()) return FUNNEL;
        if (item == ModItems.ARC_SPIRE.get()) return SPIRE;
        if (item == ModItems.HEX_FURNACE.get()) return FURNACE;
        if (item == ModItems.HEX_FOUNDRY.get()) return FOUNDRY;
        if (item == ModItems.CHEM_BURNER.get()) return BURNER;
        if (item == ModItems.AXOLOTL_TANK.get()) return TANK;
        if (item == ModItems.CHEM_STILL.get()) return STILL;
        if (item == ModItems.PINK_BRAZIER.get()) return BRAZIER;
        if (item == ModItems.LAB_BENCH.get()) return LAB;
        if (item == ModItems.HEXTECH_SKYPACK.get()) return SKYPACK;
        if (item == ModItems.CRYSTAL_BATTERY.get()) return BATTERY;
        if (item == ModItems.HEXTECH_AXE.get()) return AXE;
        if (item == ModItems.HEXTECH_SHOVEL.get()) return SHOVEL;
        if (item == ModItems.HEXTECH_SWORD.get()) return SWORD;
        if (item == ModItems.RESEARCHER_HOOD.get()) return HOOD;
        if (item == ModItems.RESEARCHER_ROBE.get()) return ROBE;
        if (item == ModItems.RESEARCHER_TROUSERS.get()) return TROUSERS;
        if (item == ModItems.RESEARCHER_BOOTS.get()) return BOOTS;
        // All pylon kinds share the PYLON holder.
        return ModItems.isPylon(stack) ? PYLON : null;
    }

    /**
     * The supplier is read on each call, not when the enum is built.
     */
    public DataComponentType<PickaxeRunes> component() {
        return component.get();
    }

    /** Whether this holder is a hand-held tool. */
    public boolean handTool() {
        // These are exactly the four holders that store their runes in PICKAXE_RUNES.
        return this == PICKAXE || this == AXE || this == SHOVEL || this == SWORD;
    }

    public PickaxeRunes runes(ItemStack stack) {
        // A stack without the component reads as EMPTY, never null.
        return stack.getOrDefault(component(), PickaxeRunes.EMPTY);
    }

    /** Write the carving back, removing the component when nothing is carved. */
    public void set(ItemStack stack, PickaxeRunes runes) {
        // Removing instead of storing EMPTY leaves an emptied stack with the same components as
        // one never carved.
        if (runes.isEmpty()) stack.remove(component());
        else stack.set(component(), runes);
    }

    /**
     * Most runes carved at once; each rune enum's own SLOTS repeats this number and has to be kept
     * equal to it.
     */
    public int slots() {
        return slots;
    }

    /** This holder's own runes. */
    public List<HolderRune> holderRunes() {
        return runes;
    }

    /** The complex runes this holder accepts. */
    public List<ComplexRune> takes() {
        return runes.stream().map(HolderRune::rune).toList();
    }

    /** The holder's own rune for {@code rune}, or {@code null} when it takes no such rune. */
    public @Nullable HolderRune find(ComplexRune rune) {
        // The first match wins; a holder should list each complex rune once.
        for (HolderRune candidate : runes) if (candidate.rune() == rune) return candidate;
        return null;
    }

    public boolean takes(ComplexRune rune) {
        return find(rune) != null;
    }

    private HolderRune get(ComplexRune rune) {
        // Throws with a message such as "<key> on SAWMILL" when the holder does not take the rune;
        // check takes() before calling the lookups below.
        return Objects.requireNonNull(find(rune), () -> rune.key() + " on " + this);
    }

    /** Whether a pair of runes cannot be carved together. Only the pickaxe has clashing runes. */
    public boolean clashes(ComplexRune a, ComplexRune b) {
        if (this != PICKAXE) return false;
        PickaxeRune ea = PickaxeRune.of(a), eb = PickaxeRune.of(b);
        // Runes outside the pickaxe set map to null and so never clash, even on the tools that
        // share its component.
        return ea != null && eb != null && ea.clashes(eb);
    }

    // ── per-rune lookups ──

    public EssenceMix cost(ComplexRune rune, int stars) {
        return get(rune).cost(stars);
    }

    public String descriptionKey(ComplexRune rune) {
        return get(rune).descriptionKey();
    }

    public String valueKey(ComplexRune rune) {
        return get(rune).valueKey();
    }

    public String amount(ComplexRune rune, int strength) {
        return get(rune).amountText(strength);
    }

    /** The stacks of the items this holder stands for; the pylon lists every pylon item. */
    public List<ItemStack> items() {
        // The switch has no default, so a new constant will not compile until it is given a case
        // here.
        return switch (this) {
            // One stack per entry of PICKAXES, in that map's iteration order.
            case PICKAXE -> ModItems.PICKAXES.values().stream().map(p -> new ItemStack(p.get())).toList();
            // of() recognises pylons through ModItems.isPylon, while this list is written out by
            // hand, so a new pylon item has to be added in both places.
            case PYLON -> List.of(new ItemStack(ModItems.GATHERING_PYLON.get()),
                    new ItemStack(ModItems.SENDING_PYLON.get()),
                    new ItemStack(ModItems.RELAY_PYLON.get()),
                    new ItemStack(ModItems.SIPHON_PYLON.get()),
                    new ItemStack(ModItems.SORTING_MATRIX.get()));
            case REAPER -> List.of(new ItemStack(ModItems.WHIRL_REAPER.get()));
            case SAWMILL -> List.of(new ItemStack(ModItems.HEX_SAWMILL.get()));
            case FUNNEL -> List.of(new ItemStack(ModItems.GREEDY_FUNNEL.get()));
            case SPIRE -> List.of(new ItemStack(ModItems.ARC_SPIRE.get()));
            case FURNACE -> List.of(new ItemStack(ModItems.HEX_FURNACE.get()));
            case FOUNDRY -> List.of(new ItemStack(ModItems.HEX_FOUNDRY.get()));
            case BURNER -> List.of(new ItemStack(ModItems.CHEM_BURNER.get()));
            case TANK -> List.of(new ItemStack(ModItems.AXOLOTL_TANK.get()));
            case STILL -> List.of(new ItemStack(ModItems.CHEM_STILL.get()));
            case LAB -> List.of(new ItemStack(ModItems.LAB_BENCH.get()));
            case BRAZIER -> List.of(new ItemStack(ModItems.PINK_BRAZIER.get()));
            case SKYPACK -> List.of(new ItemStack(ModItems.HEXTECH_SKYPACK.get()));
            case BATTERY -> List.of(new ItemStack(ModItems.CRYSTAL_BATTERY.get()));
            case AXE -> List.of(new ItemStack(ModItems.HEXTECH_AXE.get()));
            case SHOVEL -> List.of(new ItemStack(ModItems.HEXTECH_SHOVEL.get()));
            case SWORD -> List.of(new ItemStack(ModItems.HEXTECH_SWORD.get()));
            case HOOD -> List.of(new ItemStack(ModItems.RESEARCHER_HOOD.get()));
            case ROBE -> List.of(new ItemStack(ModItems.RESEARCHER_ROBE.get()));
            case TROUSERS -> List.of(new ItemStack(ModItems.RESEARCHER_TROUSERS.get()));
            case BOOTS -> List.of(new ItemStack(ModItems.RESEARCHER_BOOTS.get()));
        };
    }

    // ── keys ──

    /** Lowercase id of this holder. */
    public String id() {
        // Locale.ROOT keeps ids such as "skypack" and "still" the same under every default locale,
        // including ones with special casing rules for i.
        return name().toLowerCase(Locale.ROOT);
    }

    public static @Nullable RuneHolder byId(String id) {
        // Matching is exact and case-sensitive: "tank" finds TANK, but "Tank" returns null.
        for (RuneHolder holder : values()) if (holder.id().equals(id)) return holder;
        return null;
    }

    /** The book note for this holder's runes. */
    public String bookNoteKey() {
        // For example, TANK gives "book.hextale.quest.tank_rune.note".
        return "book.hextale.quest." + id() + "_rune.note";
    }

    /** The JEI note for this holder's runes; the pickaxe's key has no suffix. */
    public String jeiNoteKey() {
        // For example, FUNNEL gives "jei.hextale.rune_burning.note_funnel".
        return this == PICKAXE ? "jei.hextale.rune_burning.note" : "jei.hextale.rune_burning.note_" + id();
    }

    /** The refusal key for a rune this holder does not take. */
    public String notTakenRefusal() {
        // For example, AXE gives "not_axe".
        return this == PICKAXE ? "not_pickaxe" : "not_" + id();
    }

    /** Suffix for this holder's refusal messages — empty for the pickaxe. */
    public String refusalSuffix() {
        // For example, SWORD gives "_sword"; the tools get their own suffix even though they share
        // the pickaxe's component.
        return this == PICKAXE ? "" : "_" + id();
    }
}
