// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * A player: its inventory (which also holds its equipment), menus, abilities, experience and item
 * cooldowns; how it mines, hits, glides and picks up experience. Its tick is wrapped in
 * {@code PlayerTickEvent.Pre/Post}.
 */
public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    /** Progress towards the next level, 0 to 1. */
    public float experienceProgress;
    /** Ticks until the player can take the next experience orb. */
    public int takeXpDelay;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    /** A bare hand hits for one point; a weapon's modifiers add to that. */
    @Override
    protected void defineAttributes(AttributeMap attributes) {
        attributes.getInstance(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public abstract boolean isCreative();

    public abstract boolean isSpectator();

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    /** Statistics are not kept. */
    public void awardStat(Stat<?> stat) {
    }

    /** Hunger is not simulated. */
    public void causeFoodExhaustion(float exhaustion) {
    }

    // ---- mining and fighting ----

    /** Whether the block drops anything for what the player holds. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /**
     * How fast the player digs the block: the held item's speed on it, quicker under Haste, then
     * NeoForge's {@code BreakSpeed}, whose listeners may change it.
     */
    public float getDestroySpeed(BlockState state, BlockPos pos) {
        float speed = getMainHandItem().getDestroySpeed(state);
        MobEffectInstance haste = getEffect(MobEffects.HASTE);
        if (haste != null) speed *= 1.0F + (haste.getAmplifier() + 1) * 0.2F;
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed)).getNewSpeed();
    }

    /**
     * A melee hit: the target takes the player's attack damage from the player's attack source
     * (whose hurt knocks it back). Attack cooldown, critical hits and sweeps are not modelled.
     */
    public void attack(Entity target) {
        if (level() instanceof ServerLevel server) {
            float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
            target.hurtServer(server, damageSources().playerAttack(this), damage);
        }
    }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getEquipped(slot); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setEquipped(slot, stack); }

    // ---- messages: a server player sends them to its client; here they go nowhere ----

    public void sendOverlayMessage(Component message) {
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- menus ----

    /** Opens a menu from {@code provider} as the player's container menu; the writer's data is for a client. */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        openMenu(provider);
    }

    public void openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return;
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return;
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public @Nullable ItemEntity drop(ItemStack stack, boolean randomly, Prediction prediction) {
        return drop(stack, randomly);
    }

    /** Throws {@code stack} from the player's eyes; the entity joins the level unless it is empty. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        entity.setThrower(this);
        entity.setDeltaMovement(randomly
                ? new Vec3((random.nextDouble() - 0.5) * 0.5, 0.2, (random.nextDouble() - 0.5) * 0.5)
                : getLookAngle().scale(0.3));
        level().addFreshEntity(entity);
        return entity;
    }

    // ---- experience ----

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0F) {
            float below = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + below / getXpNeededForNextLevel();
            } else {
                experienceLevel = 0;
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    /** Points from this level to the next: 7 + 2 per level, steeper from level 15 and 30. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- ticking ----

    /** Between {@code PlayerTickEvent.Pre} and {@code Post}: the living tick (which moves it), then what it touches. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        if (takeXpDelay > 0) takeXpDelay--;
        super.tick();
        touchEntities();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Creative players take no fall damage. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(fallDistance, multiplier, source);
    }

    /** What the player's client asks when it jumps in the air: gliding starts if the player can glide. */
    public boolean tryToStartFallFlying() {
        if (isFallFlying() || !canGlide() || isInWater()) return false;
        fallFlying = true;
        return true;
    }

    /** Touches the entities its box reaches (an experience orb gives its points). */
    private void touchEntities() {
        if (isDeadOrDying()) return;
        for (Entity entity : level().getEntitiesOfClass(Entity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (entity != this && !entity.isRemoved()) entity.playerTouch(this);
        }
    }
}
