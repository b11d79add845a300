package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.FunnelTimeline;
import com.galtaria.hextale.farm.ReachIndex;
import com.galtaria.hextale.network.FunnelPayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.FunnelRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ToolEffects;
import com.galtaria.hextale.transport.PylonInsert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * The greedy funnel swallows the drops and experience of deaths inside its reach. Each death costs
 * one charge; charges are bought with {@code DECAY} drawn from jars around it, and a funnel with
 * neither charges nor decay turns hungry and lets the death fall as it lies.
 *
 * <p>Swallowed drops are passed to the inventory beneath the funnel; what does not fit is held, up
 * to {@link #HELD_STACKS} stacks, and offered again every {@link #PASS_EVERY} ticks. Experience
 * goes to a condenser covering the funnel's crystal first, then into the funnel's own store up to
 * {@link #EXPERIENCE_CAP}; the rest stays with the death.
 */
public class GreedyFunnelBlockEntity extends BlockEntity {

    public static final ReachIndex<GreedyFunnelBlockEntity> INDEX =
            new ReachIndex<>(GreedyFunnelBlockEntity.class, 8, GreedyFunnelBlockEntity::covers);

    /** Deaths paid for by each mB of decay drawn. */
    public static final int DEATHS_PER_MB = 4;
    /** Most decay drawn from a jar at once. */
    public static final int DRAW_MB = 4;
    /** Stacks the funnel holds when nothing below takes them; once full, the rest is left behind. */
    public static final int HELD_STACKS = 9;
    /** Most experience the funnel stores itself. */
    public static final int EXPERIENCE_CAP = 1395;
    /** Ticks after a draw during which {@link #drawing()} still reports the jar. */
    public static final int STREAM_TICKS = 50;
    /** Ticks between attempts to pass held stacks down. */
    private static final int PASS_EVERY = 20;
    /** Most item icons sent with a swallow. */
    private static final int ICONS = 4;

    /** Client: one swallow being shown at the mouth. */
    public record Shown(Vec3 from, List<ItemStack> icons, int experience, long start, int seed) {}

    private PickaxeRunes runes = PickaxeRunes.EMPTY;
    /** Deaths still paid for. */
    private int charges;
    private boolean hungry;
    /** Experience stored, handed out by {@link #release(ServerPlayer)}. */
    private int experience;
    /** Its nine stacks. Server-side truth; the client knows only how many are held. */
    private final List<ItemStack> held = new ArrayList<>();
    /** Client: the held stack count from the sync tag. */
    private int heldCount;
    /** The entity the current charge was paid for, so its experience and drops share one charge. */
    private int paidFor = -1;
    private int paidExperience;
    private int wait;
    /** The jar decay was last drawn from. */
    private @Nullable BlockPos drewFrom;
    private long drewAt = -1000L;

    /** Client: swallows being shown, newest last. */
    public final List<Shown> shown = new ArrayList<>();
    /** Client: the vortex's turn in degrees, and its value the tick before. */
    public float vortex;
    public float vortexBefore;
    private float vortexSpeed;

    public GreedyFunnelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GREEDY_FUNNEL.get(), pos, state);
    }

    public PickaxeRunes runes() {
        return runes;
    }

    private int strength(FunnelRune rune) {
        return runes.strength(rune.rune());
    }

    public int radius() {
        return FunnelRune.radius(strength(FunnelRune.SHIFT));
    }

    public int charges() {
        return charges;
    }

    public boolean hungry() {
        return hungry;
    }

    public int experience() {
        return experience;
    }

    /** Server-side only. The client mirrors the count ({@code held_count} in the sync tag). */
    public List<ItemStack> held() {
        return held;
    }

    public boolean full() {
        // Held stacks never reach the client, so there the synced count stands in for the list.
        return ((level != null && level.isClientSide()) ? heldCount : held.size()) >= HELD_STACKS;
    }

    /** The jar being drawn from, for {@link #STREAM_TICKS} ticks after a draw; otherwise null. */
    public @Nullable BlockPos drawing() {
        // The -1000 default keeps drawing() null until a real draw has happened.
        return level != null && drewFrom != null && level.getGameTime() - drewAt <= STREAM_TICKS ? drewFrom : null;
    }

    /** Game time of the last draw. */
    public long drewAt() {
        return drewAt;
    }

    /** The funnel's mouth, in world space, where swallowed deaths arrive. */
    public static Vec3 mouth(BlockPos pos) {
        return Vec3.atLowerCornerOf(pos).add(0.5, 9.0 / 16.0, 0.5);
    }

    /** The crystal above the mouth, in world space. */
    public static Vec3 crystal(BlockPos pos) {
        return Vec3.atLowerCornerOf(pos).add(0.5, 19.0 / 16.0, 0.5);
    }

    /** Whether the point lies in the cube of {@link #radius()} blocks around the funnel. */
    public boolean covers(Vec3 at) {
        int radius = radius();
        Vec3 center = Vec3.atCenterOf(worldPosition);
        // The half block widens the cube to whole blocks: radius 2 reaches points 2.5 from the
        // centre, which is every block up to two away.
        return Math.abs(at.x - center.x) <= radius + 0.5 && Math.abs(at.z - center.z) <= radius + 0.5
                && Math.abs(at.y - center.y) <= radius + 0.5;
    }

    /**
     * Besides marking the chunk dirty, this sends the block update that carries charges, hunger
     * and the held count to clients.
     */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** One charge per death, drawing decay when none are left; false leaves the funnel hungry. */
    private boolean pay(ServerLevel level, LivingEntity dead) {
        // Drops and experience of one death call in separately; matching the entity id lets the
        // second call ride on the charge the first one paid.
        if (paidFor == dead.getId()) {
            return true;
        }
        // Decay is drawn only once charges reach zero, so a charge left at zero makes the next
        // death draw.
        if (charges <= 0 && !drawDecay(level)) {
            setHungry(true);
            return false;
        }
        // DAM sometimes spares the charge.
        int dam = strength(FunnelRune.DAM);
        // The draw decides whether the charge is spent: below the THRIFT chance the charge is
        // spared.
        if (dam == 0 || level.getRandom().nextFloat() >= HolderRune.at(FunnelRune.THRIFT, dam)) {
            charges--;
        }
        paidFor = dead.getId();
        paidExperience = 0;
        setHungry(false);
        setChanged();
        return true;
    }

    /**
     * Takes the death's experience: a condenser covering the crystal first, then the funnel's own
     * store up to {@link #EXPERIENCE_CAP}. Returns the points left to the death — all of them when
     * the death could not be paid for, never more than were given.
     */
    public int swallowExperience(ServerLevel level, LivingEntity dead, int points) {
        // A death with no experience returns here without paying a charge.
        if (points <= 0 || !pay(level, dead)) {
            return points;
        }
        // RADIANCE multiplies the experience gained.
        int radiance = strength(FunnelRune.RADIANCE);
        // Rounding can still leave a small gain at 1 point, whatever the multiplier.
        int gained = radiance > 0
                ? Math.round(points * HolderRune.at(FunnelRune.EXPERIENCE, radiance))
                : points;
        var condenser = XpCondenserBlockEntity.INDEX.covering(level, crystal(worldPosition));
        int poured = condenser == null ? 0 : condenser.fill(level, gained, crystal(worldPosition));
        int taken = Math.min(gained - poured, EXPERIENCE_CAP - experience);
        experience += taken;
        // Counts everything this death gave up, condenser included; swallow sends it to clients
        // and then resets it.
        paidExperience += taken + poured;
        changed();
        // What neither the condenser nor the funnel took goes back to the death.
        int rest = gained - poured - taken;
        // RADIANCE can make gained exceed points, so the rest is capped at what the death gave.
        // Example: 10 points at a 1.5 multiplier gain 15; with no condenser and 5 room left, 5 is
        // taken, 10 is left and 10 is returned. With no room at all, 15 is left and 10 is
        // returned.
        return rest <= 0 ? 0 : Math.min(points, rest);
    }

    /**
     * Swallows the death's drops: enriches them, stores what it can and puts the rest back into
     * {@code drops}, then tells nearby players to show it. False when the death was not paid for.
     */
    public boolean swallow(ServerLevel level, LivingEntity dead, Collection<ItemEntity> drops) {
        // A death with no drops whose experience was not paid for costs nothing. One whose
        // experience was paid still goes on, so the swallow is shown with its experience.
        if (drops.isEmpty() && paidFor != dead.getId()) {
            return false;
        }
        if (!pay(level, dead)) {
            return false;
        }
        // Work on copies; the first few non-empty stacks become the icons shown on the client.
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemEntity drop : drops) {
            stacks.add(drop.getItem().copy());
        }
        enrich(level, dead, stacks);
        List<ItemStack> icons = new ArrayList<>();
        for (ItemStack stack : stacks) {
            // Icons come from the enriched stacks, so a head added by ENGRAVING is shown only when
            // fewer than four stacks come before it.
            if (icons.size() < ICONS && !stack.isEmpty()) {
                icons.add(stack.copyWithCount(1));
            }
        }
        // drops is refilled with only what could not be stored, spawned where the entity died.
        drops.clear();
        for (ItemStack stack : stacks) {
            ItemStack rest = store(level, stack);
            if (!rest.isEmpty()) {
                drops.add(new ItemEntity(level, dead.getX(), dead.getY(), dead.getZ(), rest));
            }
        }
        Vec3 from = dead.position().add(0, dead.getBbHeight() * 0.5, 0);
        Vec3 at = mouth(worldPosition);
        level.playSound(null, at.x, at.y, at.z, ModSounds.FUNNEL_SWALLOW.get(),
                SoundSource.BLOCKS, 0.45f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        FunnelPayload payload = new FunnelPayload(worldPosition, from, icons, paidExperience);
        for (ServerPlayer recipient
                : level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(worldPosition), false)) {
            ModNetwork.sendToPlayer(recipient, payload);
        }
        // Clearing the id here means experience must be swallowed before the drops to share their
        // charge; a call after this point pays again.
        paidFor = -1;
        paidExperience = 0;
        changed();
        return true;
    }

    /**
     * SPOILS may add one to each stackable, undamaged, unenchanted stack that has room; ENGRAVING
     * may add the mob's head.
     */
    void enrich(ServerLevel level, LivingEntity dead, List<ItemStack> stacks) {
        RandomSource random = level.getRandom();
        int spoils = strength(FunnelRune.SPOILS);
        if (spoils > 0) {
            for (ItemStack stack : stacks) {
                // Only stacks with room grow, so SPOILS never pushes a stack past its maximum.
                if (!stack.isDamageableItem() && !stack.isEnchanted() && stack.getMaxStackSize() > 1
                        && stack.getCount() < stack.getMaxStackSize()
                        && random.nextFloat() < HolderRune.at(FunnelRune.MORE, spoils)) {
                    stack.grow(1);
                }
            }
        }
        int engraving = strength(FunnelRune.ENGRAVING);
        Item head = engraving > 0 ? ToolEffects.headOf(dead.getType()) : null;
        if (head != null && random.nextFloat() < HolderRune.at(FunnelRune.HEAD, engraving)) {
            stacks.add(new ItemStack(head));
        }
    }

    /**
     * Passes the stack down, merges what is left into matching held stacks, and holds the rest as a
     * new stack if there is room. Returns what could not be stored.
     */
    private ItemStack store(ServerLevel level, ItemStack stack) {
        ItemStack rest = passDown(level, stack);
        for (ItemStack waiting : held) {
            if (rest.isEmpty()) {
                break;
            }
            if (ItemStack.isSameItemSameComponents(waiting, rest)
                    && waiting.getCount() < waiting.getMaxStackSize()) {
                int moved = Math.min(rest.getCount(), waiting.getMaxStackSize() - waiting.getCount());
                waiting.grow(moved);
                rest.shrink(moved);
            }
        }
        // Once nine stacks are held, anything that merges into none of them goes back to the
        // death.
        if (!rest.isEmpty() && held.size() < HELD_STACKS) {
            held.add(rest);
            // A newly held stack pushes the next pass back a full interval.
            wait = PASS_EVERY;
            return ItemStack.EMPTY;
        }
        return rest;
    }

    /** Offers the stack to the inventory below; returns what it did not take. */
    private ItemStack passDown(ServerLevel level, ItemStack stack) {
        BlockPos below = worldPosition.below();
        if (!stack.isEmpty() && level.getCapability(Capabilities.Item.BLOCK, below, Direction.UP) != null) {
            int moved = PylonInsert.insert(level, below, Direction.UP, ItemResource.of(stack), stack.getCount(), null,
                    null);
            // Returns a copy, never the given stack changed. Held stacks count on this and set
            // their own count from the result.
            return stack.copyWithCount(stack.getCount() - moved);
        }
        return stack;
    }

    /** Draws up to {@link #DRAW_MB} decay from the first jar in reach that has any. */
    private boolean drawDecay(ServerLevel level) {
        for (EssenceTankBlockEntity jar : JarReach.around(level, worldPosition)) {
            int taken = Math.min(DRAW_MB, jar.tank().contents().get(Essence.DECAY));
            if (taken <= 0) {
                continue;
            }
            jar.tank().remove(EssenceMix.pure(Essence.DECAY, taken));
            jar.setChanged();
            // Each mB buys four deaths: a full draw of 4 mB gives 16 charges, and a jar holding
            // only 1 mB gives 4.
            charges += taken * DEATHS_PER_MB;
            drewFrom = jar.getBlockPos();
            drewAt = level.getGameTime();
            Vec3 mouth = JarReach.mouth(drewFrom);
            level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.ESSENCE_DRAW.get(),
                    SoundSource.BLOCKS, 0.35f, 0.8f);
            changed();
            return true;
        }
        return false;
    }

    /**
     * Syncs only on a real change, not on every death.
     */
    private void setHungry(boolean value) {
        if (hungry != value) {
            hungry = value;
            changed();
        }
    }

    /** Every {@link #PASS_EVERY} ticks, offers the held stacks to the inventory below again. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, GreedyFunnelBlockEntity funnel) {
        // wait is not saved, so after a load it starts at zero and the first tick with held stacks
        // passes them at once. Ticks with nothing held do not count down.
        if (funnel.held.isEmpty() || --funnel.wait > 0) {
            return;
        }
        funnel.wait = PASS_EVERY;
        ServerLevel server = (ServerLevel) level;
        boolean moved = false;
        var it = funnel.held.iterator();
        while (it.hasNext()) {
            ItemStack stack = it.next();
            ItemStack rest = funnel.passDown(server, stack);
            // An unchanged count means nothing moved. That includes the case with no inventory
            // below, where the same stack comes back.
            if (rest.getCount() != stack.getCount()) {
                moved = true;
                if (rest.isEmpty()) {
                    it.remove();
                } else {
                    stack.setCount(rest.getCount());
                }
            }
        }
        if (moved) {
            funnel.changed();
        }
    }

    /** Gives the stored experience to the player; returns how much was given. */
    public int release(ServerPlayer player) {
        int points = experience;
        if (points > 0) {
            // The store is emptied before the points are given.
            experience = 0;
            player.giveExperiencePoints(points);
            Vec3 at = crystal(worldPosition);
            player.level().playSound(null, at.x, at.y, at.z, ModSounds.FUNNEL_RELEASE.get(),
                    SoundSource.BLOCKS, 0.6f, 1.0f);
            changed();
        }
        return points;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            // Only server levels register funnels, so the index never finds a funnel on the
            // client.
            INDEX.add(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) {
            // The funnel leaves the index before it is removed, so no death is routed to a funnel
            // that is gone.
            INDEX.remove(level, worldPosition);
        }
        super.setRemoved();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            // Held stacks and stored experience are dropped when the block goes, then cleared so
            // they are not dropped twice.
            for (ItemStack stack : held) {
                Containers.dropItemStack(server, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            }
            held.clear();
            if (experience > 0) {
                ExperienceOrb.award(server, Vec3.atCenterOf(pos), experience);
                experience = 0;
            }
        }
    }

    /** Client: a swallow shown at the mouth. {@code seed} keeps its animation's randomness constant. */
    public void show(FunnelPayload payload, long now) {
        // Example: at game time 100 with two swallows shown, the seed is 3102.
        shown.add(new Shown(payload.from(), payload.icons(), payload.experience(), now, (int) (now * 31 + shown.size())));
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, GreedyFunnelBlockEntity funnel) {
        long now = level.getGameTime();
        // Each swallow is shown for 43 ticks after it arrives.
        funnel.shown.removeIf(death -> now - death.start() > 43L);
        // The vortex crawls when hungry and spins up while swallows are shown.
        float target = funnel.hungry ? 0.6f : (funnel.shown.isEmpty() ? 3f : 18f);
        // The speed closes 8% of the gap each tick: going from 3 to 18, the first tick adds 1.2.
        funnel.vortexSpeed += (target - funnel.vortexSpeed) * 0.08f;
        funnel.vortexBefore = funnel.vortex;
        funnel.vortex += funnel.vortexSpeed;
        // Both values wrap together, so interpolating between them never swings back across the
        // full circle.
        if (funnel.vortex > 360f) {
            funnel.vortex -= 360f;
            funnel.vortexBefore -= 360f;
        }
        FunnelTimeline.particles(level, funnel, now);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        runes = components.getOrDefault(ModDataComponents.FUNNEL_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty runes are left out. On load a missing entry falls back to EMPTY.
        if (!runes.isEmpty()) {
            components.set(ModDataComponents.FUNNEL_RUNES.get(), runes);
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Runes travel as the item component, so they are dropped from the item's tag copy.
        output.discard("runes");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        charges = input.getIntOr("charges", 0);
        hungry = input.getBooleanOr("hungry", false);
        experience = input.getIntOr("experience", 0);
        held.clear();
        input.read("held", ItemStack.CODEC.listOf()).ifPresent(held::addAll);
        // Defaults to the list size. Saved data carries no held_count, and the client gets
        // held_count without the held list.
        heldCount = input.getIntOr("held_count", held.size());
        drewFrom = input.read("drew_from", BlockPos.CODEC).orElse(null);
        drewAt = input.getLongOr("drew_at", -1000L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!runes.isEmpty()) {
            output.store("runes", PickaxeRunes.CODEC, runes);
        }
        output.putInt("charges", charges);
        output.putBoolean("hungry", hungry);
        output.putInt("experience", experience);
        if (!held.isEmpty()) {
            output.store("held", ItemStack.CODEC.listOf(), List.copyOf(held));
        }
        // drew_at is written only with drew_from. Without them, a load falls back to the -1000
        // default and reports no jar.
        if (drewFrom != null) {
            output.store("drew_from", BlockPos.CODEC, drewFrom);
            output.putLong("drew_at", drewAt);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = saveCustomOnly(registries);
        // Clients get only how many stacks are held, not the stacks.
        tag.remove("held");
        tag.putInt("held_count", held.size());
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
