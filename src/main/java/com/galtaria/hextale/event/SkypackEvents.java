package com.galtaria.hextale.event;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.item.HextechSkypackItem;
import com.galtaria.hextale.item.SkypackFlight;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.SkypackRune;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * <b>Hextech Skypack.</b> The pack is worn in the chest slot:
 *
 * <ul>
 *   <li><b>The glide.</b> A flat {@code +1.0} {@code GLIDING_FLIGHT} on the chest slot while the pack can glide.</li>
 *   <li><b>The launch.</b> {@link SkypackFlight} decides each tick whether the pack fires.</li>
 *   <li><b>Crouching on the ground</b> sips from the pack every ten ticks.</li>
 *   <li><b>The landing.</b> Falls and wall crashes while gliding, or shortly after, are cushioned by the
 *       pack's {@link SkypackRune#BREATH} rune.</li>
 * </ul>
 */
public final class SkypackEvents {

    // The flat +1.0 GLIDING_FLIGHT the pack grants on its chest slot.
    private static final AttributeModifier FLIGHT =
            new AttributeModifier(Hextale.id("skypack_flight"), 1.0, AttributeModifier.Operation.ADD_VALUE);

    // Game time each player was last fall-flying; damage within LANDING_TICKS of that is still cushioned.
    private static final int LANDING_TICKS = 40;
    /**
     * Weak keys, so a player dropped by the server is not kept alive here.
     */
    private static final Map<Player, Long> LAST_FLIGHT = new WeakHashMap<>();

    private SkypackEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SkypackEvents::onAttributes);
        NeoForge.EVENT_BUS.addListener(SkypackEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(SkypackEvents::onIncomingDamage);
    }

    /** Adds the gliding flight to a skypack that can currently glide. */
    private static void onAttributes(ItemAttributeModifierEvent event) {
        ItemStack pack = event.getItemStack();
        if (HextechSkypackItem.is(pack) && HextechSkypackItem.canGlide(pack))
            event.addModifier(NeoForgeMod.GLIDING_FLIGHT, FLIGHT, EquipmentSlotGroup.CHEST);
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) return;
        ItemStack pack = HextechSkypackItem.worn(player);
        // Taking the pack off forgets the last glide, so the landing window ends with it.
        if (pack.isEmpty()) {
            LAST_FLIGHT.remove(player);
            SkypackFlight.forget(player);
            return;
        }
        long now = level.getGameTime();

        // When the flight logic calls for a launch, fire the pack and play the ignite sound behind the player.
        if (SkypackFlight.tick(player, pack, now)) {
            HextechSkypackItem.launch(level, player, pack);
            // The ignite sound plays 0.4 above the player's feet and 0.6 behind where they look.
            Vec3 back = player.position().add(0, 0.4, 0).subtract(player.getLookAngle().scale(0.6));
            level.playSound(null, back.x, back.y, back.z, ModSounds.SKYPACK_IGNITE.get(), SoundSource.PLAYERS, 0.9F,
                    0.9F + level.getRandom().nextFloat() * 0.2F);
        }

        if (player.isFallFlying()) {
            LAST_FLIGHT.put(player, now);
        } else if (player.onGround() && player.isShiftKeyDown() && now % 10 == 0) {
            HextechSkypackItem.sip(level, player, pack);   // crouching on the ground, every ten ticks
        }
    }

    /**
     * <b>The landing.</b> Fall damage and wall crashes taken while gliding, or within {@link #LANDING_TICKS}
     * of the last glide, are reduced by the pack's {@link SkypackRune#BREATH} strength; a full cushion
     * cancels the damage outright.
     */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The cushion and the glide memory are server-side only.
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)) return;

        DamageSource source = event.getSource();
        boolean crash = source.is(DamageTypes.FLY_INTO_WALL);
        if (!crash && !source.is(DamageTypeTags.IS_FALL)) return;

        ItemStack pack = HextechSkypackItem.worn(player);
        // A missing pack counts as zero breath, and zero breath never cushions.
        int breath = pack.isEmpty() ? 0 : HextechSkypackItem.strength(pack, SkypackRune.BREATH);
        Long lastAirborne = LAST_FLIGHT.get(player);
        // The window is inclusive. A glide that ended at tick 1000 still cushions damage at tick
        // 1040, but not at 1041.
        boolean laptime = lastAirborne != null && level.getGameTime() - lastAirborne <= LANDING_TICKS;
        if (breath == 0 || (!player.isFallFlying() && !laptime)) return;

        float relief = HolderRune.at(SkypackRune.CUSHION, breath);
        ToolEffects.puff(level, player.position().add(0, 0.5, 0), SkypackRune.BREATH.rune(), 10, 0.5);
        // A relief below 1 scales the damage. For example, 0.3 lets 70% through.
        if (relief >= 1.0F) event.setCanceled(true);
        else event.setAmount(event.getAmount() * (1.0F - relief));
    }
}
