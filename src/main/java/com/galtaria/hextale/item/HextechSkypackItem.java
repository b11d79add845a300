/*
 * Keeps an AIR essence reserve on a chest-worn pack as a data component, clamped to 0..160 mB, and
 * offers static helpers for launching, gliding and refilling. The methods here read air through
 * air and write it only through setAir. launch spends 8 mB per launch unless a DAM rune roll
 * spares it, while fillFrom moves air out of an essence jar. sip tries each jar that JarReach
 * finds around the player until one yields air. Runes read through RuneHolder.SKYPACK set how long
 * fireproofing lasts and how often launches are spared, and the item bar and tooltip show the
 * stored air.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.RuneHolder;
import com.galtaria.hextale.runework.SkypackRune;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.phys.Vec3;

/** A chest-worn pack that stores AIR essence for launching and gliding. */
public class HextechSkypackItem extends Item {
    public static final int CAPACITY = 160;
    /** Air spent per launch. */
    public static final int LAUNCH_AIR = 8;
    /** Air drawn per sip, one launch's worth. */
    public static final int SIP_MB = 8;
    /** Cadence of the auto-sip. */
    public static final int SIP_TICKS = 10;
    /**
     * Equals 16 mB, which is two launches' worth.
     */
    public static final int LOW = LAUNCH_AIR * 2;
    private static final int AIR_COLOR = Essence.AIR.color();

    public HextechSkypackItem(Properties properties) {
        super(properties);
    }

    public static boolean is(ItemStack stack) {
        return stack.is(ModItems.HEXTECH_SKYPACK.get());
    }

    public static int air(ItemStack stack) {
        // A pack without the component reads as 0 mB.
        return stack.getOrDefault(ModDataComponents.SKYPACK_AIR.get(), 0);
    }

    public static void setAir(ItemStack stack, int mb) {
        // Out-of-range values are clamped: -5 becomes 0 and 200 becomes 160. At 0 the component is
        // removed rather than stored, so an empty pack carries no air entry.
        int clamped = Mth.clamp(mb, 0, CAPACITY);
        if (clamped == 0) stack.remove(ModDataComponents.SKYPACK_AIR.get());
        else stack.set(ModDataComponents.SKYPACK_AIR.get(), clamped);
    }

    /** A topped-up AIR pack. */
    public static ItemStack full() {
        ItemStack stack = new ItemStack(ModItems.HEXTECH_SKYPACK.get());
        // Goes through setAir so the stored value is clamped like any other write.
        setAir(stack, CAPACITY);
        return stack;
    }

    /** The pack worn in the chest slot, or EMPTY. */
    public static ItemStack worn(LivingEntity entity) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // Returns EMPTY rather than null when the chest slot holds anything other than a pack.
        return is(chest) ? chest : ItemStack.EMPTY;
    }

    public static int strength(ItemStack stack, SkypackRune rune) {
        // Gives the installed strength of this rune in the pack's holder; 0 means the rune is
        // absent.
        return RuneHolder.SKYPACK.runes(stack).strength(rune.rune());
    }

    /** Fireproofing: keeps fire resistance on the wearer, for a time set
     *  by the rune's strength. */
    public void onGlideDamage(ItemStack stack, LivingEntity wearer, EquipmentSlot slot) {
        int impl = strength(stack, SkypackRune.FIREPROOFING);
        // Acts only on the server and only when the fireproofing rune is installed.
        if (impl > 0 && wearer.level() instanceof ServerLevel) {
            // Fire resistance at amplifier 0, for a number of ticks that HolderRune.at gives for
            // the rune's strength.
            ToolEffects.keep(wearer, MobEffects.FIRE_RESISTANCE,
                    HolderRune.at(SkypackRune.FIRE_TICKS, impl), 0);
        }
    }

    /** Whether there's enough air for a launch. */
    public static boolean canLaunch(ItemStack pack) {
        return air(pack) > LAUNCH_AIR;
    }

    /** Spend the launch's air, or (with the dam rune, by chance) spare it. */
    public static void launch(ServerLevel level, LivingEntity wearer, ItemStack pack) {
        int dam = strength(pack, SkypackRune.DAM);
        // The chance to spare the air comes from HolderRune.at for THRIFT at the DAM strength. A
        // spared launch only puffs particles and returns before any air is spent.
        if (dam > 0 && level.getRandom().nextFloat() < HolderRune.at(SkypackRune.THRIFT, dam)) {
            ToolEffects.puff(level, wearer.position().add(0, 0.6, 0), SkypackRune.DAM.rune(), 6, 0.3);
            return;
        }
        int left = air(pack) - LAUNCH_AIR;
        setAir(pack, left);
        // A sputter plays once the remainder drops below 16 mB. For example, 20 - 8 = 12 plays at
        // pitch 1.1, and 16 - 8 = 8 plays the lower pitch 0.9.
        if (left < LAUNCH_AIR * 2) {
            level.playSound(null, wearer.getX(), wearer.getY(), wearer.getZ(),
                    ModSounds.SKYPACK_SPUTTER.get(), SoundSource.PLAYERS, 0.8f, left <= LAUNCH_AIR ? 0.9f : 1.1f);
        }
    }

    /** Pull up to {@code want} mB of AIR from a jar into the pack, with a
     *  particle streamer between the jar and {@code to}. True on a draw. */
    public static boolean fillFrom(ServerLevel level, EssenceTankBlockEntity jar, ItemStack pack, Vec3 to, int want) {
        // Moves the smallest of the request, the room left and the jar's AIR. For example, asking
        // for 8 with the pack at 155 and a jar holding 100 moves 5.
        int moved = Math.min(Math.min(want, CAPACITY - air(pack)), jar.tank().contents().get(Essence.AIR));
        if (moved <= 0) return false;
        // Creative jars are not drained, yet the pack is still filled.
        if (!jar.isCreative()) { jar.tank().remove(EssenceMix.pure(Essence.AIR, moved)); jar.setChanged(); }
        setAir(pack, air(pack) + moved);
        Vec3 mouth = JarReach.mouth(jar.getBlockPos());
        Vec3 drift = mouth.subtract(to);
        // With a particle count of 0, the three offset values act as the particle's motion, so
        // each of the six streamers travels from the pack point toward the jar mouth.
        for (int i = 0; i < 6; i++) {
            level.sendParticles(ModParticles.flow(AIR_COLOR), to.x, to.y, to.z, 0, drift.x, drift.y, drift.z, 1);
        }
        level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.ESSENCE_DRAW.get(), SoundSource.BLOCKS, 0.35f, 1.3f);
        return true;
    }

    /** One automatic sip: draws from the first jar in reach that has AIR. */
    public static void sip(ServerLevel level, Player player, ItemStack pack) {
        // A full pack skips the jar search entirely.
        if (air(pack) >= CAPACITY) return;
        // The streamer target sits 1.1 blocks above the feet and 0.3 blocks behind the horizontal
        // look direction, around the wearer's back.
        Vec3 mouth = player.position().add(0, 1.1, 0)
                .subtract(player.getLookAngle().multiply(1, 0, 1).normalize().scale(0.3));
        for (EssenceTankBlockEntity jar : JarReach.around(level, BlockPos.containing(player.position().add(0, 1, 0)))) {
            // Stops at the first jar that gives any air, so at most one jar is drawn from per sip.
            if (fillFrom(level, jar, pack, mouth, SIP_MB)) return;
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar hides only when the pack is completely full.
        return air(stack) < CAPACITY;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales the stored air onto the 13-pixel bar; for example, 80 of 160 gives 6.5, which
        // rounds to 7.
        return Math.round(13f * air(stack) / CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return AIR_COLOR;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        tooltipAdder.accept(Component.translatable("item.hextale.hextech_skypack.air", air(stack), CAPACITY)
                .withColor(AIR_COLOR));
        // Shows the installed rune count against a fixed total of 3.
        tooltipAdder.accept(Component.translatable("item.hextale.hextech_pickaxe.slots",
                RuneHolder.SKYPACK.runes(stack).count(), 3).withStyle(ChatFormatting.DARK_GRAY));
        tooltipAdder.accept(Component.translatable("item.hextale.hextech_skypack.hint")
                .withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable("item.hextale.hextech_skypack.controls")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /** A pack with any air left can glide. */
    public static boolean canGlide(ItemStack stack) {
        return air(stack) > 0;
    }
}
