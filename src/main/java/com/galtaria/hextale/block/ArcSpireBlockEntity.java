package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.network.ArcPayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.SpireRune;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.jspecify.annotations.Nullable;

/**
 * The Arc Spire: draws SPARK essence from jars in reach and strikes nearby
 * hostile mobs with arcs of lightning. Its runes set the reach, the interval,
 * the number of targets and the extra effects of each strike. It holds off
 * while a full greedy funnel covers its nearest target.
 */
public class ArcSpireBlockEntity extends BlockEntity {

    /** Charges gained per unit of Spark drawn. */
    public static final int ARCS_PER_MB = 4;
    /** Most Spark one draw takes from a jar. */
    public static final int DRAW_MB = 4;

    /** Base damage of one bolt. */
    public static final float DAMAGE = 12.0f;

    /** How far the target box reaches below and above the spire. */
    public static final int DOWN = 4, UP = 2;

    /** The longest the spire waits between sweeps while it finds nothing. */
    public static final int MAX_SLEEP = 100;

    /** How long after a draw the source jar is still reported by {@link #drawing()}. */
    public static final int STREAM_TICKS = 50;
    /** How long one shown arc stays on the client. */
    public static final int ARC_TICKS = 8;

    /**
     * The runes come from the placed item's components; see applyImplicitComponents.
     */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;

    /** Spark already drawn and not yet spent on strikes. */
    private int charges;
    /** The last draw attempt found no Spark. */
    private boolean uncharged;
    /** Holding off because a full funnel covers the target. */
    private boolean waiting;

    /** Ticks until the next sweep; grows while it finds nothing to strike. */
    private int wait;
    /** How many sweeps in a row found nothing. */
    private int idle;

    /** The jar the last draw took from, and when. */
    private @Nullable BlockPos drewFrom;
    /**
     * With -1000 here, drawing() reports nothing until a real draw happens, since the gap always
     * exceeds STREAM_TICKS.
     */
    private long drewAt = -1000;

    /** Arcs currently shown on the client; each is dropped after {@value #ARC_TICKS} ticks. */
    public final List<Shown> shown = new ArrayList<>();
    /** Game time of the last strike shown on the client. */
    public long struckAt = -1000;

    public ArcSpireBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARC_SPIRE.get(), pos, state);
    }

    /**
     * One shown arc: where it is headed, when it was struck, and a seed for
     * its shape.
     */
    public record Shown(Vec3 to, long start, int seed) {
    }

    public PickaxeRunes runes() {
        return runes;
    }

    private int strength(SpireRune rune) {
        return runes.strength(rune.rune());
    }

    /** Horizontal reach of the target box. */
    public int radius() {
        return SpireRune.radius(strength(SpireRune.SHIFT));
    }

    /** Ticks between strikes. */
    public int interval() {
        return SpireRune.interval(strength(SpireRune.MOTOR));
    }

    /** How many mobs one strike hits. */
    public int targets() {
        int chain = strength(SpireRune.CHAIN_LIGHTNING);
        // With no CHAIN_LIGHTNING the spire strikes exactly one mob.
        return 1 + (chain > 0 ? HolderRune.at(SpireRune.FORKS, chain) : 0);
    }

    /** Charges already drawn off the jars around the spire. */
    public int charges() {
        return charges;
    }

    public boolean uncharged() {
        return uncharged;
    }

    /** Whether the spire is holding off for a full funnel. */
    public boolean waiting() {
        return waiting;
    }

    /** The jar the spire drew from within the last {@value #STREAM_TICKS} ticks, or {@code null}. */
    public @Nullable BlockPos drawing() {
        if (level == null || drewFrom == null) return null;
        // The window is inclusive: a draw exactly STREAM_TICKS ago still counts.
        return level.getGameTime() - drewAt <= STREAM_TICKS ? drewFrom : null;
    }

    /** When the last draw happened; {@code -1000} if never. */
    public long drewAt() {
        return drewAt;
    }

    /** Where a bolt springs from: the crystal above the block. */
    public static Vec3 crystal(BlockPos pos) {
        // This points to the block's center, 1/16 of a block above its top face.
        return Vec3.atLowerCornerOf(pos).add(0.5, 1.0625, 0.5);
    }

    /** Cuts any idle wait short so the spire sweeps again within two ticks. */
    public void wake() {
        // Taking the minimum means a shorter pending wait is never lengthened.
        this.wait = Math.min(this.wait, 2);
        this.idle = 0;
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ---- server tick ----

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcSpireBlockEntity be) {
        // Decrementing first means a wait of 0 or less sweeps on this tick; a fresh spire, whose
        // wait starts at 0, sweeps immediately.
        if (--be.wait > 0) return;
        // This ticker is assumed to run on the server only.
        ServerLevel server = (ServerLevel) level;
        int interval = be.interval();

        List<Mob> targets = be.findTargets(server);
        if (targets.isEmpty()) {
            // Nothing here: back off, doubling the wait up to MAX_SLEEP.
            be.idle = Math.min(be.idle + 1, 4);
            // Capping idle at 4 limits the shift to 16 times the interval. For example, with an
            // interval of 20, the waits run 40, 80, then 100 (capped).
            be.wait = Math.min(MAX_SLEEP, interval << be.idle);
            be.setState(false, false);
            return;
        }
        be.idle = 0;

        // A full funnel covering the nearest target: hold off.
        GreedyFunnelBlockEntity funnel = GreedyFunnelBlockEntity.INDEX.covering(server, targets.getFirst().position());
        if (funnel != null && funnel.full()) {
            be.setState(false, true);
            be.wait = 40;
            return;
        }

        // Out of charges and no Spark to draw.
        if (be.charges <= 0 && !be.drawSpark(server)) {
            be.setState(true, false);
            be.wait = 40;
            return;
        }

        be.setState(false, false);
        be.strike(server, targets);
        be.wait = interval;
    }

    /**
     * The mobs in reach that count as prey, nearest the crystal first, capped
     * at {@link #targets()}.
     */
    List<Mob> findTargets(ServerLevel level) {
        int radius = radius();
        // The box is the spire's block grown by the radius horizontally, then stretched 4 blocks
        // down and 2 up.
        AABB box = new AABB(worldPosition).inflate(radius, 0, radius)
                .expandTowards(0, -DOWN, 0).expandTowards(0, UP, 0);
        Vec3 from = crystal(worldPosition);
        List<Mob> found = level.getEntitiesOfClass(Mob.class, box, ArcSpireBlockEntity::prey);
        // Sorting before capping ensures the nearest mobs are the ones kept.
        found.sort(Comparator.comparingDouble(mob -> mob.distanceToSqr(from)));
        // The cap returns a view onto the sorted list.
        return found.size() > targets() ? found.subList(0, targets()) : found;
    }

    /** Living, unnamed, hostile and not a boss. */
    public static boolean prey(Mob mob) {
        return mob instanceof Enemy && mob.isAlive() && !mob.hasCustomName()
                && !mob.typeHolder().is(Tags.EntityTypes.BOSSES);
    }

    /** Strikes every target once and tells nearby clients to show the arcs. */
    private void strike(ServerLevel level, List<Mob> targets) {
        // The DAM rune gives a chance to keep the charge.
        int dam = strength(SpireRune.DAM);
        // One charge per strike, however many mobs are hit. With DAM, a roll below the THRIFT
        // chance keeps the charge.
        if (dam == 0 || level.getRandom().nextFloat() >= HolderRune.at(SpireRune.THRIFT, dam)) {
            charges--;
        }

        Vec3 from = crystal(worldPosition);
        // The fake player makes the damage count as a player attack. It sits at the spire's top
        // face, just below the crystal.
        FakePlayer striker = FakePlayerFactory.getMinecraft(level);
        striker.setPos(from.x, from.y - 1, from.z);

        int flash = strength(SpireRune.FLASH);
        List<Vec3> points = new ArrayList<>();
        for (Mob mob : targets) {
            float damage = DAMAGE;
            // The FLASH rune adds damage against mobs at full health.
            if (flash > 0 && mob.getHealth() >= mob.getMaxHealth()) {
                damage *= 1 + HolderRune.at(SpireRune.BRIGHT, flash);
            }
            // Arcs aim at 60% of the mob's height, roughly its body.
            Vec3 at = mob.position().add(0, mob.getBbHeight() * 0.6, 0);
            points.add(at);
            mob.hurtServer(level, level.damageSources().playerAttack(striker), damage);
            level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 10, 0.2, 0.3, 0.2, 0.1);
        }

        level.playSound(null, from.x, from.y, from.z, ModSounds.ARC_STRIKE.get(),
                SoundSource.BLOCKS, 0.6f, 0.9f + level.getRandom().nextFloat() * 0.2f);

        // Only players tracking this chunk are sent the arcs.
        ArcPayload payload = new ArcPayload(worldPosition, points);
        // Players tracking this chunk get the payload; others never see the arcs.
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(worldPosition), false)) {
            ModNetwork.sendToPlayer(player, payload);
        }

        changed();
    }

    /**
     * Draws Spark from the first jar in reach that has any, up to {@link #DRAW_MB}.
     *
     * @return whether there is now a charge to throw
     */
    private boolean drawSpark(ServerLevel level) {
        for (EssenceTankBlockEntity jar : JarReach.around(level, worldPosition)) {
            // Each jar gives at most DRAW_MB, and only the first jar with any Spark is drawn from.
            int taken = Math.min(DRAW_MB, jar.tank().contents().get(Essence.SPARK));
            if (taken <= 0) continue;
            jar.tank().remove(EssenceMix.pure(Essence.SPARK, taken));
            jar.setChanged();
            charges += taken * ARCS_PER_MB;

            this.drewFrom = jar.getBlockPos();
            this.drewAt = level.getGameTime();
            Vec3 mouth = JarReach.mouth(drewFrom);
            level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.ESSENCE_DRAW.get(),
                    SoundSource.BLOCKS, 0.35f, 1.3f);
            changed();
            return true;
        }
        return false;
    }

    /** Updates the uncharged/waiting flags and syncs only when they change. */
    private void setState(boolean uncharged, boolean waiting) {
        // Syncing only on a change avoids a block update on every sweep.
        if (this.uncharged == uncharged && this.waiting == waiting) return;
        this.uncharged = uncharged;
        this.waiting = waiting;
        changed();
    }

    /** Client side: records the arcs of a received strike. */
    public void show(ArcPayload payload, long now) {
        for (Vec3 to : payload.targets()) {
            // The seed depends only on time and target, so the same strike gets the same arc shape
            // each time it is shown.
            shown.add(new Shown(to, now, (int) (now * 131L + to.hashCode())));
        }
        this.struckAt = now;
    }

    // ---- client tick ----

    public static void clientTick(Level level, BlockPos pos, BlockState state, ArcSpireBlockEntity be) {
        long now = level.getGameTime();
        // Arcs are removed once they are more than ARC_TICKS old.
        be.shown.removeIf(arc -> now - arc.start > ARC_TICKS);

        // An uncharged spire shows no idle sparks at all.
        if (be.uncharged) return;
        // Occasional idle sparks at the crystal, fewer while waiting.
        int chance = be.waiting ? 40 : 14;
        if (level.getRandom().nextInt(chance) != 0) return;
        Vec3 at = crystal(pos);
        level.addParticle(ModParticles.spark(0x5CC8F2),
                at.x + (level.getRandom().nextDouble() - 0.5) * 0.3,
                at.y - 0.5 - level.getRandom().nextDouble() * 0.4,
                at.z + (level.getRandom().nextDouble() - 0.5) * 0.3,
                0, 0.02, 0);
    }

    // ---- components (so the runes stay with the item) ----

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // On placement, the runes are read from the item; a plain item gives PickaxeRunes.EMPTY.
        this.runes = components.getOrDefault(ModDataComponents.SPIRE_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty runes are never written as a component.
        if (!runes.isEmpty()) components.set(ModDataComponents.SPIRE_RUNES.get(), runes);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The runes are carried as a component, so they are not also written into the item's
        // block-entity data.
        output.discard("runes");
    }

    // ---- persistence ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        this.charges = input.getIntOr("charges", 0);
        this.uncharged = input.getBooleanOr("uncharged", false);
        this.waiting = input.getBooleanOr("waiting", false);
        this.drewFrom = input.read("drew_from", BlockPos.CODEC).orElse(null);
        this.drewAt = input.getLongOr("drew_at", -1000);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, runes);
        output.putInt("charges", charges);
        output.putBoolean("uncharged", uncharged);
        output.putBoolean("waiting", waiting);
        // drew_at is saved only with drew_from. Without drew_from, drewAt loads back as -1000.
        if (drewFrom != null) {
            output.store("drew_from", BlockPos.CODEC, drewFrom);
            output.putLong("drew_at", drewAt);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the full saved state, including the runes, charges and draw source.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
