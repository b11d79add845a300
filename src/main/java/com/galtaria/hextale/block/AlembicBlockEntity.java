package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.HeatUser;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.essence.EssenceTank;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.menu.AlembicMenu;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.transport.Deliverer;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Alembic: takes in water, boils the research item in its input slot into
 * an {@link com.galtaria.hextale.essence.EssenceMix} held in its tank, fills
 * empty flasks from that tank and pushes the rest out to pipes.
 */
public class AlembicBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, EssenceNetwork.WaterReceiver, HeatUser {

    /**
     * Slot indices into items; the list always has exactly three entries, matching
     * getContainerSize().
     */
    public static final int INPUT = 0, FLASK_IN = 1, FLASK_OUT = 2;

    /** Ticks in the still to boil one item (4 s). */
    public static final int BOIL_TICKS = 80;
    public static final int DROPS_PER_POINT = 1;

    public static final int CAPACITY = 64;
    /**
     * The full water tank holds enough for eight boils (2000 / 250).
     */
    public static final int WATER_CAPACITY = 2000, WATER_PER_ITEM = 250;

    /**
     * Hopper faces: the top only feeds the input, the sides feed the input or empty flasks, and
     * the bottom only reaches the filled-flask output.
     */
    private static final int[] TOP = {INPUT};
    private static final int[] SIDES = {INPUT, FLASK_IN};
    private static final int[] BOTTOM = {FLASK_OUT};

    private NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private final EssenceTank tank = new EssenceTank(CAPACITY);
    private int progress, water;

    /** The player who placed the alembic; {@code null} if none was recorded. */
    private @Nullable UUID owner;
    /** Whether the player who put the current input in had studied it. */
    private boolean inputKnown;

    /** Client-side mirror of {@link #progress}, eased between packets. */
    public float clientProgress;

    /**
     * Index 0 is the boil progress and index 1 is 1 while the block is lit. Only the progress can
     * be set from the menu, because heat comes from the block state.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) { return i == 0 ? progress : heated() ? 1 : 0; }

        @Override
        public void set(int i, int v) {
            if (i == 0) progress = v;
        }

        @Override
        public int getCount() { return 2; }
    };

    public AlembicBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ALEMBIC.get(), pos, state);
    }

    // ---- access ----

    public void setOwner(Player player) {
        this.owner = player.getUUID();
        setChanged();
    }

    public EssenceTank tank() {
        return tank;
    }

    public int progress() {
        return progress;
    }

    public int water() {
        return water;
    }

    /** Takes in up to {@code amount} water, bounded by the free space; returns what was taken. */
    public int fillWater(int amount, boolean simulate) {
        int space = WATER_CAPACITY - water;
        // Negative amounts and a full tank both give 0. For example, with 1900 water, asking for
        // 250 takes 100.
        int taken = Math.max(0, Math.min(amount, space));
        if (taken > 0 && !simulate) {
            water += taken;
            setChanged();
        }
        return taken;
    }

    @Override
    public int receiveWater(Direction side, int amount, boolean simulate) {
        // Water is accepted only through the four horizontal sides.
        if (!side.getAxis().isHorizontal()) return 0; // pipes in from the side
        return fillWater(amount, simulate);
    }

    public ItemStack input() {
        return items.get(INPUT);
    }

    /** Heat is wanted while there is a research item to boil and water for it. */
    @Override
    public boolean wantsHeat() {
        // This matches boil()'s own conditions, minus the heat check itself.
        return ResearchItems.of(input()) != null && water >= WATER_PER_ITEM;
    }

    private boolean heated() {
        BlockState state = getBlockState();
        // States without the LIT property count as unheated.
        return state.hasProperty(AlembicBlock.LIT) && state.getValue(AlembicBlock.LIT);
    }

    // ---- research ----

    /** Whether the player has studied the stack's item. */
    public static boolean studied(Player player, ItemStack stack) {
        return Research.of(player).hasStudied(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** Re-evaluates whether the current input is known, against the given player's research. */
    public void boiledBy(Player player) {
        this.inputKnown = studied(player, input());
        setChanged();
    }

    /** Whether the input boils into its real essences or into unknown essence. */
    public boolean inputKnown() {
        return inputKnown;
    }

    @Override
    public void setItem(int slot, ItemStack stack, boolean insideTransaction) {
        // A new input item is known if whoever delivered it, or else the owner,
        // is online and has studied it.
        if (slot == INPUT && !stack.isEmpty() && !ItemStack.isSameItem(stack, items.get(INPUT))) {
            UUID sender = Deliverer.current();
            var player = online(sender != null ? sender : owner);
            this.inputKnown = player != null && studied(player, stack);
        }
        super.setItem(slot, stack, insideTransaction);
    }

    /** The player with that id, or {@code null} when they are not online. */
    private @Nullable ServerPlayer online(@Nullable UUID player) {
        // This always gives null on the client, where level is not a ServerLevel.
        return player != null && level instanceof ServerLevel server
                ? server.getServer().getPlayerList().getPlayer(player) : null;
    }

    // ---- server tick ----

    public static void serverTick(Level level, BlockPos pos, BlockState state, AlembicBlockEntity be) {
        boolean dirty = false;

        dirty |= be.boil();
        dirty |= be.fillFlask();

        // Pushing to pipes runs every fifth tick only.
        if (level.getGameTime() % 5 == 0) {
            dirty |= be.pushToPipes();
        }

        if (dirty) be.setChanged();
    }

    /**
     * One tick of boiling the input.
     *
     * @return whether anything visibly changed
     */
    private boolean boil() {
        ItemStack input = input();
        ItemEssences essences = ResearchItems.of(input);
        // Not heated, nothing to boil or not enough water: reset progress.
        if (!heated() || essences == null || water < WATER_PER_ITEM) {
            // Returning true only when progress actually drops to 0 syncs the reset once rather
            // than every idle tick.
            boolean was = progress != 0;
            progress = 0;
            return was;
        }

        // Unknown inputs boil into unknown essence of the same total.
        EssenceMix mix = EssenceMix.boiled(essences, 1);
        // For example, a known mix totalling 6 becomes 6 of unknown essence.
        if (!inputKnown) mix = EssenceMix.unknown(mix.total());

        // No room for the result: wait
        if (tank.space() < mix.total()) return false;

        progress++;
        // The ticks in between are not synced; the client advances clientProgress on its own.
        if (progress < BOIL_TICKS) return progress == 1; // notify once, when it starts

        // The space check above guarantees the whole mix fits.
        tank.fill(mix, false);
        input.shrink(1);
        water -= WATER_PER_ITEM;
        progress = 0;

        level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.2f, 1.4f);
        return true;
    }

    /**
     * Fills an empty flask from the tank. While the alembic is working it waits
     * for a full flask's worth; when idle it takes whatever is left.
     *
     * @return whether anything moved
     */
    private boolean fillFlask() {
        ItemStack in = items.get(FLASK_IN);
        if (!EssenceFlaskItem.isEmptyFlask(in)) return false;
        if (!items.get(FLASK_OUT).isEmpty()) return false;
        if (tank.isEmpty()) return false;

        // The alembic counts as idle when nothing is boiling and either no input is left or there
        // is no heat. In that state, any remainder below 16 may go into a flask.
        boolean idle = progress == 0 && (input().isEmpty() || !heated());
        // While working, it waits until there is enough for a full flask of 16.
        if (tank.amount() < 16 && !idle) return false;
        // At most one flask is filled per tick, and only into an empty output slot.
        items.set(FLASK_OUT, EssenceFlaskItem.filled(tank.drain(16, false)));
        in.shrink(1);

        level.playSound(null, worldPosition, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.35f, 1.0f);
        return true;
    }

    /**
     * Pushes essence out to pipes, starting at the facing side and turning
     * clockwise until one accepts.
     *
     * @return whether something moved
     */
    private boolean pushToPipes() {
        if (tank.isEmpty()) return false;
        Direction face = getBlockState().getValue(AlembicBlock.FACING);

        for (int i = 0; i < 4; i++) {
            // Up to 4 is drained in simulation only. Just the part the pipe accepted is removed
            // from the tank.
            EssenceMix available = tank.drain(4, true);
            int accepted = EssenceNetwork.push(level, worldPosition, face, available);
            if (accepted > 0) {
                tank.remove(available.part(accepted));
                return true;
            }
            // Only the four horizontal faces are tried; up and down never receive.
            face = face.getClockWise();
        }
        return false;
    }

    // ---- client tick ----

    public static void clientTick(Level level, BlockPos pos, BlockState state, AlembicBlockEntity be) {
        // This mirrors boil()'s conditions from synced state. It rises 1/80 per tick and holds at
        // 1 after 80 ticks.
        boolean working = state.getValue(AlembicBlock.LIT)
                && ResearchItems.of(be.input()) != null && be.water >= WATER_PER_ITEM;
        be.clientProgress = working ? Math.min(1f, be.clientProgress + 1f / BOIL_TICKS) : 0f;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Every change is sent to clients. Combined with getUpdateTag, that keeps their copy of
        // the items, tank, water and progress current.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ---- container plumbing ----

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.hextale.alembic");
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
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new AlembicMenu(containerId, inventory, this, data, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    /** Research items boil; flasks fill. This is the menu's call too. */
    public static boolean accepts(int slot, ItemStack stack) {
        return switch (slot) {
            // Flasks never go into the input slot, even if they count as research items.
            case INPUT -> ResearchItems.of(stack) != null && !EssenceFlaskItem.isFlask(stack);
            case FLASK_IN -> EssenceFlaskItem.isEmptyFlask(stack);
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
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // The side is ignored here, because getSlotsForFace already limits which slots each face
        // reaches.
        return accepts(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Automation can only take from the filled-flask output.
        return slot == FLASK_OUT;
    }

    // ---- persistence ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list ensures slots absent from the saved data end up empty rather than keeping
        // old items.
        items = NonNullList.withSize(3, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        tank.load(input, "essence");
        progress = input.getIntOr("progress", 0);
        water = input.getIntOr("water", 0);
        // For example, a loaded progress of 40 shows as 0.5.
        clientProgress = progress / (float) BOIL_TICKS;
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        this.inputKnown = input.getBooleanOr("input_known", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        tank.save(output, "essence");
        output.putInt("progress", progress);
        output.putInt("water", water);
        output.putBoolean("input_known", inputKnown);
        // Without an owner the key is left out, and it loads back as null.
        if (owner != null) output.store("owner", UUIDUtil.CODEC, owner);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved state, not just the defaults.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
