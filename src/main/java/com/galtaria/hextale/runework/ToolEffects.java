/*
 * Turns runes on axes, shovels and swords into game effects by listening on the NeoForge bus for
 * block drops, damage, deaths, loot and experience, once register has run. Each handler takes the
 * stack in play and asks strength for the level of one rune on the matching tool. It then rolls
 * chances or scales amounts through HolderRune.at, so a stack without the right holder or rune
 * does nothing. Axe breaks can fell a whole tree through PickaxeEffects.chain and replant its feet
 * in a later server task, while shovel breaks can widen the dig and add finds. Hits can arc to
 * nearby hostiles, and a thread-local flag stops that follow-up damage from rolling the hit runes
 * again.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Event handlers for the axe, shovel and sword runes: block drops, incoming and dealt damage,
 * kills, mob drops and experience, all read straight off the wielded stack.
 */
public final class ToolEffects {

    /**
     * No instances; every member is static.
     */
    private ToolEffects() {}

    /**
     * True only while arc deals its chained damage. Both damage handlers return early while it is
     * set, because that damage uses a player-attack source that weapon would otherwise read as a
     * fresh melee hit, rolling the runes again, including another arc.
     */
    private static final ThreadLocal<Boolean> ARCING = ThreadLocal.withInitial(() -> false);

    /** Fewer natural leaves than this around the wood and Gravity leaves the tree standing. */
    private static final int MIN_LEAVES = 4;
    /** Gravity clears at most this many leaf blocks. */
    private static final int MAX_LEAVES = 600;

    /**
     * Each handler is added by method reference, and the bus picks its event type from the
     * parameter, so none of them fires until this runs.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ToolEffects::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(ToolEffects::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(ToolEffects::onDamaged);
        NeoForge.EVENT_BUS.addListener(ToolEffects::onDeath);
        NeoForge.EVENT_BUS.addListener(ToolEffects::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(ToolEffects::onExperience);
    }

    // ------------------------------------------------------------- plumbing

    /** The tool behind an axe, shovel or sword holder, or {@code null} for any other. */
    public static ToolRune.@Nullable Tool tool(RuneHolder holder) {
        return switch (holder) {
            case AXE -> ToolRune.Tool.AXE;
            case SHOVEL -> ToolRune.Tool.SHOVEL;
            case SWORD -> ToolRune.Tool.SWORD;
            default -> null;
        };
    }

    /** The strength of a tool's rune on {@code stack}, or 0 when that is not its tool. */
    public static int strength(ItemStack stack, ToolRune.Tool tool, ToolRune rune) {
        // The stack must carry a holder that maps to the asked-for tool, and the rune must allow
        // that tool; otherwise the result is 0, which every caller treats as the rune being
        // absent. For example, a sword holder asked about CORROSION on the axe returns 0.
        RuneHolder holder = RuneHolder.of(stack);
        if (holder == null || tool(holder) != tool || !rune.on(tool)) return 0;
        return PickaxeRunes.of(stack).strength(rune.rune());
    }

    /** Pay {@code amount} into a mended stack, mending one point of wear per successful roll. */
    public static int mend(ItemStack stack, int amount, LivingEntity entity, int strength) {
        // With no rune, nothing to pay or a client-side entity, the full amount comes back
        // untouched.
        if (strength <= 0 || amount <= 0 || !(entity.level() instanceof ServerLevel level)) return amount;
        float chance = HolderRune.at(ToolRune.MEND, strength);
        int left = amount;
        boolean mended = false;
        // Each point of amount gets its own roll against the MEND chance, and a success takes one
        // point off the result and one point of wear if there is any. For example, amount 5 at
        // chance 0.4 with two successes returns 3 and lowers the damage value by 2, or by 0 on an
        // unworn stack.
        for (int i = 0; i < amount; i++) {
            if (entity.getRandom().nextFloat() < chance) {
                left--;
                if (stack.getDamageValue() > 0) stack.setDamageValue(stack.getDamageValue() - 1);
                mended = true;
            }
        }
        // One puff for the whole payment, shown only when at least one roll succeeded.
        if (mended) {
            puff(level, entity.position().add(0, 1, 0), ToolRune.MENDING.rune(), 4, 0.4);
        }
        return left;
    }

    /** Haste, granted by chance according to the rune's strength. */
    public static void haste(ServerLevel level, Player player, ComplexRune rune, int strength) {
        // A failed HASTE_CHANCE roll does nothing at all, not even the sound.
        if (strength <= 0 || level.getRandom().nextFloat() >= HolderRune.at(ToolRune.HASTE_CHANCE, strength)) return;
        // 160 ticks of Haste at amplifier 1 from strength 3 upward and amplifier 0 below, with
        // both the ambient and visible flags true.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 160, strength >= 3 ? 1 : 0, true, true));
        puff(level, player.position().add(0, 1, 0), rune, 10, 0.6);
        sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.5f, 1.4f);
    }

    /** Keep a status effect up, re-applying it before it lapses; returns whether it was applied. */
    public static boolean keep(LivingEntity entity, Holder<MobEffect> effect, int ticks, int amplifier) {
        MobEffectInstance now = entity.getEffect(effect);
        // Re-applies only when the effect is missing, weaker than asked, or has at most a third of
        // ticks left. With ticks 300, an instance at the same amplifier with 120 ticks left is
        // kept, but one with 100 left is replaced because 100 is not above 100.
        if (now != null && now.getAmplifier() >= amplifier && now.getDuration() > ticks / 3) return false;
        // Ambient and without particles, but still showing its icon.
        entity.addEffect(new MobEffectInstance(effect, ticks, amplifier, true, false, true));
        return true;
    }

    /**
     * A copy of {@code tool} with {@code extra} more levels of Fortune, or {@code null} when the
     * tool has Silk Touch.
     */
    public static @Nullable ItemStack withFortune(ServerLevel level, ItemStack tool, int extra) {
        var look = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> silk = look.getOrThrow(Enchantments.SILK_TOUCH);
        // Silk Touch turns the boost off entirely, and callers then leave the normal drops alone.
        if (EnchantmentHelper.getItemEnchantmentLevel(silk, tool) > 0) return null;
        Holder<Enchantment> fortune = look.getOrThrow(Enchantments.FORTUNE);
        // The enchant goes on a copy, so the real tool keeps its enchantments. The level asked for
        // is the tool's own Fortune plus extra: Fortune II with extra 1 asks for 3, and no Fortune
        // with extra 2 asks for 2.
        ItemStack lucky = tool.copy();
        lucky.enchant(fortune, EnchantmentHelper.getItemEnchantmentLevel(fortune, tool) + extra);
        return lucky;
    }

    /** Redraw a block's drops under a heavier Fortune, replacing the original drops. */
    public static void rerollWithFortune(BlockDropsEvent event, Entity breaker, int extra) {
        ServerLevel level = event.getLevel();
        ItemStack lucky = withFortune(level, event.getTool(), extra);
        // Null means Silk Touch, so the drops already in the event stand.
        if (lucky == null) return;
        // The loot is rolled again from the block state with the boosted copy as the tool. The
        // event's list is then emptied and refilled, so the heavier roll replaces the first one
        // instead of adding to it.
        List<ItemStack> drops = Block.getDrops(event.getState(), level, event.getPos(),
                event.getBlockEntity(), breaker, lucky);
        event.getDrops().clear();
        for (ItemStack drop : drops) event.getDrops().add(drop(level, event.getPos(), drop));
    }

    // --------------------------------------------------------- payoff plumbing

    /** Glint particles plus a ring, both in the rune's colour. */
    public static void puff(ServerLevel level, Vec3 at, ComplexRune rune, int count, double spread) {
        // The glint burst spreads less vertically than sideways. The ring is sent with count 0, so
        // the next values are passed to the particle itself rather than used as a spread; the
        // first of them is 0.4 + spread × 1.2, e.g. 0.88 for spread 0.4.
        level.sendParticles(ModParticles.glint(rune.color()), at.x, at.y, at.z,
                count, spread, spread * 0.6, spread, 0.03);
        level.sendParticles(ModParticles.ring(rune.color()), at.x, at.y, at.z,
                0, 0.4 + spread * 1.2, 0.0, 0.0, 1.0);
    }

    /** A player-category sound with a small random wobble added to the pitch. */
    public static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player means everyone nearby hears it. The pitch gains between 0 and 0.1, so 0.6
        // lands between 0.6 and 0.7.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume,
                pitch + level.getRandom().nextFloat() * 0.1f);
    }

    /** An item entity centred on the block, with the default pickup delay. */
    public static ItemEntity drop(ServerLevel level, BlockPos pos, ItemStack stack) {
        // The half-block offsets centre the entity: block (10, 64, -3) gives (10.5, 64.5, -2.5).
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        return entity;
    }

    // ---------------------------------------------------------------- breaking

    private static void onBlockDrops(BlockDropsEvent event) {
        var tagStack = event.getTool();
        // Only a recognised holder yields a tool; any other stack stops at the check below.
        RuneHolder holderAtDrops = RuneHolder.of(tagStack);
        var toolAtDrops = holderAtDrops == null ? null : tool(holderAtDrops);
        // Only axes and shovels are handled here.
        if (toolAtDrops == null || toolAtDrops == ToolRune.Tool.SWORD
                || !(event.getBreaker() instanceof Player player)) return;
        PickaxeRunes runes = PickaxeRunes.of(tagStack);
        // A holder with no runes stops here before any per-rune lookup.
        if (runes.isEmpty()) return;

        ServerLevel level = event.getLevel();
        BlockState state = event.getState();
        // Axe and shovel each apply their own runes to the broken block before Haste is
        // considered.
        if (toolAtDrops == ToolRune.Tool.AXE) {
            axe(event, level, player, tagStack, state, runes);
        } else {
            shovel(event, level, player, tagStack, state, runes);
        }
        // Haste is paid only for work the tool was meant to do.
        if (tagStack.isCorrectToolForDrops(state)
                || state.is(toolAtDrops == ToolRune.Tool.AXE
                        ? BlockTags.MINEABLE_WITH_AXE : BlockTags.MINEABLE_WITH_SHOVEL)) {
            // Haste is rolled after the tool's own effects, once for each qualifying break.
            haste(level, player, ToolRune.HASTE.rune(), runes.strength(ToolRune.HASTE.rune()));
        }
    }

    // ------------------------------------------------------------------- axe

    private static void axe(BlockDropsEvent event, ServerLevel level, Player player,
                            ItemStack axe, BlockState state, PickaxeRunes runes) {
        BlockPos pos = event.getPos();

        // Pollen only affects leaves, and it replaces their drops through a Fortune reroll rather
        // than adding items.
        int pollen = runes.strength(ToolRune.POLLEN.rune());
        if (pollen > 0 && state.is(BlockTags.LEAVES)) {
            rerollWithFortune(event, player, HolderRune.at(ToolRune.LEAF_FORTUNE, pollen));
            // On average one leaf break in four shows the puff.
            if (level.getRandom().nextInt(4) == 0)
                puff(level, Vec3.atCenterOf(pos), ToolRune.POLLEN.rune(), 4, 0.3);
        }

        // Only logs go on to Gravity and Growth. While PickaxeEffects reports a chain in progress
        // the rest is skipped, so a log taken inside a chain such as fellTree's neither starts
        // another fell nor replants.
        if (!state.is(BlockTags.LOGS) || PickaxeEffects.chaining()) return;

        int gravity = runes.strength(ToolRune.GRAVITY.rune());
        int growth = runes.strength(ToolRune.GROWTH.rune());
        // Logs standing on dirt are the spots where Growth replants.
        List<BlockPos> feet = new ArrayList<>();
        // The cut log is checked here because fellTree leaves it out of its own log list.
        if (isFoot(level, pos)) feet.add(pos);
        // Sneaking skips the fell, but Growth still replants the cut log if it was a foot.
        if (gravity > 0 && !player.isShiftKeyDown()) {
            // HolderRune.at turns the Gravity strength into the most extra logs to take.
            fellTree(level, player, axe, pos, state, HolderRune.at(ToolRune.TREE, gravity), feet);
        }
        if (growth > 0) {
            // Each foot found, the cut log and any felled ones, gets its own deferred replant
            // attempt.
            for (BlockPos foot : feet) replant(level, player, foot, state, growth);
        }
    }

    /** A log resting on dirt is the foot of a tree. */
    private static boolean isFoot(ServerLevel level, BlockPos pos) {
        // Only the block straight below counts, so a log on stone is not a foot even with dirt
        // beside it.
        return level.getBlockState(pos.below()).is(BlockTags.DIRT);
    }

    /**
     * Walks the wood, checks for a natural crown, then breaks leaves and logs inside one
     * PickaxeEffects chain, passing felled feet back through the feet list for the caller to
     * replant. With too few leaves it returns before breaking anything, and feet keeps only what
     * the caller put in.
     */
    private static void fellTree(ServerLevel level, Player player, ItemStack axe, BlockPos start,
                                 BlockState cut, int maxLogs, List<BlockPos> feet) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> logs = new ArrayList<>();
        // The start is marked seen first, so it is never counted as a log or taken by the chain;
        // the player is already breaking it.
        seen.add(start);
        queue.add(start);
        // The trunk and the branches are one connected lump of wood; the cut log is not among them.
        while (!queue.isEmpty() && logs.size() < maxLogs) {
            BlockPos at = queue.poll();
            // Each log is expanded into the 3×3×3 cube around it, so logs joined only by an edge
            // or a corner, as in diagonal branches, are still connected.
            for (BlockPos next : BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(1, 1, 1))) {
                BlockPos pos = next.immutable();
                // The cap is tested for each neighbour as well as each log, so the list never
                // grows past maxLogs.
                if (logs.size() >= maxLogs || !seen.add(pos)) continue;
                if (level.getBlockState(pos).is(BlockTags.LOGS)) {
                    logs.add(pos);
                    queue.add(pos);
                }
            }
        }

        // Natural leaves touching any of the wood seed the crown.
        List<BlockPos> leaves = new ArrayList<>();
        Set<BlockPos> leafSeen = new HashSet<>();
        List<BlockPos> wood = new ArrayList<>(logs);
        // The cut log joins the wood here so leaves touching it also seed the crown.
        wood.add(start);
        for (BlockPos log : wood) {
            for (Direction side : Direction.values()) {
                BlockPos pos = log.relative(side);
                // Only the six face neighbours seed the crown, and leafSeen makes sure each spot
                // is tested once.
                if (leaves.size() >= MAX_LEAVES || !leafSeen.add(pos)) continue;
                if (natural(level.getBlockState(pos))) leaves.add(pos);
            }
        }
        // Persistent leaves never count toward MIN_LEAVES, so wood surrounded only by placed or
        // kept leaves is not felled.
        if (leaves.size() < MIN_LEAVES) return; // too few leaves to be a natural tree

        // Flood through connected natural leaves, staying within 14 blocks of the cut.
        ArrayDeque<BlockPos> crown = new ArrayDeque<>(leaves);
        // The cap is tested before each leaf is expanded. Spots rejected in the seeding pass stay
        // in leafSeen and are not tested again.
        while (!crown.isEmpty() && leaves.size() < MAX_LEAVES) {
            BlockPos at = crown.poll();
            for (Direction side : Direction.values()) {
                BlockPos pos = at.relative(side);
                if (!leafSeen.add(pos) || !natural(level.getBlockState(pos))) continue;
                // The distance is Manhattan: a leaf 5 east, 6 up and 3 north of the cut sums to 14
                // and is left, while a sum of 13 is kept.
                if (pos.distManhattan(start) >= 14) continue;
                leaves.add(pos);
                crown.add(pos);
            }
        }

        // Take the logs top-down; any that stand on dirt are feet to replant too.
        logs.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
        // Any felled log sitting on dirt also becomes a foot, e.g. the other trunks of a 2×2 tree,
        // so each such spot gets its own replant.
        for (BlockPos log : logs) if (isFoot(level, log)) feet.add(log);

        // Leaves go first, each dropping its loot as if cut with the axe and then destroyed
        // without drops of its own. Logs follow top-down through PickaxeEffects.take, and the
        // first one it refuses ends the run, leaving the rest standing.
        PickaxeEffects.chain(() -> {
            for (BlockPos leaf : leaves) {
                Block.dropResources(level.getBlockState(leaf), level, leaf, null, player, axe);
                level.destroyBlock(leaf, false, player);
            }
            for (BlockPos wood1 : logs) if (!PickaxeEffects.take(level, player, axe, wood1)) return;
        });
        // The effect and sound play whenever the crown check passed, however many logs were
        // actually taken.
        puff(level, Vec3.atCenterOf(start).add(0, 1.5, 0), ToolRune.GRAVITY.rune(), 16, 1.2);
        sound(level, Vec3.atCenterOf(start), SoundEvents.WOOD_BREAK, 1f, 0.6f);
    }

    /**
     * Leaves count as natural only if they have the persistent property and it is false; leaf
     * blocks without that property never count.
     */
    private static boolean natural(BlockState state) {
        return state.is(BlockTags.LEAVES)
                && state.hasProperty(LeavesBlock.PERSISTENT)
                && !state.getValue(LeavesBlock.PERSISTENT);
    }

    /**
     * A log whose sapling can't be found, or is not a placeable block item, is never replanted.
     */
    private static void replant(ServerLevel level, Player player, BlockPos foot, BlockState log, int strength) {
        Item sapling = saplingOf(log);
        if (!(sapling instanceof BlockItem blockItem)) return;
        BlockState plant = blockItem.getBlock().defaultBlockState();
        // The checks run inside the task, against the world as it is then rather than at the
        // moment of the break.
        Runnable plantIt = () -> {
            // The foot must now be replaceable, like the air left once the log is gone, and the
            // sapling must be able to survive there.
            if (!level.getBlockState(foot).canBeReplaced()) return;
            if (!plant.canSurvive(level, foot)) return;
            // A matching sapling from the inventory is spent first. Only when none is found does
            // the FREE_SAPLING chance decide whether one is planted for nothing.
            int have = player.getInventory().findSlotMatchingItem(new ItemStack(sapling));
            if (have >= 0) player.getInventory().removeItem(have, 1);
            else if (level.getRandom().nextFloat() >= HolderRune.at(ToolRune.FREE_SAPLING, strength)) return;
            level.setBlockAndUpdate(foot, plant);
            puff(level, Vec3.atCenterOf(foot), ToolRune.GROWTH.rune(), 8, 0.3);
            level.levelEvent(1505, foot, 0); // bone meal particles
        };
        // Deferred so the broken log is gone before planting.
        level.getServer().execute(plantIt);
    }

    /** The sapling or fungus a log came from, guessed from its registry name, or null. */
    public static @Nullable Item saplingOf(BlockState log) {
        // The name loses any stripped_ prefix and its last underscore part to give a base, which
        // is then tried with sapling-like suffixes in the same namespace. For example,
        // stripped_oak_log gives oak and finds oak_sapling, mangrove_log finds no mangrove_sapling
        // and falls back to mangrove_propagule, and crimson_stem tries only crimson_fungus.
        Identifier id = BuiltInRegistries.BLOCK.getKey(log.getBlock());
        String path = id.getPath().replace("stripped_", "");
        String base;
        if (path.endsWith("_log") || path.endsWith("_wood")) base = path.substring(0, path.lastIndexOf('_'));
        else if (path.endsWith("_stem") || path.endsWith("_hyphae"))
            base = path.substring(0, path.lastIndexOf('_'));
        else return null;

        // Stems and hyphae only try a fungus, while logs and wood try a sapling and then a
        // propagule, in that order.
        String[] tries = path.endsWith("_stem") || path.endsWith("_hyphae")
                ? new String[] {base + "_fungus"}
                : new String[] {base + "_sapling", base + "_propagule"};
        // The first name found in the item registry wins, and if none is found the result is null.
        for (String name : tries) {
            Identifier sapling = Identifier.fromNamespaceAndPath(id.getNamespace(), name);
            if (BuiltInRegistries.ITEM.containsKey(sapling))
                return BuiltInRegistries.ITEM.getValue(sapling);
        }
        return null;
    }

    // ----------------------------------------------------------------- shovel

    private static void shovel(BlockDropsEvent event, ServerLevel level, Player player,
                               ItemStack shovel, BlockState state, PickaxeRunes runes) {
        // Only blocks a shovel is meant for.
        if (!state.is(BlockTags.MINEABLE_WITH_SHOVEL)) return;
        BlockPos pos = event.getPos();
        RandomSource random = level.getRandom();

        // Erosion is skipped while sneaking and while PickaxeEffects reports a chain, so blocks
        // taken during a chain do not each start another area.
        int erosion = runes.strength(ToolRune.EROSION.rune());
        if (erosion > 0 && !PickaxeEffects.chaining() && !player.isShiftKeyDown()) {
            // Passes 1, then 2 from strength 3 upward or 1 below; the filter limits the extra
            // blocks to shovel-mineable ones.
            PickaxeEffects.area(event, player, shovel, 1, erosion >= 3 ? 2 : 1,
                    s -> s.is(BlockTags.MINEABLE_WITH_SHOVEL));
        }

        int cache = runes.strength(ToolRune.CACHE.rune());
        // A find needs a soil block and a TREASURE roll, and it is added to the normal drops
        // rather than replacing them.
        if (cache > 0 && soil(state) && random.nextFloat() < HolderRune.at(ToolRune.TREASURE, cache)) {
            event.getDrops().add(drop(level, pos, treasure(level, random)));
            puff(level, Vec3.atCenterOf(pos), ToolRune.CACHE.rune(), 12, 0.35);
            level.sendParticles(ModParticles.glint(0xFFD27A), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    8, 0.3, 0.3, 0.3, 0.05);
            sound(level, Vec3.atCenterOf(pos), SoundEvents.BRUSH_GRAVEL_COMPLETED, 0.8f, 0.9f);
        }

        int fertility = runes.strength(ToolRune.FERTILITY.rune());
        // Fertility works only on dirt-tagged blocks, a narrower set than soil, and also adds to
        // the drops.
        if (fertility > 0 && state.is(BlockTags.DIRT) && random.nextFloat() < HolderRune.at(ToolRune.SEEDS, fertility)) {
            event.getDrops().add(drop(level, pos, seed(random)));
            puff(level, Vec3.atCenterOf(pos), ToolRune.FERTILITY.rune(), 8, 0.3);
        }
    }

    private static boolean soil(BlockState state) {
        // Dirt and sand are matched by tag, the rest by exact block.
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY) || state.is(Blocks.SOUL_SAND)
                || state.is(Blocks.SOUL_SOIL) || state.is(Blocks.MUD);
    }

    /** A weighted random find for the Cache rune, with a rune scroll as the rarest outcome. */
    private static ItemStack treasure(ServerLevel level, RandomSource random) {
        // Each branch subtracts its weight from a roll in 0–99 and returns once the roll goes
        // negative. The weights are therefore percentages: 22 bone, 18 flint, 15 iron, 12 gold, 10
        // clay, 8 copper, 6 emerald, 5 sherd and 3 diamond sum to 99, leaving roll 99, 1 in 100,
        // for the scroll. Roll 45 becomes 23, then 5, then −10 at the iron branch.
        int roll = random.nextInt(100);
        if ((roll -= 22) < 0) return new ItemStack(Items.BONE, 1 + random.nextInt(2));
        if ((roll -= 18) < 0) return new ItemStack(Items.FLINT, 1 + random.nextInt(2));
        if ((roll -= 15) < 0) return new ItemStack(Items.IRON_NUGGET, 2 + random.nextInt(4));
        if ((roll -= 12) < 0) return new ItemStack(Items.GOLD_NUGGET, 2 + random.nextInt(4));
        if ((roll -= 10) < 0) return new ItemStack(Items.CLAY_BALL, 2 + random.nextInt(3));
        if ((roll -= 8) < 0) return new ItemStack(Items.COPPER_NUGGET, 3 + random.nextInt(5));
        if ((roll -= 6) < 0) return new ItemStack(Items.EMERALD);
        // A random item from the sherd tag, or a brick when the tag yields nothing.
        if ((roll -= 5) < 0) return BuiltInRegistries.ITEM.getRandomElementOf(ItemTags.DECORATED_POT_SHERDS, random)
                .map(item -> new ItemStack(item.value())).orElse(new ItemStack(Items.BRICK));
        if ((roll -= 3) < 0) return new ItemStack(Items.DIAMOND);
        // The scroll's rune is picked uniformly from ResearchBook.runes(1).
        List<ComplexRune> first = ResearchBook.runes(1);
        return RuneScrollItem.of(first.get(random.nextInt(first.size())), 1, ModItems.RUNE_SCROLL.get());
    }

    /** A weighted random seed or plant for the Fertility rune. */
    private static ItemStack seed(RandomSource random) {
        // Uses the same subtracting scheme as treasure: 35 wheat, 13 beetroot, 10 pumpkin, 10
        // melon, 6 potato or carrot at even odds, 15 sapling, 6 berries and 3 torchflower. These
        // sum to 98, so rolls 98 and 99 give the pitcher pod, 2 in 100.
        int roll = random.nextInt(100);
        if ((roll -= 35) < 0) return new ItemStack(Items.WHEAT_SEEDS, 1 + random.nextInt(2));
        if ((roll -= 13) < 0) return new ItemStack(Items.BEETROOT_SEEDS);
        if ((roll -= 10) < 0) return new ItemStack(Items.PUMPKIN_SEEDS);
        if ((roll -= 10) < 0) return new ItemStack(Items.MELON_SEEDS);
        if ((roll -= 6) < 0) return new ItemStack(random.nextBoolean() ? Items.POTATO : Items.CARROT);
        // A random sapling from the tag, or oak when the tag yields nothing.
        if ((roll -= 15) < 0) return BuiltInRegistries.ITEM.getRandomElementOf(ItemTags.SAPLINGS, random)
                .map(item -> new ItemStack(item.value())).orElse(new ItemStack(Items.OAK_SAPLING));
        if ((roll -= 6) < 0) return new ItemStack(Items.SWEET_BERRIES);
        if ((roll -= 3) < 0) return new ItemStack(Items.TORCHFLOWER_SEEDS);
        return new ItemStack(Items.PITCHER_POD);
    }

    // ----------------------------------------------------------------- sword

    private static ItemStack weapon(DamageSource source) {
        // Only a hit dealt directly by the player counts, so projectiles or other entities
        // credited to a player give EMPTY and the runes stay quiet.
        if (source.getEntity() instanceof Player player && source.getDirectEntity() == player)
            return player.getMainHandItem();
        return ItemStack.EMPTY;
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage dealt by arc is skipped here; see ARCING.
        if (ARCING.get()) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        ItemStack weapon = weapon(event.getSource());
        if (weapon.isEmpty()) return;
        LivingEntity target = event.getEntity();

        int flash = strength(weapon, ToolRune.Tool.SWORD, ToolRune.FLASH);
        // First Strike applies only to a target at full health, and the bonus multiplies the
        // current amount: 8 damage with a FIRST_STRIKE value of 0.5 becomes 12.
        if (flash > 0 && target.getHealth() >= target.getMaxHealth()) {
            event.setAmount(event.getAmount() * (1 + HolderRune.at(ToolRune.FIRST_STRIKE, flash)));
            puff(level, target.position().add(0, target.getBbHeight() * 0.6, 0),
                    ToolRune.FLASH.rune(), 10, 0.3);
            level.sendParticles(ModParticles.glint(0xCFF3FF), target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.2, 0.2, 0.2, 0.08);
        }

        // Corrosion is read as an axe rune, so direct axe hits reach it even though Flash is
        // sword-only.
        int corrosion = strength(weapon, ToolRune.Tool.AXE, ToolRune.CORROSION);
        if (corrosion > 0 && level.getRandom().nextFloat() < HolderRune.at(ToolRune.CORRODE, corrosion)) {
            // The extra damage is a flat 1 plus 30% of the target's armour value, so armour 10
            // adds 4.
            event.setAmount(event.getAmount() + 1 + target.getArmorValue() * 0.3f);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Only humanoid armour slots are worn down, and each filled one loses 2 to 4
                // durability.
                if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
                if (target.getItemBySlot(slot).isEmpty()) continue;
                target.getItemBySlot(slot).hurtAndBreak(2 + level.getRandom().nextInt(3), target, slot);
            }
            level.sendParticles(ParticleTypes.SCRAPE, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(), 14, 0.3, 0.4, 0.3, 0.1);
            puff(level, target.position().add(0, target.getBbHeight() * 0.5, 0),
                    ToolRune.CORROSION.rune(), 8, 0.3);
            sound(level, target.position(), SoundEvents.AXE_SCRAPE.value(), 0.8f, 0.7f);
        }
    }

    private static void onDamaged(LivingDamageEvent.Post event) {
        if (ARCING.get()) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        ItemStack weapon = weapon(event.getSource());
        // The pattern binds the attacking player, whom weapon has already confirmed dealt the hit
        // directly.
        if (weapon.isEmpty() || !(event.getSource().getEntity() instanceof Player player)) return;
        LivingEntity target = event.getEntity();
        RandomSource random = level.getRandom();

        int withering = strength(weapon, ToolRune.Tool.SWORD, ToolRune.WITHERING);
        // This is the post-damage event, so the hit has landed. The heal chance is rolled only
        // while the player is below max health.
        if (withering > 0 && player.getHealth() < player.getMaxHealth()
                && random.nextFloat() < HolderRune.at(ToolRune.HEAL_CHANCE, withering)) {
            player.heal(HolderRune.at(ToolRune.HEAL, withering));
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(), 4, 0.2, 0.2, 0.2, 0.1);
            puff(level, player.position().add(0, 1, 0), ToolRune.WITHERING.rune(), 10, 0.4);
            sound(level, player.position(), SoundEvents.SOUL_ESCAPE.value(), 0.8f, 0.8f);
        }

        int chain = strength(weapon, ToolRune.Tool.SWORD, ToolRune.CHAIN_LIGHTNING);
        // Both the number of hops and the damage per hop come from the Chain Lightning strength.
        if (chain > 0 && random.nextFloat() < HolderRune.at(ToolRune.ARC_CHANCE, chain)) {
            arc(level, player, target, HolderRune.at(ToolRune.ARC_TARGETS, chain),
                    HolderRune.at(ToolRune.ARC_DAMAGE, chain));
        }
    }

    /**
     * Each hop searches around the entity struck last, not the first, so the arc can walk along a
     * line of mobs. Struck entities and the player are excluded, so no entity is hit twice in one
     * arc.
     */
    private static void arc(ServerLevel level, Player player, LivingEntity first, int jumps, float damage) {
        var struck = new ArrayList<LivingEntity>();
        struck.add(first);
        LivingEntity from = first;
        // The flag is set before any damage and cleared in finally, so it is off again even if a
        // hurt call throws.
        ARCING.set(true);
        try {
            for (int i = 0; i < jumps; i++) {
                LivingEntity source = from;
                // Candidates lie within ARC_REACH of the source's box and pass hostile, and the
                // nearest by squared distance wins.
                LivingEntity next = level.getEntitiesOfClass(LivingEntity.class,
                                source.getBoundingBox().inflate(ARC_REACH),
                                e -> e.isAlive() && e != player && !struck.contains(e)
                                        && hostile(e, player))
                        .stream().min((a, b) -> Double.compare(a.distanceToSqr(source), b.distanceToSqr(source)))
                        .orElse(null);
                // Running out of candidates ends the arc early, so 3 jumps with only one mob
                // nearby strike once.
                if (next == null) break;
                line(level, source.position().add(0, source.getBbHeight() * 0.5, 0),
                        next.position().add(0, next.getBbHeight() * 0.5, 0));
                // Deaths from this damage still reach onDeath and onLivingDrops, which ignore
                // ARCING and read the player's main hand.
                next.hurtServer(level, level.damageSources().playerAttack(player), damage);
                struck.add(next);
                from = next;
            }
        } finally {
            ARCING.set(false);
        }
        // The sound plays only if at least one hop struck something.
        if (struck.size() > 1) sound(level, first.position(), SoundEvents.LIGHTNING_BOLT_IMPACT, 0.5f, 1.7f);
    }

    // How far the arc searches around each struck entity for the next one.
    private static final double ARC_REACH = 5.0;

    private static boolean hostile(LivingEntity entity, Player player) {
        // Any Enemy counts, and other mobs count only while targeting this player.
        return entity instanceof Enemy || (entity instanceof Mob mob && mob.getTarget() == player);
    }

    private static void line(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 step = to.subtract(from);
        // About four sparks per block, with at least four segments. A 3-block gap gives 12
        // segments and 13 sparks, both ends included.
        int points = Math.max(4, (int) (step.length() * 4));
        for (int i = 0; i <= points; i++) {
            Vec3 at = from.add(step.scale(i / (double) points));
            level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0);
        }
        // The rune puff marks the entity just struck.
        puff(level, to, ToolRune.CHAIN_LIGHTNING.rune(), 6, 0.2);
    }

    private static ItemStack killer(DamageSource source) {
        // Unlike weapon, this accepts any damage credited to a player, ranged included, and reads
        // the main hand as it is when the event fires.
        return source.getEntity() instanceof Player player ? player.getMainHandItem() : ItemStack.EMPTY;
    }

    private static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        ItemStack weapon = killer(event.getSource());

        int bellows = strength(weapon, ToolRune.Tool.SWORD, ToolRune.BELLOWS);
        // RAGE sets the chance and RAGE_TICKS the duration; amplifier 0 is the first level of
        // Strength.
        if (bellows > 0 && level.getRandom().nextFloat() < HolderRune.at(ToolRune.RAGE, bellows)) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH,
                    HolderRune.at(ToolRune.RAGE_TICKS, bellows), 0, true, true));
            level.sendParticles(ModParticles.flame(0xFFA24A), player.getX(), player.getY() + 1, player.getZ(),
                    12, 0.4, 0.5, 0.4, 0.03);
            puff(level, player.position().add(0, 1, 0), ToolRune.BELLOWS.rune(), 10, 0.5);
            sound(level, player.position(), SoundEvents.BLAZE_SHOOT, 0.4f, 0.6f);
        }
    }

    /**
     * Loot and heads come off the {@link LivingDropsEvent} rather than the death event: by then
     * the mob's own table has already rolled, which is what Spoils needs to have something to add to.
     */
    private static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        ItemStack sword = killer(event.getSource());
        LivingEntity dead = event.getEntity();
        RandomSource random = level.getRandom();

        // Spoils only scales drops the loot table already produced, which is why it runs in this
        // event.
        int spoils = strength(sword, ToolRune.Tool.SWORD, ToolRune.SPOILS);
        if (spoils > 0) {
            int looting = HolderRune.at(ToolRune.LOOTING, spoils);
            boolean more = false;
            for (ItemEntity drop : event.getDrops()) {
                ItemStack stack = drop.getItem();
                // Damageable, enchanted and unstackable items are left as they are.
                if (stack.isDamageableItem() || stack.isEnchanted() || stack.getMaxStackSize() == 1) continue;
                // Each stack gains between 0 and looting items, evenly: looting 2 on 3 bones gives
                // 3, 4 or 5, never past the max stack size.
                int extra = random.nextInt(looting + 1);
                if (extra > 0) {
                    stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() + extra));
                    // The changed stack is set back on the entity.
                    drop.setItem(stack);
                    more = true;
                }
            }
            if (more) puff(level, dead.position().add(0, 0.5, 0), ToolRune.SPOILS.rune(), 8, 0.4);
        }

        int engraving = strength(sword, ToolRune.Tool.SWORD, ToolRune.ENGRAVING);
        if (engraving > 0 && random.nextFloat() < HolderRune.at(ToolRune.HEAD, engraving)) {
            Item head = headOf(dead.getType());
            // When a matching head is already among the drops, this rune adds no second one.
            if (head != null && event.getDrops().stream().noneMatch(d -> d.getItem().is(head))) {
                event.getDrops().add(new ItemEntity(level, dead.getX(), dead.getY() + 0.5,
                        dead.getZ(), new ItemStack(head)));
                puff(level, dead.position().add(0, 1, 0), ToolRune.ENGRAVING.rune(), 16, 0.5);
                level.sendParticles(ModParticles.glint(0xFFD27A), dead.getX(), dead.getY() + 1, dead.getZ(),
                        10, 0.4, 0.4, 0.4, 0.05);
                sound(level, dead.position(), SoundEvents.AMETHYST_CLUSTER_BREAK, 0.8f, 0.6f);
            }
        }
    }

    public static @Nullable Item headOf(EntityType<?> type) {
        // Zombie variants map to zombie heads and skeleton variants to skulls; any unlisted type
        // gets null and no head.
        if (type == EntityTypes.ZOMBIE || type == EntityTypes.HUSK
                || type == EntityTypes.DROWNED || type == EntityTypes.ZOMBIE_VILLAGER)
            return Items.ZOMBIE_HEAD;
        if (type == EntityTypes.SKELETON || type == EntityTypes.STRAY || type == EntityTypes.BOGGED)
            return Items.SKELETON_SKULL;
        if (type == EntityTypes.WITHER_SKELETON) return Items.WITHER_SKELETON_SKULL;
        if (type == EntityTypes.CREEPER) return Items.CREEPER_HEAD;
        if (type == EntityTypes.PIGLIN || type == EntityTypes.PIGLIN_BRUTE) return Items.PIGLIN_HEAD;
        return null;
    }

    private static void onExperience(LivingExperienceDropEvent event) {
        Player player = event.getAttackingPlayer();
        // Only kills with an attacking player are scaled, using whatever that player holds in the
        // main hand.
        if (player == null) return;
        int radiance = strength(player.getMainHandItem(), ToolRune.Tool.SWORD, ToolRune.RADIANCE);
        // A drop of zero experience stays zero.
        if (radiance <= 0 || event.getDroppedExperience() <= 0) return;
        // The value is multiplied and rounded half up to an int: 5 with an EXPERIENCE value of 1.5
        // gives 7.5, which becomes 8.
        event.setDroppedExperience(Math.round(event.getDroppedExperience()
                * HolderRune.at(ToolRune.EXPERIENCE, radiance)));
    }
}
