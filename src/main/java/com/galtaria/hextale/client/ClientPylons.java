package com.galtaria.hextale.client;

import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.network.PylonCancelPayload;
import com.galtaria.hextale.transport.PylonLink;
import com.galtaria.hextale.transport.PylonLinking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jspecify.annotations.Nullable;

/** Pylon rig tracing — finds the pylons linked to a given block.
 *  Cached per target block for a few ticks. */
public final class ClientPylons {

    /** Search radius around a block for pylons. */
    public static final int REACH = 33;

    /** How many ticks a {@link #linkingTo} result is reused for the same target. */
    private static final int CACHE_TICKS = 10;
    /**
     * The cache holds one target only, so asking about a different target discards the previous
     * result.
     */
    private static @Nullable BlockPos cachedFor;
    private static long cachedAt;
    /**
     * Callers receive this same list instance, so changing it alters what later cached calls
     * return.
     */
    private static List<HexPylonBlockEntity> cached = List.of();

    private ClientPylons() {}

    /** Wires this module's hooks. */
    public static void register() {
        // A block counts as linked when any pylon within REACH holds a link to it.
        PylonLinking.clientLinked = (level, pos) ->
                !linkingTo(level, pos).isEmpty();
        // cancels an open linking session and tells the server
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickEmpty e) -> {
            // A packet is sent only when a session is open, so ordinary empty-hand left clicks
            // send nothing.
            if (PylonLinking.clientFrom != null) {
                PylonLinking.clientFrom = null;
                ClientPacketDistributor.sendToServer(PylonCancelPayload.INSTANCE);
            }
        });
    }

    /** Every pylon holding a link whose destination is {@code target} — cached, since the
     *  nearby-pylon scan walks chunk block-entities. */
    public static List<HexPylonBlockEntity> linkingTo(Level level, BlockPos target) {
        long now = level.getGameTime();
        // cachedFor starts null, so the first call always scans. Afterwards, results are reused
        // while fewer than 10 ticks have passed.
        if (target.equals(cachedFor) && now - cachedAt < CACHE_TICKS) {
            return cached;
        }
        List<HexPylonBlockEntity> out = new ArrayList<>();
        for (HexPylonBlockEntity pylon : around(level, target)) {
            for (PylonLink link : pylon.links()) {
                if (link.pos().equals(target)) {
                    out.add(pylon);
                    // Stop at the first matching link, so a pylon with several links to the target
                    // is listed once.
                    break;
                }
            }
        }
        // A mutable position passed in could change later and break the equals check, so a fixed
        // copy is stored.
        cachedFor = target.immutable();
        cachedAt = now;
        cached = out;
        return out;
    }

    /** The pylons within {@link #REACH} of {@code centre}, walking only the loaded chunks that can
     *  contain them. */
    public static List<HexPylonBlockEntity> around(Level level, BlockPos centre) {
        List<HexPylonBlockEntity> out = new ArrayList<>();
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives.
        // For example, x = 0 gives chunks -33>>4 = -3 through 33>>4 = 2.
        int minX = (centre.getX() - REACH) >> 4;
        int maxX = (centre.getX() + REACH) >> 4;
        int minZ = (centre.getZ() - REACH) >> 4;
        int maxZ = (centre.getZ() + REACH) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // Unloaded chunks are skipped instead of requested.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof HexPylonBlockEntity pylon
                            && pylon.getBlockPos().closerThan(centre, REACH)) {
                        out.add(pylon);
                    }
                }
            }
        }
        return out;
    }

    /** Whether the local player is wearing goggles. */
    public static boolean goggles() {
        return GogglesView.wearing(Minecraft.getInstance().player);
    }
}
