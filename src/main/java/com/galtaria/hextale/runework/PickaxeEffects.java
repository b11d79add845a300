package com.galtaria.hextale.runework;

import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The hextech pickaxe's runes: what they do to mined blocks and their drops, to mining speed and
 * to the wielder, and the power runes fired on use. Also the area and chain breaking the axe and
 * shovel runes share.
 */
public final class PickaxeEffects {

    private PickaxeEffects() {}

    /**
     * Set while a chain of breaks runs. Blocks broken inside it post their own drop events, and
     * those must not start another area, vein or felling.
     */
    private static final ThreadLocal<Boolean> CHAINING = ThreadLocal.withInitial(() -> false);

    // Every per-strength table below holds four entries, one for each strength from 1 to 4.

    /** Per point of wear, the chance Tempering spares it. */
    public static final float[] TEMPER = {0.15F, 0.25F, 0.35F, 0.45F};
    /** The share of the smelting recipes' experience that Smelting pays out. */
    public static final float[] SMELT_XP = {0.25F, 0.50F, 0.75F, 1F};
    /** The most ores Erosion takes along with the mined one. */
    public static final int[] VEIN = {16, 32, 48, 64};
    /** How far Insight looks for ores, in blocks each way. */
    public static final int[] SIGHT = {6, 8, 10, 12};
    /** Layers Drill digs along the look direction; one layer is the flat 3×3. */
    public static final int[] DEPTH = {1, 2, 3, 4};
    /** The chance of one more ingot for each smelted ore, as the furnace's Forge. */
    public static final float[] MORE_INGOTS = {0.15F, 0.25F, 0.35F, 0.45F};
    /** Fortune levels Gemstone adds to ores. */
    public static final int[] ORE_FORTUNE = {1, 2, 3, 4};
    /** Mining speed Motor adds on blocks the pickaxe is made for. */
    public static final float[] SPEED = {0.20F, 0.35F, 0.50F, 0.65F};
    /** How far Magnet pulls loose items, in blocks. */
    public static final int[] PULL = {3, 4, 5, 6};
    /** The chance a mined stone hides a find. */
    public static final float[] TREASURE = {0.020F, 0.035F, 0.050F, 0.065F};
    /** The most blocks of wall Passage crosses. */
    public static final int[] WALL = {3, 5, 7, 9};
    /** Radius of the cube Quake shatters around the aimed block. */
    public static final int[] QUAKE_RADIUS = {1, 2, 2, 3};
    /** The chance Fertility doubles an ore's drops. */
    public static final float[] DOUBLE = {0.10F, 0.15F, 0.20F, 0.25F};
    /** Extra experience Radiance pays for each ore. */
    public static final int[] EXPERIENCE = {1, 2, 3, 4};
    /** Air, in ticks, Breath gives back for each block mined under water. */
    public static final int[] AIR = {30, 60, 90, 120};
    /** Night vision Banishing keeps up in the dark, in ticks. */
    public static final int[] NIGHT_SIGHT = {200, 300, 400, 600};
    /** Fire resistance Fireproofing grants after a burn, in ticks. */
    public static final int[] FIRE_TICKS = {100, 140, 180, 220};
    /** Eternal Flame leaves a wisp only where none hangs this close already. */
    public static final int[] WISP_SPACING = {8, 7, 6, 5};

    /** Cooldowns of the power runes, in ticks. */
    private static final int INSIGHT_COOLDOWN = 200;
    private static final int PASSAGE_COOLDOWN = 60;
    private static final int QUAKE_COOLDOWN = 100;
    /** How far Quake reaches for the block it is aimed at. */
    private static final double QUAKE_REACH = 5.0;
    /** Light level at or under which Banishing and Eternal Flame work. */
    private static final int DARK = 7;
    /** Ticks between Magnet's pulls. */
    private static final int PULL_TICKS = 5;

    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> SMELTING =
            RecipeManager.createCheck(RecipeType.SMELTING);

    public static void register() {
        NeoForge.EVENT_BUS.addListener(PickaxeEffects::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(PickaxeEffects::onBreakSpeed);
        NeoForge.EVENT_BUS.addListener(PickaxeEffects::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(PickaxeEffects::onDamaged);
    }

    /** The number shown for a rune at a strength; strengths outside 1..4 show the nearest tier. */
    public static String amount(PickaxeRune rune, int strength) {
        int i = Mth.clamp(strength, 1, 4);
        return switch (rune) {
            case SMELTING -> HolderRune.percent(HolderRune.at(SMELT_XP, i));
            case TEMPERING -> HolderRune.percent(HolderRune.at(TEMPER, i));
            case EROSION -> Integer.toString(HolderRune.at(VEIN, i));
            case INSIGHT -> Integer.toString(HolderRune.at(SIGHT, i));
            case LENS -> "";
            // One layer is the flat square; deeper drills name their layers.
            case DRILL -> HolderRune.at(DEPTH, i) > 1 ? "3×3×" + HolderRune.at(DEPTH, i) : "3×3";
            case FORGE -> HolderRune.percent(HolderRune.at(MORE_INGOTS, i));
            case GEMSTONE -> HolderRune.roman(HolderRune.at(ORE_FORTUNE, i));
            case MOTOR -> "+" + HolderRune.percent(HolderRune.at(SPEED, i));
            case MAGNET -> Integer.toString(HolderRune.at(PULL, i));
            case CACHE -> HolderRune.percent(HolderRune.at(TREASURE, i));
            case PASSAGE -> Integer.toString(HolderRune.at(WALL, i));
            case QUAKE -> {
                int side = HolderRune.at(QUAKE_RADIUS, i) * 2 + 1;
                yield side + "×" + side + "×" + side;
            }
            // Haste and Mending run through ToolEffects.haste and mend, so they show the tools' numbers.
            case HASTE -> HolderRune.percent(HolderRune.at(ToolRune.HASTE_CHANCE, i));
            case FERTILITY -> HolderRune.percent(HolderRune.at(DOUBLE, i));
            case RADIANCE -> Integer.toString(HolderRune.at(EXPERIENCE, i));
            case BREATH -> HolderRune.seconds(HolderRune.at(AIR, i));
            case BANISHING -> HolderRune.seconds(HolderRune.at(NIGHT_SIGHT, i));
            case FIREPROOFING -> HolderRune.seconds(HolderRune.at(FIRE_TICKS, i));
            case ETERNAL_FLAME -> Integer.toString(HolderRune.at(WISP_SPACING, i));
            case MENDING -> HolderRune.percent(HolderRune.at(ToolRune.MEND, i));
        };
    }

    /** Per point of wear, the chance a pickaxe with this much Tempering is spared it. */
    public static float temperChance(int tempering) {
        return HolderRune.at(TEMPER, tempering);
    }

    // ------------------------------------------------------------- plumbing

    /** The strength of a rune on the hextech pickaxe in the player's main hand, or 0. */
    private static int strength(Player player, PickaxeRune rune) {
        ItemStack held = player.getMainHandItem();
        return HextechPickaxeItem.is(held) ? PickaxeRunes.of(held).strength(rune) : 0;
    }

    /** Whether a chain of breaks is running. */
    public static boolean chaining() {
        return CHAINING.get();
    }

    /** Runs {@code body} as a chain: blocks it breaks start no area, vein or felling of their own. */
    public static void chain(Runnable body) {
        boolean outer = CHAINING.get();
        CHAINING.set(true);
        try {
            body.run();
        } finally {
            // A nested chain leaves the flag as the outer one had it.
            CHAINING.set(outer);
        }
    }

    /**
     * Breaks one block as {@code player} with {@code tool}: its drops as that tool gets them, the
     * block gone, one point of wear. False, breaking nothing, for an empty spot, an unbreakable
     * block or a tool already worn through.
     */
    public static boolean take(ServerLevel level, Player player, ItemStack tool, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (tool.isEmpty() || state.isAir() || state.getDestroySpeed(level, pos) < 0) return false;
        Block.dropResources(state, level, pos, level.getBlockEntity(pos), player, tool);
        level.destroyBlock(pos, false, player);
        tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        return true;
    }

    /**
     * Breaks the square of {@code radius} around the event's block, across the direction the
     * player looks, and {@code depth} layers deep along it. Only blocks {@code filter} accepts are
     * taken; the first refused break ends the dig.
     */
    public static void area(BlockDropsEvent event, Player player, ItemStack tool, int radius, int depth,
                            Predicate<BlockState> filter) {
        ServerLevel level = event.getLevel();
        BlockPos centre = event.getPos();
        Direction facing = looking(player);
        List<BlockPos> spots = new ArrayList<>();
        for (int layer = 0; layer < depth; layer++) {
            BlockPos middle = centre.relative(facing, layer);
            for (int a = -radius; a <= radius; a++) {
                for (int b = -radius; b <= radius; b++) {
                    // The square lies across the look axis: looking down, it is flat.
                    BlockPos pos = switch (facing.getAxis()) {
                        case X -> middle.offset(0, a, b);
                        case Y -> middle.offset(a, 0, b);
                        case Z -> middle.offset(a, b, 0);
                    };
                    // The mined block itself is already being broken.
                    if (!pos.equals(centre)) spots.add(pos);
                }
            }
        }
        chain(() -> {
            // The filter is asked at the break, so a block that changed meanwhile is judged as it is.
            for (BlockPos pos : spots) {
                if (filter.test(level.getBlockState(pos)) && !take(level, player, tool, pos)) return;
            }
        });
    }

    /** The face the player looks most along: the axis of the look vector with the largest part. */
    private static Direction looking(Player player) {
        Vec3 look = player.getLookAngle();
        double x = Math.abs(look.x), y = Math.abs(look.y), z = Math.abs(look.z);
        if (y >= x && y >= z) return look.y < 0 ? Direction.DOWN : Direction.UP;
        if (x >= z) return look.x < 0 ? Direction.WEST : Direction.EAST;
        return look.z < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** The blocks of the same kind as {@code ore} touching {@code start}, edges and corners too. */
    private static void vein(ServerLevel level, Player player, ItemStack tool, BlockPos start,
                             BlockState ore, int max) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> vein = new ArrayList<>();
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty() && vein.size() < max) {
            BlockPos at = queue.poll();
            for (BlockPos next : BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(1, 1, 1))) {
                // betweenClosed hands out one reused mutable position.
                BlockPos pos = next.immutable();
                if (vein.size() >= max || !seen.add(pos)) continue;
                if (level.getBlockState(pos).is(ore.getBlock())) {
                    vein.add(pos);
                    queue.add(pos);
                }
            }
        }
        // The nearest ores go first, so a tool that wears through leaves the far end of the vein.
        chain(() -> {
            for (BlockPos pos : vein) if (!take(level, player, tool, pos)) return;
        });
        if (!vein.isEmpty()) {
            ToolEffects.puff(level, Vec3.atCenterOf(start), PickaxeRune.EROSION.rune(), 10, 0.6);
        }
    }

    // ---------------------------------------------------------------- breaking

    private static void onBlockDrops(BlockDropsEvent event) {
        ItemStack tool = event.getTool();
        if (!HextechPickaxeItem.is(tool) || !(event.getBreaker() instanceof Player player)) return;
        PickaxeRunes runes = PickaxeRunes.of(tool);
        if (runes.isEmpty()) return;

        ServerLevel level = event.getLevel();
        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        RandomSource random = level.getRandom();
        boolean ore = state.is(Tags.Blocks.ORES);

        // Shapes: neither inside a chain nor while sneaking, so a single block can still be mined.
        if (!chaining() && !player.isShiftKeyDown()) {
            int drill = runes.strength(PickaxeRune.DRILL);
            if (drill > 0 && state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                area(event, player, tool, 1, HolderRune.at(DEPTH, drill),
                        s -> s.is(BlockTags.MINEABLE_WITH_PICKAXE));
            }
            int erosion = runes.strength(PickaxeRune.EROSION);
            if (erosion > 0 && ore) {
                vein(level, player, tool, pos, state, HolderRune.at(VEIN, erosion));
            }
        }

        // Gemstone redraws the ore's drops first, so the runes below work on the richer drops.
        int gemstone = runes.strength(PickaxeRune.GEMSTONE);
        if (gemstone > 0 && ore) {
            ToolEffects.rerollWithFortune(event, player, HolderRune.at(ORE_FORTUNE, gemstone));
        }

        int fertility = runes.strength(PickaxeRune.FERTILITY);
        if (fertility > 0 && ore && random.nextFloat() < HolderRune.at(DOUBLE, fertility)) {
            for (ItemEntity drop : event.getDrops()) {
                ItemStack stack = drop.getItem();
                stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * 2));
                drop.setItem(stack);
            }
            ToolEffects.puff(level, Vec3.atCenterOf(pos), PickaxeRune.FERTILITY.rune(), 8, 0.3);
        }

        int smelting = runes.strength(PickaxeRune.SMELTING);
        if (smelting > 0) smelt(event, level, smelting, runes.strength(PickaxeRune.FORGE));

        int cache = runes.strength(PickaxeRune.CACHE);
        if (cache > 0 && state.is(BlockTags.BASE_STONE_OVERWORLD)
                && random.nextFloat() < HolderRune.at(TREASURE, cache)) {
            event.getDrops().add(ToolEffects.drop(level, pos, find(random)));
            ToolEffects.puff(level, Vec3.atCenterOf(pos), PickaxeRune.CACHE.rune(), 12, 0.35);
            ToolEffects.sound(level, Vec3.atCenterOf(pos), SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 0.9F);
        }

        int radiance = runes.strength(PickaxeRune.RADIANCE);
        if (radiance > 0 && ore) {
            ExperienceOrb.award(level, Vec3.atCenterOf(pos), HolderRune.at(EXPERIENCE, radiance));
        }

        // Haste is paid only for work the pickaxe is meant for.
        if (tool.isCorrectToolForDrops(state) || state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
            ToolEffects.haste(level, player, PickaxeRune.HASTE.rune(), runes.strength(PickaxeRune.HASTE));
        }

        int breath = runes.strength(PickaxeRune.BREATH);
        if (breath > 0 && player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply()) {
            player.setAirSupply(Math.min(player.getMaxAirSupply(), player.getAirSupply() + HolderRune.at(AIR, breath)));
            level.sendParticles(ModParticles.bubble(ModParticles.WATER), player.getX(), player.getEyeY(), player.getZ(),
                    6, 0.25, 0.15, 0.25, 0.04);
        }

        int flame = runes.strength(PickaxeRune.ETERNAL_FLAME);
        if (flame > 0) {
            int spacing = HolderRune.at(WISP_SPACING, flame);
            // Deferred, so the mined block is gone before the wisp takes its place.
            level.getServer().execute(() -> wisp(level, pos, spacing));
        }
    }

    /** Turns every smeltable drop into what the furnace makes of it, paying a share of its experience. */
    private static void smelt(BlockDropsEvent event, ServerLevel level, int smelting, int forge) {
        RandomSource random = level.getRandom();
        float experience = 0;
        boolean smelted = false;
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            SingleRecipeInput input = new SingleRecipeInput(stack);
            RecipeHolder<SmeltingRecipe> recipe = SMELTING.getRecipeFor(input, level).orElse(null);
            if (recipe == null) continue;
            ItemStack result = recipe.value().assemble(input);
            if (result.isEmpty()) continue;
            // One result for each item of the drop: two raw iron give two ingots.
            result.setCount(result.getCount() * stack.getCount());
            // Forge works as in the furnace: ores and raw materials may give one more.
            if (forge > 0 && (stack.is(Tags.Items.ORES) || stack.is(Tags.Items.RAW_MATERIALS))
                    && random.nextFloat() < HolderRune.at(MORE_INGOTS, forge)) {
                result.grow(1);
            }
            experience += recipe.value().experience() * stack.getCount();
            drop.setItem(result);
            smelted = true;
        }
        if (!smelted) return;
        // The fraction is rounded at random, so 0.7 pays 1 point seven times in ten.
        float share = experience * HolderRune.at(SMELT_XP, smelting);
        int points = (int) share + (random.nextFloat() < share - (int) share ? 1 : 0);
        Vec3 at = Vec3.atCenterOf(event.getPos());
        if (points > 0) ExperienceOrb.award(level, at, points);
        level.sendParticles(ModParticles.flame(ModParticles.FIRE), at.x, at.y, at.z, 6, 0.25, 0.25, 0.25, 0.02);
        ToolEffects.puff(level, at, PickaxeRune.SMELTING.rune(), 4, 0.3);
    }

    /** A weighted random find in stone for the Cache rune, with a rune scroll as the rarest. */
    private static ItemStack find(RandomSource random) {
        // Each branch takes its weight from a roll in 0 to 99: flint 24 in 100, bone 20, and so on.
        int roll = random.nextInt(100);
        if ((roll -= 24) < 0) return new ItemStack(Items.FLINT, 1 + random.nextInt(2));
        if ((roll -= 20) < 0) return new ItemStack(Items.BONE, 1 + random.nextInt(2));
        if ((roll -= 18) < 0) return new ItemStack(Items.COPPER_NUGGET, 3 + random.nextInt(5));
        if ((roll -= 15) < 0) return new ItemStack(Items.IRON_NUGGET, 2 + random.nextInt(4));
        if ((roll -= 12) < 0) return new ItemStack(Items.GOLD_NUGGET, 2 + random.nextInt(4));
        if ((roll -= 6) < 0) return new ItemStack(Items.EMERALD);
        if ((roll -= 4) < 0) return new ItemStack(Items.DIAMOND);
        List<ComplexRune> first = ResearchBook.runes(1);
        return RuneScrollItem.of(first.get(random.nextInt(first.size())), 1, ModItems.RUNE_SCROLL.get());
    }

    /** Hangs a wisp where a block was mined, if the spot is empty, dark and has no wisp near. */
    private static void wisp(ServerLevel level, BlockPos pos, int spacing) {
        if (!level.isEmptyBlock(pos) || level.getMaxLocalRawBrightness(pos) > DARK) return;
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-spacing, -spacing, -spacing),
                pos.offset(spacing, spacing, spacing))) {
            if (level.getBlockState(near).is(ModBlocks.HEX_WISP.get())) return;
        }
        level.setBlockAndUpdate(pos, ModBlocks.HEX_WISP.get().defaultBlockState());
        ToolEffects.puff(level, Vec3.atCenterOf(pos), PickaxeRune.ETERNAL_FLAME.rune(), 6, 0.2);
    }

    private static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        int motor = strength(player, PickaxeRune.MOTOR);
        // Only on blocks the pickaxe is made for: Motor does not speed up digging dirt.
        if (motor > 0 && player.getMainHandItem().isCorrectToolForDrops(event.getState())) {
            event.setNewSpeed(event.getNewSpeed() * (1 + HolderRune.at(SPEED, motor)));
        }
    }

    // ---------------------------------------------------------------- wielder

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) return;

        int magnet = strength(player, PickaxeRune.MAGNET);
        if (magnet > 0 && player.tickCount % PULL_TICKS == 0) {
            // Loose items are drawn onto the player, where the usual pickup takes them.
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(HolderRune.at(PULL, magnet)), ItemEntity::isAlive)) {
                if (item.distanceToSqr(player) < 1.0) continue;
                level.sendParticles(ModParticles.spark(ModParticles.HEXTECH), item.getX(), item.getY() + 0.2, item.getZ(),
                        2, 0.1, 0.1, 0.1, 0.02);
                item.setPos(player.getX(), player.getY(), player.getZ());
            }
        }

        int banishing = strength(player, PickaxeRune.BANISHING);
        // Checked once a second; the puff plays only when the sight is renewed.
        if (banishing > 0 && player.tickCount % 20 == 0
                && level.getMaxLocalRawBrightness(player.blockPosition()) <= DARK
                && ToolEffects.keep(player, MobEffects.NIGHT_VISION, HolderRune.at(NIGHT_SIGHT, banishing), 0)) {
            ToolEffects.puff(level, player.position().add(0, 1.2, 0), PickaxeRune.BANISHING.rune(), 8, 0.35);
        }
    }

    private static void onDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)
                || !player.isAlive()) return;
        int fireproofing = strength(player, PickaxeRune.FIREPROOFING);
        if (fireproofing > 0 && event.getSource().is(DamageTypeTags.IS_FIRE)
                && ToolEffects.keep(player, MobEffects.FIRE_RESISTANCE, HolderRune.at(FIRE_TICKS, fireproofing), 0)) {
            ToolEffects.puff(level, player.position().add(0, 1.1, 0), PickaxeRune.FIREPROOFING.rune(), 12, 0.5);
            ToolEffects.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, 0.5F, 0.6F);
        }
    }

    // ------------------------------------------------------------------ powers

    /** The power rune seated in a hextech pickaxe, or null when it has none. */
    public static @Nullable PickaxeRune power(ItemStack stack) {
        if (!HextechPickaxeItem.is(stack)) return null;
        // The power runes clash with each other, so at most one is ever seated.
        for (PickaxeRune rune : PickaxeRunes.of(stack).runes()) {
            if (rune.active()) return rune;
        }
        return null;
    }

    /** Fires a power rune; on success the pickaxe goes on its cooldown. */
    public static boolean use(ServerLevel level, Player player, ItemStack stack, PickaxeRune power) {
        int strength = PickaxeRunes.of(stack).strength(power);
        boolean done = switch (power) {
            case INSIGHT -> insight(level, player, strength);
            case PASSAGE -> passage(level, player, strength);
            case QUAKE -> quake(level, player, stack, strength);
            default -> false;
        };
        if (done) {
            player.getCooldowns().addCooldown(stack, switch (power) {
                case INSIGHT -> INSIGHT_COOLDOWN;
                case PASSAGE -> PASSAGE_COOLDOWN;
                default -> QUAKE_COOLDOWN;
            });
        }
        return done;
    }

    /** Insight: marks every ore around the player and names how many there are. */
    private static boolean insight(ServerLevel level, Player player, int strength) {
        int radius = HolderRune.at(SIGHT, strength);
        BlockPos centre = player.blockPosition();
        int found = 0;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius),
                centre.offset(radius, radius, radius))) {
            if (!level.getBlockState(pos).is(Tags.Blocks.ORES)) continue;
            found++;
            level.sendParticles(ModParticles.glint(ModParticles.GOLD), pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.01);
        }
        player.sendOverlayMessage(Component.translatable("item.hextale.hextech_pickaxe.insight", found)
                .withStyle(ChatFormatting.GOLD));
        ToolEffects.puff(level, player.position().add(0, 1, 0), PickaxeRune.INSIGHT.rune(), 12, 0.6);
        ToolEffects.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.8F, 1.2F);
        return true;
    }

    /**
     * Passage: steps through the wall in front to the first open space behind it. Fails with no
     * wall ahead, with no space within reach, or at a block that cannot be broken.
     */
    private static boolean passage(ServerLevel level, Player player, int strength) {
        Direction facing = player.getDirection();
        BlockPos feet = player.blockPosition();
        if (open(level, feet.relative(facing))) return false;
        for (int step = 1; step <= HolderRune.at(WALL, strength) + 1; step++) {
            BlockPos at = feet.relative(facing, step);
            if (open(level, at)) {
                ToolEffects.puff(level, player.position().add(0, 1, 0), PickaxeRune.PASSAGE.rune(), 12, 0.5);
                player.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
                ToolEffects.puff(level, Vec3.atCenterOf(at), PickaxeRune.PASSAGE.rune(), 12, 0.5);
                ToolEffects.sound(level, player.position(), SoundEvents.SOUL_ESCAPE.value(), 0.8F, 0.8F);
                return true;
            }
            // Nothing passes through bedrock and the like.
            if (level.getBlockState(at).getDestroySpeed(level, at) < 0
                    || level.getBlockState(at.above()).getDestroySpeed(level, at.above()) < 0) return false;
        }
        return false;
    }

    /** Room for the player to stand: feet and head both empty. */
    private static boolean open(ServerLevel level, BlockPos feet) {
        return level.isEmptyBlock(feet) && level.isEmptyBlock(feet.above());
    }

    /** Quake: shatters the rock around the aimed block, nearest first, each break wearing the pickaxe. */
    private static boolean quake(ServerLevel level, Player player, ItemStack tool, int strength) {
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(QUAKE_REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.MISS) return false;
        BlockPos centre = hit.getBlockPos();
        int radius = HolderRune.at(QUAKE_RADIUS, strength);
        List<BlockPos> spots = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius),
                centre.offset(radius, radius, radius))) {
            if (level.getBlockState(pos).is(BlockTags.MINEABLE_WITH_PICKAXE)) spots.add(pos.immutable());
        }
        if (spots.isEmpty()) return false;
        spots.sort(Comparator.comparingDouble(pos -> pos.distSqr(centre)));
        chain(() -> {
            for (BlockPos pos : spots) {
                if (level.getBlockState(pos).is(BlockTags.MINEABLE_WITH_PICKAXE) && !take(level, player, tool, pos)) return;
            }
        });
        ToolEffects.puff(level, Vec3.atCenterOf(centre), PickaxeRune.QUAKE.rune(), 20, radius + 0.5);
        ToolEffects.sound(level, Vec3.atCenterOf(centre), SoundEvents.LIGHTNING_BOLT_IMPACT, 0.8F, 0.6F);
        return true;
    }
}
