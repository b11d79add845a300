/*
 * Refines raw shimmer vials into refined shimmer vials over a set number of ticks, but only while
 * wantsHeat holds and ChemBurnerBlockEntity.under finds a burner below the still. serverTick hands
 * off to tick, which advances progress, calls refine when progress reaches refineTicks, copies the
 * working flag into the block state and throttles client syncs through the dirty flag. refine uses
 * up input, fills output and applies rune bonuses looked up through strength. The two-slot
 * container methods, feed/takeOutput, persistence and client sync all share the input, output,
 * progress and runes fields, and changed() both marks the entity for saving and pushes a block
 * update to clients.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.chem.HeatUser;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.StillRune;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The still: raw shimmer vials in the input, refined shimmer vials out. It only works while a Chem
 *  Burner is under it. A 2-slot container, so hoppers feed raw shimmer in from the top and sides and
 *  pull the refined vials out of the bottom. */
public class ChemStillBlockEntity extends BlockEntity implements WorldlyContainer, HeatUser {

    /**
     * Slot indices; getItem and setItemQuietly treat every slot other than INPUT as the output
     * slot.
     */
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;

    /** Raw shimmer vials consumed per refine cycle (one refined vial out). */
    public static final int RAW_PER_REFINED = 2;
    /** Ticks for a full refine without runes. */
    public static final int REFINE_TICKS = 400;

    /**
     * Working ticks reach clients at most once per 10 game ticks; a finished refine syncs at once
     * through changed().
     */
    private static final int SYNC_TICKS = 10;
    /**
     * Hoppers on the top or sides see only the input slot, and from below only the output slot.
     */
    private static final int[] TOP_AND_SIDES = {INPUT};
    private static final int[] BOTTOM = {OUTPUT};

    /**
     * Neither stack is ever null: an empty slot holds ItemStack.EMPTY.
     */
    private ItemStack input = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;
    /**
     * Ticks spent on the current refine; it is saved, and it keeps its value while the still is
     * idle, so a cycle resumes where it stopped.
     */
    private int progress;
    /** The still's own runes. */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    /**
     * Set on each working tick and cleared when tick sends the throttled sync.
     */
    private boolean dirty;

    public ChemStillBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHEM_STILL.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChemStillBlockEntity still) {
        // The cast requires a ServerLevel, so this method is only valid as the server-side ticker.
        still.tick((ServerLevel) level, state);
    }

    private void tick(ServerLevel level, BlockState state) {
        // Both conditions are needed: enough raw input with room in the output, and a burner
        // directly below.
        boolean working = wantsHeat() && ChemBurnerBlockEntity.under(level, worldPosition) != null;
        if (working) {
            progress++;
            dirty = true;
            // Uses >= so that if refineTicks drops mid-cycle (a Haste rune added), progress
            // already past the new limit finishes on the next tick.
            if (progress >= refineTicks()) {
                progress = 0;
                refine(level);
            }
        }

        // Writes the block state only when the flag changes, which avoids a full block update
        // every tick.
        if (working != state.getValue(ChemStillBlock.WORKING)) {
            level.setBlock(worldPosition, state.setValue(ChemStillBlock.WORKING, working), Block.UPDATE_ALL);
        }
        // With SYNC_TICKS 10, a sync fires on game times 0, 10, 20 and so on, whenever work
        // happened since the last one.
        if (dirty && level.getGameTime() % SYNC_TICKS == 0) {
            dirty = false;
            changed();
        }
    }

    @Override
    public boolean wantsHeat() {
        // For example, one raw vial returns false because a refine needs two, and a full output
        // stack also stops the still.
        return isRaw(input) && input.getCount() >= RAW_PER_REFINED
                && output.getCount() < output.getMaxStackSize();
    }

    /** Ticks a refine takes, shortened by the Haste rune. */
    public int refineTicks() {
        // Without Haste a refine takes 400 ticks; with it, 400 is scaled by the factor
        // HolderRune.at gives for that strength and rounded, so a factor of 0.75 would give 300.
        int haste = strength(StillRune.HASTE);
        return haste > 0
                ? Math.round(REFINE_TICKS * HolderRune.at(StillRune.FASTER, haste))
                : REFINE_TICKS;
    }

    private void refine(ServerLevel level) {
        // Safe to take two here because tick only reaches refine after wantsHeat confirmed at
        // least RAW_PER_REFINED raw vials.
        input.shrink(RAW_PER_REFINED);

        Vec3 at = Vec3.atCenterOf(worldPosition);
        int made = 1;

        // The Steam rune gives a chance, set by its strength, to produce a second vial per cycle.
        int steam = strength(StillRune.STEAM);
        if (steam > 0 && level.getRandom().nextFloat() < HolderRune.at(StillRune.SECOND_VIAL, steam)) {
            made++;
            ToolEffects.puff(level, at.add(0, 0.3, 0), StillRune.STEAM.rune(), 10, 0.3);
        }

        // An empty output is capped at 16; otherwise the room is what the stack can still hold.
        // With 15 of 16 vials, room is 1, so a Steam bonus vial is lost.
        int room = output.isEmpty() ? 16 : output.getMaxStackSize() - output.getCount();
        made = Math.min(made, room);
        // A new stack is created only when the slot is empty; otherwise the existing refined stack
        // grows.
        if (output.isEmpty()) output = ChemVialItem.of(Brew.REFINED_SHIMMER, made);
        else output.grow(made);

        // The Radiance rune awards experience by the amount HolderRune.at gives for its strength.
        int radiance = strength(StillRune.RADIANCE);
        if (radiance > 0) {
            ExperienceOrb.award(level, at.add(0, 0.5, 0), HolderRune.at(StillRune.EXPERIENCE, radiance));
            ToolEffects.puff(level, at.add(0, 0.4, 0), StillRune.RADIANCE.rune(), 6, 0.3);
        }

        int purification = strength(StillRune.PURIFICATION);
        // The Purification rune gives a strength-based chance to drop a synthetic crystal above
        // the still.
        if (purification > 0 && level.getRandom().nextFloat() < HolderRune.at(StillRune.CRYSTAL, purification)) {
            Containers.dropItemStack(level, at.x, at.y + 0.6, at.z,
                    new ItemStack(ModItems.SYNTHETIC_CRYSTAL.get()));
            ToolEffects.puff(level, at.add(0, 0.6, 0), StillRune.PURIFICATION.rune(), 16, 0.35);
        }

        level.sendParticles(ModParticles.SHIMMER_MOTE.get(), at.x, at.y + 0.2, at.z, 10, 0.25, 0.2, 0.25, 0.01);
        // Pitch varies between 0.95 and 1.05 on each refine.
        level.playSound(null, worldPosition, ModSounds.CHEM_STILL_DRIP.get(), SoundSource.BLOCKS,
                0.7f, 0.95f + level.getRandom().nextFloat() * 0.1f);
        // Pushes the refine result to clients immediately, instead of waiting for the throttled
        // sync.
        changed();
    }

    // --- access ---

    public static boolean isRaw(ItemStack stack) {
        // A vial counts as raw only if its brew is RAW_SHIMMER.
        return ChemVialItem.brew(stack) == Brew.RAW_SHIMMER;
    }

    public ItemStack input() {
        return input;
    }

    public ItemStack output() {
        return output;
    }

    public float progress() {
        // Fraction of the current cycle, e.g. 200 of 400 ticks gives 0.5; status turns it into a
        // percentage.
        return (float) progress / refineTicks();
    }

    /** Pulls raw shimmer from {@code stack} into the input slot; returns how much was taken. */
    public int feed(ItemStack stack) {
        // Rejects anything that isn't raw shimmer, or that differs in item or components from a
        // non-empty input.
        if (!isRaw(stack) || !(input.isEmpty() || ItemStack.isSameItemSameComponents(input, stack))) return 0;
        // Fills only up to the stack limit: with 10 in the input, 20 offered and a limit of 16, 6
        // are taken.
        int taken = Math.min(stack.getCount(), stack.getMaxStackSize() - input.getCount());
        if (taken <= 0) return 0;
        // The argument stack is not shrunk here; the caller removes the returned count from its
        // own stack.
        if (input.isEmpty()) input = stack.copyWithCount(taken);
        else input.grow(taken);
        changed();
        return taken;
    }

    /** Takes the finished vials out, leaving the output slot empty. */
    public ItemStack takeOutput() {
        // Hands the live stack to the caller, which owns it from then on.
        ItemStack taken = output;
        output = ItemStack.EMPTY;
        changed();
        return taken;
    }

    /** A short description of what the still is doing. */
    public Component status() {
        // Checks run in the same order as the work conditions: input, output room, then heat.
        if (!isRaw(input) || input.getCount() < RAW_PER_REFINED) {
            return Component.translatable("block.hextale.chem_still.status.empty", input.getCount());
        }
        if (output.getCount() >= output.getMaxStackSize()) {
            return Component.translatable("block.hextale.chem_still.status.full");
        }
        if (ChemBurnerBlockEntity.under(level, worldPosition) == null) {
            return Component.translatable("block.hextale.chem_still.status.cold");
        }
        // Reports progress as a whole percent, e.g. 0.5 becomes 50.
        return Component.translatable("block.hextale.chem_still.status.working", Math.round(progress() * 100));
    }

    /** The strength of a {@link StillRune} on this still. */
    public int strength(StillRune rune) {
        // Strength is looked up through the rune that the StillRune wraps.
        return runes.strength(rune.rune());
    }

    public PickaxeRunes runes() {
        return runes;
    }

    public void setRunes(PickaxeRunes runes) {
        // Only marks the entity for saving; clients see the new runes with the next changed()
        // call.
        this.runes = runes;
        setChanged();
    }

    private void changed() {
        setChanged();
        // Block updates are sent from the server side only.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- WorldlyContainer (GUI + hopper automation) ---

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Only the DOWN face reaches the output slot.
        return side == Direction.DOWN ? BOTTOM : TOP_AND_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Hoppers may insert only raw shimmer, and only into the input slot.
        return slot == INPUT && isRaw(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Extraction is allowed only from the output slot, which getSlotsForFace exposes only
        // below.
        return slot == OUTPUT;
    }

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return input.isEmpty() && output.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == INPUT ? input : output;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // split removes the items from the slot's stack in place, so the slot keeps what is left.
        ItemStack taken = getItem(slot).split(count);
        changed();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Empties the slot without calling changed().
        ItemStack taken = getItem(slot);
        setItemQuietly(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        setItemQuietly(slot, stack);
        changed();
    }

    private void setItemQuietly(int slot, ItemStack stack) {
        if (slot == INPUT) input = stack;
        else output = stack;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == INPUT && isRaw(stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // Clears only the stacks; progress and runes stay, and nothing is synced.
        input = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
    }

    // --- persistence ---

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to empty stacks, zero progress and no runes, which matches
        // saveAdditional skipping empty values.
        this.input = input.read("input", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        this.output = input.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        this.progress = input.getIntOr("progress", 0);
        this.runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty stacks and empty runes are not written; loadAdditional restores them as defaults.
        if (!this.input.isEmpty()) output.store("input", ItemStack.CODEC, this.input);
        if (!this.output.isEmpty()) output.store("output", ItemStack.CODEC, this.output);
        output.putInt("progress", this.progress);
        if (!runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, runes);
    }

    /** Runes travel in the block item's data components. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // A placed still takes its runes from the block item's STILL_RUNES component, or none if
        // it has no such component.
        runes = components.getOrDefault(ModDataComponents.STILL_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // When the block is turned back into an item, non-empty runes go onto that item as
        // STILL_RUNES.
        if (!runes.isEmpty()) components.set(ModDataComponents.STILL_RUNES.get(), runes);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The runes already travel as a component, so the saved copy is dropped from the item's
        // tag.
        output.discard("runes");
    }

    // --- client sync ---

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds the same fields as saveAdditional, so clients receive input,
        // output, progress and runes.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Carries getUpdateTag's data to clients whenever changed() sends a block update.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
