package com.galtaria.hextale.block;

import com.galtaria.hextale.farm.ReachIndex;
import com.galtaria.hextale.network.CondensePayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A vat of {@link #CAPACITY experience}: it {@link #fill fills} as XP is fed into it, and a player can draw it back out,
 * in whole or up to their next level. Breaking it spills what it holds as XP orbs.
 */
public class XpCondenserBlockEntity extends BlockEntity {

    /** Reach around the block, in blocks, within which XP is taken in. */
    public static final int RADIUS = 8;
    /**
     * Server-side index of loaded condensers. Entries are added in onLoad and removed in
     * setRemoved, or earlier when the condenser is broken while holding points.
     */
    public static final ReachIndex<XpCondenserBlockEntity> INDEX = new ReachIndex<>(XpCondenserBlockEntity.class, RADIUS, XpCondenserBlockEntity::covers);
    /** Full reservoir, in experience points. */
    public static final int CAPACITY = 5345;
    /** What one sealed vial costs, in points. */
    public static final int BOTTLE_COST = 11;
    /** Ticks a funnel stream stays shown on the client. */
    public static final int STREAM_TICKS = 22;

    /** A funnel stream that arrived here (client), kept so it can be drawn until it expires. */
    public record Shown(Vec3 from, int points, long start) {}

    /**
     * fill, give and bottle keep this within 0..CAPACITY. fill clamps to the free space, and the
     * other two never take more than is held.
     */
    private int points;
    /** Last game time a funnel stream was sent, so several fills in one tick send one packet. */
    private long sentAt = -1L;
    /** Funnel streams recently arrived here (client), drawn into the crystal until they expire. */
    public final List<Shown> shown = new ArrayList<>();
    /** The pool's level — eased each tick toward {@link #fill} so it tweens as points flow in (client). */
    public float liquid;
    /**
     * Holds liquid's value from before the latest client tick eased it.
     */
    public float liquidBefore;

    public XpCondenserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.XP_CONDENSER.get(), pos, state);
    }

    /** Points currently stored. */
    public int points() { return points; }

    /**
     * Fraction full, 0..1. For example, 2672 points gives about 0.4999.
     */
    public float fill() { return points / (float) CAPACITY; }

    /** Redstone strength — steady with the charge, 0 only when empty. */
    public int signal() {
        // Ranges 1..15 whenever anything is stored. One point gives 1 and a full vat gives 15. At
        // 2672 points, floor(0.4999 * 14) = 6, so the signal is 7.
        return points <= 0 ? 0 : 1 + Mth.floor(fill() * 14f);
    }

    /** The crystal's middle, in the world — where the funnel streams flow to and from. */
    public static Vec3 crystal(BlockPos pos) {
        // The point sits 1.125 above the lower corner, an eighth of a block over the top face.
        return Vec3.atLowerCornerOf(pos).add(0.5, 1.125, 0.5);
    }

    /** The reach: a cube of {@link #RADIUS} plus half a block around the block's centre. */
    public boolean covers(Vec3 at) {
        Vec3 center = Vec3.atCenterOf(worldPosition);
        // This is a cube, not a sphere. Each axis spans ±8.5 from the centre, which covers whole
        // blocks at offsets -8..+8.
        return Math.abs(at.x - center.x) <= RADIUS + 0.5
            && Math.abs(at.y - center.y) <= RADIUS + 0.5
            && Math.abs(at.z - center.z) <= RADIUS + 0.5;
    }

    private void changed() {
        // Mark dirty, then sync the client and let comparators read the new signal.
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the update to clients. The state is passed as both old and new because
            // only the block entity's data changed.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /** Feed it XP. Returns how much was taken (up to what's free); 0 when the vat is full. At most one funnel stream is
     *  sent per game tick, to the players tracking this chunk. */
    public int fill(ServerLevel level, int amount, Vec3 from) {
        // Example: with 5340 stored, feeding 10 takes 5. A full vat, or a zero or negative amount,
        // returns 0 and changes nothing.
        int taken = Math.min(amount, CAPACITY - points);
        if (taken <= 0) return 0;
        points += taken;
        long now = level.getGameTime();
        // Only the first fill in a tick sends a packet, carrying that fill's amount. Later fills
        // in the same tick still store points but send nothing.
        if (sentAt != now) {
            sentAt = now;
            CondensePayload payload = new CondensePayload(worldPosition, from, taken);
            // Passing false selects every player tracking the chunk, not only those at its edge.
            var tracking = level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(worldPosition), false);
            for (var player : tracking) ModNetwork.sendToPlayer(player, payload);
        }
        changed();
        return taken;
    }

    /** Draws XP: enough to reach the player's next level by default, or the whole reservoir if {@code all}. */
    public int give(ServerPlayer player, boolean all) {
        // Points left to the next level. For example, needing 37 at progress 0.5 gives 37 -
        // floor(18.5) = 19. The floor of 1 keeps a draw from being 0 when progress rounds up to a
        // whole level.
        int wanted = all ? points : Math.max(1, player.getXpNeededForNextLevel()
            - Mth.floor(player.experienceProgress * player.getXpNeededForNextLevel()));
        // An empty vat gives 0, with no sound and no update.
        int given = Math.min(wanted, points);
        if (given > 0) {
            points -= given;
            player.giveExperiencePoints(given);
            Vec3 at = crystal(worldPosition);
            // A null player means everyone nearby hears it, including the drawer. Drawing
            // everything plays at a lower pitch.
            player.level().playSound(null, at.x, at.y, at.z, ModSounds.FUNNEL_RELEASE.get(),
                SoundSource.BLOCKS, 0.5f, all ? 0.85f : 1.1f);
            changed();
        }
        return given;
    }

    /** Drain a vial's worth. Returns false if there isn't a vial's worth here. */
    public boolean bottle() {
        // With fewer than BOTTLE_COST points, nothing is drained.
        if (points < BOTTLE_COST) return false;
        points -= BOTTLE_COST;
        changed();
        return true;
    }

    // ----- reach index (server only) -----

    @Override
    public void onLoad() {
        super.onLoad();
        // Client copies never enter the index.
        if (level != null && !level.isClientSide()) INDEX.add(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) INDEX.remove(level, worldPosition);
        super.setRemoved();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Breaking it doesn't destroy the stored XP: spill it as XP orbs.
        super.preRemoveSideEffects(pos, state);
        // Points are zeroed after the orbs are awarded, so the same XP cannot spill twice. An
        // empty condenser stays indexed until setRemoved.
        if (level instanceof ServerLevel server && points > 0) {
            // Pull it from the reach index right away, so nothing more is fed into a broken condenser.
            INDEX.remove(server, pos);
            ExperienceOrb.award(server, Vec3.atCenterOf(pos), points);
            points = 0;
        }
    }

    // ----- client -----

    /** Client: a funnel stream arriving here, so this pool can draw it landing. */
    public void show(CondensePayload payload, long now) {
        // Entries pile up here until clientTick drops them.
        shown.add(new Shown(payload.from(), payload.points(), now));
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, XpCondenserBlockEntity condenser) {
        long now = level.getGameTime();
        // A stream stays listed from its start tick through start + STREAM_TICKS.
        condenser.shown.removeIf(r -> now - r.start() > STREAM_TICKS);

        condenser.liquidBefore = condenser.liquid;
        // Each tick closes 10% of the gap. Going from empty to full, the level reaches 0.1 after
        // one tick and about 0.65 after ten.
        condenser.liquid += (condenser.fill() - condenser.liquid) * 0.1f;   // ease toward the fill level
    }

    // ----- NBT / sync -----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as an empty vat.
        points = input.getIntOr("points", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("points", points);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same "points" that saveAdditional writes, so a client gets the level when the
        // chunk loads.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // Built from getUpdateTag. This is the packet that sendBlockUpdated in changed() triggers.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
