/*
 * Runs a feeding-and-shedding loop for a block that holds an axolotl bucket. On each server tick,
 * serverTick calls tick, which refills one banked meal from the fish slot when none remain. While
 * a meal is banked and the output slot has room, tick advances progress and calls shed once
 * progress reaches shedTicks(); shed makes slime, usually spends a meal and applies the rune
 * effects. Healing pulses run under the same fed-and-room condition. State changes mostly go
 * through changed(), which marks the block dirty and pushes the full custom data to clients. The
 * fish and slime stacks are also exposed to hoppers as a two-slot WorldlyContainer.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.TankRune;
import com.galtaria.hextale.runework.ToolEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Axolotl Tank: holds an axolotl that, while fed fish, sheds regenerative slime into an output slot that
 * hoppers can pull from. Its tank {@linkplain TankRune runes} shorten the cycle, add slime, spare meals, grant
 * experience or heal nearby players.
 */
public class AxolotlTankBlockEntity extends BlockEntity implements WorldlyContainer {

    /** Slots: fish in ({@link #isFood(ItemStack)}) and shed slime out. */
    public static final int FOOD = 0;
    public static final int OUTPUT = 1;

    /** Base ticks per shed. */
    public static final int SHED_TICKS = 1800;

    /** Most banked meals that {@link #feedBucket} may top up to. */
    public static final int MAX_MEALS = 16;

    /** Meals added by one {@link #feedBucket} call. */
    public static final int BUCKET_MEALS = 4;

    /** Ticks between healing pulses. */
    private static final int HEALING_EVERY = 80;

    /**
     * Hoppers see only the food slot from the top and sides, and only the output slot from below.
     */
    private static final int[] TOP_AND_SIDES = {FOOD};
    private static final int[] BOTTOM = {OUTPUT};

    /** The held axolotl (a bucket). Empty until let in. */
    private ItemStack axolotl = ItemStack.EMPTY;

    /**
     * The two container slots; getItem, setItem and the save keys "food" and "output" map onto
     * these fields.
     */
    private ItemStack food = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;

    /** Banked meals: refilled one at a time from the food slot or by {@link #feedBucket}; a shed usually eats one. */
    private int meals;

    /**
     * Ticks counted toward the next shed; it is reset to 0 after each shed and whenever an axolotl
     * is let in or taken out.
     */
    private int progress;

    /**
     * Rune strengths read by strength(); it is filled from the placed item's TANK_RUNES component
     * or from saved data.
     */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    public AxolotlTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AXOLOTL_TANK.get(), pos, state);
    }

    /**
     * The level is cast to ServerLevel, so this must only be registered as the server-side ticker.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AxolotlTankBlockEntity tank) {
        tank.tick((ServerLevel) level);
    }

    private void tick(ServerLevel level) {
        // Nothing happens without an axolotl.
        if (axolotl.isEmpty()) {
            return;
        }
        // Only one fish is eaten, and only when no meal is banked, so the fish slot acts as a
        // reserve, one meal per fish.
        if (meals <= 0 && !food.isEmpty()) {
            food.shrink(1);
            meals = 1;
            changed();
        }
        // Shedding and healing both need a meal and room in the output slot.
        if (meals > 0 && output.getCount() < output.getMaxStackSize()) {
            progress++;
            // With no haste this fires after 1800 fed ticks; a full output slot pauses the count
            // rather than resetting it.
            if (progress >= shedTicks()) {
                progress = 0;
                shed(level);
            }
            // Healing keys off world time rather than this tank's progress, so it pulses every 80
            // game ticks, but only while the tank is fed and has room.
            if (level.getGameTime() % HEALING_EVERY == 0L) {
                heal(level);
            }
        }
    }

    /** Ticks per shed: {@link #SHED_TICKS}, cut by {@link TankRune#HASTE}. */
    public int shedTicks() {
        int haste = strength(TankRune.HASTE);
        // The base is scaled by the rune factor and rounded; for example, a factor of 0.75 would
        // give 1800 × 0.75 = 1350 ticks per shed.
        return haste > 0 ? Math.round(SHED_TICKS * HolderRune.at(TankRune.SOONER, haste)) : SHED_TICKS;
    }

    /** One shed: slime into the output, usually a meal eaten, plus the rune effects. */
    private void shed(ServerLevel level) {
        Vec3 at = Vec3.atCenterOf(worldPosition);
        int made = 1;
        int spring = strength(TankRune.SPRING);
        // Spring rolls once per shed, adding at most one extra slime.
        if (spring > 0 && level.getRandom().nextFloat() < HolderRune.at(TankRune.MORE_SLIME, spring)) {
            made++;
            ToolEffects.puff(level, at, TankRune.SPRING.rune(), 10, 0.3);
        }
        // Dam: a chance that the shed costs no meal.
        int dam = strength(TankRune.DAM);
        if (dam > 0 && level.getRandom().nextFloat() < HolderRune.at(TankRune.MEAL_SPARED, dam)) {
            ToolEffects.puff(level, at, TankRune.DAM.rune(), 6, 0.3);
        } else {
            meals--;
        }
        // Radiance: the shed also drops experience.
        int radiance = strength(TankRune.RADIANCE);
        if (radiance > 0) {
            // The orb spawns 0.6 blocks above the block centre with the rune's experience amount
            // for this strength.
            ExperienceOrb.award(level, at.add(0.0, 0.6, 0.0), HolderRune.at(TankRune.EXPERIENCE, radiance));
            ToolEffects.puff(level, at.add(0.0, 0.4, 0.0), TankRune.RADIANCE.rune(), 6, 0.3);
        }
        ItemStack slime = new ItemStack(ModItems.REGENERATIVE_SLIME.get(), made);
        if (output.isEmpty()) {
            output = slime;
        } else {
            // Growth is capped at the stack limit; for example, with 63 slime out and 2 made, only
            // 1 is added. tick only sheds while there is room, so at least one always fits.
            output.grow(Math.min(made, output.getMaxStackSize() - output.getCount()));
        }
        level.sendParticles(ModParticles.bubble(0xA6DCF6), at.x, at.y - 0.1, at.z, 14, 0.2, 0.2, 0.2, 0.02);
        level.sendParticles(ModParticles.SHIMMER_MOTE.get(), at.x, at.y + 0.1, at.z, 6, 0.2, 0.15, 0.2, 0.005);
        level.playSound(null, worldPosition, ModSounds.AXOLOTL_TANK_SHED.get(), SoundSource.BLOCKS, 0.6F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        // A single changed() call covers the meal, output and effects, so clients see the new
        // count and meals together.
        changed();
    }

    /** {@link TankRune#HEALING}: keeps regeneration on nearby players. */
    private void heal(ServerLevel level) {
        int healing = strength(TankRune.HEALING);
        if (healing <= 0) {
            return;
        }
        // The box is the block's own cube grown by 6 blocks on each side, a 13×13×13 region.
        AABB around = new AABB(worldPosition).inflate(6.0);
        for (Player player : level.getEntitiesOfClass(Player.class, around)) {
            // The particle puff plays only for players for whom keep reports true.
            if (ToolEffects.keep(player, MobEffects.REGENERATION, HolderRune.at(TankRune.HEALING_TICKS, healing), 0)) {
                ToolEffects.puff(level, player.position().add(0.0, 1.0, 0.0), TankRune.HEALING.rune(), 8, 0.4);
            }
        }
    }

    public boolean hasAxolotl() {
        return !axolotl.isEmpty();
    }

    /** The held axolotl's variant. */
    public Axolotl.Variant variant() {
        return axolotl.getOrDefault(DataComponents.AXOLOTL_VARIANT, Axolotl.Variant.DEFAULT);
    }

    /** Lets an axolotl bucket into an empty tank. */
    public boolean letIn(ItemStack bucket) {
        // Refused if an axolotl is already inside or the stack is not an axolotl bucket.
        if (!axolotl.isEmpty() || !bucket.is(Items.AXOLOTL_BUCKET)) {
            return false;
        }
        // Only a one-item copy is kept; this method does not shrink the caller's stack.
        axolotl = bucket.copyWithCount(1);
        progress = 0;
        changed();
        return true;
    }

    /** Takes the axolotl back out. */
    public ItemStack takeOut() {
        // An empty tank returns EMPTY here but still resets progress and sends an update.
        ItemStack taken = axolotl;
        axolotl = ItemStack.EMPTY;
        progress = 0;
        changed();
        return taken;
    }

    /** What an axolotl will eat: anything tagged as fish. */
    public static boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.FISHES);
    }

    public int meals() {
        return meals;
    }

    /** Adds {@link #BUCKET_MEALS} meals unless that would pass {@link #MAX_MEALS}. */
    public boolean feedBucket() {
        // For example, 12 meals becomes 16; at 13 the call is refused, since 17 would pass the
        // cap.
        if (meals + BUCKET_MEALS > MAX_MEALS) {
            return false;
        }
        meals += BUCKET_MEALS;
        changed();
        return true;
    }

    /**
     * Moves as much of the stack into the food slot as fits; returns how many were taken.
     */
    public int feed(ItemStack stack) {
        // Rejected unless the stack is fish and the slot is empty or holds the same item with the
        // same components.
        if (!isFood(stack) || !(food.isEmpty() || ItemStack.isSameItemSameComponents(food, stack))) {
            return 0;
        }
        // The room is measured against the incoming stack's limit; for example, 60 cod in the slot
        // and a stack of 10 offered gives min(10, 64 − 60) = 4 taken.
        int taken = Math.min(stack.getCount(), stack.getMaxStackSize() - food.getCount());
        if (taken <= 0) {
            return 0;
        }
        if (food.isEmpty()) {
            food = stack.copyWithCount(taken);
        } else {
            food.grow(taken);
        }
        changed();
        return taken;
    }

    public ItemStack output() {
        return output;
    }

    public ItemStack takeOutput() {
        ItemStack taken = output;
        output = ItemStack.EMPTY;
        changed();
        return taken;
    }

    /** The shed cycle's progress from 0 to 1. */
    public float progress() {
        // For example, 900 of 1800 ticks gives 0.5.
        return (float) progress / shedTicks();
    }

    /** Status line for the tank. */
    public Component status() {
        if (axolotl.isEmpty()) {
            return Component.translatable("block.hextale.axolotl_tank.status.empty");
        }
        // A tank counts as hungry only when no meal is banked and the fish slot is also empty.
        if (meals <= 0 && food.isEmpty()) {
            return Component.translatable("block.hextale.axolotl_tank.status.hungry");
        }
        // The full check comes before the timer, so a blocked tank reports full instead of a
        // frozen countdown.
        if (output.getCount() >= output.getMaxStackSize()) {
            return Component.translatable("block.hextale.axolotl_tank.status.full");
        }
        // Remaining ticks are turned into whole seconds; for example, 1800 − 300 = 1500 ticks
        // gives 75 s, shown as 1 and "15". The meal count adds banked meals to the fish waiting in
        // the slot.
        int seconds = Math.max(0, shedTicks() - progress) / 20;
        return Component.translatable("block.hextale.axolotl_tank.status.fed",
                meals + food.getCount(), seconds / 60, String.format("%02d", seconds % 60));
    }

    /**
     * A strength of 0 or less is treated everywhere in this class as the rune being absent.
     */
    public int strength(TankRune rune) {
        return runes.strength(rune.rune());
    }

    public PickaxeRunes runes() {
        return runes;
    }

    /**
     * This uses setChanged directly, so unlike changed() it sends no block update to clients.
     */
    public void setRunes(PickaxeRunes runes) {
        this.runes = runes;
        setChanged();
    }

    private void changed() {
        setChanged();
        // level is null before the block entity is placed; on the client, no update is sent.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The axolotl is not one of the two container slots, so it is dropped here at the block
        // centre and cleared.
        if (level != null && !axolotl.isEmpty()) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, axolotl);
            axolotl = ItemStack.EMPTY;
        }
    }

    // --- Containers: fish in from the top and sides, slime out the bottom ---

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Down reaches only the output slot; every other face reaches only the food slot.
        return side == Direction.DOWN ? BOTTOM : TOP_AND_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Hoppers may insert only fish, and only into the food slot.
        return slot == FOOD && isFood(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Extraction is allowed only from the output slot, which only the bottom face exposes.
        return slot == OUTPUT;
    }

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // The held axolotl is ignored here, since it is not a container slot.
        return food.isEmpty() && output.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        // Any slot index other than FOOD maps to the output stack.
        return slot == FOOD ? food : output;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // split shrinks the live slot stack in place, so no setItem call is needed before
        // changed().
        ItemStack taken = getItem(slot).split(count);
        changed();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = getItem(slot);
        // This clears the slot without calling changed(), so no client update is sent.
        setItemQuietly(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        setItemQuietly(slot, stack);
        changed();
    }

    private void setItemQuietly(int slot, ItemStack stack) {
        if (slot == FOOD) {
            food = stack;
        } else {
            output = stack;
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == FOOD && isFood(stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // The axolotl and meals are kept; only the two container slots are emptied.
        food = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
    }

    // --- I/O ---

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys mean empty stacks, matching saveAdditional, which writes only non-empty
        // ones.
        axolotl = input.read("axolotl", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        food = input.read("food", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        output = input.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        meals = input.getIntOr("meals", 0);
        progress = input.getIntOr("progress", 0);
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!axolotl.isEmpty()) {
            output.store("axolotl", ItemStack.CODEC, axolotl);
        }
        if (!food.isEmpty()) {
            output.store("food", ItemStack.CODEC, food);
        }
        // The parameter named output shadows the field, hence this.output for the slime stack.
        if (!this.output.isEmpty()) {
            output.store("output", ItemStack.CODEC, this.output);
        }
        output.putInt("meals", meals);
        output.putInt("progress", progress);
        if (!runes.isEmpty()) {
            output.store("runes", PickaxeRunes.CODEC, runes);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // When placed from an item, the tank's runes come from the item's TANK_RUNES component, or
        // are empty.
        runes = components.getOrDefault(ModDataComponents.TANK_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Runes are written to the dropped item only when some exist.
        if (!runes.isEmpty()) {
            components.set(ModDataComponents.TANK_RUNES.get(), runes);
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The runes already travel as the component, so the raw "runes" key is removed from the
        // item's stored block data to avoid carrying them twice.
        output.discard("runes");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full custom data goes to clients, so the client copy knows the axolotl, slots, meals
        // and progress for status and progress().
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // This packet is what changed()'s sendBlockUpdated delivers to nearby clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
