package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.chem.HeatUser;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.BurnerRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ToolEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Heats the apparatus standing on top of it while that apparatus wants heat.
 * Fuel comes from the essence tank (unknown essence first, then any other
 * essence) and, once the tank is empty, from vial items held in its single
 * fuel slot. Burner runes can lengthen a burn or keep nearby players
 * fire-resistant.
 */
public class ChemBurnerBlockEntity extends BlockEntity implements Container, EssenceNetwork.Receiver {

    public static final int TANK = 1000;
    /**
     * Threshold of a long unit: shorter units burn plain, and longer doubled units always show the
     * rune puff.
     */
    public static final int VIAL_TICKS = 2400;
    /** A known essence unit: one second of flame. */
    public static final int ESSENCE_TICKS = 20;
    /** An unknown essence unit: two seconds of flame. */
    public static final int UNKNOWN_TICKS = 40;

    /**
     * Pending fuel changes flush only on game ticks that are multiples of this.
     */
    private static final int SYNC_TICKS = 20;
    /** How often (ticks) the fire-proofing rune's warmth re-touches nearby players (~2 s). */
    private static final int WARMTH_EVERY = 40;

    private ItemStack fuel = ItemStack.EMPTY;
    private EssenceMix tank = EssenceMix.EMPTY;
    /** Ticks left on the unit currently burning. */
    private int burn;
    /** Length of the unit currently burning — the denominator of the fuel bar. */
    private int burnFull = 1;
    /** Whether the unit currently burning came from a shimmering brew. */
    private boolean pink;
    private PickaxeRunes runes = PickaxeRunes.EMPTY;
    /** Fuel state changed: sync to clients on the next 1 Hz boundary, not every unit burnt. */
    private boolean dirty;

    public ChemBurnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHEM_BURNER.get(), pos, state);
    }

    /**
     * The burner directly below the given machine, only when it is lit;
     * otherwise null.
     */
    public static @Nullable ChemBurnerBlockEntity under(@Nullable Level level, BlockPos machine) {
        if (level == null) return null;
        BlockState below = level.getBlockState(machine.below());
        // Lit is checked first, so the block entity is looked up only under a lit burner.
        return ChemBurnerBlock.isLit(below)
            && level.getBlockEntity(machine.below()) instanceof ChemBurnerBlockEntity burner
            ? burner : null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChemBurnerBlockEntity burner) {
        // Ticks only run on the server, so the cast holds.
        burner.tick((ServerLevel) level, state);
    }

    private void tick(ServerLevel level, BlockState state) {
        boolean lit = false;
        if (wanted()) {
            // Refuel happens on the same tick the decrement below runs, so a 40-tick unit keeps
            // the burner lit for exactly 40 ticks.
            if (burn <= 0) refuel(level);
            if (burn > 0) {
                burn--;
                lit = true;
                // Set on every burning tick, but the sync below runs only at 1 Hz, so clients see
                // burn move once a second.
                dirty = true;
            }
        }
        // The block state is written only on a change of lit. Flag 3 updates neighbours and sends
        // the change to clients.
        if (lit != state.getValue(ChemBurnerBlock.LIT)) {
            level.setBlock(worldPosition, state.setValue(ChemBurnerBlock.LIT, lit), 3);
            if (lit) level.playSound(null, worldPosition, ModSounds.CHEM_BURNER_IGNITE.get(),
                SoundSource.BLOCKS, 0.7F, 0.9F + level.getRandom().nextFloat() * 0.2F);
            else level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.25F, 1.6F);
            sync();
        }
        long now = level.getGameTime();
        // Fire-proofing: while burning, refresh fire resistance on nearby players.
        if (lit && now % WARMTH_EVERY == 0) warm(level);
        if (dirty && now % SYNC_TICKS == 0) {
            dirty = false;
            setChanged();
            sync();
        }
    }

    /** Burns only while the block above is a {@link HeatUser} that wants heat. */
    private boolean wanted() {
        return level != null
            && level.getBlockEntity(worldPosition.above()) instanceof HeatUser user && user.wantsHeat();
    }

    /** Pulls the next unit in — unknown essence first, then other essence, then a fuel item. */
    private void refuel(ServerLevel level) {
        int ticks;
        if (tank.unknown() > 0) {
            tank = tank.minus(EssenceMix.unknown(1));
            ticks = UNKNOWN_TICKS;
        } else if (!tank.isEmpty()) {
            tank = tank.minus(tank.part(1));
            ticks = ESSENCE_TICKS;
        } else if (burnTicks(fuel) > 0) {
            // The brew is read before shrinking, because shrinking the last item leaves an empty
            // stack.
            Brew brew = ChemVialItem.brew(fuel);
            ticks = brew.burnTicks();
            fuel.shrink(1);
            if (pink != brew.shimmer()) {
                pink = brew.shimmer();
                sync();
            }
        } else return;
        // Essence units (20 or 40 ticks) always fall below this, so only a vial brew of at least
        // 2400 ticks keeps the shimmer. The check uses the length before any Eternal Flame
        // doubling.
        if (ticks < VIAL_TICKS && pink) { // a short unit burns plain
            pink = false;
            sync();
        }
        // Eternal Flame: a chance, rolled once per refuel, that this unit burns twice as long.
        int flame = strength(BurnerRune.ETERNAL_FLAME);
        if (flame > 0 && level.getRandom().nextFloat() < HolderRune.at(BurnerRune.LONGER_BURN, flame)) {
            ticks *= 2;
            // A doubled unit of 2400 ticks or more always puffs; shorter ones puff one time in
            // eight.
            if (ticks >= VIAL_TICKS || level.getRandom().nextInt(8) == 0) ToolEffects.puff(level,
                Vec3.atCenterOf(worldPosition).add(0.0, 0.3, 0.0), BurnerRune.ETERNAL_FLAME.rune(), 6, 0.3);
        }
        burn = ticks;
        // burnFull includes any doubling, so the fuel bar starts full.
        burnFull = ticks;
        setChanged();
    }

    /**
     * Fire-proofing: keeps fire resistance on players within four blocks;
     * a stronger rune holds it for longer.
     */
    private void warm(ServerLevel level) {
        int warmth = strength(BurnerRune.FIREPROOFING);
        if (warmth <= 0) return;
        for (var player : level.getEntitiesOfClass(Player.class,
                new AABB(worldPosition).inflate(4.0))) {
            if (ToolEffects.keep(player, MobEffects.FIRE_RESISTANCE,
                    HolderRune.at(BurnerRune.WARMTH_TICKS, warmth), 0)) {
                ToolEffects.puff(level, player.position().add(0.0, 1.0, 0.0),
                    BurnerRune.FIREPROOFING.rune(), 8, 0.4);
            }
        }
    }

    // --- runes --------------------------------------------------------------

    public int strength(BurnerRune rune) {
        return runes.strength(rune.rune());
    }

    public PickaxeRunes runes() {
        return runes;
    }

    public void setRunes(PickaxeRunes runes) {
        this.runes = runes;
        setChanged();
    }

    // --- fuel ---------------------------------------------------------------

    public ItemStack fuel() {
        return fuel;
    }

    public EssenceMix tank() {
        return tank;
    }

    public int burn() {
        return burn;
    }

    public int burnFull() {
        return burnFull;
    }

    /** Ticks of burning left across the burning unit, the tank and the held item. */
    public int fuelTicks() {
        // Counts held items at their current brew length and ignores Eternal Flame doubling.
        // Example: burn 10, tank 3 unknown + 5 other, two 2400-tick vials: 10 + 120 + 100 + 4800 =
        // 5030.
        return burn + tank.unknown() * UNKNOWN_TICKS + (tank.total() - tank.unknown()) * ESSENCE_TICKS
            + fuel.getCount() * burnTicks(fuel);
    }

    /** Ticks one vial item feeds the burner: its brew's burn time, or 0 for a non-fuel. */
    public static int burnTicks(ItemStack stack) {
        Brew brew = ChemVialItem.brew(stack);
        return brew == null ? 0 : brew.burnTicks();
    }

    /** True while the unit burning came from a shimmering brew. */
    public boolean pink() {
        return pink;
    }

    /** Accepts as much of {@code stack} as fits; returns the amount taken in. */
    public int feed(ItemStack stack) {
        // Only the same item with the same components stacks with held fuel.
        if (burnTicks(stack) <= 0 || (!fuel.isEmpty() && !ItemStack.isSameItemSameComponents(fuel, stack))) {
            return 0;
        }
        int room = stack.getMaxStackSize() - fuel.getCount();
        int taken = Math.min(room, stack.getCount());
        if (taken <= 0) return 0;
        // Copies so the slot never shares the caller's stack. This never shrinks {@code stack};
        // the caller removes the returned count itself.
        if (fuel.isEmpty()) fuel = stack.copyWithCount(taken);
        else fuel.grow(taken);
        changed();
        return taken;
    }

    /** Pours as much of {@code offer} as fits in the tank; returns the portion taken. */
    public EssenceMix pour(EssenceMix offer) {
        // {@code offer} is left untouched; the caller deducts the returned part.
        int taken = Math.min(TANK - tank.total(), offer.total());
        if (taken <= 0) return EssenceMix.EMPTY;
        EssenceMix part = offer.part(taken);
        tank = tank.plus(part);
        changed();
        return part;
    }

    // --- EssenceNetwork.Receiver --------------------------------------------

    @Override
    public int receive(Direction side, EssenceMix offer, boolean simulate) {
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof ChemBurnerBlock block) || !block.isPort(state, side)) return 0;
        int taken = Math.min(TANK - tank.total(), offer.total());
        // A simulated call reports the amount without touching the tank. A real one defers the
        // client sync to the next 1 Hz boundary, unlike pour, which syncs at once.
        if (taken > 0 && !simulate) {
            tank = tank.plus(offer.part(taken));
            dirty = true;
            setChanged();
        }
        // A tank already over TANK gives a negative room; this reports 0 instead.
        return Math.max(0, taken);
    }

    // --- message ------------------------------------------------------------

    public Component status() {
        // Example: 5030 ticks → 251 s → shown as 4 and "11".
        int seconds = fuelTicks() / 20;
        Component time = Component.translatable("block.hextale.chem_burner.time",
            seconds / 60, String.format("%02d", seconds % 60));
        if (getBlockState().getValue(ChemBurnerBlock.LIT)) {
            return Component.translatable("block.hextale.chem_burner.status.lit", time);
        }
        return fuelTicks() <= 0
            ? Component.translatable("block.hextale.chem_burner.status.no_fuel")
            : Component.translatable("block.hextale.chem_burner.status.idle", time);
    }

    private void changed() {
        setChanged();
        sync();
    }

    private void sync() {
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the block entity data to clients without a neighbour update.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // --- Container (the single fuel slot) -----------------------------------

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return fuel.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return fuel;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // Asking for more than the slot holds returns the whole stack.
        ItemStack taken = fuel.split(count);
        changed();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Neither marks the entity changed nor syncs.
        ItemStack taken = fuel;
        fuel = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        fuel = stack;
        changed();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return burnTicks(stack) > 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        fuel = ItemStack.EMPTY;
    }

    // --- saving, syncing ----------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        fuel = input.read("fuel", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        tank = input.read("tank", EssenceMix.CODEC).orElse(EssenceMix.EMPTY);
        burn = input.getIntOr("burn", 0);
        // Kept at least 1 so the fuel bar never divides by zero.
        burnFull = Math.max(1, input.getIntOr("burn_full", 1));
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        pink = input.getBooleanOr("pink", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty fuel, tank and runes are omitted. On load they fall back to their empty defaults.
        if (!fuel.isEmpty()) output.store("fuel", ItemStack.CODEC, fuel);
        if (!tank.isEmpty()) output.store("tank", EssenceMix.CODEC, tank);
        output.putInt("burn", burn);
        output.putInt("burn_full", burnFull);
        output.putBoolean("pink", pink);
        if (!runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, runes);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Runes carried on a placed item override any runes loaded before.
        runes = components.getOrDefault(ModDataComponents.BURNER_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!runes.isEmpty()) components.set(ModDataComponents.BURNER_RUNES.get(), runes);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Runes travel as an item component, so they are not repeated in the item's custom data.
        output.discard("runes");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields that are saved, so fuel, tank, burn, pink and runes all
        // show up.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
