/*
 * Runs a three-input furnace block that either combines its inputs by an alloy recipe or smelts
 * one kind of item from every occupied input slot at once. The owner's research gates what it can
 * make, and runes shape how it works. On each server tick, serverTick counts down the fire and
 * then calls work. work asks melt for a Melt plan without touching any stack, checks output room
 * and fuel, and advances progress by the heat-dependent speed; when a batch finishes it applies
 * bonus, consumes the inputs and fills the output. Failure paths go through cool, which records a
 * reason string in blocked for wantsHeat and the menu to read. State round-trips through
 * saveAdditional and loadAdditional, and the rune set also travels on the item as a data
 * component.
 */
package com.galtaria.hextale.block;

import com.mojang.serialization.Codec;
import com.galtaria.hextale.chem.HeatUser;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.menu.HexFurnaceMenu;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.runework.FurnaceRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

public class HexFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, HeatUser {

    /**
     * INPUTS is the count of ingredient slots and FUEL reuses the same value as an index, so slots
     * 0 to 2 take ingredients, 3 takes fuel and 4 holds the output.
     */
    public static final int INPUTS = 3;
    public static final int FUEL = 3;
    public static final int OUTPUT = 4;
    public static final int SIZE = 5;

    /**
     * Automation faces: inserting from above reaches the ingredient slots, from the sides the fuel
     * slot, and extracting from below reaches the output.
     */
    private static final int[] TOP = {0, 1, 2};
    private static final int[] SIDES = {3};
    private static final int[] BOTTOM = {4};

    /**
     * serverTick offsets the game time by the packed block position, so furnaces spread their
     * research refreshes across different ticks.
     */
    private static final int REFRESH_TICKS = 100;
    /**
     * Cap on heat; work adds one heat per working tick, so a cold furnace needs 600 working ticks
     * to reach the full bellows bonus in speed().
     */
    private static final int HEAT_UP = 600;

    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> SMELTING =
            RecipeManager.createCheck(RecipeType.SMELTING);

    /**
     * Backs all five slots; setItems and loadAdditional replace the whole list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * Remaining and starting burn time of the current fire; the menu reads both through data.
     */
    private int litTime;
    private int litDuration;
    /**
     * Ticks of progress toward total, which work rewrites from the current plan on every working
     * tick.
     */
    private int progress;
    private int total;
    /**
     * Experience banked from finished batches, paid out as orbs by awardExperience.
     */
    private float experience;
    /**
     * Reason the furnace last stopped. It is empty while working or idle, and otherwise one of
     * locked, output_full or no_fuel.
     */
    private String blocked = "";

    // burn time granted while a lit burner sits underneath
    private static final int BURNER_SECONDS = 20;

    /**
     * Exposes four ints to HexFurnaceMenu in the order progress, total, litTime, litDuration; any
     * index above 2 maps to litDuration.
     */
    private final ContainerData data = new ContainerData() {
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> total;
                case 2 -> litTime;
                default -> litDuration;
            };
        }

        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> total = value;
                case 2 -> litTime = value;
                default -> litDuration = value;
            }
        }

        public int getCount() {
            return 4;
        }
    };

    // the owner's researched topics: a furnace can only make what its owner
    // could
    private @Nullable UUID owner;
    /**
     * Topic ids from the owner's last sample. mayMake checks results against this snapshot, so it
     * lags real research by up to REFRESH_TICKS and does not change while the owner is offline.
     */
    private Set<String> known = new HashSet<>();

    /**
     * Rune set that drives speed, reforging, the forge bonus, radiance and eternal flame.
     */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    // warms up while working; spare carries fractional progress between ticks
    private int heat;
    private int spare;

    public HexFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEX_FURNACE.get(), pos, state);
    }

    public PickaxeRunes runes() {
        return this.runes;
    }

    public void setRunes(PickaxeRunes runes) {
        this.runes = runes;
        setChanged();
    }

    private int strength(FurnaceRune rune) {
        return this.runes.strength(rune.rune());
    }

    /**
     * With bellows, speed rises linearly with heat from 1.0 when cold to the TOP_SPEED value at
     * 600 heat. For example, if that value were 2.0, heat 300 gives 1 + 1.0 * 300 / 600 = 1.5.
     * Without bellows, heat has no effect on speed.
     */
    public float speed() {
        int bellows = strength(FurnaceRune.BELLOWS);

        return bellows == 0
                ? 1.0F
                : 1.0F + (HolderRune.at(FurnaceRune.TOP_SPEED, bellows) - 1.0F) * this.heat / 600.0F;
    }

    public String blocked() {
        return this.blocked;
    }

    public boolean burning() {
        return this.litTime > 0;
    }

    /**
     * Claims the furnace for this player unconditionally and takes a research snapshot at once.
     */
    public void setOwner(Player player) {
        this.owner = player.getUUID();
        learnFrom(player);
    }

    /** Re-sample the owner's research; marks the furnace changed only when
     *  it differs. */
    public void learnFrom(Player player) {
        // A furnace without an owner adopts the first player it learns from; after that, research
        // from any other player is ignored.
        if (this.owner == null) this.owner = player.getUUID();
        if (!this.owner.equals(player.getUUID())) return;

        // Rebuilds the whole set, so lost research is dropped as well as new research added.
        var knowledge = Research.of(player);
        Set<String> now = new HashSet<>();
        for (var topic : ResearchTopics.all()) {
            if (knowledge.researched(topic)) now.add(topic.id());
        }
        if (!now.equals(this.known)) {
            this.known = now;
            setChanged();
        }
    }

    /**
     * Results with no research topic are always allowed; any other result needs its topic id in
     * the owner's snapshot.
     */
    public boolean mayMake(ItemStackTemplate result) {
        var topic = ResearchTopics.of(result.item().value());
        return topic == null || this.known.contains(topic.id());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HexFurnaceBlockEntity furnace) {
        // The level is cast to ServerLevel, so this must only be registered as the server-side
        // ticker.
        ServerLevel server = (ServerLevel) level;

        // floorMod keeps the value non-negative for negative packed positions. The refresh only
        // happens while the owner is online.
        if (furnace.owner != null && Math.floorMod(level.getGameTime() + pos.asLong(), REFRESH_TICKS) == 0) {
            ServerPlayer owner = server.getServer().getPlayerList().getPlayer(furnace.owner);

            if (owner != null) furnace.learnFrom(owner);
        }

        boolean wasLit = furnace.litTime > 0;

        // The fire burns down even when there is no work, and it drops before work runs, so ignite
        // only pulls new fuel once litTime has reached zero.
        if (furnace.litTime > 0) furnace.litTime--;

        furnace.work(server);

        boolean lit = furnace.litTime > 0;

        // The second test also resyncs when the block's LIT property disagrees with litTime
        // without any transition this tick. setChanged then pushes the update to clients.
        if (wasLit != lit || state.getValue(HexFurnaceBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(HexFurnaceBlock.LIT, lit), Block.UPDATE_ALL);
            furnace.setChanged();
        }
    }

    private List<ItemStack> inputs() {
        return this.items.subList(0, INPUTS);
    }

    /**
     * Plan for one finished batch. slots and counts are parallel arrays of slot index and how many
     * items to remove from that slot, and ores is how many ore or raw items went in, which bonus
     * rolls against.
     */
    private record Melt(ItemStack result, int time, float experience, int[] slots, int[] counts, int ores) {
    }

    /** What the ingredients melt into, without taking anything yet. */
    private @Nullable Melt melt(ServerLevel level) {
        // Alloy recipes are tried before plain smelting.
        var match = AlloyRecipe.find(inputs(), false);

        if (match != null) {
            AlloyRecipe recipe = match.getValue();
            // assign yields one slot index per recipe input, read in the same order as
            // recipe.inputs(). A null result stops the melt without setting any blocked reason.
            int[] taken = recipe.assign(inputs());

            if (taken == null) return null;

            int[] amounts = new int[taken.length];
            for (int i = 0; i < taken.length; i++) {
                amounts[i] = recipe.inputs().get(i).count();
            }

            // A matched alloy whose result is locked returns null with the locked reason, instead
            // of falling through to smelting.
            if (!mayMake(recipe.result())) {
                this.blocked = "locked";
                return null;
            }

            return new Melt(recipe.result().create(), recipe.time(), recipe.experience(), taken, amounts, 0);
        }

        // otherwise it smelts, like any furnace: any stack of one item
        return smelt(level);
    }

    /** Smelting, generalized: one result for everything it eats. */
    private @Nullable Melt smelt(ServerLevel level) {
        // Every occupied slot must hold the same item with the same components, and any mix
        // returns null. count is the number of occupied slots, not items, because each batch takes
        // one item from each slot.
        ItemStack item = ItemStack.EMPTY;
        int count = 0;

        for (ItemStack stack : inputs()) {
            if (stack.isEmpty()) continue;
            if (!item.isEmpty() && !ItemStack.isSameItemSameComponents(item, stack)) return null;
            if (item.isEmpty()) item = stack;
            count++;
        }

        if (item.isEmpty()) return null;

        var input = new SingleRecipeInput(item);
        // The first matching stack serves as the recipe input; the result is scaled to every slot
        // further down.
        var recipe = SMELTING.getRecipeFor(input, level).orElse(null);

        if (recipe == null) return null;

        ItemStack result = recipe.value().assemble(input);

        if (result.isEmpty()) return null;

        // Ore status comes from the common ores and raw-materials tags and only matters to the
        // forge bonus.
        boolean ore = item.is(Tags.Items.ORES) || item.is(Tags.Items.RAW_MATERIALS);
        int reforging = strength(FurnaceRune.REFORGING);
        // Reforging only applies to damageable inputs whose smelting result is a nugget with a
        // registered ingot. The ingot count then comes from the rune strength, not from the
        // recipe.
        ItemStack ingot = reforging > 0 && item.isDamageableItem()
                ? ingotOf(result)
                : ItemStack.EMPTY;

        if (!ingot.isEmpty()) {
            result = ingot;
            result.setCount(HolderRune.at(FurnaceRune.INGOTS_BACK, reforging));
        }

        // Scales to one result per occupied slot. For example, three slots of raw iron with a
        // one-ingot recipe yield 3 ingots, 3 times the experience and 3 ores.
        result.setCount(result.getCount() * count);

        int[] slots = new int[count];
        int[] counts = new int[count];
        int n = 0;

        // Uses the same occupancy test as the count loop above, so exactly count entries are
        // filled, each removing one item.
        for (int slot = 0; slot < INPUTS; slot++) {
            if (!this.items.get(slot).isEmpty()) {
                slots[n] = slot;
                counts[n++] = 1;
            }
        }

        return new Melt(result, recipe.value().cookingTime(), recipe.value().experience() * count, slots, counts, ore ? count : 0);
    }

    /** The ingot matching a nugget result, or empty if there is none. */
    private static ItemStack ingotOf(ItemStack result) {
        Identifier id = BuiltInRegistries.ITEM.getKey(result.getItem());

        // Builds the ingot id by swapping the suffix within the same namespace, so iron_nugget
        // becomes iron_ingot; an unregistered id gives an empty stack.
        if (!id.getPath().endsWith("_nugget")) return ItemStack.EMPTY;

        Identifier ingot = Identifier.fromNamespaceAndPath(id.getNamespace(),
                id.getPath().replace("_nugget", "_ingot"));

        return BuiltInRegistries.ITEM.getOptional(ingot).map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    private void work(ServerLevel level) {
        // blocked is cleared so melt can signal locked, then restored before cool runs. cool
        // compares the new reason against the previous one to decide whether anything changed.
        String before = this.blocked;

        this.blocked = "";

        Melt melt = melt(level);

        if (melt == null) {
            String reason = this.blocked;

            this.blocked = before;

            cool(reason);
            return;
        }

        ItemStack result = melt.result();
        ItemStack out = this.items.get(OUTPUT);

        // The whole result must fit onto the existing output stack; no partial output is ever
        // made.
        if (!out.isEmpty() && (!ItemStack.isSameItemSameComponents(out, result)
                || out.getCount() + result.getCount() > out.getMaxStackSize())) {
            cool("output_full");
            return;
        }

        // Fuel is checked only after the recipe and the output room, so a furnace with nothing to
        // do never burns a new fuel item.
        if (this.litTime <= 0 && !ignite(level)) {
            cool("no_fuel");
            return;
        }

        this.blocked = "";

        this.total = melt.time();
        this.heat = Math.min(HEAT_UP, this.heat + 1);
        // Speed is kept in hundredths, with the remainder carried in spare. A speed of 1.5
        // therefore advances progress by 1 and then by 2 on alternate ticks.
        this.spare += Math.round(speed() * 100.0F);
        this.progress += this.spare / 100;
        this.spare %= 100;

        // progress can overshoot total when speed gives more than one per tick; the excess is
        // dropped when progress resets.
        if (this.progress < this.total) return;

        this.progress = 0;

        // bonus runs before inputs are consumed and sees the output stack as it was, so its room
        // check matches what will be inserted.
        result = bonus(level, melt, result, out);

        for (int i = 0; i < melt.slots().length; i++) {
            this.items.get(melt.slots()[i]).shrink(melt.counts()[i]);
        }

        if (out.isEmpty()) {
            this.items.set(OUTPUT, result);
        } else {
            out.grow(result.getCount());
        }

        // Radiance replaces the default multiplier of 1 with its experience factor.
        this.experience += melt.experience()
                * (strength(FurnaceRune.RADIANCE) > 0 ? HolderRune.at(FurnaceRune.EXPERIENCE, strength(FurnaceRune.RADIANCE)) : 1.0F);

        // the eternal flame may keep the fire alive for nothing
        int flame = strength(FurnaceRune.ETERNAL_FLAME);

        if (flame > 0 && level.getRandom().nextFloat() < HolderRune.at(FurnaceRune.FREE_FUEL, flame)) {
            // Adds one batch's worth of burn time, capped at the fire's full duration plus that
            // amount.
            this.litTime = Math.min(this.litTime + melt.time(), this.litDuration + melt.time());

            ToolEffects.puff(level, Vec3.atCenterOf(this.worldPosition).add(0, 0.6, 0),
                    FurnaceRune.ETERNAL_FLAME.rune(), 6, 0.25);
        }

        Vec3 mouth = Vec3.atCenterOf(this.worldPosition);

        level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.5F, 0.8F + level.getRandom().nextFloat() * 0.2F);

        setChanged();
    }

    /**
     * Each ore in the batch gets one independent MORE_INGOTS roll, and extras stop once the output
     * stack would overflow. For example, 2 ingots going onto an output holding 60 of 64 leave room
     * for 2 extra.
     */
    private ItemStack bonus(ServerLevel level, Melt melt, ItemStack result, ItemStack out) {
        int forge = strength(FurnaceRune.FORGE);

        if (forge == 0 || melt.ores() == 0) return result;

        int room = result.getMaxStackSize() - result.getCount() - (out.isEmpty() ? 0 : out.getCount());
        int extra = 0;

        for (int i = 0; i < melt.ores() && extra < room; i++) {
            if (level.getRandom().nextFloat() < HolderRune.at(FurnaceRune.MORE_INGOTS, forge)) {
                extra++;
            }
        }

        if (extra == 0) return result;

        // Grows a copy rather than the stack that was passed in.
        ItemStack more = result.copy();

        more.grow(extra);

        Vec3 mouth = Vec3.atCenterOf(this.worldPosition);

        ToolEffects.puff(level, mouth, FurnaceRune.FORGE.rune(), 8, 0.35);
        level.sendParticles(ModParticles.glint(0xFFD27A),
                mouth.x, mouth.y, mouth.z, 6, 0.3, 0.3, 0.3, 0.05);

        return more;
    }

    // heated internally only when it has work it would do (so a full or
    // locked furnace doesn't cook the air)
    @Override
    public boolean wantsHeat() {
        return inputs().stream().anyMatch(stack -> !stack.isEmpty())
                && !"output_full".equals(this.blocked)
                && !"locked".equals(this.blocked);
    }

    private boolean ignite(ServerLevel level) {
        // A lit chem burner below grants BURNER_SECONDS of burn time without touching the fuel
        // slot. ignite is retried whenever litTime reaches zero, so the furnace stays lit for as
        // long as the burner does.
        if (ChemBurnerBlock.isLit(level.getBlockState(this.worldPosition.below()))) {
            this.litTime = BURNER_SECONDS;
            this.litDuration = BURNER_SECONDS;

            setChanged();
            return true;
        }

        ItemStack fuel = this.items.get(FUEL);
        // Burn time is read from the item's cooking fuel component using a loot context; stacks
        // without that component give 0, and the furnace stays unlit.
        int burn = fuel.isEmpty() ? 0 : ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime, getLootContext(level, fuel), 0);

        if (burn <= 0) return false;

        this.litTime = burn;
        this.litDuration = burn;

        // The remainder is read before the shrink. It is only placed when the last fuel item was
        // used, replacing the empty stack.
        ItemStackTemplate remainder = fuel.getCraftingRemainder();

        fuel.shrink(1);

        if (fuel.isEmpty() && remainder != null) {
            this.items.set(FUEL, remainder.create());
        }

        setChanged();
        return true;
    }

    private void cool(String reason) {
        // Heat falls by four per idle tick, four times faster than it rises, and progress slips
        // back by two per tick instead of resetting.
        this.heat = Math.max(0, this.heat - 4);

        // setChanged, and with it a client update, fires only when the reason changes or progress
        // actually moves.
        boolean changed = !this.blocked.equals(reason);

        this.blocked = reason;

        if (this.progress > 0) {
            this.progress = Math.max(0, this.progress - 2);
            changed = true;
        }

        if (changed) setChanged();
    }

    /**
     * Pays out the whole part of the banked experience, plus the fraction as a chance of one more
     * point. For example, 2.3 gives 2 points with a 30% chance of 3. The bank is cleared even when
     * it rounds down to nothing.
     */
    public void awardExperience(Player player) {
        if (!(this.level instanceof ServerLevel level) || this.experience <= 0) return;

        int points = Mth.floor(this.experience);

        if (level.getRandom().nextFloat() < this.experience - points) points++;

        this.experience = 0;

        if (points > 0) {
            ExperienceOrb.award(level, player.position(), points);
        }

        setChanged();
    }

    /**
     * Every change on the server also sends a block update, which carries getUpdateTag to clients,
     * so blocked, runes and the other state are visible there.
     */
    @Override
    public void setChanged() {
        super.setChanged();

        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.hextale.hex_furnace");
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
        return new HexFurnaceMenu(containerId, inventory, this, this.data, this.worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    /**
     * Ingredient slots take anything, the fuel slot only takes cooking fuel, and the output slot
     * takes nothing.
     */
    public static boolean accepts(int slot, ItemStack stack) {
        return slot < INPUTS || slot == FUEL && stack.has(DataComponents.COOKING_FUEL);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? TOP : side == Direction.DOWN ? BOTTOM : SIDES;
    }

    /**
     * Automation into ingredient slots stacks onto a slot that already holds the item and refuses
     * to open an empty slot for an item present in another one. Fuel and output slots defer to
     * accepts.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        if (slot >= INPUTS) return accepts(slot, stack);

        ItemStack here = this.items.get(slot);

        if (!here.isEmpty()) return ItemStack.isSameItemSameComponents(here, stack);

        for (int other = 0; other < INPUTS; other++) {
            if (ItemStack.isSameItemSameComponents(this.items.get(other), stack)) return false;
        }

        return true;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot == OUTPUT;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // Slots are reset first, so any slot missing from the save loads empty; every missing key
        // falls back to its default.
        this.items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

        ContainerHelper.loadAllItems(input, this.items);

        this.litTime = input.getIntOr("lit_time", 0);
        this.litDuration = input.getIntOr("lit_duration", 0);
        this.progress = input.getIntOr("progress", 0);
        this.total = input.getIntOr("total", 0);
        this.experience = input.getFloatOr("experience", 0F);
        this.blocked = input.getStringOr("blocked", "");
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        // Saved as a list and rebuilt into a set.
        this.known = new HashSet<>(input.read("known", Codec.STRING.listOf()).orElse(List.of()));
        this.runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        this.heat = input.getIntOr("heat", 0);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // A placed furnace takes its runes from the item's component, defaulting to none.
        this.runes = components.getOrDefault(ModDataComponents.FURNACE_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!this.runes.isEmpty()) components.set(ModDataComponents.FURNACE_RUNES.get(), this.runes);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Drops the runes key from the tag written alongside the item's components, because
        // collectImplicitComponents already carries the runes as a component.
        output.discard("runes");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        ContainerHelper.saveAllItems(output, this.items);

        output.putInt("lit_time", this.litTime);
        output.putInt("lit_duration", this.litDuration);
        output.putInt("progress", this.progress);
        output.putInt("total", this.total);
        output.putFloat("experience", this.experience);
        output.putString("blocked", this.blocked);

        if (this.owner != null) output.store("owner", UUIDUtil.CODEC, this.owner);

        output.store("known", Codec.STRING.listOf(), List.copyOf(this.known));
        if (!this.runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, this.runes);
        output.putInt("heat", this.heat);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full custom save, including items, owner and known topics.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
