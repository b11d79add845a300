/*
 * Applies rune effects of worn researcher clothing through event handlers, all reading rune
 * strength via strength, which takes the piece from its armour slot and asks its RuneHolder. The
 * server-side player tick restores air every tick, then once a second handles night vision, debuff
 * removal, periodic mending and pollen growth, with pollen keeping each player's last position in
 * LAST_STEP. Damage hooks scale down hot-floor and fall damage before it lands and answer damage
 * taken with regeneration, reflected thorns damage and fire resistance. The item-attribute hook
 * adds movement, jump, knockback, step and swim modifiers to trousers and boots.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Live effects of runes on worn researcher clothing. The player tick drives
 * air, night vision, purification, mending and pollen; damage hooks drive
 * the fall, heat, healing, mirror and fire effects; item-attribute
 * adjustments give movement and swimming bonuses.
 */
@EventBusSubscriber(modid = "hextale")
public final class ClothesEffects {
    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private ClothesEffects() {}

    /** Ticks between robe mending steps (10 seconds). */
    public static final int MEND_TICKS = 200;
    /** Ticks between pollen growth rolls while walking. */
    public static final int POLLEN_TICKS = 40;

    /** Horizontal search radius of a pollen step, in blocks. */
    private static final int POLLEN_RADIUS = 3;
    /** Light level at or under which a banishing hood grants night vision. */
    private static final int DARK = 7;

    /**
     * Position each player had at the last pollen check; weak keys let entries for discarded
     * player objects be dropped, and one map serves all players.
     */
    private static final Map<Player, Vec3> LAST_STEP = new WeakHashMap<>();

    /** Strength of one rune on a living wearer's matching piece (0 if not worn). */
    public static int strength(LivingEntity entity, ClothesRune rune) {
        ItemStack stack = entity.getItemBySlot(slot(rune.piece()));
        RuneHolder holder = RuneHolder.of(stack);
        // The holder must list this rune among its own options, so a rune stored on a different
        // piece type reads as 0; when RuneHolder.of finds no holder (null) the result is 0 as
        // well.
        return holder != null && holder.holderRunes().contains(rune)
                ? holder.runes(stack).strength(rune.rune()) : 0;
    }

    /** The armour slot a suit piece lives in. */
    public static EquipmentSlot slot(ClothesRune.Piece piece) {
        return switch (piece) {
            case HOOD -> EquipmentSlot.HEAD;
            case ROBE -> EquipmentSlot.CHEST;
            case TROUSERS -> EquipmentSlot.LEGS;
            case BOOTS -> EquipmentSlot.FEET;
        };
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Effects run only on the server; on the client the level is not a ServerLevel and the
        // handler exits.
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();
        RandomSource random = level.getRandom();

        // ===== Hood breath: chance to restore air under water (every tick) =====
        int breath = strength(player, ClothesRune.HOOD_BREATH);
        // Each tick under water with air below maximum, KEEP_AIR at this strength is the chance of
        // regaining one air point.
        if (breath > 0 && player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply()
                && random.nextFloat() < HolderRune.at(ClothesRune.KEEP_AIR, breath)) {
            player.setAirSupply(player.getAirSupply() + 1);
            if (random.nextInt(30) == 0) {
                level.sendParticles(ModParticles.bubble(0xA6DCF6), player.getX(), player.getEyeY(), player.getZ(),
                        4, 0.25, 0.15, 0.25, 0.04);
            }
        }

        // ===== Once a second from here on =====
        if (player.tickCount % 20 != 0) {
            return;
        }

        // ===== Hood banishing: sight in the dark =====
        int banishing = strength(player, ClothesRune.HOOD_BANISHING);
        // Night vision is only considered at raw brightness 7 or lower; the puff and sound play
        // only when ToolEffects.keep returns true.
        if (banishing > 0 && level.getMaxLocalRawBrightness(player.blockPosition()) <= DARK
                && ToolEffects.keep(player, MobEffects.NIGHT_VISION, HolderRune.at(ClothesRune.NIGHT_SIGHT, banishing), 0)) {
            ToolEffects.puff(level, player.position().add(0, 1.7, 0), ClothesRune.HOOD_BANISHING.rune(), 8, 0.35);
            ToolEffects.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.35F, 1.3F);
        }

        // ===== Hood purification: each second a chance to drop one debuff =====
        int purification = strength(player, ClothesRune.HOOD_PURIFICATION);
        // One roll per second at the PURIFY chance; on success the loop removes the first present
        // effect in the listed order and breaks, so at most one debuff goes per roll.
        if (purification > 0 && random.nextFloat() < HolderRune.at(ClothesRune.PURIFY, purification)) {
            for (Holder<MobEffect> bad : List.of(MobEffects.POISON, MobEffects.HUNGER, MobEffects.WEAKNESS,
                    MobEffects.NAUSEA, MobEffects.SLOWNESS)) {
                if (player.hasEffect(bad)) {
                    player.removeEffect(bad);
                    ToolEffects.puff(level, player.position().add(0, 1.6, 0), ClothesRune.HOOD_PURIFICATION.rune(), 10, 0.4);
                    ToolEffects.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.4F, 1.6F);
                    break;
                }
            }
        }

        // ===== Robe mending: repairs the worn suit every 10 seconds =====
        int mending = strength(player, ClothesRune.ROBE_MENDING);
        // Runs when tickCount is a multiple of 200; the effects play only if mend actually
        // repaired something.
        if (mending > 0 && player.tickCount % MEND_TICKS == 0
                && mend(player, HolderRune.at(ClothesRune.MEND, mending))) {
            ToolEffects.puff(level, player.position().add(0, 1.1, 0), ClothesRune.ROBE_MENDING.rune(), 8, 0.4);
            ToolEffects.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.3F, 0.9F);
        }

        // ===== Boots pollen: walking may grow a nearby crop or sapling =====
        int pollen = strength(player, ClothesRune.BOOTS_POLLEN);
        if (pollen > 0 && player.tickCount % POLLEN_TICKS == 0) {
            // put stores the current position and returns the one from the check 40 ticks earlier,
            // so the first check after the rune becomes active returns null and grows nothing; the
            // entry is refreshed only while the rune is active, so after a break the next check
            // compares against the old position.
            Vec3 last = LAST_STEP.put(player, player.position());
            // Squared distance above 1.0 means moving more than one block between checks, so
            // standing still never grows anything.
            if (last != null && last.distanceToSqr(player.position()) > 1.0
                    && random.nextFloat() < HolderRune.at(ClothesRune.POLLEN, pollen)) {
                grow(level, player.blockPosition(), random);
            }
        }
    }

    /** Repairs every damaged piece of researcher clothing. True if any was mended. */
    private static boolean mend(Player player, int amount) {
        boolean mended = false;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            ItemStack stack = player.getItemBySlot(slot);
            // Any researcher clothing piece in the four armour slots is mended, not only the robe
            // carrying the rune; Math.max stops damage at 0, so a piece with 3 damage mended by 5
            // ends at 0.
            if (stack.getItem() instanceof ResearcherClothesItem && stack.isDamaged()) {
                stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
                mended = true;
            }
        }
        return mended;
    }

    /** Bone-meals one crop or sapling a few blocks around the step. */
    private static void grow(ServerLevel level, BlockPos around, RandomSource random) {
        // Up to 8 random positions are tried, with offsets of -3..3 on x and z (nextInt(7) - 3)
        // and -1..1 vertically; the method returns after the first block it grows, so at most one
        // grows per call.
        for (int tries = 0; tries < 8; tries++) {
            BlockPos pos = around.offset(
                    random.nextInt(POLLEN_RADIUS * 2 + 1) - POLLEN_RADIUS,
                    random.nextInt(3) - 1,
                    random.nextInt(POLLEN_RADIUS * 2 + 1) - POLLEN_RADIUS);
            BlockState state = level.getBlockState(pos);
            // The block must carry the crops or saplings tag, implement BonemealableBlock and
            // accept bonemeal in its current state; otherwise the try is spent.
            if ((state.is(BlockTags.CROPS) || state.is(BlockTags.SAPLINGS))
                    && state.getBlock() instanceof BonemealableBlock growable
                    && growable.isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) {
                growable.performBonemeal(level, random, pos, state, BonemealSource.INTERACTION);
                level.levelEvent(1505, pos, 15);
                ToolEffects.puff(level, Vec3.atCenterOf(pos), ClothesRune.BOOTS_POLLEN.rune(), 8, 0.4);
                ToolEffects.sound(level, Vec3.atCenterOf(pos), SoundEvents.BONE_MEAL_USE, 0.5F, 1.1F);
                return;
            }
        }
    }

    // ===== Hood radiance: extra experience =====

    @SubscribeEvent
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        int radiance = strength(player, ClothesRune.HOOD_RADIANCE);
        if (radiance == 0 || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The bonus is the orb value times MORE_XP; its whole part is given outright and its
        // fraction becomes the chance of one more point, so a bonus of 1.5 gives 1 or 2 points
        // with equal odds.
        float bonus = event.getOrb().getValue() * HolderRune.at(ClothesRune.MORE_XP, radiance);
        int extra = (int) bonus + (level.getRandom().nextFloat() < bonus - (int) bonus ? 1 : 0);
        if (extra > 0) {
            player.giveExperiencePoints(extra);
            ToolEffects.puff(level, player.position().add(0, 1.7, 0), ClothesRune.HOOD_RADIANCE.rune(), 3, 0.25);
        }
    }

    // ===== Boots quenching + lift: reduced heat and fall damage =====

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();

        int quenching = strength(entity, ClothesRune.BOOTS_QUENCHING);
        // Needs no ServerLevel; the damage is multiplied by 1 minus COOL_FEET, so 4 damage with a
        // fraction of 0.25 becomes 3.
        if (quenching > 0 && event.getSource().is(DamageTypes.HOT_FLOOR)) {
            event.setAmount(event.getAmount() * (1.0F - HolderRune.at(ClothesRune.COOL_FEET, quenching)));
        }

        int lift = strength(entity, ClothesRune.BOOTS_LIFT);
        // Fall damage is cut the same way, for example 10 damage with a CUSHION of 0.4 becomes 6,
        // but only when the level is a ServerLevel, which the particle and sound calls take.
        if (lift > 0 && event.getSource().is(DamageTypeTags.IS_FALL)
                && entity.level() instanceof ServerLevel level) {
            event.setAmount(event.getAmount() * (1.0F - HolderRune.at(ClothesRune.CUSHION, lift)));
            ToolEffects.puff(level, entity.position().add(0, 0.2, 0), ClothesRune.BOOTS_LIFT.rune(), 10, 0.5);
            ToolEffects.sound(level, entity.position(), SoundEvents.BREEZE_IDLE_GROUND, 0.4F, 1.2F);
        }
    }

    // ===== Robe healing, mirror + fireproofing: reactions to taken damage =====

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();
        // Runs after the damage is applied; a wearer killed by the hit gets no reactions.
        if (!(entity.level() instanceof ServerLevel level) || !entity.isAlive()) {
            return;
        }

        int healing = strength(entity, ClothesRune.ROBE_HEALING);
        if (healing > 0 && level.getRandom().nextFloat() < HolderRune.at(ClothesRune.REGEN_CHANCE, healing)) {
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, true, false, true));
            ToolEffects.puff(level, entity.position().add(0, 1.1, 0), ClothesRune.ROBE_HEALING.rune(), 10, 0.45);
            ToolEffects.sound(level, entity.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.4F, 1.5F);
        }

        int mirror = strength(entity, ClothesRune.ROBE_MIRROR);
        // Reflection needs a living attacker other than the wearer; it deals MIRROR_DAMAGE as
        // thorns damage credited to the wearer.
        if (mirror > 0 && event.getSource().getEntity() instanceof LivingEntity attacker && attacker != entity
                && level.getRandom().nextFloat() < HolderRune.at(ClothesRune.MIRROR_CHANCE, mirror)) {
            attacker.hurtServer(level, level.damageSources().thorns(entity), HolderRune.at(ClothesRune.MIRROR_DAMAGE, mirror));
            ToolEffects.puff(level, attacker.position().add(0, attacker.getBbHeight() / 2, 0), ClothesRune.ROBE_MIRROR.rune(), 10, 0.4);
            ToolEffects.sound(level, entity.position(), SoundEvents.AMETHYST_BLOCK_HIT, 0.6F, 1.4F);
        }

        int fireproofing = strength(entity, ClothesRune.ROBE_FIREPROOFING);
        // Fire-tagged damage asks ToolEffects.keep for Fire Resistance at the FIRE_SHIELD value
        // for this strength; the puff and sound play only when it returns true.
        if (fireproofing > 0 && event.getSource().is(DamageTypeTags.IS_FIRE)
                && ToolEffects.keep(entity, MobEffects.FIRE_RESISTANCE, HolderRune.at(ClothesRune.FIRE_SHIELD, fireproofing), 0)) {
            ToolEffects.puff(level, entity.position().add(0, 1.1, 0), ClothesRune.ROBE_FIREPROOFING.rune(), 12, 0.5);
            ToolEffects.sound(level, entity.position(), SoundEvents.FIRECHARGE_USE, 0.5F, 0.6F);
        }
    }

    // ===== Attribute adjustments: movement, jump, knockback, step, swimming =====

    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        // Only researcher trousers and boots get modifiers, each tied to the legs or feet slot
        // group so it counts only while worn there.
        if (stack.is(ModItems.RESEARCHER_TROUSERS.get())) {
            PickaxeRunes runes = RuneHolder.TROUSERS.runes(stack);
            // Speed uses ADD_MULTIPLIED_BASE, so a SPEED value of 0.1 adds a tenth of the base
            // movement speed; the other attributes add the table value directly.
            add(event, runes, ClothesRune.TROUSERS_HASTE, Attributes.MOVEMENT_SPEED, ClothesRune.SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, EquipmentSlotGroup.LEGS);
            add(event, runes, ClothesRune.TROUSERS_WINDMILL, Attributes.JUMP_STRENGTH, ClothesRune.JUMP, AttributeModifier.Operation.ADD_VALUE, EquipmentSlotGroup.LEGS);
            add(event, runes, ClothesRune.TROUSERS_GRAVITY, Attributes.KNOCKBACK_RESISTANCE, ClothesRune.STEADY, AttributeModifier.Operation.ADD_VALUE, EquipmentSlotGroup.LEGS);
            add(event, runes, ClothesRune.TROUSERS_SHIFT, Attributes.STEP_HEIGHT, ClothesRune.STEP, AttributeModifier.Operation.ADD_VALUE, EquipmentSlotGroup.LEGS);
        } else if (stack.is(ModItems.RESEARCHER_BOOTS.get())) {
            add(event, RuneHolder.BOOTS.runes(stack), ClothesRune.BOOTS_PUMP, Attributes.WATER_MOVEMENT_EFFICIENCY, ClothesRune.SWIM, AttributeModifier.Operation.ADD_VALUE, EquipmentSlotGroup.FEET);
        }
    }

    /**
     * Adds nothing at strength 0; otherwise the modifier id is clothes/ plus the lower-cased rune
     * name, such as clothes/trousers_haste, which keeps each rune's modifier distinct, and
     * Locale.ROOT makes that lower-casing the same in every locale.
     */
    private static void add(ItemAttributeModifierEvent event, PickaxeRunes runes, ClothesRune rune,
                            Holder<Attribute> attribute, float[] table, AttributeModifier.Operation operation,
                            EquipmentSlotGroup slot) {
        int level = runes.strength(rune.rune());
        if (level > 0) {
            event.addModifier(attribute, new AttributeModifier(
                    Hextale.id("clothes/" + rune.name().toLowerCase(Locale.ROOT)),
                    HolderRune.at(table, level), operation), slot);
        }
    }
}
