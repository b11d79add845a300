package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.menu.HexFoundryMenu;
import com.galtaria.hextale.multiblock.MultiblockCore;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.runework.PickaxeRunes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The foundry's hatch. Smelts all 9 inputs in parallel once formed, burning fuel items or fire and
 * magma essence, and banks the experience until it is awarded.
 */
public class HexFoundryBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, MultiblockCore, EssenceNetwork.Receiver {

    public static final int INPUTS = 9; // slots 0-8
    public static final int OUTPUT_START = 9; // slots 9-17
    public static final int OUTPUTS = 9;
    public static final int FUEL = 18;
    public static final int SIZE = 19;

    private static final int[] TOP = range(0, INPUTS);
    private static final int[] SIDES = {FUEL};
    private static final int[] BOTTOM = range(OUTPUT_START, OUTPUTS);

    /** Heat is 0..1000; smelting runs at/above {@link #MELT_HEAT}, faster the hotter it gets. */
    public static final int MAX_HEAT = 1000;
    public static final int MELT_HEAT = 250;
    private static final int HEAT_RISE = 2;
    private static final int COOLING = 1;
    /**
     * These are the smelt speeds at MELT_HEAT and at MAX_HEAT, before Tempering.
     */
    private static final float SLOW = 0.5f;
    private static final float FAST = 2f;

    /** Fire gained per millibucket of fire essence. */
    public static final int FIRE_PER_MB = 40;
    /** Magma burns hotter — 1.5x as much fire per millibucket as fire essence. */
    public static final int MAGMA_PER_MB = 60;
    /** The most fire {@link #receive} will bank. */
    public static final int FIRE_CAP = 4000;
    /** Millibuckets drawn from a jar per kindle. */
    public static final int DRAW_MB = 8;
    /** Visible-stream grace period after the last draw, in game ticks (2 seconds). */
    public static final int STREAM_TICKS = 40;
    /** How often dropped items on top are taken in, in game ticks. */
    private static final int SWALLOW_TICKS = 10;

    /** Standard smelting recipes. */
    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> SMELTING =
            RecipeManager.createCheck(RecipeType.SMELTING);

    /** The foundry's runes; they set the strength of its rune effects. */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    /**
     * Slots 0-8 are inputs, 9-17 outputs and 18 fuel.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /** Per-slot smelt progress, in hundredths of a tick, and each recipe's cooking time. */
    private final int[] progress = new int[INPUTS];
    private final int[] total = new int[INPUTS];
    private int heat;
    /** The fuel store and its high-water mark, for the gauge. */
    private int fire;
    private int fireTop;
    private float experience;
    /** Why the foundry isn't running ("" = it is): "no_fire" or "output_full", synced to the client. */
    private String blocked = "";
    private MultiblockCore.@Nullable Formed formed;
    /** The jar last drawn from, and when. */
    private @Nullable BlockPos drewFrom;
    /**
     * Starting far in the past keeps drawing() null until the first real draw.
     */
    private long drewAt = -1000L;
    /**
     * -1 matches no heat band, so the first formed tick always syncs.
     */
    private int sentHeat = -1;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case 0 -> heat;
                case 1 -> fireGauge();
                // Slots 2-10 show each input's percent done: progress is in hundredths of a tick
                // and total in whole ticks, so the quotient is already 0..100. For example, 10000
                // / 200 gives 50. A slot with no cooking time reads 0.
                default -> total[i - 2] <= 0 ? 0 : Math.min(100, progress[i - 2] / total[i - 2]);
            };
        }

        @Override
        public void set(int i, int value) {}

        @Override
        public int getCount() {
            // Two gauges (heat, fire) plus one progress bar for each of the INPUTS slots.
            return 11;
        }
    };

    public HexFoundryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEX_FOUNDRY.get(), pos, state);
    }

    private static int[] range(int start, int count) {
        int[] slots = new int[count];
        for (int i = 0; i < count; i++) slots[i] = start + i;
        return slots;
    }

    // ---- runes -----------------------------------------------------------------------------

    public PickaxeRunes runes() {
        return runes;
    }

    public void setRunes(PickaxeRunes runes) {
        this.runes = runes;
        setChanged();
    }

    private int strength(com.galtaria.hextale.runework.FoundryRune rune) {
        return runes.strength(rune.rune());
    }

    // ---- accessors ---------------------------------------------------------------------------

    public int heat() {
        return heat;
    }

    public int fire() {
        return fire;
    }

    /** Sets the heat, clamped to 0..{@link #MAX_HEAT}. */
    public void setHeat(int heat) {
        this.heat = Mth.clamp(heat, 0, MAX_HEAT);
        setChanged();
    }

    /** The fuel gauge (0..1000), shown as a fill against the high-water mark. */
    private int fireGauge() {
        if (fire <= 0) return 0;
        // For example, fire 2000 against a top of 4000 reads 500. Taking the max keeps the reading
        // at or below 1000 even if fire exceeds fireTop.
        return Math.round(1000f * fire / Math.max(fire, fireTop));
    }

    /** Why it isn't running ("" = running). */
    public String blocked() {
        return blocked;
    }

    public boolean isFormed() {
        // Both the stored structure and the block's FORMED state are needed. Either one alone
        // counts as unformed.
        return formed != null && getBlockState().getValue(HexFoundryBlock.FORMED);
    }

    @Override
    public MultiblockCore.@Nullable Formed formed() {
        return formed;
    }

    @Override
    public void setFormed(MultiblockCore.Formed formed) {
        this.formed = formed;
        sync();
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        // Losing the formed state drops the structure and its heat.
        if (!state.getValue(HexFoundryBlock.FORMED)) {
            formed = null;
            heat = 0;
        }
    }

    /** The jar being drawn from, or null once {@link #STREAM_TICKS} have passed since the last draw. */
    public @Nullable BlockPos drawing() {
        // The stream shows for STREAM_TICKS after the draw, including the 40th tick.
        return level != null && drewFrom != null && level.getGameTime() - drewAt <= STREAM_TICKS ? drewFrom : null;
    }

    public long drewAt() {
        return drewAt;
    }

    /** The heart sits one block behind the hatch. */
    public static BlockPos heart(BlockPos hatch, Direction front) {
        return hatch.relative(front.getOpposite());
    }

    public BlockPos heart() {
        return heart(worldPosition, getBlockState().getValue(HexFoundryBlock.FACING));
    }

    /** The centre of the block above the heart, where the foundry's effects play. */
    public Vec3 grate() {
        return net.minecraft.world.phys.Vec3.atCenterOf(heart().above());
    }

    // ---- the server tick ------------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, HexFoundryBlockEntity foundry) {
        if (!foundry.isFormed()) return;
        ServerLevel server = (ServerLevel) level;

        // Take in smeltable items lying on top, staggered by position.
        if (Math.floorMod(level.getGameTime() + pos.asLong(), SWALLOW_TICKS) == 0) {
            foundry.swallow(server);
        }
        boolean lit = foundry.work(server);
        if (state.getValue(HexFoundryBlock.LIT) != lit) {
            // Flag 3 updates neighbours and sends the change to clients. The write happens only
            // when LIT actually flips.
            level.setBlock(pos, state.setValue(HexFoundryBlock.LIT, lit), 3);
        }
        // A sync is sent only when heat crosses a 50-point band (20 bands over 0..1000), not on
        // every tick.
        if (foundry.heat / 50 != foundry.sentHeat) {
            foundry.sentHeat = foundry.heat / 50;
            foundry.sync();
        }
    }

    private net.minecraft.world.item.crafting.@Nullable RecipeHolder<SmeltingRecipe> recipe(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        return SMELTING.getRecipeFor(new SingleRecipeInput(stack), level).orElse(null);
    }

    /** One smelt tick. True while actually burning. */
    private boolean work(ServerLevel level) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        net.minecraft.world.item.crafting.RecipeHolder<SmeltingRecipe>[] recipes = new net.minecraft.world.item.crafting.RecipeHolder[INPUTS];
        int cooking = 0;
        boolean blockedByOutput = false;
        for (int slot = 0; slot < INPUTS; slot++) {
            ItemStack input = items.get(slot);
            net.minecraft.world.item.crafting.RecipeHolder<SmeltingRecipe> recipe = recipe(level, input);
            // An empty or unsmeltable input loses its progress, so a new item starts from zero.
            if (recipe == null) {
                progress[slot] = 0;
                total[slot] = 0;
                continue;
            }
            ItemStack result = recipe.value().assemble(new SingleRecipeInput(input));
            // An empty result skips the slot without clearing its progress or cooking time.
            if (result.isEmpty()) continue;
            // A result with no room in the outputs holds this slot's progress.
            if (!fits(result)) {
                blockedByOutput = true;
                continue;
            }
            recipes[slot] = recipe;
            total[slot] = recipe.value().cookingTime();
            cooking++;
        }
        if (cooking == 0) {
            // Nothing to smelt: cool down, noting whether the outputs are full.
            cool(blockedByOutput ? "output_full" : "");
            return false;
        }
        // Kindling uses up one fuel item or one jar draw. It is tried only once the store is
        // empty.
        if (fire <= 0 && !kindle(level)) {
            cool("no_fire"); // no fuel item and no jar to draw from
            return false;
        }
        blocked = "";

        // Fuel burns for the whole batch (one plus one per two active slots); Free Fire may spare it.
        int burn = 1 + cooking / 2;
        int free = strength(com.galtaria.hextale.runework.FoundryRune.ETERNAL_FLAME);
        // The Eternal Flame strength sets the chance of sparing the fuel. The fuel is spent when
        // the roll is at or above that chance, and always when the strength is 0.
        if (free == 0 || level.getRandom().nextFloat() >= com.galtaria.hextale.runework.HolderRune.at(
                com.galtaria.hextale.runework.FoundryRune.FREE_FIRE, free)) {
            // Kindling happens only once fire is exhausted, so this may take fire to 0 and leave
            // the next tick to kindle again.
            fire = Math.max(0, fire - burn);
        }

        // Heat climbs each tick; Bellows speed the rise.
        int bellows = strength(com.galtaria.hextale.runework.FoundryRune.BELLOWS);
        int rise = bellows == 0 ? HEAT_RISE : Math.round(HEAT_RISE * com.galtaria.hextale.runework.HolderRune.at(
                com.galtaria.hextale.runework.FoundryRune.HEATING, bellows));
        heat = Math.min(MAX_HEAT, heat + rise);

        if (heat >= MELT_HEAT) {
            // Progress is counted in hundredths of a tick, so speed 0.5 adds 50 a tick and a
            // 200-tick recipe then needs 400 ticks. At speed 2.0 it adds 200 a tick and the same
            // recipe needs 100 ticks.
            int step = Math.round(speed() * 100);
            for (int slot = 0; slot < INPUTS; slot++) {
                if (recipes[slot] == null) continue;
                progress[slot] += step;
                // The recipe's cooking time is scaled by 100 to match progress. Any overshoot is
                // dropped when progress resets.
                if (progress[slot] >= total[slot] * 100) {
                    progress[slot] = 0;
                    melt(level, slot, recipes[slot]);
                }
            }
        }
        setChanged();
        return true;
    }

    /** Progress per tick at the current heat — 0.5 just past the threshold, up to 2.0 (more with Tempering) at full heat. */
    public float speed() {
        if (heat < MELT_HEAT) return 0f;
        float top = FAST;
        int tempering = strength(com.galtaria.hextale.runework.FoundryRune.TEMPERING);
        if (tempering > 0) top *= com.galtaria.hextale.runework.HolderRune.at(
                com.galtaria.hextale.runework.FoundryRune.TOP_SPEED, tempering);
        // Linear from SLOW at MELT_HEAT to the top speed at MAX_HEAT. For example, heat 625 is
        // halfway, giving 0.5 + 0.5 × 1.5 = 1.25 without Tempering.
        return Mth.lerp((heat - MELT_HEAT) / (float) (MAX_HEAT - MELT_HEAT), SLOW, top);
    }

    /** Finishes one smelt: result to the outputs with rune bonuses, experience banked, effects played. */
    private void melt(ServerLevel level, int slot, net.minecraft.world.item.crafting.RecipeHolder<SmeltingRecipe> recipe) {
        ItemStack input = items.get(slot);
        // The result and the tags are both taken while the input still holds the item, since
        // shrinking the last one leaves an empty stack.
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(input));
        boolean ore = input.is(net.neoforged.neoforge.common.Tags.Items.ORES)
                || input.is(net.neoforged.neoforge.common.Tags.Items.RAW_MATERIALS);
        boolean stone = input.is(net.neoforged.neoforge.common.Tags.Items.COBBLESTONES)
                || input.is(net.neoforged.neoforge.common.Tags.Items.STONES)
                || input.is(net.neoforged.neoforge.common.Tags.Items.SANDS)
                || input.is(net.neoforged.neoforge.common.Tags.Items.NETHERRACKS);
        // Consume the input once its tags are read.
        input.shrink(1);
        Vec3 mouth = grate();

        // The Forge — an ore may yield one more result.
        int forge = strength(com.galtaria.hextale.runework.FoundryRune.FORGE);
        if (ore && forge > 0 && level.getRandom().nextFloat()
                < com.galtaria.hextale.runework.HolderRune.at(com.galtaria.hextale.runework.FoundryRune.MORE_INGOTS, forge)) {
            // The extra item is added only if the larger stack fits. Otherwise the plain result is
            // inserted.
            ItemStack bonus = result.copyWithCount(result.getCount() + 1);
            if (fits(bonus)) {
                result = bonus;
                com.galtaria.hextale.runework.ToolEffects.puff(
                        level, mouth.add(0, 0.6, 0), com.galtaria.hextale.runework.FoundryRune.FORGE.rune(), 8, 0.35);
                level.sendParticles(com.galtaria.hextale.registry.ModParticles.glint(0xFFD27A),
                        mouth.x, mouth.y + 0.6, mouth.z, 6, 0.3, 0.3, 0.3, 0.05);
            }
        }
        insert(result);

        // Smelting — stony inputs occasionally leave a slag nugget.
        int smelting = strength(com.galtaria.hextale.runework.FoundryRune.SMELTING);
        if (stone && smelting > 0 && level.getRandom().nextFloat()
                < com.galtaria.hextale.runework.HolderRune.at(com.galtaria.hextale.runework.FoundryRune.NUGGET, smelting)) {
            // A roll below 0.5 gives iron (50%), below 0.85 copper (35%), and anything above that
            // gold (15%).
            ItemStack nugget = new ItemStack(slag(level.getRandom().nextFloat()));
            if (fits(nugget)) {
                insert(nugget);
                com.galtaria.hextale.runework.ToolEffects.puff(
                        level, mouth.add(0, 0.6, 0), com.galtaria.hextale.runework.FoundryRune.SMELTING.rune(), 6, 0.3);
            }
        }

        // Experience is banked until awarded; Radiance multiplies it.
        int radiance = strength(com.galtaria.hextale.runework.FoundryRune.RADIANCE);
        // Experience stays fractional until awarded.
        experience += recipe.value().experience() * (radiance > 0
                ? com.galtaria.hextale.runework.HolderRune.at(com.galtaria.hextale.runework.FoundryRune.EXPERIENCE, radiance)
                : 1f);

        if (level.getRandom().nextInt(3) == 0) {
            level.playSound(null, mouth.x, mouth.y, mouth.z, net.minecraft.sounds.SoundEvents.LAVA_POP,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 0.7f + level.getRandom().nextFloat() * 0.3f);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, mouth.x, mouth.y + 0.5, mouth.z,
                    1, 0.2, 0, 0.2, 0);
        }
    }

    /** Slag nugget by weight: mostly iron, some copper, rarely gold. */
    static Item slag(float roll) {
        return roll < 0.5f ? Items.IRON_NUGGET : roll < 0.85f ? Items.COPPER_NUGGET : Items.GOLD_NUGGET;
    }

    /** Burns one fuel item, else draws fire essence from a nearby jar. */
    private boolean kindle(ServerLevel level) {
        ItemStack fuel = items.get(FUEL);
        // Burn time comes from the COOKING_FUEL component, or 0 without one. Each burn tick
        // becomes one unit of fire.
        int burnTime = fuel.isEmpty() ? 0
                : ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime, getLootContext(level, fuel), 0);
        if (burnTime > 0) {
            // The remainder is read before shrinking. It replaces the fuel only when the last item
            // is used; otherwise it is not placed.
            net.minecraft.world.item.ItemStackTemplate remainder = fuel.getCraftingRemainder();
            fuel.shrink(1);
            if (fuel.isEmpty() && remainder != null) items.set(FUEL, remainder.create());
            light(burnTime);
            return true;
        }
        return drawEssence(level);
    }

    /** Adds fire and resets the gauge's high-water mark to the new total. */
    private void light(int fireToAdd) {
        fire += fireToAdd;
        // After a kindle the gauge reads full and then drains toward zero.
        fireTop = fire;
        setChanged();
    }

    /** Draws up to {@link #DRAW_MB} of magma, else fire, from the first jar around the heart that has some. */
    private boolean drawEssence(ServerLevel level) {
        BlockPos heart = heart();
        for (EssenceTankBlockEntity jar : com.galtaria.hextale.essence.JarReach.around(
                level, heart.offset(-1, -1, -1), heart.offset(1, 1, 1))) {
            com.galtaria.hextale.essence.EssenceMix mix = jar.tank().contents();
            // Magma is taken before fire when a jar holds both.
            com.galtaria.hextale.rune.Essence pure = mix.get(com.galtaria.hextale.rune.Essence.MAGMA) > 0
                    ? com.galtaria.hextale.rune.Essence.MAGMA
                    : mix.get(com.galtaria.hextale.rune.Essence.FIRE) > 0 ? com.galtaria.hextale.rune.Essence.FIRE : null;
            if (pure == null) continue;
            // At most 8 mB per draw: 480 fire from magma or 320 from fire essence.
            int taken = Math.min(DRAW_MB, mix.get(pure));
            jar.tank().remove(com.galtaria.hextale.essence.EssenceMix.pure(pure, taken));
            jar.setChanged();
            light(taken * (pure == com.galtaria.hextale.rune.Essence.MAGMA ? MAGMA_PER_MB : FIRE_PER_MB));
            drewFrom = jar.getBlockPos();
            drewAt = level.getGameTime();
            net.minecraft.world.phys.Vec3 mouth = com.galtaria.hextale.essence.JarReach.mouth(drewFrom);
            level.playSound(null, mouth.x, mouth.y, mouth.z,
                    com.galtaria.hextale.registry.ModSounds.ESSENCE_DRAW.get(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.35f, 0.8f);
            sync(); // clients show the stream from drewFrom
            return true;
        }
        return false;
    }

    /** Pure fire and magma offered by the essence network feed the fire store, up to {@link #FIRE_CAP}. */
    @Override
    public int receive(Direction side, com.galtaria.hextale.essence.EssenceMix offer, boolean simulate) {
        // An unformed foundry accepts no essence.
        if (!isFormed()) return 0;
        com.galtaria.hextale.rune.Essence pure = offer.pureEssence();
        if (pure != com.galtaria.hextale.rune.Essence.FIRE && pure != com.galtaria.hextale.rune.Essence.MAGMA) return 0;
        int perMb = pure == com.galtaria.hextale.rune.Essence.MAGMA ? MAGMA_PER_MB : FIRE_PER_MB;
        // This counts millibuckets, not fire. Integer division floors it, so with fire at 3970
        // magma gives (30 / 60) = 0 and nothing is taken. Fire already above FIRE_CAP after a
        // kindle makes this negative, so nothing is taken then either.
        int taken = Math.min(offer.total(), (FIRE_CAP - fire) / perMb);
        if (taken <= 0) return 0;
        if (!simulate) {
            fire += taken * perMb;
            // Unlike light, network intake only raises the high-water mark, so the gauge still
            // shows the fill against the larger total.
            fireTop = Math.max(fireTop, fire);
            setChanged();
        }
        return taken;
    }

    /** Records why the foundry stalled and lets the heat fall by {@link #COOLING}. */
    private void cool(String reason) {
        boolean changed = !blocked.equals(reason);
        blocked = reason;
        if (heat > 0) {
            heat = Math.max(0, heat - COOLING);
            changed = true;
        }
        if (changed) setChanged();
    }

    // ---- the swallow ----------------------------------------------------------------------------

    /** Takes smeltable dropped items lying on top of the foundry into the inputs. */
    private void swallow(ServerLevel level) {
        BlockPos heart = heart();
        // The box is three blocks square around the heart, from two to 2.75 blocks above it.
        AABB mouth = new AABB(heart.getX() - 1, heart.getY() + 2, heart.getZ() - 1,
                heart.getX() + 2, heart.getY() + 2.75, heart.getZ() + 2);
        boolean took = false;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, mouth, Entity::isAlive)) {
            ItemStack stack = item.getItem();
            // Items with no smelting recipe are left lying.
            if (recipe(level, stack) == null) continue; // never swallow the unsmeltable
            int before = stack.getCount();
            // A copy is fed so the entity keeps its stack until the count shows something was
            // taken. An entity whose stack was fully taken is discarded.
            ItemStack left = feed(stack.copy());
            if (left.getCount() != before) {
                took = true;
                if (left.isEmpty()) item.discard();
                else item.setItem(left);
            }
        }
        if (took) {
            Vec3 grate = grate();
            level.playSound(null, grate.x, grate.y, grate.z, net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.25f, 1.4f);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, grate.x, grate.y + 0.55, grate.z,
                    4, 0.2, 0.05, 0.2, 0.02);
            setChanged();
        }
    }

    // ---- container plumbing ---------------------------------------------------------------------

    /** Merges the stack into matching input slots, then fills empty ones; returns what's left. */
    public ItemStack feed(ItemStack stack) {
        // Pass 0 tops up matching stacks and pass 1 puts the rest into the first empty input.
        // Merging first avoids splitting a stack that could have joined one already there.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < INPUTS && !stack.isEmpty(); slot++) {
                ItemStack here = items.get(slot);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    here.grow(move);
                    stack.shrink(move);
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(slot, stack.copy());
                    stack.setCount(0);
                }
            }
        }
        return stack;
    }

    /** True if an output slot is empty or matching output slots have room for the whole stack. */
    private boolean fits(ItemStack stack) {
        int room = 0;
        for (int slot = OUTPUT_START; slot < OUTPUT_START + OUTPUTS; slot++) {
            ItemStack here = items.get(slot);
            // Any empty output slot counts as enough room, whatever else is full.
            if (here.isEmpty()) return true; // a fresh slot takes the stack whole
            if (ItemStack.isSameItemSameComponents(here, stack)) {
                room += here.getMaxStackSize() - here.getCount();
                if (room >= stack.getCount()) return true;
            }
        }
        return false;
    }

    /**
     * Merges into matching outputs first, then drops the rest into the first empty one. Callers
     * check fits first.
     */
    private void insert(ItemStack stack) {
        for (int slot = OUTPUT_START; slot < OUTPUT_START + OUTPUTS && !stack.isEmpty(); slot++) {
            ItemStack here = items.get(slot);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(move);
                stack.shrink(move);
            }
        }
        for (int slot = OUTPUT_START; slot < OUTPUT_START + OUTPUTS && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.copy());
                stack.setCount(0);
            }
        }
    }

    /** Pays out the banked experience as orbs at the player, rounding the fraction at random. */
    public void awardExperience(Player player) {
        if (!(level instanceof ServerLevel server) || experience <= 0f) return;
        int amount = net.minecraft.util.Mth.floor(experience);
        // The fraction is rounded up with matching odds. For example, 2.3 pays 2, or 3 with a 30%
        // chance.
        if (server.getRandom().nextFloat() < experience - amount) amount++;
        // The bank is cleared even when the rounded amount is 0.
        experience = 0f;
        if (amount > 0) {
            net.minecraft.world.entity.ExperienceOrb.award(server, player.position(), amount);
        }
        setChanged();
    }

    // ---- block entity plumbing ------------------------------------------------------------------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Removing the hatch breaks the structure apart.
        if (level instanceof ServerLevel server) Multiblocks.breakApart(server, pos, pos, formed);
    }

    private void sync() {
        setChanged();
        // Flag 2 sends the block entity's update tag to clients. Nothing is sent from the client
        // side.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.hextale.hex_foundry");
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
        return new HexFoundryMenu(id, inventory, this, data, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    /** Input slots take anything; the fuel slot takes only items with {@code COOKING_FUEL}. */
    public static boolean accepts(int slot, ItemStack stack) {
        // Output slots never accept placement, and the fuel slot takes only items with a burn
        // component.
        return slot < INPUTS || (slot == FUEL && stack.has(DataComponents.COOKING_FUEL));
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The top feeds the inputs, the bottom drains the outputs, and every side reaches the fuel
        // slot.
        return side == Direction.UP ? TOP : side == Direction.DOWN ? BOTTOM : SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // An unformed foundry refuses automated insertion. Extraction below works either way, but
        // only from output slots.
        return isFormed() && accepts(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot >= OUTPUT_START && slot < OUTPUT_START + OUTPUTS;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list leaves any slot missing from the save empty.
        this.items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        int[] saved = input.getIntArray("progress").orElse(new int[0]);
        // Missing or short arrays load as zero progress. Cooking times are not saved; work
        // recomputes them before progress is compared.
        for (int i = 0; i < INPUTS; i++) progress[i] = i < saved.length ? saved[i] : 0;
        heat = input.getIntOr("heat", 0);
        fire = input.getIntOr("fire", 0);
        fireTop = input.getIntOr("fire_top", 0);
        experience = input.getFloatOr("experience", 0);
        blocked = input.getStringOr("blocked", "");
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        formed = input.read("formed", Formed.CODEC).orElse(null);
        drewFrom = input.read("drew_from", BlockPos.CODEC).orElse(null);
        drewAt = input.getLongOr("drew_at", -1000L);
    }

    @Override
    protected void applyImplicitComponents(net.minecraft.core.component.DataComponentGetter components) {
        super.applyImplicitComponents(components);
        this.runes = components.getOrDefault(ModDataComponents.FOUNDRY_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Runes travel on the dropped item as a component and are written only when present.
        if (!runes.isEmpty()) components.set(ModDataComponents.FOUNDRY_RUNES.get(), runes);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The runes key is removed from the tag because the component already carries them.
        output.discard("runes");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        // The array is cloned so that later ticks do not alter what was handed to the output.
        output.putIntArray("progress", progress.clone());
        output.putInt("heat", heat);
        output.putInt("fire", fire);
        output.putInt("fire_top", fireTop);
        output.putFloat("experience", experience);
        output.putString("blocked", blocked);
        if (!runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, runes);
        if (formed != null) output.store("formed", Formed.CODEC, formed);
        if (drewFrom != null) {
            output.store("drew_from", BlockPos.CODEC, drewFrom);
            output.putLong("drew_at", drewAt);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only heat, the block reason and the stream. The menu's ContainerData
        // carries the gauges and progress.
        CompoundTag tag = new CompoundTag();
        tag.putInt("heat", heat);
        tag.putString("blocked", blocked);
        if (drewFrom != null) {
            tag.store("drew_from", BlockPos.CODEC, drewFrom);
            tag.putLong("drew_at", drewAt);
        }
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
