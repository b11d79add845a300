/*
 * Runs a separating column that gathers essence into a mix tank from poured flasks or inlet ports.
 * Once every STEP_TICKS unblocked ticks it takes up to four drops and sends the chosen part to the
 * extract tank. The remainder goes to the rest tank, with one unknown added when a pure essence
 * was drawn. serverTick fixes the order of work: pour, separate, update the lit state, bottle,
 * then every fifth game tick pull from inlets and push to outlet ports. blocked() is the one gate
 * that both separate() and burning() consult. Charge, choice, step progress and port modes reach
 * the menu through a ContainerData, and are saved with the tanks and items apart from step.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.HeatUser;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.essence.EssenceTank;
import com.galtaria.hextale.menu.SeparatorMenu;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Separates one chosen essence, or the unknown part, out of a poured or piped mix
 * into an extract tank. The remainder goes to a rest tank, and both tanks are
 * bottled into flasks or pushed out through ports set to product or waste.
 */
public class SeparatorBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer,
        EssenceNetwork.Receiver, HeatUser {
    /**
     * Slot indices into items; the five values match getContainerSize.
     */
    public static final int POUR = 0;
    public static final int FUEL = 1;
    public static final int SUPPLY = 2;
    public static final int REST_OUT = 3;
    public static final int EXTRACT_OUT = 4;

    /**
     * Each of the three tanks holds this many drops; FUEL_BINDS is the charge gained from one fuel
     * item, and every drop drawn out costs one charge unless a lit burner sits below.
     */
    public static final int CAPACITY = 64;
    public static final int FUEL_BINDS = 32;
    /** charge, chosen (-1 none), step, then a mode per {@link SeparatorBlock.Side}. */
    public static final int DATA_COUNT = 3 + SeparatorBlock.Side.values().length;
    /** Ticks per separation step. */
    public static final int STEP_TICKS = 10;
    /** The chosen value that means the unknown part: just past the essence ordinals. */
    public static final int UNKNOWN_CHOICE = Essence.COUNT;
    /** The most one step draws from the mix. */
    private static final int STEP_DROPS = 4;
    /** Unknown added to the rest when a step extracts a pure essence. */
    public static final int UNKNOWN_PER_STEP = 1;
    /**
     * Written under "chosen" in place of an essence id when the unknown part is chosen.
     */
    private static final String UNKNOWN_KEY = "unknown";
    /** Partly filled tanks are bottled only this long after the mix stops receiving. */
    private static final int IDLE_TICKS = 40;

    /**
     * Slots each face exposes to automation: the top feeds fuel only, and the sides take pour,
     * supply and fuel.
     */
    private static final int[] TOP = {FUEL};
    private static final int[] SIDES = {POUR, SUPPLY, FUEL};
    /** The output flasks, plus spent flasks left in the pour slot. */
    private static final int[] BOTTOM = {POUR, REST_OUT, EXTRACT_OUT};

    /**
     * Five slots addressed by the constants above; replaced wholesale by setItems and on load.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);

    private final EssenceTank mix = new EssenceTank(CAPACITY);
    private final EssenceTank extract = new EssenceTank(CAPACITY);
    private final EssenceTank rest = new EssenceTank(CAPACITY);
    /**
     * Drops that can still be drawn out before another fuel item is burned.
     */
    private int charge;
    /**
     * -1 means nothing chosen, 0 to Essence.COUNT-1 an essence ordinal, and Essence.COUNT the
     * unknown part.
     */
    private int chosen = -1;
    /**
     * Ticks counted toward STEP_TICKS; reset whenever the column is blocked or the choice changes.
     */
    private int step;
    /**
     * Half of Long.MIN_VALUE, so gameTime minus this cannot overflow and a freshly placed column
     * counts as long idle.
     */
    private long lastReceived = Long.MIN_VALUE / 2;
    /**
     * Indexed by SeparatorBlock.Side ordinal.
     */
    private final PortMode[] modes = defaultModes();

    /**
     * Index 0 is charge, 1 is chosen, 2 is step, and index 3 onward maps to side ordinals 0, 1 and
     * so on.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> charge;
                case 1 -> chosen;
                case 2 -> step;
                default -> modes[index - 3].ordinal();
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> charge = value;
                case 1 -> chosen = value;
                case 2 -> step = value;
                // The synced int is turned back into a PortMode by ordinal.
                default -> modes[index - 3] = PortMode.values()[value];
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public SeparatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SEPARATOR.get(), pos, state);
    }

    public EssenceTank mix() {
        return this.mix;
    }

    public EssenceTank extract() {
        return this.extract;
    }

    public EssenceTank rest() {
        return this.rest;
    }

    /**
     * Builds a fresh array each call, so loadAdditional can read defaults without touching the
     * live modes.
     */
    private static PortMode[] defaultModes() {
        PortMode[] modes = new PortMode[SeparatorBlock.Side.values().length];
        for (SeparatorBlock.Side side : SeparatorBlock.Side.values()) {
            modes[side.ordinal()] = side.defaultMode();
        }
        return modes;
    }

    public PortMode mode(SeparatorBlock.Side side) {
        return this.modes[side.ordinal()];
    }

    /**
     * Translates a world face into a side relative to the block's facing; faces that map to no
     * side report NONE, so they neither receive nor push.
     */
    public PortMode mode(Direction face) {
        SeparatorBlock.Side side = SeparatorBlock.Side.of(face, facing());
        return side == null ? PortMode.NONE : this.modes[side.ordinal()];
    }

    /**
     * Advances the mode, then rewrites the block state only when its looks actually change, which
     * avoids a needless block update; setChanged then syncs the new mode to clients.
     */
    public void cycle(SeparatorBlock.Side side) {
        this.modes[side.ordinal()] = this.modes[side.ordinal()].next();
        if (this.level != null) {
            BlockState now = getBlockState();
            BlockState looks = SeparatorBlock.withLooks(now, this.level, this.worldPosition);
            if (looks != now) {
                this.level.setBlock(this.worldPosition, looks, Block.UPDATE_ALL);
            }
        }
        setChanged();
    }

    /**
     * Falls back to NORTH when the state lacks the FACING property.
     */
    private Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(SeparatorBlock.FACING)
                ? state.getValue(SeparatorBlock.FACING) : Direction.NORTH;
    }

    /** The pure essence the column extracts, or null when none is chosen. */
    public @Nullable Essence separating() {
        // UNKNOWN_CHOICE falls outside 0 to COUNT-1, so choosing the unknown part also returns
        // null here.
        return this.chosen >= 0 && this.chosen < Essence.COUNT
                ? Essence.values()[this.chosen] : null;
    }

    /** Whether the column extracts the unknown part. */
    public boolean separatingUnknown() {
        return this.chosen == UNKNOWN_CHOICE;
    }

    public void choose(@Nullable Essence essence) {
        choose(essence == null ? -1 : essence.ordinal());
    }

    public void chooseUnknown() {
        choose(UNKNOWN_CHOICE);
    }

    /**
     * Choosing the current value again does nothing; a new choice drops any progress made toward
     * the old one.
     */
    private void choose(int now) {
        if (now != this.chosen) {
            this.chosen = now;
            this.step = 0;
            setChanged();
        }
    }

    /**
     * Pouring comes first, so separation sees the new mix this tick. Lit is set from burning()
     * after separate() has run, so it reflects the state the next step will see. Bottling then
     * follows.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SeparatorBlockEntity separator) {
        boolean changed = separator.pourFlask();
        changed |= separator.separate();
        BlockState now = separator.getBlockState();
        boolean burning = separator.burning();
        if (now.getValue(SeparatorBlock.LIT) != burning) {
            level.setBlock(pos, now.setValue(SeparatorBlock.LIT, burning), Block.UPDATE_ALL);
        }
        changed |= separator.fillFlasks();
        // Network pulls and pushes run only on game ticks divisible by five.
        if (level.getGameTime() % 5L == 0L) {
            changed |= separator.drawFromTanks();
            changed |= separator.pushToPipes();
        }
        if (changed) {
            separator.setChanged();
        }
    }

    /**
     * Pours as much as the mix has room for and puts the remainder back into a flask. For example,
     * a flask of 16 poured into a mix with 10 free leaves 6 in the flask.
     */
    private boolean pourFlask() {
        ItemStack flask = this.items.get(POUR);
        EssenceMix inside = EssenceFlaskItem.contents(flask);
        if (inside.isEmpty() || this.mix.space() <= 0) {
            return false;
        }
        int poured = this.mix.fill(inside, false);
        ItemStack after = EssenceFlaskItem.filled(inside.minus(inside.part(poured)));
        ItemStack supply = this.items.get(SUPPLY);
        // Java binds && tighter than ||. An emptied flask goes to the supply slot when that slot
        // is empty, or when it holds empty flasks below a full stack. Otherwise the flask stays in
        // the pour slot, where the bottom face can remove it.
        if (EssenceFlaskItem.isEmptyFlask(after)
                && (supply.isEmpty() || EssenceFlaskItem.isEmptyFlask(supply)
                        && supply.getCount() < supply.getMaxStackSize())) {
            if (supply.isEmpty()) {
                this.items.set(SUPPLY, after);
            } else {
                supply.grow(1);
            }
            this.items.set(POUR, ItemStack.EMPTY);
        } else {
            this.items.set(POUR, after);
        }
        // Pouring restarts the idle timer, so part-filled tanks are not bottled while flasks are
        // still being emptied.
        this.lastReceived = this.level.getGameTime();
        this.level.playSound(null, this.worldPosition, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.6F, 1.0F);
        return true;
    }

    /** One step's draw: up to {@link #STEP_DROPS} from the mix. */
    private EssenceMix portion() {
        // Takes min(4, amount): a mix of 3 yields the whole 3, and a mix of 20 yields a 4-drop
        // share.
        return this.mix.contents().part(Math.min(STEP_DROPS, this.mix.amount()));
    }

    /**
     * Why the column cannot run, or null when it can.
     */
    public @Nullable String blocked() {
        if (this.mix.isEmpty()) {
            return "empty";
        }
        Essence element = separating();
        boolean unknown = separatingUnknown();
        if (element == null && !unknown) {
            return "no_essence";
        }
        if (unknown ? this.mix.contents().unknown() == 0 : this.mix.contents().get(element) == 0) {
            return "missing";
        }
        EssenceMix portion = portion();
        int drawn = drawnOut(portion);
        if (drawn > 0) {
            // A fuel item in the slot counts as FUEL_BINDS of extra charge, because separate()
            // burns one when charge falls short. For example, charge 1, drawn 3 and one blaze
            // powder gives 33, which is at least 3, so the column is not blocked.
            if (!burnerBelow() && this.charge + (isFuel(this.items.get(FUEL)) ? FUEL_BINDS : 0) < drawn) {
                return "no_fuel";
            }
            // The extract tank holds only what is currently being separated.
            boolean other = !this.extract.isEmpty() && (unknown
                    ? this.extract.contents().unknown() != this.extract.amount()
                    : this.extract.contents().pureEssence() != element);
            // The extract tank also needs room for the whole drawn amount.
            if (this.extract.space() < drawn || other) {
                return "extract_full";
            }
        }
        // The rest tank must hold the leftover plus the stain. For a 4-drop portion with 3 of the
        // chosen essence, it needs 1 + 1 = 2 free.
        return this.rest.space() < portion.total() - drawn + stain(drawn) ? "rest_full" : null;
    }

    /** A lit burner below heats the column without using fuel. */
    private boolean burnerBelow() {
        // A null level counts as no burner.
        return this.level != null && ChemBurnerBlock.isLit(this.level.getBlockState(this.worldPosition.below()));
    }

    @Override
    public boolean wantsHeat() {
        // Unlike burning(), this ignores fuel and tank space; it only asks whether the next
        // portion contains the chosen part.
        return !this.mix.isEmpty() && (separating() != null || separatingUnknown())
                && drawnOut(portion()) > 0;
    }

    /** Whether the column can run and draws something out of the next portion. */
    public boolean burning() {
        // blocked() can pass while the portion lacks the chosen part, for example when the chosen
        // essence is in the mix but not in the first drops; such a step moves everything to rest
        // and is not shown as burning.
        return blocked() == null && drawnOut(portion()) > 0;
    }

    /** The amount of the chosen part in the portion. */
    private int drawnOut(EssenceMix portion) {
        Essence element = separating();
        // In unknown mode this counts the portion's unknown; with no choice it is 0.
        return separatingUnknown()
                ? portion.unknown() : (element == null ? 0 : portion.get(element));
    }

    /** Unknown added to the rest: only when a pure essence is extracted. */
    private int stain(int drawn) {
        // Extracting the unknown part adds no stain, and neither does a step that draws nothing.
        return drawn > 0 && !separatingUnknown() ? UNKNOWN_PER_STEP : 0;
    }

    /**
     * Returns true only when persisted state changed: either a reset of a nonzero step or a
     * completed separation.
     */
    private boolean separate() {
        if (blocked() != null) {
            boolean had = this.step != 0;
            this.step = 0;
            return had;
        }
        // The pre-increment means the step completes on the tenth consecutive unblocked tick.
        if (++this.step < STEP_TICKS) {
            return false;
        }
        this.step = 0;

        EssenceMix portion = portion();
        int drawn = drawnOut(portion);
        boolean burner = burnerBelow();
        // blocked() has already ensured that charge plus one fuel item covers drawn. Since
        // FUEL_BINDS exceeds STEP_DROPS, burning a single item is always enough.
        if (!burner && drawn > this.charge) {
            this.items.get(FUEL).shrink(1);
            this.charge += FUEL_BINDS;
        }
        // The whole portion leaves the mix before being split, so every drop lands in either
        // extract or rest.
        this.mix.remove(portion);

        // When drawn is 0, out is empty and the whole portion goes to rest.
        EssenceMix out = separatingUnknown()
                ? EssenceMix.unknown(drawn) : EssenceMix.pure(separating(), drawn);
        if (drawn > 0) {
            this.extract.fill(out, false);
            if (!burner) {
                this.charge -= drawn;
            }
        }
        // Whatever is not the chosen part stays in left, and only left, plus any stain, goes to
        // rest.
        EssenceMix left = portion.minus(out);
        int stain = stain(drawn);
        this.rest.fill(stain > 0 ? left.plus(EssenceMix.unknown(stain)) : left, false);
        // Drip on about one in three productive steps.
        if (drawn > 0 && this.level.getRandom().nextInt(3) == 0) {
            this.level.playSound(null, this.worldPosition, ModSounds.SEPARATOR_DRIP.get(),
                    SoundSource.BLOCKS, 0.6F, 0.9F + this.level.getRandom().nextFloat() * 0.2F);
        }
        return true;
    }

    /** Bottles a full flask's worth, or whatever is left once input has stopped. */
    private boolean fillFlasks() {
        // Done means the mix is empty, nothing has arrived for over IDLE_TICKS, and the pour flask
        // is empty. Only then are tanks holding under 16 bottled.
        boolean done = this.mix.isEmpty()
                && this.level.getGameTime() - this.lastReceived > IDLE_TICKS
                && EssenceFlaskItem.contents(this.items.get(POUR)).isEmpty();
        boolean changed = false;
        // 16 matches what one flask draws in fill(), so a tank is bottled as soon as a full
        // flask's worth is ready.
        if (this.extract.amount() >= 16 || done) {
            changed |= fill(EXTRACT_OUT, this.extract);
        }
        if (this.rest.amount() >= 16 || done) {
            changed |= fill(REST_OUT, this.rest);
        }
        return changed;
    }

    /**
     * Needs an empty output slot and an empty flask in supply; it drains up to 16 and uses one
     * supply flask.
     */
    private boolean fill(int slot, EssenceTank tank) {
        ItemStack supply = this.items.get(SUPPLY);
        if (tank.isEmpty() || !this.items.get(slot).isEmpty() || !EssenceFlaskItem.isEmptyFlask(supply)) {
            return false;
        }
        this.items.set(slot, EssenceFlaskItem.filled(tank.drain(16, false)));
        supply.shrink(1);
        this.level.playSound(null, this.worldPosition, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.6F, 1.0F);
        return true;
    }

    /**
     * Each inlet side pulls at most 4 per cycle, capped by the mix's free space. The free space is
     * rechecked per side, so a filled mix stops further pulls.
     */
    private boolean drawFromTanks() {
        boolean drew = false;
        for (SeparatorBlock.Side side : SeparatorBlock.Side.values()) {
            if (this.modes[side.ordinal()] != PortMode.INLET || this.mix.space() <= 0) {
                continue;
            }
            EssenceMix drawn = EssenceNetwork.draw(this.level, this.worldPosition, side.face(facing()),
                    Math.min(4, this.mix.space()), this);
            if (!drawn.isEmpty()) {
                this.mix.fill(drawn, false);
                this.lastReceived = this.level.getGameTime();
                drew = true;
            }
        }
        return drew;
    }

    /**
     * Product ports drain the extract tank and waste ports drain the rest tank; other modes push
     * nothing.
     */
    private boolean pushToPipes() {
        boolean moved = false;
        for (SeparatorBlock.Side side : SeparatorBlock.Side.values()) {
            PortMode mode = this.modes[side.ordinal()];
            if (mode == PortMode.PRODUCT) {
                moved |= push(this.extract, side.face(facing()));
            } else if (mode == PortMode.WASTE) {
                moved |= push(this.rest, side.face(facing()));
            }
        }
        return moved;
    }

    /**
     * Drains 4 in simulate mode to build the offer, then removes only the share the network
     * accepted. For example, if only 2 of a 4-drop offer are taken, 2 stay in the tank.
     */
    private boolean push(EssenceTank tank, Direction side) {
        if (tank.isEmpty()) {
            return false;
        }
        EssenceMix offer = tank.drain(4, true);
        int moved = EssenceNetwork.push(this.level, this.worldPosition, side, offer);
        if (moved > 0) {
            tank.remove(offer.part(moved));
            return true;
        }
        return false;
    }

    @Override
    public boolean isOutlet(Direction face) {
        PortMode mode = mode(face);
        return mode == PortMode.PRODUCT || mode == PortMode.WASTE;
    }

    @Override
    public int receive(Direction side, EssenceMix offer, boolean simulate) {
        // Only inlet faces accept essence; a simulated offer neither fills the tank nor restarts
        // the idle timer.
        if (mode(side) != PortMode.INLET) {
            return 0;
        }
        int taken = this.mix.fill(offer, simulate);
        if (taken > 0 && !simulate) {
            this.lastReceived = this.level.getGameTime();
            setChanged();
        }
        return taken;
    }

    @Override
    public void setChanged() {
        // On the server every change also sends a block update, so clients receive the update tag
        // with the current tanks and modes.
        super.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.hextale.separator");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new SeparatorMenu(containerId, inventory, this, this.data, this.worldPosition);
    }

    @Override
    public int getContainerSize() {
        return 5;
    }

    /**
     * Output slots accept nothing, so neither players nor hoppers can insert into them; the pour
     * slot takes only flasks with contents.
     */
    public static boolean accepts(int slot, ItemStack stack) {
        return switch (slot) {
            case POUR -> !EssenceFlaskItem.contents(stack).isEmpty();
            case FUEL -> isFuel(stack);
            case SUPPLY -> EssenceFlaskItem.isEmptyFlask(stack);
            default -> false;
        };
    }

    public static boolean isFuel(ItemStack stack) {
        return stack.is(Items.BLAZE_POWDER);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? TOP : (side == Direction.DOWN ? BOTTOM : SIDES);
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return accepts(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Automation may take filled outputs, and may take from the pour slot only once its flask
        // is empty.
        return slot == REST_OUT || slot == EXTRACT_OUT
                || slot == POUR && EssenceFlaskItem.isEmptyFlask(stack);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Fresh slots are built first, so items missing from the save load as empty instead of
        // keeping old stacks.
        this.items = NonNullList.withSize(5, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        this.mix.load(input, "mix");
        this.extract.load(input, "extract");
        this.rest.load(input, "rest");
        // A missing array, a short array or an out-of-range ordinal falls back to that side's
        // default mode.
        int[] saved = input.getIntArray("ports").orElse(new int[0]);
        PortMode[] defaults = defaultModes();
        for (int i = 0; i < this.modes.length; i++) {
            this.modes[i] = i < saved.length && saved[i] >= 0 && saved[i] < PortMode.values().length
                    ? PortMode.values()[saved[i]] : defaults[i];
        }
        // step and lastReceived are not saved, so after loading the step count starts over and the
        // tanks count as idle.
        this.charge = input.getIntOr("charge", 0);
        // An unrecognised id leaves nothing chosen.
        String choice = input.getStringOr("chosen", "");
        Essence essence = Essence.byId(choice);
        // "unknown" is tested before the essence lookup, so it always maps to UNKNOWN_CHOICE.
        this.chosen = UNKNOWN_KEY.equals(choice) ? UNKNOWN_CHOICE : essence == null ? -1 : essence.ordinal();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.items);
        this.mix.save(output, "mix");
        this.extract.save(output, "extract");
        this.rest.save(output, "rest");
        int[] ports = new int[this.modes.length];
        for (int i = 0; i < this.modes.length; i++) {
            ports[i] = this.modes[i].ordinal();
        }
        output.putIntArray("ports", ports);
        output.putInt("charge", this.charge);
        // With nothing chosen no key is written, so loading reads "" and restores -1.
        Essence essence = separating();
        if (essence != null) {
            output.putString("chosen", essence.id());
        } else if (separatingUnknown()) {
            output.putString("chosen", UNKNOWN_KEY);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields that saveAdditional writes.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
