package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.BatteryRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ToolEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * THE CRYSTAL BATTERY - a charge store. Soak it with charged crystals; it TOPS UP every
 * HEXWORKBENCH within {@link #reach()} blocks horizontally (and 2 vertically), giving at most
 * {@link #FEED} charge per bench every {@link #FEED_TICKS} ticks.
 * <p>
 * The block's LEVEL (0..4) shows the fill in quarters and a comparator reads 0..15.
 * {@link #soak} raises the charge, {@link #draw} takes up to a requested amount. Charge streams
 * to the benches as visible motes. Runes and charge persist on the item through data components.
 */
public class CrystalBatteryBlockEntity extends BlockEntity {
    public static final int CAPACITY = 600;
    public static final int REACH = 4;        // bench search radius in blocks
    /** Ticks between feed pulses (once a second). */
    public static final int FEED_TICKS = 20;
    /** Most charge delivered to each bench per pulse. */
    public static final int FEED = 6;

    private static final int HEXTECH = 0x7FD8FF; // ring halo + the trickle streaming to benches

    private int charge;
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    public CrystalBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRYSTAL_BATTERY.get(), pos, state);
    }

    // --- runes ---------------------------------------------------------------

    public int charge() {
        return charge;
    }

    /**
     * Equipped strength of one battery rune, {@code 0} when unequipped.
     */
    public int strength(BatteryRune rune) {
        return runes.strength(rune.rune());
    }

    /**
     * Replaces the equipped runes.
     */
    public void setRunes(PickaxeRunes snapshot) {
        runes = snapshot;
        setChanged();
    }

    /**
     * Runed capacity: {@link #CAPACITY} x (1 + the ROOM bonus of the CACHE rune).
     */
    public int capacity() {
        int lv = strength(BatteryRune.CACHE);
        // Example: a ROOM bonus of 0.5 gives round(600 * 1.5) = 900.
        return Math.round(CAPACITY * (1 + (lv > 0 ? HolderRune.at(BatteryRune.ROOM, lv) : 0)));
    }

    /**
     * Runed bench reach: {@link #REACH} + the CHAIN_LIGHTNING rune's REACH bonus in blocks.
     */
    public int reach() {
        int lv = strength(BatteryRune.CHAIN_LIGHTNING);
        return REACH + (lv > 0 ? HolderRune.at(BatteryRune.REACH, lv) : 0);
    }

    /**
     * Soak in the charge of a crystal. {@code false} when the crystal carries no charge or
     * its charge would not fit - a battery never eats more than it can hold.
     */
    public boolean soak(ItemStack crystal) {
        int amount = HexWorkbenchBlockEntity.chargeOf(crystal);
        // A crystal is taken whole or not at all. The fit test uses the crystal's plain charge,
        // not the bonus.
        if (amount <= 0 || charge + amount > capacity()) return false;
        int dam = strength(BatteryRune.DAM);
        // The bonus is only rolled with a DAM rune equipped and a level present.
        boolean bonus = dam > 0 && level != null
                && level.getRandom().nextFloat() < HolderRune.at(BatteryRune.BONUS, dam);
        // The DAM bonus adds half the crystal's charge, rounded down (7 gives 3). Anything past
        // capacity is cut off, so part of a bonus can be lost.
        charge = Math.min(capacity(), charge + amount + (bonus ? amount / 2 : 0));
        changed();
        if (level instanceof ServerLevel server) {
            Vec3 c = Vec3.atCenterOf(worldPosition);
            server.sendParticles(ModParticles.ring(HEXTECH), c.x, c.y, c.z, 0, 0.9, 0.0, 0.0, 1.0);
            server.sendParticles(ModParticles.spark(0x5CC8F2), c.x, c.y, c.z, 8, 0.2, 0.2, 0.2, 0.08);
            server.playSound(null, worldPosition, ModSounds.ORB_AWAKEN.get(), SoundSource.BLOCKS,
                    0.5F, 1.6F);
            if (bonus) ToolEffects.puff(server, c.add(0, 0.4, 0), BatteryRune.DAM.rune(), 6, 0.3);
        }
        return true;
    }

    /**
     * Draws up to the requested amount, returning what was actually drawn.
     */
    public int draw(int amount) {
        int taken = Math.min(amount, charge);
        if (taken > 0) {
            charge -= taken;
            changed();
        }
        return taken;
    }

    /**
     * Analog line of the contents for the comparator: 0 empty..15 full.
     */
    public int signal() {
        // Any charge above zero reads at least 1. At capacity 600, 300 charge gives 1 + round(7.0)
        // = 8 and a full battery gives 15.
        return charge <= 0 ? 0 : 1 + Math.round(14f * charge / capacity());
    }

    public Component status() {
        return Component.translatable("block.hextale.crystal_battery.status", charge, capacity());
    }

    // --- internals -----------------------------------------------------------

    private void changed() {
        setChanged();
        // Without a level, the entity is only marked dirty.
        if (level == null) return;
        // Fill in quarters. With capacity 600: charge 1..150 gives 1, 151 gives 2, and 451..600
        // gives 4. The +1 in the divisor keeps a full battery at 4, and max(1, ...) never lets the
        // divisor reach zero.
        int quarters = charge <= 0 ? 0
                : Math.min(4, 1 + charge * 4 / Math.max(1, capacity() + 1));
        BlockState state = getBlockState();
        if (state.getValue(CrystalBatteryBlock.LEVEL) != quarters) {
            // The state is only written when the quarter changes. Flag 3 notifies neighbours and
            // sends the change to clients.
            level.setBlock(worldPosition, state.setValue(CrystalBatteryBlock.LEVEL, quarters), 3);
        }
        // Comparators are always told, because the 0..15 signal can change within a quarter.
        level.updateNeighbourForOutputSignal(worldPosition, state.getBlock());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CrystalBatteryBlockEntity battery) {
        // Batteries pulse on a phase of the 20-tick cycle taken from their position, so nearby
        // batteries feed on different ticks. floorMod keeps the phase in 0..19 even when
        // pos.asLong() is negative.
        if (battery.charge <= 0 || level.getGameTime() % FEED_TICKS != Math.floorMod(pos.asLong(),
                FEED_TICKS)) {
            return;
        }
        if (!(level instanceof ServerLevel server)) return;
        // top up the benches in reach
        int reach = battery.reach();
        for (BlockPos candidate : BlockPos.betweenClosed(pos.offset(-reach, -2, -reach),
                pos.offset(reach, 2, reach))) {
            // Stop as soon as the charge runs out. Benches that come earlier in the scan order get
            // fed first.
            if (battery.charge <= 0) break;
            if (level.getBlockEntity(candidate)
                    instanceof HexWorkbenchBlockEntity bench) {
                // Each bench gets at most FEED per pulse, and only what it reports as accepted is
                // taken from the charge.
                int given = bench.receive(Math.min(FEED, battery.charge));
                if (given > 0) {
                    battery.charge -= given;
                    // the visible trickle: a line of motes between the pad and THIS bench.
                    Vec3 to = Vec3.atCenterOf(candidate).add(0, 0.5, 0);
                    Vec3 c = Vec3.atCenterOf(pos);
                    for (int i = 0; i < 3; i++) {
                        // With a count of 0, each call sends one particle and uses the three
                        // offsets as its motion. Here that motion is the vector from the bench to
                        // the battery centre, and three calls make three motes.
                        server.sendParticles(ModParticles.flow(HEXTECH), to.x, to.y, to.z, 0,
                                c.x - to.x, c.y - to.y, c.z - to.z, 1.0);
                    }
                }
            }
        }
        // The level state and comparator are refreshed once per pulse, after all benches were fed.
        battery.changed();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        charge = input.getIntOr("charge", 0);
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("charge", charge);
        // Empty runes are not written; loading falls back to EMPTY.
        if (!runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, runes);
    }

    // Runes + charge ride the ITEM as data components, so a battery broken
    // and placed again keeps both.
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        runes = components.getOrDefault(ModDataComponents.BATTERY_RUNES.get(),
                PickaxeRunes.EMPTY);
        charge = components.getOrDefault(ModDataComponents.BATTERY_CHARGE.get(), 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!runes.isEmpty()) components.set(ModDataComponents.BATTERY_RUNES.get(), runes);
        // Zero charge is left off the item and reads back as 0 when placed.
        if (charge > 0) components.set(ModDataComponents.BATTERY_CHARGE.get(), charge);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // These keys travel as item components, so they are dropped from the saved tag.
        output.discard("runes");
        output.discard("charge");
    }
}
