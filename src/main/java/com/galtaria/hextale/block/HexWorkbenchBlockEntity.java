package com.galtaria.hextale.block;

import com.galtaria.hextale.menu.HexWorkbenchMenu;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class HexWorkbenchBlockEntity extends BaseContainerBlockEntity {
    /** Number of slots in the 3x3 crafting grid (slots 0-8). */
    public static final int GRID = 9;
    /** Slot index holding the charge fuel. */
    public static final int CRYSTAL = 9;
    /**
     * The grid slots plus the crystal slot.
     */
    public static final int SIZE = 10;

    /** Charge each fuel item adds to the bank. */
    public static final int UNSTABLE_CHARGE = 5;
    public static final int SYNTHETIC_CHARGE = 8;
    public static final int CRYSTAL_CHARGE = 12;
    public static final int GEMSTONE_CHARGE = 30;
    public static final int MAX_CHARGE = 60;
    private static final int SOAK_TICKS = 10;

    /** blockEvent id the server sends when a craft completes (clients flash). */
    public static final int CRAFTED = 1;

    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    private int charge;
    /** Bumped on every change and on load. */
    private int revision;
    /** Client-side game time of the last craft, for the crafting flash. */
    public long craftedAt = -1000L;

    public HexWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEX_WORKBENCH.get(), pos, state);
    }

    /**
     * Returns 0 for anything that is not fuel, including an empty stack.
     */
    public static int chargeOf(ItemStack stack) {
        if (stack.is(ModItems.UNSTABLE_HEXTECH.get())) return UNSTABLE_CHARGE;
        if (stack.is(ModItems.SYNTHETIC_CRYSTAL.get())) return SYNTHETIC_CHARGE;
        if (stack.is(ModItems.HEXTECH_CRYSTAL.get())) return CRYSTAL_CHARGE;
        if (stack.is(ModItems.HEXTECH_GEMSTONE.get())) return GEMSTONE_CHARGE;
        return 0;
    }

    /** Current charge bank. */
    public int charge() { return charge; }

    /** Adds charge directly to the bank, bypassing the fuel slot. Returns
     *  how much was actually accepted (capped at the bank's capacity). */
    public int receive(int amount) {
        // Negative amounts clamp to 0. Example: charge 55 and amount 12 accepts 5.
        int taken = Math.max(0, Math.min(amount, MAX_CHARGE - charge));
        if (taken > 0) {
            charge += taken;
            setChanged();
        }
        return taken;
    }

    /** Revision counter — bumps after every change and on load. */
    public int revision() { return revision; }

    /** Charge the workbench has on hand: its bank plus all fuel in the crystal slot. */
    public int chargeAvailable() {
        ItemStack stack = items.get(CRYSTAL);
        // This can exceed MAX_CHARGE. Example: bank 4 plus three 12-charge crystals gives 40, and
        // with gemstones it can reach far more.
        return charge + chargeOf(stack) * stack.getCount();
    }

    /** Spends {@code cost} charge from the bank (pulling crystals up as
     *  needed). Returns false — spending nothing — when funds run short. */
    public boolean spend(int cost) {
        // The availability check comes first so the loop always ends. With no fuel in the slot,
        // chargeOf is 0 and the check already guarantees charge >= cost. Example: charge 3, cost
        // 20, three 12-charge crystals gives 3 → 15 → 27, leaving 7 with two crystals used.
        if (chargeAvailable() < cost) return false;
        ItemStack stack = items.get(CRYSTAL);
        while (charge < cost) {
            charge += chargeOf(stack);
            stack.shrink(1);
        }
        charge -= cost;
        setChanged();
        return true;
    }

    /** The grid contents as a positioned 3x3 crafting input. */
    public CraftingInput.Positioned input() {
        // subList is a view backed by items, so the input reflects the live grid.
        return CraftingInput.ofPositioned(3, 3, items.subList(0, GRID));
    }

    /**
     * Writes through this view change the slots without calling setChanged.
     */
    public List<ItemStack> grid() {
        return items.subList(0, GRID);
    }

    /** Every 10 ticks a crystal drops into the bank as stored charge, if it fits. */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  HexWorkbenchBlockEntity bench) {
        ItemStack stack = bench.items.get(CRYSTAL);
        int value = chargeOf(stack);
        // A crystal drops only when its whole value fits. At charge 50 a 12-charge crystal waits,
        // and a gemstone needs charge 30 or less.
        if (value <= 0 || bench.charge + value > MAX_CHARGE) return;
        // This uses global game time, so every bench soaks on the same ticks.
        if (level.getGameTime() % SOAK_TICKS != 0) return;

        stack.shrink(1);
        bench.charge += value;
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.BLOCKS, 0.5F, 1.6F);
        bench.setChanged();
    }

    /** Triggers the client crafting flash and plays the craft sounds. */
    public void crafted(ServerLevel level) {
        level.blockEvent(worldPosition, getBlockState().getBlock(), CRAFTED, 0);
        // Centre of the block, just above its top face.
        Vec3 top = Vec3.atLowerCornerOf(worldPosition).add(0.5D, 1.02D, 0.5D);
        level.playSound(null, top.x, top.y, top.z, ModSounds.WORKBENCH_CRAFT.get(),
                SoundSource.BLOCKS, 0.7F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        level.playSound(null, top.x, top.y, top.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.BLOCKS, 0.4F, 1.4F);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Only the client records the time. Returning true marks the event handled.
        if (id == CRAFTED) {
            if (level != null && level.isClientSide()) craftedAt = level.getGameTime();
            return true;
        }
        return super.triggerEvent(id, param);
    }

    @Override
    public void setChanged() {
        revision++;
        super.setChanged();
        // Flag 2 sends the update to clients, so charge and slot changes reach open screens and
        // renderers.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.hextale.hex_workbench");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> nonNullList) {
        this.items = nonNullList;
    }

    @Override
    protected AbstractContainerMenu createMenu(int windowId, Inventory inventory) {
        return new HexWorkbenchMenu(windowId, inventory, this, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    /** Fuel only rides in the crystal slot; the grid takes any recipe item. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Non-fuel items, including empty stacks, are rejected from the crystal slot.
        return slot != CRYSTAL || chargeOf(stack) > 0;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list means slots missing from the saved data end up empty instead of keeping old
        // stacks.
        this.items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        this.charge = input.getIntOr("charge", 0);
        // Client update packets are read here too, so the bump also tells client readers that
        // synced data changed.
        this.revision++;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.items);
        output.putInt("charge", this.charge);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries items and charge so a newly loaded client sees the same state.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Client-side read of the crafting flash: 1.0 at the moment of the
     *  craft, decaying to 0 over {@code ticks}. */
    public float flash(Level level, float partialTick, int ticks) {
        // The initial craftedAt of -1000 puts age far past any ticks, so no flash shows before the
        // first craft. Example: ticks 10, age 2.5 gives 0.75.
        float age = level.getGameTime() - craftedAt + partialTick;
        if (age < 0F || age > ticks) return 0F;
        return 1F - age / ticks;
    }
}
