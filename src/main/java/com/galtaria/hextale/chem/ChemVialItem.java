package com.galtaria.hextale.chem;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.entity.ThrownChemVial;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModItems;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.providers.number.floats.ContextFloatProviders;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

import org.jspecify.annotations.Nullable;

/**
 * A vial: one item type, any {@link Brew}.
 *
 * <ul>
 *   <li><b>Thrown brews</b> ({@link Brew#thrown}) are thrown with the splash
 *       potion throw sound: a {@link ThrownChemVial} projectile is spawned from
 *       the stack and resolves it where it lands.</li>
 *   <li><b>Refined shimmer</b> is a drink: sipped with the honey-bottle drinking
 *       sound, and a single {@code onConsume}
 *       {@link ApplyStatusEffectsConsumeEffect} grants vanilla status effects
 *       (Strength II / Speed / Resistance / Haste for 60 s, Regeneration II for 20 s).</li>
 *   <li><b>Fuel</b> is just {@link DataComponents#COOKING_FUEL}, burning like a
 *       blaze rod.</li>
 * </ul>
 */
public class ChemVialItem extends Item implements ProjectileItem {

    /** Brief post-throw lockout, in ticks. */
    private static final int THROW_COOLDOWN = 8;
    /** Refined shimmer's use cooldown, in seconds. */
    public static final float SHIMMER_COOLDOWN = 120.0F;
    /** 60 seconds of the shimmer buff. */
    public static final int SHIMMER_TICKS = 1200;

    public ChemVialItem(Properties properties) {
        super(properties);
    }

    /** A single vial of the given brew. */
    public static ItemStack of(Brew brew) {
        return of(brew, 1);
    }

    /** A stack of vials of the given brew. */
    public static ItemStack of(Brew brew, int count) {
        // Every vial carries its brew as a component. Only fuel and refined shimmer get extra
        // components below, so other brews stay plain stacks that are thrown from use.
        ItemStack stack = new ItemStack(ModItems.CHEM_VIAL.get(), count);
        stack.set(ModDataComponents.BREW.get(), brew);
        // Fuel: the furnace block entity reads this component directly.
        if (brew == Brew.FUEL) {
            stack.set(DataComponents.COOKING_FUEL, new CookingFuel(
                    ContextIntProviders.COOKING_TIME_BLAZE_ROD,
                    ContextFloatProviders.COOKING_DEFAULT_SPEED_MULTIPLIER));
        } else if (brew == Brew.REFINED_SHIMMER) {
            // Drink form: applies the shimmer effects on consumption.
            stack.set(DataComponents.CONSUMABLE, Consumables.defaultDrink()
                    .sound(SoundEvents.HONEY_DRINK)
                    .onConsume(new ApplyStatusEffectsConsumeEffect(shimmerEffects()))
                    .build());
            // Drinking leaves an empty glass bottle in place of the vial.
            stack.set(DataComponents.USE_REMAINDER,
                    new UseRemainder(new ItemStackTemplate(Items.GLASS_BOTTLE)));
            // Two-minute cooldown in the "shimmer" cooldown group.
            stack.set(DataComponents.USE_COOLDOWN,
                    new UseCooldown(SHIMMER_COOLDOWN, Optional.of(Hextale.id("shimmer"))));
        }
        return stack;
    }

    /** Refined shimmer's payload. */
    public static java.util.List<MobEffectInstance> shimmerEffects() {
        // Amplifiers are zero-based, so 1 is level II. Regeneration lasts SHIMMER_TICKS / 3 = 400
        // ticks (20 seconds); the others last 1200 ticks.
        return java.util.List.of(
                new MobEffectInstance(MobEffects.STRENGTH, SHIMMER_TICKS, 1),
                new MobEffectInstance(MobEffects.SPEED, SHIMMER_TICKS, 0),
                new MobEffectInstance(MobEffects.RESISTANCE, SHIMMER_TICKS, 0),
                new MobEffectInstance(MobEffects.REGENERATION, SHIMMER_TICKS / 3, 1),
                new MobEffectInstance(MobEffects.HASTE, SHIMMER_TICKS, 0));
    }

    /** The brew a stack carries, or {@code null} for a default chem vial. */
    public static @Nullable Brew brew(ItemStack stack) {
        // Null both for stacks of any other item and for a chem vial that has no BREW component.
        return stack.is(ModItems.CHEM_VIAL.get())
                ? stack.get(ModDataComponents.BREW.get()) : null;
    }

    @Override
    public Component getName(ItemStack stack) {
        Brew brew = brew(stack);
        return brew == null
                ? super.getName(stack)
                : Component.translatable("item.hextale.chem_vial.of",
                        Component.translatable(brew.translationKey()))
                        .withColor(brew.color());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        Brew brew = brew(stack);
        // A vial without a brew gets no extra lines. Fuel gets only its use line, since it is
        // neither thrown nor refined shimmer.
        if (brew == null) return;
        // The effect description, and how the brew is delivered.
        tooltip.accept(Component.translatable(brew.useKey()).withStyle(ChatFormatting.GRAY));
        if (brew.thrown()) {
            tooltip.accept(Component.translatable("item.hextale.chem_vial.throw")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else if (brew == Brew.REFINED_SHIMMER) {
            tooltip.accept(Component.translatable("item.hextale.chem_vial.drink")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        Brew brew = brew(held);
        // Fuel, refined shimmer and brewless vials fall through to the default handling; only
        // thrown brews are launched here.
        if (brew == null || !brew.thrown()) {
            return super.use(level, player, hand); // refined shimmer drinks via CONSUMABLE
        }
        // Pitch is 0.4 divided by a value in [0.8, 1.2), so it lands between about 0.33 and 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SPLASH_POTION_THROW, SoundSource.PLAYERS, 0.5F,
                0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        // Only the server creates the projectile; the cooldown and stack changes below run on both
        // sides.
        if (level instanceof ServerLevel serverLevel) {
            // The projectile is created from the held stack, brew component included.
            Projectile.spawnProjectileFromRotation(ThrownChemVial::new, serverLevel,
                    held, player, -20.0F, 0.6F, 1.0F);
        }
        // The cooldown is set and the projectile spawned before consume, because once the last
        // vial is used the held stack is empty and no longer refers to this item.
        player.getCooldowns().addCooldown(held, THROW_COOLDOWN);
        // consume leaves the stack untouched for players with infinite materials, such as in
        // creative mode.
        held.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    // ---- ProjectileItem: dispenser throws -----------------------------------

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack stack, Direction direction) {
        // Dispenser path: nothing here sets an owner, and the brew comes with the stack passed to
        // setItem.
        ThrownChemVial vial = new ThrownChemVial(ModEntities.THROWN_CHEM_VIAL.get(), level);
        vial.setPos(position.x(), position.y(), position.z());
        vial.setItem(stack);
        return vial;
    }

    /** Dispensers throw vials with half the default spread and 125% of the default power. */
    @Override
    public ProjectileItem.DispenseConfig createDispenseConfig() {
        return ProjectileItem.DispenseConfig.builder()
                .uncertainty(ProjectileItem.DispenseConfig.DEFAULT.uncertainty() * 0.5F)
                .power(ProjectileItem.DispenseConfig.DEFAULT.power() * 1.25F)
                .build();
    }
}
