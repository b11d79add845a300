/*
 * Burns shimmer vials from a one-slot fuel keep and, while burning, grows plants around the block.
 * serverTick calls tick once per server tick: when the flame is out, refuel moves one vial into
 * it, then a lit brazier counts its burn down and, on game ticks divisible by forty, runs pulse,
 * which tries random nearby blocks, advances those that grow and may give regeneration to nearby
 * players. The runes, read from the item form or given through setRunes, set the radius, the
 * chance of a doubled burn, the bonemeal chance and the healing. The block's LIT property is
 * brought into line with the burn count each tick, and fuel, burn and runes are saved and sent to
 * clients.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.BrazierRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ToolEffects;

import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A brazier that burns shimmer vials. While lit it pulses at a steady
 * interval, nudging random plants within its radius along, and its
 * runes add extra effects to each pulse.
 */
public class PinkBrazierBlockEntity extends BlockEntity implements Container {

    /** Five minutes on refined shimmer; two and a half on raw. */
    public static final int REFINED_TICKS = 6000;
    public static final int RAW_TICKS = 3000;

    /** One pulse every two seconds. */
    public static final int PULSE_TICKS = 40;
    /** Random blocks tried per pulse. */
    public static final int PULSE_TRIES = 6;

    /** The vials waiting to burn. */
    private ItemStack fuel = ItemStack.EMPTY;
    /** Ticks left on the vial in the flame. */
    private int burn;
    /** The runes applied to this brazier. */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    public PinkBrazierBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModBlockEntities.PINK_BRAZIER.get(), worldPosition, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PinkBrazierBlockEntity brazier) {
        // The cast holds only if this is registered as a server-side ticker; a client level is not
        // a ServerLevel.
        brazier.tick((ServerLevel) level, state);
    }

    private void tick(ServerLevel level, BlockState state) {
        // A new vial is taken only once the previous burn has reached zero.
        if (burn <= 0) {
            refuel(level);
        }
        // Lit is read after refuelling, so a freshly fed brazier lights on the same tick.
        boolean lit = burn > 0;
        if (lit) {
            burn--;
            // The pulse follows world game time rather than the burn, so a brazier lit
            // mid-interval waits for the next multiple of 40.
            if (level.getGameTime() % PULSE_TICKS == 0) {
                pulse(level);
            }
            // This also fires when burn reaches zero, so the spent flame is saved.
            if (burn % 200 == 0) {
                setChanged();   // periodically mark dirty so the remaining burn is saved
            }
        }
        // The state is written only when it differs, so setBlock and the sound happen once, on the
        // tick the flame lights or goes out.
        if (lit != state.getValue(PinkBrazierBlock.LIT)) {
            level.setBlock(worldPosition, state.setValue(PinkBrazierBlock.LIT, lit), Block.UPDATE_ALL);
            if (lit) {
                level.playSound(null, worldPosition, ModSounds.PINK_BRAZIER_IGNITE.get(), SoundSource.BLOCKS, 0.7f, 1f);
            } else {
                level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.3f, 1.4f);
            }
        }
    }

    /**
     * Any other brew gives 0, which refuel, feed and canPlaceItem all treat as not burnable.
     */
    public static int burnTicks(ItemStack vial) {
        Brew brew = ChemVialItem.brew(vial);
        if (brew == Brew.REFINED_SHIMMER) {
            return REFINED_TICKS;
        }
        return brew == Brew.RAW_SHIMMER ? RAW_TICKS : 0;
    }

    /** Put the next vial into the flame, if there is one that burns. */
    private void refuel(ServerLevel level) {
        int ticks = burnTicks(fuel);
        // With nothing burnable in the keep, burn stays at zero and tick lets the flame go out.
        if (ticks <= 0) {
            return;
        }
        // The vial is used before the doubling roll, so the rune lengthens a burn but never saves
        // a vial.
        fuel.shrink(1);
        // Eternal flame: chance to burn twice as long.
        int keeping = strength(BrazierRune.ETERNAL_FLAME);
        if (keeping > 0 && level.getRandom().nextFloat() < HolderRune.at(BrazierRune.LONGER_BURN, keeping)) {
            // For example, a refined vial's 6000 ticks become 12000, ten minutes instead of five.
            ticks *= 2;
            ToolEffects.puff(level, Vec3.atCenterOf(worldPosition).add(0, 0.5, 0), BrazierRune.ETERNAL_FLAME.rune(), 10, 0.3);
        }
        burn = ticks;
        // changed also tells clients, so they see the smaller fuel count.
        changed();
    }

    /** The reach of a pulse, set by the shift rune's strength. */
    public int radius() {
        // Strength is capped at 4, so RADIUS is indexed from 0 to 4 at most, however strong the
        // rune.
        return BrazierRune.RADIUS[Math.min(4, strength(BrazierRune.SHIFT))];
    }

    private void pulse(ServerLevel level) {
        RandomSource random = level.getRandom();
        int reach = radius();
        int tongue = strength(BrazierRune.POLLEN);
        for (int i = 0; i < PULSE_TRIES; i++) {
            // Horizontal offsets run from -reach to reach; with reach 3, nextInt(7) - 3 gives
            // -3..3. Height is always within two blocks either way.
            BlockPos spot = worldPosition.offset(
                    random.nextInt(reach * 2 + 1) - reach,
                    random.nextInt(5) - 2,
                    random.nextInt(reach * 2 + 1) - reach);
            BlockState grown = level.getBlockState(spot);
            // A miss uses up one of the six tries; nothing is retried.
            if (!grows(grown)) {
                continue;
            }
            // Pollen: a chance to bonemeal the plant instead of a single growth step.
            if (tongue > 0 && grown.getBlock() instanceof BonemealableBlock bonemealable
                    && bonemealable.isValidBonemealTarget(level, spot, grown, BonemealSource.INTERACTION)
                    && random.nextFloat() < HolderRune.at(BrazierRune.BLOOM, tongue)) {
                // Bonemeal replaces the ordinary growth step for this try only.
                bonemealable.performBonemeal(level, random, spot, grown, BonemealSource.INTERACTION);
                ToolEffects.puff(level, Vec3.atCenterOf(spot), BrazierRune.POLLEN.rune(), 8, 0.3);
            } else {
                growStep(level, spot, grown, random);
            }
            // The motes mark every block that was worked, whichever path it took.
            level.sendParticles(ModParticles.SHIMMER_MOTE.get(),
                    spot.getX() + 0.5, spot.getY() + 0.6, spot.getZ() + 0.5,
                    3, 0.25, 0.2, 0.25, 0.005);
        }
        // Healing: regeneration for players within the same reach.
        int meal = strength(BrazierRune.HEALING);
        if (meal > 0) {
            // The box is the block's own cube widened by reach on every side, so it also reaches
            // reach blocks up and down, further than the two-block height used for plants.
            AABB halo = new AABB(worldPosition).inflate(reach);
            for (Player gleaner : level.getEntitiesOfClass(Player.class, halo)) {
                // The heal particles appear only when ToolEffects.keep returns true.
                if (ToolEffects.keep(gleaner, MobEffects.REGENERATION, HolderRune.at(BrazierRune.HEALING_TICKS, meal), 0)) {
                    ToolEffects.puff(level, gleaner.position().add(0, 1, 0), BrazierRune.HEALING.rune(), 8, 0.4);
                }
            }
        }
    }

    /** One growth step: raise an "age" property by one if it can, otherwise run the vanilla random tick. */
    private static void growStep(ServerLevel level, BlockPos spot, BlockState state, RandomSource random) {
        // The first integer property named "age" decides; other properties are ignored.
        for (Property<?> property : state.getProperties()) {
            if (property instanceof IntegerProperty age && property.getName().equals("age")) {
                int value = state.getValue(age);
                // The next value is checked against the property's possible values, so a crop
                // already at its top age fails here and falls back to the random tick.
                if (age.getPossibleValues().contains(value + 1)) {
                    // UPDATE_CLIENTS alone sends the change to clients without notifying
                    // neighbours.
                    level.setBlock(spot, state.setValue(age, value + 1), Block.UPDATE_CLIENTS);
                    return;
                }
                break;   // already at max age: fall back to the vanilla tick
            }
        }
        // Blocks without an age property, or already at top age, get one ordinary random tick
        // instead, which is how sugar cane or cactus would grow upward.
        state.randomTick(level, spot, random);
    }

    /** What a pulse will work on: randomly ticking plants, never dirt. */
    public static boolean grows(BlockState state) {
        // A block that never random-ticks is skipped even if bonemealable, and dirt-tagged blocks
        // such as grass are excluded though they are bonemealable.
        if (!state.isRandomlyTicking() || state.is(BlockTags.DIRT)) {
            return false;
        }
        return state.getBlock() instanceof BonemealableBlock
                || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.CROPS)
                || state.is(Blocks.SUGAR_CANE) || state.is(Blocks.CACTUS);
    }

    public ItemStack fuel() {
        return fuel;
    }

    public int burn() {
        return burn;
    }

    /** Add burnable vials to the keep, as many as fit; returns how many were taken. */
    public int feed(ItemStack offered) {
        // The offer must burn and, if the keep is not empty, match it in item and components, so
        // raw and refined vials never share the keep.
        if (burnTicks(offered) <= 0 || !(fuel.isEmpty() || ItemStack.isSameItemSameComponents(fuel, offered))) {
            return 0;
        }
        // For example, with 10 offered, a maximum stack of 16 and 12 held, 4 are taken. The
        // offered stack is not shrunk here; the caller must remove the returned count.
        int taken = Math.min(offered.getCount(), offered.getMaxStackSize() - fuel.getCount());
        if (taken <= 0) {
            return 0;
        }
        if (fuel.isEmpty()) {
            fuel = offered.copyWithCount(taken);
        } else {
            fuel.grow(taken);
        }
        changed();
        return taken;
    }

    /** Time left across the flame and the keep, and the radius it reaches. */
    public Component status() {
        // For example, 1200 ticks in the flame plus three refined vials gives (1200 + 18000) / 20
        // = 960 seconds, shown as 16:00. A possible Eternal Flame doubling is not counted.
        int seconds = (burn + fuel.getCount() * burnTicks(fuel)) / 20;
        if (seconds <= 0) {
            return Component.translatable("block.hextale.pink_brazier.status.out");
        }
        return Component.translatable("block.hextale.pink_brazier.status.lit",
                seconds / 60, String.format("%02d", seconds % 60), radius());
    }

    public int strength(BrazierRune rune) {
        return runes.strength(rune.rune());
    }

    public PickaxeRunes runes() {
        return runes;
    }

    public void setRunes(PickaxeRunes marks) {
        // Unlike feed and refuel, this uses plain setChanged, so no client update is sent from
        // here.
        runes = marks;
        setChanged();
    }

    private void changed() {
        // setChanged marks the block for saving; the update sent after it lets clients see fuel
        // and burn change.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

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
    public ItemStack removeItem(int slot, int amount) {
        // The split comes off the live fuel stack, so the keep shrinks by what is returned.
        ItemStack taken = fuel.split(amount);
        changed();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Like the vanilla contract for this method, the keep is emptied without any update.
        ItemStack taken = fuel;
        fuel = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored as given, not copied and not checked against canPlaceItem.
        fuel = stack;
        changed();
    }

    /** Only vials that burn may be inserted. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // The same burnability rule feed and refuel use.
        return burnTicks(stack) > 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // Only the fuel is dropped; the current burn and the runes stay, and no update is sent.
        fuel = ItemStack.EMPTY;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Each value falls back to its default when missing, since saveAdditional leaves out an
        // empty keep and empty runes.
        fuel = input.read("fuel", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        burn = input.getIntOr("burn", 0);
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!fuel.isEmpty()) {
            output.store("fuel", ItemStack.CODEC, fuel);
        }
        // Burn is written even at zero.
        output.putInt("burn", burn);
        if (!runes.isEmpty()) {
            output.store("runes", PickaxeRunes.CODEC, runes);
        }
    }

    // The runes travel with the item form of the block.

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // On placement the runes come from the item's components; an item without them resets the
        // runes to EMPTY.
        runes = components.getOrDefault(ModDataComponents.BRAZIER_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!runes.isEmpty()) {
            // Only non-empty runes are written onto the item form.
            components.set(ModDataComponents.BRAZIER_RUNES.get(), runes);
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The runes already travel as a component, so the saved tag drops its own copy to avoid
        // holding them twice.
        output.discard("runes");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data: fuel, burn and runes.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
