package com.galtaria.hextale.block;

import com.mojang.serialization.Codec;
import com.galtaria.hextale.crafting.Cleavage;
import com.galtaria.hextale.menu.LapidaryMenu;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Hex Lapidary's state: input and disc slots, an output, and the live cut. The
 * cleavage math owns the rules; this entity holds the ground facets and the cracks, so
 * closing the screen never throws a cut away. The crystal goes in from the top, the disc
 * from the sides, and the output comes out the bottom; automation never gets at the
 * cutting itself.
 */
public class LapidaryBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {

    /**
     * Slot indices. SIZE must stay one past the highest index, because items is sized by it and
     * loading rebuilds the list with it.
     */
    public static final int INPUT = 0;
    public static final int DISC = 1;
    public static final int OUTPUT = 2;
    public static final int SIZE = 3;

    /** Dusts a botched first-grade cut scatters. */
    public static final int FIRST_DUST = 2;
    /** Dusts a botched finishing cut scatters. */
    public static final int FINISH_DUST = 5;

    /**
     * Each face reaches exactly one slot; getSlotsForFace picks between these.
     */
    private static final int[] TOP = {INPUT};
    private static final int[] SIDES = {DISC};
    private static final int[] BOTTOM = {OUTPUT};

    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    // The live cut. Only written server side.
    private long seed;
    private int[] ground = new int[0];
    private int cracks;
    private float heat;
    private long lastStroke;

    /**
     * The last finished cut: +1 a gem, -1 dust, 0 nothing yet. {@code outcomeAt} is the
     * tick it happened, so a repeat outcome still reads as a fresh moment.
     */
    private int outcome;
    /**
     * Starts 1000 ticks in the past, so even at game time 0 no outcome reads as having just
     * happened.
     */
    private long outcomeAt = -1000L;

    public LapidaryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAPIDARY.get(), pos, state);
    }

    /** The cut a crystal + disc pair would take, or null if this disc can't cut this crystal. */
    public static Cleavage.@Nullable Grade grade(ItemStack crystal, ItemStack disc) {
        // A master disc cuts either grade. A plain disc only does the first-grade cut of unstable
        // hextech.
        boolean master = disc.is(ModItems.MASTER_CUTTING_DISC.get());
        if (crystal.is(ModItems.UNSTABLE_HEXTECH.get()) && (master || disc.is(ModItems.CUTTING_DISC.get()))) {
            return Cleavage.Grade.FIRST;
        }
        if (crystal.is(ModItems.HEXTECH_CRYSTAL.get()) && master) {
            return Cleavage.Grade.FINISH;
        }
        return null;
    }

    public Cleavage.@Nullable Grade grade() {
        return grade(items.get(INPUT), items.get(DISC));
    }

    /** A master disc cuts a first-grade crystal twice as fast. */
    public float speed() {
        // Only first-grade cuts speed up; a finishing cut always runs at 1.
        return grade() == Cleavage.Grade.FIRST && items.get(DISC).is(ModItems.MASTER_CUTTING_DISC.get()) ? 2f : 1f;
    }

    /** A snapshot of the live cut, for the screen — or null with nothing to cut. */
    public Cleavage.@Nullable Cut cut() {
        Cleavage.Grade g = grade();
        return g == null ? null : new Cleavage.Cut(g, seed, ground, cracks, heat);
    }

    public long seed() {
        return seed;
    }

    public int outcome() {
        return outcome;
    }

    public long outcomeAt() {
        return outcomeAt;
    }

    /** Why this setup can't cut right now, or null when it can — the screen's red reason line. */
    public @Nullable String blocked() {
        // Checked in this order, so only the first missing piece is reported.
        if (items.get(INPUT).isEmpty()) {
            return "no_crystal";
        }
        if (items.get(DISC).isEmpty()) {
            return "no_disc";
        }
        if (grade() == null) {
            return "wrong_disc";
        }
        // The output must be empty because finish sets the output slot outright rather than adding
        // to it.
        return items.get(OUTPUT).isEmpty() ? null : "output_full";
    }

    /** Fresh cut state for the current input pairing. */
    private void freshCut() {
        // With no level yet the seed falls back to 0; the next fresh cut made with a level draws a
        // real one.
        seed = level == null ? 0L : level.getRandom().nextLong();
        Cleavage.Grade g = grade();
        // One entry per facet of the grade, or none when this pair can't cut.
        ground = new int[g == null ? 0 : g.facets];
        cracks = 0;
        heat = 0f;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Read before super.setItem replaces the slot, so old and new can be compared.
        ItemStack before = items.get(slot);
        // Only a different crystal item or different components resets the cut. A count change on
        // the same crystal keeps it.
        boolean newCrystal = slot == INPUT && !ItemStack.isSameItemSameComponents(before, stack);
        super.setItem(slot, stack);
        // A disc swap resets only when the facet count changes. Swapping a plain disc for a master
        // disc on unstable hextech keeps the first-grade cut.
        if (newCrystal || (slot == DISC && ground.length != (grade() == null ? 0 : grade().facets))) {
            freshCut();
        }
        setChanged();
    }

    /**
     * Drag the disc at the crystal — the screen's input, server side. The rest since the
     * last stroke is handed to the cut; the stroke's length is clamped to 1..200 ticks.
     */
    public void stroke(ServerPlayer player, float angle, int ticks) {
        Cleavage.Cut cut = cut();
        // The pattern variable limits this to the server and shadows the field with a ServerLevel.
        if (cut == null || blocked() != null || !(level instanceof ServerLevel level)) {
            return;
        }
        // Clamped before any use, so a client-sent length outside 1..200 can't skew the rest or
        // the cut.
        ticks = Math.clamp(ticks, 1, 200);
        long now = level.getGameTime();
        // Rest is the gap from the previous stroke's tick to this stroke's start, floored at 0.
        // For example, a last stroke at 100, now 150 and 20 ticks gives 30. With no stroke yet it
        // counts as 1000.
        int rest = lastStroke == 0L ? 1000 : (int) Math.max(0, now - ticks - lastStroke);

        // Counts from before the stroke, compared below to pick the crack and facet sounds. The
        // local cracks shadows the field.
        int facets = cut.facetsCut();
        int cracks = cut.cracks;
        cut.stroke(rest, angle, ticks, speed());
        lastStroke = now;
        // The results are written back because cut() rebuilds the Cut from these fields on every
        // call.
        ground = cut.groundCopy();
        this.cracks = cut.cracks;
        this.heat = cut.heat;

        Vec3 at = Vec3.atCenterOf(worldPosition).add(0, 0.5, 0);
        if (cut.cracks > cracks) {
            level.playSound(null, at.x, at.y, at.z, ModSounds.ORB_CRACK.get(), SoundSource.BLOCKS, 0.6f, 1.3f);
        }
        if (cut.facetsCut() > facets) {
            level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.BLOCKS, 0.8f, 1.5f);
        }
        // over() ends the cut whether it finished or broke; finish decides which.
        if (cut.over()) {
            finish(level, cut);
        }
        setChanged();
    }

    private void finish(ServerLevel level, Cleavage.Cut cut) {
        // A finished cut that also shattered still yields dust.
        boolean success = cut.finished() && !cut.shattered();
        ItemStack result = success
                ? new ItemStack(cut.grade == Cleavage.Grade.FIRST
                        ? ModItems.HEXTECH_CRYSTAL.get()
                        : ModItems.HEXTECH_GEMSTONE.get())
                : new ItemStack(ModItems.HEXTECH_DUST.get(),
                        cut.grade == Cleavage.Grade.FIRST ? FIRST_DUST : FINISH_DUST);

        // One crystal is spent per cut; the rest of the stack waits for the next cut.
        items.get(INPUT).shrink(1);
        items.set(OUTPUT, result);
        ItemStack disc = items.get(DISC);
        // Every crack costs the disc one extra durability, so 3 cracks cost 4. The empty callback
        // adds nothing when the disc breaks.
        disc.hurtAndBreak(1 + cut.cracks, level, null, item -> {});
        outcome = success ? 1 : -1;
        outcomeAt = level.getGameTime();

        Vec3 at = Vec3.atCenterOf(worldPosition).add(0, 0.5, 0);
        if (success) {
            level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 1.2f);
            level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, 12, 0.2, 0.2, 0.2, 0.05);
            // With a count of 0, the offsets are sent as the particle's motion scaled by speed
            // instead of as a spread.
            level.sendParticles(ModParticles.ring(0x5CC8F2), at.x, at.y, at.z, 0, 0.8, 0, 0, 1);
        } else {
            level.sendParticles(
                    new BlockParticleOption(
                            ParticleTypes.BLOCK, Blocks.AMETHYST_CLUSTER.defaultBlockState()),
                    at.x, at.y, at.z, 16, 0.15, 0.1, 0.15, 0.15);
            level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 14, 0.2, 0.1, 0.2, 0.4);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.BLOCKS, 1f, 0.8f);
        }
        // Back-to-back cuts: the spent crystal gives way to whatever is next, or nothing.
        freshCut();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Every server-side change pushes a block update, so clients see the items and the cut
        // state carried by the update tag.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.hextale.hex_lapidary");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new LapidaryMenu(id, inventory, this, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    public static boolean accepts(int slot, ItemStack stack) {
        return switch (slot) {
            case INPUT -> stack.is(ModItems.UNSTABLE_HEXTECH.get()) || stack.is(ModItems.HEXTECH_CRYSTAL.get());
            case DISC -> stack.is(ModItems.CUTTING_DISC.get()) || stack.is(ModItems.MASTER_CUTTING_DISC.get());
            default -> false;
        };
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? TOP : side == Direction.DOWN ? BOTTOM : SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        // The face isn't checked here; getSlotsForFace already limits which slot each face
        // reaches.
        return accepts(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        // Automation can take only the output; the crystal and the disc stay put.
        return slot == OUTPUT;
    }

    /** How many players have the screen open; the block stops working when the last one leaves. */
    private int openers;

    @Override
    public void startOpen(ContainerUser player) {
        super.startOpen(player);
        openers++;
        LapidaryBlock.setWorking(level, worldPosition, true);
    }

    @Override
    public void stopOpen(ContainerUser player) {
        super.stopOpen(player);
        openers = Math.max(0, openers - 1);
        if (openers == 0) {
            LapidaryBlock.setWorking(level, worldPosition, false);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list comes first, so slots missing from the save load empty instead of keeping
        // old stacks.
        items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        seed = input.getLongOr("seed", 0L);
        // A missing ground list loads as an empty array, meaning no facets.
        ground = input.read("ground", Codec.INT.listOf()).orElse(List.of())
                .stream().mapToInt(Integer::intValue).toArray();
        cracks = input.getIntOr("cracks", 0);
        heat = input.getFloatOr("heat", 0f);
        lastStroke = input.getLongOr("last_stroke", 0L);
        outcome = input.getIntOr("outcome", 0);
        // Same default as the field.
        outcomeAt = input.getLongOr("outcome_at", -1000L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putLong("seed", seed);
        output.store("ground", Codec.INT.listOf(),
                Arrays.stream(ground).boxed().toList());
        output.putInt("cracks", cracks);
        output.putFloat("heat", heat);
        output.putLong("last_stroke", lastStroke);
        output.putInt("outcome", outcome);
        output.putLong("outcome_at", outcomeAt);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
