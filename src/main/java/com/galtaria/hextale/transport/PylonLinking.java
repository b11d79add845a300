package com.galtaria.hextale.transport;

import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.farm.ReachIndex;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.PylonLinkPayload;
import com.galtaria.hextale.quest.Quests;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The pylon linking interaction: a player starts a link from a pylon, then clicks a block to bind
 * it (clicking an existing link removes it). Sneak-clicking a linked target with empty hands
 * unties every pylon link to it. Also tracks each player's pending link, lapses it after a
 * timeout, and drops links to blocks that change.
 */
@EventBusSubscriber(modid = "hextale")
public final class PylonLinking {
    /** How long a link attempt stays open before it lapses. */
    public static final int TIMEOUT_TICKS = 600; // 30s

    /**
     * Pending links are keyed by player. Entries leave through stop, forget, logout and server
     * stop.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /** The pylon the client believes it is linking from, or null when no link is open. */
    public static @Nullable BlockPos clientFrom;

    /**
     * since holds the game time at start, used for the timeout.
     */
    private record Pending(ResourceKey<Level> dimension, BlockPos pos, long since) {}

    private PylonLinking() {}

    /** Starts linking from a pylon, or cancels if the player is already linking from that pylon. */
    public static void start(ServerPlayer player, HexPylonBlockEntity pylon) {
        Pending held = PENDING.get(player.getUUID());
        // The dimension is compared too, because the same position in another dimension is a
        // different pylon.
        if (held != null && held.pos().equals(pylon.getBlockPos()) && held.dimension() == player.level().dimension()) {
            stop(player);
            player.sendOverlayMessage(Component.translatable("block.hextale.hex_pylon.link.cancel"));
            return;
        }
        // This replaces any earlier pending link without a cancel message, so a player has at most
        // one open link.
        PENDING.put(player.getUUID(), new Pending(player.level().dimension(), pylon.getBlockPos(), player.level().getGameTime()));
        // This keeps clientFrom on the client in step with this entry.
        ModNetwork.sendToPlayer(player, new PylonLinkPayload(Optional.of(pylon.getBlockPos())));
        player.sendOverlayMessage(Component.translatable(
                "block.hextale.hex_pylon.link.start", pylon.range(), pylon.links().size(), pylon.maxLinks()).withStyle(ChatFormatting.AQUA));
        player.level().playSound(null, pylon.getBlockPos(), ModSounds.PYLON_LINK.get(), SoundSource.BLOCKS, 0.4F, 1.3F);
    }

    public static void stop(ServerPlayer player) {
        // The client is told only when a link was actually open, so calling stop with nothing
        // pending sends nothing.
        if (PENDING.remove(player.getUUID()) != null) {
            ModNetwork.sendToPlayer(player, new PylonLinkPayload(Optional.empty()));
        }
    }

    /** Drops any pending link that starts at a pylon that just disappeared. */
    public static void forget(ServerLevel level, BlockPos pylonPos) {
        // Several players may be linking from the same pylon, so the whole map is walked. The
        // iterator is used so entries can be removed during the walk.
        Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Pending> e = it.next();
            if (e.getValue().pos().equals(pylonPos) && e.getValue().dimension() == level.dimension()) {
                it.remove();
                // A player who is no longer online gets no payload.
                if (level.getServer().getPlayerList().getPlayer(e.getKey()) instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new PylonLinkPayload(Optional.empty()));
                }
            }
        }
    }

    public static boolean linking(Player player) {
        return PENDING.containsKey(player.getUUID());
    }

    /**
     * While a link is open, clicking a pylon or a linkable block completes it and anything else
     * gives it up. Otherwise, sneak-clicking a linked target with both hands empty unties it.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // A missing face falls back to UP.
        Direction face = event.getFace() == null ? Direction.UP : event.getFace();
        // Only the main hand opens or ends a link, so one press doesn't act twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // The client reads its own copy of the pending link so both sides agree on the outcome.
        boolean held = level.isClientSide() ? clientFrom != null : PENDING.containsKey(player.getUUID());
        if (held) {
            // The event is cancelled on the client too, so the block's own use doesn't also fire
            // there. Only the server binds the link.
            if (level.getBlockEntity(pos) instanceof HexPylonBlockEntity || linkable(level, pos, face)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                if (player instanceof ServerPlayer sp) {
                    link(sp, pos, face);
                }
            } else {
                // The clicked block can't be linked: the link attempt is over and the click goes on.
                giveUp(player);
            }
            return;
        }
        if (player.isSecondaryUseActive()
                && player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()
                && !(level.getBlockEntity(pos) instanceof HexPylonBlockEntity)
                && (level.isClientSide() ? clientLinked.test(level, pos) : PylonIndex.isTarget(level, pos))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (player instanceof ServerPlayer sp) {
                untie(sp, pos);
            }
        }
    }

    /** Using an item gives up an open link. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // The off-hand stroke shares the same press: only the main hand gives up the link.
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            giveUp(event.getEntity());
        }
    }

    /** Ends the player's open link; the client clears its copy, the server cancels and reports. */
    public static void giveUp(Player player) {
        if (player.level().isClientSide()) {
            clientFrom = null;
        } else if (player instanceof ServerPlayer sp && PENDING.containsKey(sp.getUUID())) {
            stop(sp);
            sp.sendOverlayMessage(Component.translatable("block.hextale.hex_pylon.link.cancel"));
        }
    }

    /** Can this block be the far end of any link? */
    public static boolean linkable(Level level, BlockPos pos, Direction face) {
        // Of the pylons, only relays can be linked to.
        if (level.getBlockEntity(pos) instanceof HexPylonBlockEntity other) {
            return other.kind() == PylonKind.RELAY;
        }
        return level.getBlockEntity(pos) instanceof EssenceNetwork.Receiver
                || level.getCapability(Capabilities.Item.BLOCK, pos, face) != null;
    }

    /** Can a link from this pylon end at this block? */
    public static boolean takes(Level level, HexPylonBlockEntity pylon, BlockPos pos, Direction face) {
        if (level.getBlockEntity(pos) instanceof HexPylonBlockEntity other) {
            return other.kind() == PylonKind.RELAY;
        }
        boolean wants = level.getBlockEntity(pos) instanceof EssenceNetwork.Receiver;
        boolean holds = level.getCapability(Capabilities.Item.BLOCK, pos, face) != null;
        // Siphons need an essence receiver, relays take either kind of block, and every other kind
        // needs an item handler on the clicked face.
        return switch (pylon.kind()) {
            case SIPHON -> wants;
            case RELAY -> wants || holds;
            default -> holds;
        };
    }

    /** Client-side check whether a block is a linked target. */
    public static BiPredicate<Level, BlockPos> clientLinked = (l, p) -> false;
    public static final int FADE_TICKS = 8;

    /** Removes every pylon link to the target and reports how many were untied. */
    public static void untie(ServerPlayer player, BlockPos target) {
        ServerLevel level = player.level();
        int broken = 0;
        // Only pylons whose unlink reports a change are counted. With none, there is no message or
        // sound.
        for (BlockPos at : PylonIndex.linkingTo(level, target)) {
            if (level.getBlockEntity(at) instanceof HexPylonBlockEntity pylon && pylon.unlink(target)) {
                broken++;
            }
        }
        if (broken > 0) {
            player.sendOverlayMessage(Component.translatable("block.hextale.hex_pylon.link.untied",
                    level.getBlockState(target).getBlock().getName(), broken));
            level.playSound(null, target, ModSounds.PYLON_UNLINK.get(), SoundSource.BLOCKS, 0.6F, 1.0F);
        }
    }

    /**
     * When a linked target changes, every pylon linking to it re-checks its links there and drops
     * the broken ones. Blocks that aren't indexed targets are skipped.
     */
    @SubscribeEvent
    public static void onBlockChanged(BlockEvent.NeighborNotifyEvent event) {
        // Changes at positions no pylon links to return here without touching any pylon.
        if (event.getLevel() instanceof ServerLevel level && PylonIndex.isTarget(level, event.getPos())) {
            for (BlockPos pylon : PylonIndex.linkingTo(level, event.getPos())) {
                if (level.getBlockEntity(pylon) instanceof HexPylonBlockEntity be) {
                    // Copy: dropping mutates the set the loop walks.
                    for (PylonLink link : List.copyOf(be.links())) {
                        if (link.pos().equals(event.getPos())) {
                            be.dropIfBroken(link);
                        }
                    }
                }
            }
        }
    }

    /** The indexes and the pending links don't outlive the server that owned them. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state would otherwise carry over into the next server started in the same JVM.
        PylonIndex.clear();
        ReachIndex.clearAll();
        PENDING.clear();
    }

    /** Completes the player's pending link at the clicked block. */
    public static void link(ServerPlayer player, BlockPos target, Direction face) {
        Pending pending = PENDING.get(player.getUUID());
        ServerLevel level = player.level();
        if (pending == null) {
            return;
        }
        // If the source pylon is gone or the player is in another dimension, the link ends
        // silently.
        if (pending.dimension() != level.dimension() || !(level.getBlockEntity(pending.pos()) instanceof HexPylonBlockEntity pylon)) {
            stop(player);
            return;
        }
        // Clicking the source pylon again cancels the link.
        if (target.equals(pending.pos())) {
            stop(player);
            player.sendOverlayMessage(Component.translatable("block.hextale.hex_pylon.link.cancel"));
            return;
        }
        // An item link aimed at a sorting pylon that stands on an inventory goes to that inventory.
        if (level.getBlockEntity(target) instanceof HexPylonBlockEntity near
                && near.kind() == PylonKind.SORTING && !pylon.kind().essence()
                && level.getCapability(Capabilities.Item.BLOCK, target.below(), net.minecraft.core.Direction.UP) != null) {
            target = target.below();
            face = net.minecraft.core.Direction.UP;
        }
        PylonLink link;
        if (level.getBlockEntity(target) instanceof HexPylonBlockEntity other) {
            // A non-relay pylon never becomes a target. start replaces the pending entry, so no
            // cancel message is sent for the old pylon.
            if (other.kind() != PylonKind.RELAY) {
                // Clicking any other pylon starts linking from that pylon instead.
                start(player, other);
                return;
            }
            link = new PylonLink(target, net.minecraft.core.Direction.UP); // an inter-pylon link has no face
        } else if (takes(level, pylon, target, face)) {
            link = new PylonLink(target, face);
        } else {
            stop(player);
            player.sendOverlayMessage(Component.translatable(pylon.kind().essence()
                    ? "block.hextale.hex_pylon.link.no_essence"
                    : pylon.kind() == PylonKind.RELAY
                        ? "block.hextale.hex_pylon.link.no_load"
                        : "block.hextale.hex_pylon.link.nothing").withStyle(ChatFormatting.RED));
            return;
        }
        Component name = level.getBlockState(target).getBlock().getName();
        // Clicking an existing link removes it.
        if (pylon.linked(link)) {
            pylon.toggleLink(link);
            stop(player);
            player.sendOverlayMessage(Component.translatable(
                    "block.hextale.hex_pylon.link.removed", name));
            level.playSound(null, target, ModSounds.PYLON_UNLINK.get(), SoundSource.BLOCKS, 0.6F, 1.0F);
            return;
        }
        if (!pylon.reaches(target)) {
            // Distance is measured from the gem to the target's centre and rounded up, for example
            // 12.2 gives 13 blocks.
            int blocks = (int) Math.ceil(pylon.gem().distanceTo(Vec3.atCenterOf(target)));
            player.sendOverlayMessage(Component.translatable(
                    "block.hextale.hex_pylon.link.far", blocks, pylon.range()).withStyle(ChatFormatting.RED));
            stop(player);
            return;
        }
        // The link isn't held at this point, so the toggle adds it. A false result is reported as
        // the pylon being full.
        if (!pylon.toggleLink(link)) {
            player.sendOverlayMessage(Component.translatable(
                    "block.hextale.hex_pylon.link.full", pylon.maxLinks()).withStyle(ChatFormatting.RED));
            stop(player);
            return;
        }
        stop(player);
        player.sendOverlayMessage(Component.translatable(
                "block.hextale.hex_pylon.link.added", name, pylon.links().size(), pylon.maxLinks())
                .withStyle(ChatFormatting.GOLD));
        level.playSound(null, target, ModSounds.PYLON_LINK.get(), SoundSource.BLOCKS, 0.7F, 1.0F);
        Vec3 end = link.entry();
        level.sendParticles(ModParticles.spark(0x5CC8F2),
                end.x, end.y, end.z, 12, 0.15, 0.15, 0.15, 0.05);
    }

    /** A link attempt lapses after TIMEOUT_TICKS of game time, checked once a second. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer quester && quester.tickCount % Quests.CHECK_TICKS == 0) Quests.check(quester);
        // The check runs when the player's tickCount is a multiple of 20. Because the comparison
        // is strictly greater, a link lapses between about 601 and 620 ticks after it started.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        Pending pending = PENDING.get(player.getUUID());
        if (pending != null && player.level().getGameTime() - pending.since() > TIMEOUT_TICKS) {
            stop(player);
            player.sendOverlayMessage(Component.translatable("block.hextale.hex_pylon.link.cancel"));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // No payload is sent because the client is leaving.
        PENDING.remove(event.getEntity().getUUID());
    }

    /* ---------------- client: flight particles ---------------- */

    /** Plays arrival effects for a pylon's shown flights and drops the ones that have faded (client). */
    public static void clientTick(Level level, HexPylonBlockEntity pylon) {
        if (pylon.shown.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        Iterator<PylonFlight.Shown> it = pylon.shown.iterator();
        while (it.hasNext()) {
            PylonFlight.Shown shown = it.next();
            long age = now - shown.start;
            if (shown.flight.isEssence()) {
                essenceMotes(level, shown, age);
            }
            // landed makes the arrival sound and sparks play once per flight.
            if (!shown.landed && age >= shown.duration) {
                shown.landed = true;
                Vec3 end = shown.flight.path().getLast();
                level.playLocalSound(end.x, end.y, end.z, shown.flight.isEssence()
                                ? ModSounds.TANK_GLUG.get() : ModSounds.PYLON_ARRIVE.get(),
                        SoundSource.BLOCKS, 0.35F, 0.9F + level.getRandom().nextFloat() * 0.2F, false);
                for (int i = 0; i < 4; i++) { // a few sparks at the landing point
                    level.addParticle(ModParticles.spark(0x5CC8F2), end.x, end.y, end.z,
                            (level.getRandom().nextDouble() - 0.5) * 0.12,
                            level.getRandom().nextDouble() * 0.08,
                            (level.getRandom().nextDouble() - 0.5) * 0.12);
                }
            }
            // A flight stays listed FADE_TICKS past its duration. With a duration of 20, it is
            // removed once age reaches 29.
            if (age > shown.duration + FADE_TICKS) {
                it.remove();
            }
        }
    }

    private static void essenceMotes(Level level, PylonFlight.Shown shown, long age) {
        // Motes are emitted only during the first FADE_TICKS of the current leg.
        PylonFlight.Phase phase = shown.flight.phaseAt(shown.phases, age);
        // A null phase means no leg is current at this age.
        if (phase == null || age - phase.start() >= FADE_TICKS) {
            return;
        }
        Vec3 a = shown.flight.path().get(phase.leg());
        // The leg's end point is the next path point.
        Vec3 b = shown.flight.path().get(phase.leg() + 1);
        RandomSource random = level.getRandom();
        // Two motes are emitted per tick while the window is open.
        for (int i = 0; i < 2; i++) {
            Vec3 base = a.add((random.nextDouble() - 0.5) * 0.25,
                    (random.nextDouble() - 0.5) * 0.2, (random.nextDouble() - 0.5) * 0.25);
            // Spawned at the leg's end, with the offset back to a jittered start as its parameters
            Vec3 velocity = base.subtract(b);
            level.addParticle(ModParticles.flow(shown.flight.color()),
                    b.x, b.y, b.z, velocity.x, velocity.y, velocity.z);
        }
    }
}
