// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jspecify.annotations.Nullable;

/**
 * An entity with health, attributes, effects and equipment. Damage, death, loot and experience
 * happen synchronously inside {@link #hurtServer}; the body is removed 20 ticks after death.
 */
public abstract class LivingEntity extends Entity implements ContainerUser {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held at the last equipment check, to find changes. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    private boolean dead;
    private @Nullable Player lastHurtByPlayer;
    private int lastHurtByPlayerMemoryTime;
    /** Ticks left during which new damage only counts above the last hit. */
    public int damageCooldownTime;
    public int deathTime;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    /** Gliding, as a player starts it ({@code Player#tryToStartFallFlying}); it ends once the entity cannot glide. */
    protected boolean fallFlying;
    private int fallFlyTicks;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        defineAttributes(attributes);
        health = getMaxHealth();
    }

    /** Sets the base values of the type's attributes; the others keep their defaults. */
    protected void defineAttributes(AttributeMap attributes) {
    }

    // ---- attributes ----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    // ---- health ----

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    public boolean isBaby() { return false; }

    /** Whether a creative player: it may take items without using them up. */
    public boolean hasInfiniteMaterials() { return false; }

    public boolean isFallFlying() { return fallFlying; }

    // ---- damage and death ----

    /**
     * Takes damage: {@code LivingIncomingDamageEvent}, the hurt cooldown (within 10 ticks of a hit
     * only the part above that hit counts), {@code LivingDamageEvent.Pre/Post}, the knockback from
     * an attacker, and death.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount <= 0.0F) return false;

        if (damageCooldownTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
        } else {
            damageCooldownTime = 20;
            actuallyHurt(level, source, amount);
        }
        lastHurt = amount;
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerMemoryTime = 100;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Pushed {@code strength} across, away from the side ({@code x}, {@code z}) a blow came from,
     * less by the share the knockback resistance takes off.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 away = new Vec3(x, 0.0, z).normalize().scale(strength);
        push(-away.x, 0.0, -away.z);
    }

    /** Landing after a fall: each block beyond the first three deals one point, times {@code multiplier}. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = Mth.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0 || !(level() instanceof ServerLevel server)) return false;
        hurtServer(server, source, damage);
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = Math.max(0.0F, pre.getNewDamage());
        if (damage > 0.0F) setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source));
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Dies unless a {@code LivingDeathEvent} listener forbids it, then drops loot and experience. */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    /**
     * The loot table roll and the experience ({@code LivingExperienceDropEvent}, only for a
     * player's kill), then the drops through {@code LivingDropsEvent}.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        boolean byPlayer = lastHurtByPlayerMemoryTime > 0;
        for (ItemStack stack : rollLoot(level, source)) {
            drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack));
        }
        if (byPlayer) dropExperience(level);
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops));
        if (!event.isCanceled()) {
            for (ItemEntity drop : event.getDrops()) level.addFreshEntity(drop);
        }
    }

    private List<ItemStack> rollLoot(ServerLevel level, DamageSource source) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(getType().getDefaultLootTable());
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity());
        return table.getRandomItems(params.create(LootContextParamSets.ENTITY));
    }

    private void dropExperience(ServerLevel level) {
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward(level)));
        if (!event.isCanceled()) ExperienceOrb.award(level, position(), event.getDroppedExperience());
    }

    /** The experience a player's kill of this entity is worth. */
    protected int getExperienceReward(ServerLevel level) { return 0; }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && old.getDuration() >= instance.getDuration())) {
            return false;
        }
        activeEffects.put(instance.getEffect().value(), instance);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    /** Effects count down and end; what they do each tick is not simulated. */
    private void tickEffects() {
        activeEffects.values().removeIf(instance -> !instance.tick());
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /** The break effects are only sound and particles. */
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    // ---- using items ----

    /** Starts eating or drinking the item in {@code hand}; it finishes after its consume time. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        useItem = stack;
        usedHand = hand;
        useItemRemaining = consumable == null ? 0 : consumable.consumeTicks();
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            useItem = ItemStack.EMPTY;
        } else if (--useItemRemaining <= 0) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            useItem = ItemStack.EMPTY;
            setItemInHand(usedHand, result);
        }
    }

    /**
     * Swaps the attribute modifiers of every slot whose item changed since the last check: the old
     * item's (for that slot) come off, the new item's go on.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) continue;
            before.forEachModifier(slot, (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
            now.forEachModifier(slot, (attribute, modifier) -> getAttribute(attribute).addOrUpdateTransientModifier(modifier));
            lastEquipment.put(slot, now.copy());
        }
    }

    /**
     * Whether a stack lets its wearer glide from {@code slot}: it must be equippable there, and its
     * modifiers for that slot (after {@code ItemAttributeModifierEvent}) must grant gliding flight.
     */
    public static boolean canGlideUsing(ItemStack stack, EquipmentSlot slot) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null || equippable.slot() != slot) return false;
        boolean[] glides = {false};
        stack.forEachModifier(slot, (attribute, modifier) -> {
            if (attribute.value() == NeoForgeMod.GLIDING_FLIGHT.value()) glides[0] = true;
        });
        return glides[0];
    }

    /** Whether the entity can glide now: off the ground, wearing something it may glide on. */
    protected boolean canGlide() {
        return !onGround() && !gliders().isEmpty();
    }

    private List<EquipmentSlot> gliders() {
        List<EquipmentSlot> slots = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (canGlideUsing(getItemBySlot(slot), slot)) slots.add(slot);
        }
        return slots;
    }

    /** Gliding stops once the entity cannot glide; every tenth tick of it wears one piece it glides on. */
    private void updateFallFlying() {
        if (!fallFlying) return;
        if (!canGlide()) {
            fallFlying = false;
            fallFlyTicks = 0;
            return;
        }
        if (++fallFlyTicks % 10 == 0 && !level().isClientSide()) {
            List<EquipmentSlot> slots = gliders();
            EquipmentSlot slot = slots.get(random.nextInt(slots.size()));
            getItemBySlot(slot).onGlideDamage(this, slot);
        }
    }

    // ---- ticking ----

    /**
     * Counts down the hurt cooldown, effects and death, applies equipment changes, keeps or ends a
     * glide, then moves.
     */
    @Override
    public void tick() {
        super.tick();
        if (damageCooldownTime > 0) damageCooldownTime--;
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) lastHurtByPlayer = null;
        detectEquipmentUpdates();
        tickEffects();
        updateUsingItem();
        if (isDeadOrDying() && ++deathTime >= 20) remove(RemovalReason.KILLED);
        updateFallFlying();
        travel();
    }

    /**
     * Moves by its motion, then takes gravity and the drag for the next tick, so a motion zeroed
     * before the tick moves nothing (players too: no client steers them here); mobs (no AI here) don't.
     */
    protected void travel() {
        move(getDeltaMovement());
        applyGravity();
        slowDown(0.91);
    }

    @Override
    protected double getDefaultGravity() { return 0.08; }
}
