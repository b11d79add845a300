package com.galtaria.hextale.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.quest.Quests;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.RuneHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Hextech altar at the heart of a ritual circle.
 *
 * <p>It holds one centre item and runs the ritual through the {@link Ritual}
 * planner.  After a count-in it absorbs the planned items from their pedestals
 * one at a time, then draws the owed essence from the tanks on the rim.  Steps
 * only happen while the item or essence can be found; starve the circle and it
 * stalls, and a long stall collapses the ritual.
 *
 * <p>Synced BE: {@link #sync()} sends the state to clients through
 * {@link Level#sendBlockUpdated}, finish and collapse ride block events, and
 * the client predicts progress smoothly between syncs.
 */
public class HextechAltarBlockEntity extends BlockEntity implements Container {

    /** Height of the centre item above the block. */
    public static final double ITEM_Y = 1.3;

    /** Ticks between rescans of the circle. */
    private static final int RESCAN_TICKS = 40;
    /** Ticks between refreshes of the ghost preview while idle. */
    private static final int GHOST_TICKS = 10;
    /** Ticks between progress syncs. */
    private static final int SYNC_TICKS = 4;
    /**
     * Ticks after starting during which a player's click does not abort the ritual,
     * so a stray click cannot destroy it.
     */
    private static final int ABORT_GRACE = 30;

    /**
     * Each entry pairs a pedestal position with the item planned for it; pos and item are the
     * saved keys.
     */
    private static final Codec<List<Ritual.Input>> INPUTS_CODEC = Codec.list(RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(Ritual.Input::pos),
            Identifier.CODEC.fieldOf("item").forGetter(Ritual.Input::item))
            .apply(i, Ritual.Input::new)));

    // --- synced state -------------------------------------------------------------------

    private ItemStack center = ItemStack.EMPTY;
    private Ritual.@Nullable Kind kind;
    private List<Ritual.Input> inputs = new ArrayList<>();
    private EssenceMix essenceLeft = EssenceMix.EMPTY;
    private EssenceMix essenceTotal = EssenceMix.EMPTY;
    private ItemStack result = ItemStack.EMPTY;
    private int elapsed;
    private int duration;
    private int itemTimer;
    /** Ticks spent after the last item and essence are taken, before {@link #finish} completes the ritual. */
    private int finale;
    private int stalled;
    private int itemsTotal;
    /** Essence draw steps taken this ritual; picks the rate from {@link Ritual#drawnOn}. */
    private int drawTick;

    // --- server-transient ---------------------------------------------------------------

    private long startedAt;
    private float chalkSpeed;
    /**
     * Not saved; null until the first scan after a start or a reload.
     */
    private Ritual.@Nullable Circle circle;
    private int rescan;

    // --- shared / client-transient --------------------------------------------------------

    /** Predicted ritual time in ticks; glides up between syncs on the client. */
    private float clientElapsed;
    /** Client game time of the last finish / collapse event; {@link Long#MIN_VALUE} when none.  Used for animations. */
    private long finishedAt = Long.MIN_VALUE;
    private long collapsedAt = Long.MIN_VALUE;

    // --- ritual animation (client-only) ---------------------------------------------------
    //
    // The turning is driven by elapsed time (per-frame deltas), so it speeds up and slows
    // down smoothly and can be frozen when a ritual fails.  Cosmetic only: the ritual itself
    // is driven by its tick timers.
    private float ringSpin = 0.8f;
    private float outerPhase;
    private float innerPhase;
    /**
     * The render-frame time of the last ring animation step.
     *
     * <p>NaN until the renderer first steps, so the first step advances nothing.
     */
    private float ringTime = Float.NaN;

    private float itemTurn;

    private float itemTime = Float.NaN;

    /**
     * @param pos   altar position
     * @param state altar state
     */
    public HextechAltarBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.HEXTECH_ALTAR.get(), pos, state);
    }

    /**
     * Shared constructor for the altar's variants, such as {@link HexcoreBlockEntity}.
     */
    protected HextechAltarBlockEntity(BlockEntityType<?> type,
                                      BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // --- queries / actions ------------------------------------------------------------------

    /**
     * The centre item.
     *
     * @return the item on the altar, or an empty stack
     */
    public ItemStack center() {
        return center;
    }

    /**
     * Whether a ritual is running.
     *
     * @return true while this altar is channelling
     */
    public boolean active() {
        return kind != null;
    }

    /**
     * The running ritual's kind.
     *
     * @return the kind, or null when idle
     */
    public Ritual.@Nullable Kind kind() {
        return kind;
    }

    /**
     * Whether the ritual is stalled on a missing item or essence.
     *
     * @return true when progress has stopped for more than a few ticks
     */
    public boolean stalled() {
        // True from the 11th stalled tick in a row; the client reads the synced counter.
        return stalled > GHOST_TICKS;
    }

    /**
     * The essence still owed.
     *
     * @return the remaining mix
     */
    public EssenceMix essenceLeft() {
        return essenceLeft;
    }

    /**
     * The pedestal currently being drawn from - for the visual flow.
     *
     * <p>Null during the count-in and once every item has been absorbed.
     *
     * @return the pedestal position, or null
     */
    public @Nullable BlockPos drawing() {
        // 56 matches the count-in length in tickInfusion; the two must stay equal for the flow to
        // start when absorbing does.
        return kind != null && !inputs.isEmpty() && elapsed >= 56 ? inputs.getFirst().pos() : null;
    }

    /**
     * The predicted progress, 0..1, for rendering anything that should track the ritual.
     *
     * @param partialTick the partial tick
     * @return progress
     */
    public float progress(float partialTick) {
        // duration is at least 1 while a ritual runs; this check covers idle or freshly loaded
        // states where it is 0.
        return kind != null && duration > 0
                ? Mth.clamp((clientElapsed + partialTick) / duration, 0f, 1f) : 0f;
    }

    /**
     * The smooth ritual clock in ticks.
     *
     * @param partialTick the partial tick
     * @return elapsed ticks, including the fraction of the tick we are on, or 0 when idle
     */
    public float ritualTime(float partialTick) {
        return kind == null ? 0 : clientElapsed + partialTick;
    }

    // --- rune sticks animation (client) ----------------------------------------------------

    /**
     * Advances and returns the rune rings' outer and inner rotation phases (degrees).
     *
     * <p>The spin rate eases towards {@code targetSpeed} rather than switching instantly.
     * Driven by {@code gameTime} deltas, so it is frame-rate independent.
     *
     * @param gameTime    the render-frame time in ticks (game time plus partial tick)
     * @param targetSpeed the rate to ease towards; {@code 0} freezes the rotation
     * @return {@code {outerDeg, innerDeg}} in {@code [0, 360)}
     */
    public float[] animateRings(float gameTime, float targetSpeed) {
        // Steps are capped at 5 ticks; the spin eases 5% of the way per tick.
        float dt = Float.isNaN(ringTime) || gameTime < ringTime ? 0f : Math.min(gameTime - ringTime, 5f);
        // dt is 0 on the first call and whenever time runs backwards, and at most 5 ticks so a
        // long frame gap cannot jump the rings. Example: at the starting spin of 0.8 the outer
        // ring turns 0.4 degrees and the inner 0.64 degrees per tick.
        ringTime = gameTime;
        // The ease factor is 0.05 per tick of dt, capped at 1, so a full 5-tick step closes a
        // quarter of the gap to targetSpeed.
        ringSpin = Mth.lerp(Math.min(1f, 0.05f * dt), ringSpin, targetSpeed);
        outerPhase = (outerPhase + ringSpin * 0.5f * dt) % 360f;
        innerPhase = (innerPhase + ringSpin * 0.8f * dt) % 360f;
        return new float[] { outerPhase, innerPhase };
    }

    // --- floating display items (client) ---------------------------------------------------

    /**
     * Advances and returns the floating centre item's yaw (degrees).
     *
     * <p>Item-turn analogue of {@link #animateRings}: it turns at {@code speed} degrees per
     * tick and keeps its angle across a pause instead of jumping back to zero.
     *
     * @param gameTime the render-frame time in ticks (game time plus partial tick)
     * @param speed    degrees per tick; {@code 0} freezes the turn
     * @return the yaw in {@code [0, 360)}
     */
    public float animateItem(float gameTime, float speed) {
        // Same dt rules as animateRings: 0 on the first call or when time runs backwards, at most
        // 5 ticks per step.
        float dt = Float.isNaN(itemTime) || gameTime < itemTime ? 0f : Math.min(gameTime - itemTime, 5f);
        itemTime = gameTime;
        itemTurn = (itemTurn + speed * dt) % 360f;
        return itemTurn;
    }

    /**
     * The game time the ritual finished at, for the renderer's completion sweep.
     *
     * @return the completion time, or {@link Long#MIN_VALUE} when nothing has finished here
     */
    public long finishedAt() {
        return finishedAt;
    }

    /**
     * The game time the ritual collapsed at, for the renderer's burst.
     *
     * @return the collapse time, or {@link Long#MIN_VALUE} when nothing has collapsed here
     */
    public long collapsedAt() {
        return collapsedAt;
    }

    /**
     * Whether every input is taken and every drop of essence is drawn - only the result remains.
     *
     * <p>Both sides compute this from the same synced state.
     *
     * @return true while the altar is spending its last charge
     */
    public boolean finishing() {
        // Stays true through the 34 finale steps until finish clears the ritual.
        return kind != null && inputs.isEmpty() && essenceLeft.isEmpty();
    }

    // --- world interaction --------------------------------------------------------------------

    /**
     * Places an item on the idle altar.
     *
     * @param stack the item to place (one is taken)
     * @return true when something was actually placed
     */
    public boolean place(ItemStack stack) {
        if (active() || !center.isEmpty() || stack.isEmpty()) {
            return false;
        }
        // The given stack is left unchanged; removing the placed item from it is up to the caller.
        center = stack.copyWithCount(1);
        setChanged();
        return true;
    }

    /**
     * Takes the centre item back.  Refused while a ritual runs.
     *
     * @return the item, or an empty stack
     */
    public ItemStack take() {
        if (active()) {
            return ItemStack.EMPTY;
        }
        // Returns the altar's own stack, not a copy; an empty altar returns the empty stack.
        ItemStack out = center;
        center = ItemStack.EMPTY;
        setChanged();
        return out;
    }

    /**
     * Starts the ritual the circle now describes, or - if one already runs -
     * collapses it.
     *
     * <p>Only a player can collapse a running ritual, and only after
     * {@link #ABORT_GRACE} ticks; a non-player start (null player) never collapses one.
     *
     * @param player the player (may be null for non-player starts)
     */
    public void startOrAbort(@Nullable ServerPlayer player) {
        // The pattern variable shadows the level field; clients return here, so starting and
        // collapsing only happen on the server.
        if (!(level instanceof ServerLevel level)) {
            return;
        }
        if (active()) {
            // Early in the ritual a click is ignored, so a stray click cannot destroy it.
            if (player != null && level.getGameTime() - startedAt > ABORT_GRACE) {
                // The grace test is strict: the first click that can collapse comes 31 ticks after
                // the start.
                collapse(level);
            }
            return;
        }
        // This scan also seeds the cached circle the server tick uses until its first rescan.
        circle = Ritual.Circle.scan(level, worldPosition);
        Ritual.Plan plan = Ritual.plan(center, circle, false);
        if (plan == null) {
            if (player != null) {
                // Tell the player why nothing can start.
                Ritual.Hint hint = center.isEmpty() ? Ritual.Hint.NONE : Ritual.hint(center, circle, false);
                // The messages are tried in order: engraving explanation, blank scroll, missing
                // runes, then a plain refusal; only the first that applies is sent.
                if (RuneHolder.of(center) != null && circle.filledPedestals().isEmpty()
                        && !circle.chosenRunes().isEmpty()) {
                    // A rune holder with chosen runes and no ingredients: explain the engraving.
                    var engraving = Ritual.engraving(center, circle);
                    Object[] names = engraving.named().stream()
                            .map(rune -> Component.translatable(rune.translationKey()).withColor(rune.color()))
                            .toArray();
                    player.sendOverlayMessage(Component.translatable(
                            "block.hextale.hextech_altar.engrave." + engraving.refusal(), names));
                } else if (Ritual.blankScroll(center)) {
                    player.sendOverlayMessage(Component.translatable("block.hextale.hextech_altar.write.one_rune"));
                } else if (!hint.runes().isEmpty()) {
                    // Name the missing runes, not just that something is missing.
                    MutableComponent list = Component.empty();
                    // Every rune after the first is preceded by a comma, giving a list such as "A,
                    // B, C".
                    for (int i = 0; i < hint.runes().size(); i++) {
                        ComplexRune rune = hint.runes().get(i);
                        list.append(i == 0 ? Component.empty() : Component.literal(", "))
                                .append(Component.translatable(rune.translationKey()).withColor(rune.color()));
                    }
                    player.sendOverlayMessage(Component.translatable(
                            "block.hextale.hextech_altar.nothing.runes_missing", list));
                } else {
                    player.sendOverlayMessage(Component.translatable(center.isEmpty()
                            ? "block.hextale.hextech_altar.empty"
                            : "block.hextale.hextech_altar.nothing"));
                }
            }
            // The refusal sound also plays for non-player starts, which get no message.
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.8f, 0.6f);
            return;
        }
        // Infusions need the result's research topic to be known.
        ResearchTopic topic = plan.kind() == Ritual.Kind.INFUSE
                ? ResearchTopics.of(plan.result().getItem()) : null;
        // topic is null for every non-infusion and for results without a topic, so those start
        // with no research check.
        if (topic != null && !researcherNear(level, player, topic)) {
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("research.hextale.locked",
                        Component.translatable(topic.translationKey()).withColor(topic.color())));
            }
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.8f, 0.6f);
            return;
        }
        kind = plan.kind();
        inputs = new ArrayList<>(plan.inputs());
        itemsTotal = inputs.size();
        essenceLeft = plan.essences();
        essenceTotal = plan.essences();
        result = plan.result();
        // Clamped to 1 so progress and the hum pitch never divide by zero.
        duration = Math.max(1, plan.duration());
        elapsed = 0;
        itemTimer = 0;
        finale = 0;
        stalled = 0;
        drawTick = 0;
        rescan = 0;
        // Used only for the abort grace.
        startedAt = level.getGameTime();
        chalkSpeed = ChalkMarkBlock.speed(level, worldPosition);
        ChalkMarkBlock.light(level, worldPosition, true);
        ritualStarted(level);
        // Tell every stele holding a rune that a ritual of this length has begun.
        for (RuneSteleBlockEntity stele : circle.steles()) {
            if (stele.rune() != null) {
                // Event id 1 on each stele, with the ritual length plus 20 ticks as its parameter.
                level.blockEvent(stele.getBlockPos(), stele.getBlockState().getBlock(), 1, duration + 20);
            }
        }
        level.playSound(null, worldPosition, ModSounds.RITUAL_START.get(), SoundSource.BLOCKS, 1f, 1f);
        sync();
    }

    /**
     * Whether the topic is researched: by the starting player, or, for a non-player
     * start, by any player within 16 blocks.
     */
    private boolean researcherNear(ServerLevel level, @Nullable ServerPlayer player, ResearchTopic topic) {
        if (player != null) {
            return Research.of(player).researched(topic);
        }
        // The search box reaches 16 blocks out on each axis from the altar block, a cube rather
        // than a sphere.
        for (ServerPlayer near : level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(worldPosition).inflate(16))) {
            if (Research.of(near).researched(topic)) {
                return true;
            }
        }
        return false;
    }

    // --- ticks ----------------------------------------------------------------------------------

    /** Server tick: advances the plan, spends pedestals and essence, enforces failure modes. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, HextechAltarBlockEntity altar) {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        if (altar.kind == null) {
            return;
        }
        // circle is not saved, so after a reload the first tick rescans at once; after that the
        // counter rescans every 40 ticks.
        if (altar.circle == null || ++altar.rescan >= RESCAN_TICKS) {
            altar.rescan = 0;
            altar.circle = Ritual.Circle.scan(sl, pos);
            altar.chalkSpeed = ChalkMarkBlock.speed(sl, pos);
        }
        // Chalk speed: a chance to run a second plan step this tick.
        boolean progressed = altar.tickInfusion(sl);
        // finish and collapse both clear kind from inside tickInfusion, so every later step in
        // this tick checks kind again before touching the ritual.
        if (progressed) {
            altar.elapsed++;
            altar.stalled = 0;
            // chalkSpeed acts as a chance: 0.25 gives a second step on about one progressed tick
            // in four.
            if (altar.kind != null && altar.chalkSpeed > 0 && sl.getRandom().nextFloat() < altar.chalkSpeed) {
                // The bonus step counts only when it progressed and did not just finish the
                // ritual. A failed bonus step neither advances elapsed nor adds to the stall
                // count.
                if (altar.tickInfusion(sl) && altar.kind != null) {
                    altar.elapsed++;
                }
            }
        } else if (altar.kind != null) {
            // A stall that lasts too long collapses the ritual.
            altar.stalled++;
            // The counter grows by one per stalled server tick and any progressed tick resets it
            // to 0, so the ritual collapses on the 601st stalled tick in a row, about 30 seconds
            // at 20 ticks per second.
            if (altar.stalled > 600) {
                altar.collapse(sl);
            }
        }
        if (altar.kind != null) {
            altar.ritualTick(sl);
        }

        // Progress sync every few ticks rather than every tick.
        if (altar.kind != null && sl.getGameTime() % SYNC_TICKS == 0) {
            // Start, finish and collapse sync on their own; this covers the running state in
            // between.
            altar.sync();
        }

        // The running hum, its pitch climbing as the ritual nears its end.
        if (altar.kind != null && altar.stalled == 0 && sl.getGameTime() % 40 == 0) {
            // Pitch climbs from 0.9 at the start to 1.1 at duration, so halfway plays at 1.0. Only
            // ticks without a stall play it.
            sl.playSound(null, pos, ModSounds.RITUAL_HUM.get(), SoundSource.BLOCKS, 0.6f,
                    0.9f + 0.2f * altar.elapsed / Math.max(1f, altar.duration));
        }
        // Same threshold as stalled(): a stall shorter than 11 ticks stays silent.
        if (altar.kind != null && altar.stalled > GHOST_TICKS && sl.getGameTime() % 40 == 0) {
            // Repeats while the stall holds: one chime is too easily missed.
            sl.playSound(null, pos, ModSounds.RITUAL_STALL.get(), SoundSource.BLOCKS, 0.5f, 1f);
        }
    }

    /** One plan step.  False = stalled this tick. */
    private boolean tickInfusion(ServerLevel level) {
        // Count-in: a beat before anything moves.
        if (elapsed < 56) {
            // Count-in steps always progress, so elapsed reaches 56 without touching pedestals or
            // tanks.
            return true;
        }
        // Absorb one item at a time - each needs its own moment to be seen.
        boolean waiting = false;
        if (!inputs.isEmpty()) {
            itemTimer++;
            // With nothing missing, each item takes 28 plan steps. The step at elapsed 56 sets the
            // timer to 1, so the first item goes at elapsed 83 and the second at 111.
            if (itemTimer >= 28) {
                Ritual.Input next = inputs.getFirst();
                // The pedestal must still hold the planned item; a swapped or removed item counts
                // as missing.
                if (level.getBlockEntity(next.pos()) instanceof PedestalBlockEntity ped && next.holds(ped.item())) {
                    absorb(level, ped);
                    inputs.removeFirst();
                    itemTimer = 0;
                    if (!inputs.isEmpty()) {
                        // Tell the animation which one is next.
                        BlockPos n = inputs.getFirst().pos();
                        level.blockEvent(n, level.getBlockState(n).getBlock(), 1, 0);
                    }
                } else {
                    // The owed item is missing: wait until it is back.
                    itemTimer = 28;
                    waiting = true;
                }
            } else if (itemTimer == 1) {
                // Signal the pedestal at the head of the queue.
                BlockPos n = inputs.getFirst().pos();
                level.blockEvent(n, level.getBlockState(n).getBlock(), 1, 0);
            }
        }
        // Essence draw only once pedestals are done.
        Essence want = inputs.isEmpty() ? Ritual.drawingEssence(essenceLeft) : null;
        if (want != null) {
            int drawn = drawEssence(want, Ritual.drawnOn(drawTick));
            // drawTick advances only on a step that drew something or had a zero rate, so the rate
            // sequence from drawnOn does not move on while the tanks are dry.
            if (drawn <= 0 && Ritual.drawnOn(drawTick) != 0) {
                // Nothing drawn at a non-zero rate is a stall; zero-rate steps always advance.
                waiting = true;
            } else {
                drawTick++;
            }
        }
        // Everything taken: wait out the finale, then finish.
        if (inputs.isEmpty() && essenceLeft.isEmpty()) {
            // This branch always returns true, so the 34 finale steps advance elapsed and never
            // count as a stall; finish runs on the 34th.
            if (++finale >= 34) {
                finish(level);
            }
            return true;
        }
        return !waiting;
    }

    /**
     * Draws up to {@code amount} of one kind from the tanks.
     *
     * @return the amount actually drawn
     */
    private int drawEssence(Essence essence, int amount) {
        // With no cached circle nothing is drawn, which the caller treats as a stall when the rate
        // is non-zero.
        if (circle == null) {
            return 0;
        }
        // Never draws more than is still owed of this kind. Example: 5 owed and tanks holding 3
        // and 4, in circle order, give 3 from the first and 2 from the second.
        int want = Math.min(amount, essenceLeft.get(essence));
        int drawn = 0;
        for (EssenceTankBlockEntity tank : circle.tanks()) {
            if (want <= 0) {
                break;
            }
            // The tank list is the cached circle's, rescanned every 40 ticks; tanks removed since
            // then are skipped.
            if (tank.isRemoved()) {
                continue;
            }
            int take = Math.min(want, tank.tank().contents().get(essence));
            if (take > 0) {
                tank.tank().remove(EssenceMix.pure(essence, take));
                tank.setChanged();
                drawn += take;
                want -= take;
            }
        }
        // Only the amount actually drawn is subtracted, so a short draw leaves the rest owed for
        // later steps.
        essenceLeft = essenceLeft.minus(EssenceMix.pure(essence, drawn));
        return drawn;
    }

    /** Takes one ingredient from its pedestal and plays the absorb feedback. */
    private void absorb(ServerLevel level, PedestalBlockEntity pedestal) {
        // The taken stack is used only to pick the absorb particles; it is not kept.
        ItemStack item = pedestal.take();
        Vec3 at = Vec3.atCenterOf(pedestal.getBlockPos()).add(0, 0.6, 0);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, item.getItem()),
                at.x, at.y, at.z, 10, 0.12, 0.12, 0.12, 0.06);
        level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.02);
        // absorb runs before the input leaves the queue, so the pitch rises from 0.85 for the
        // first item to 0.85 + 0.3 × (n − 1) / n for the last; with 4 items the last plays at
        // 1.075.
        level.playSound(null, pedestal.getBlockPos(), ModSounds.RITUAL_ABSORB.get(), SoundSource.BLOCKS, 0.9f,
                0.85f + 0.3f * (itemsTotal - inputs.size()) / Math.max(1, itemsTotal));
    }

    /** Completion: hand over the result and fire the reveal. */
    private void finish(ServerLevel level) {
        ChalkMarkBlock.light(level, worldPosition, false);
        // A hex core result is not placed on the altar: the altar awakens into a hex core.
        if (result.is(ModItems.HEXCORE.get()) && !(this instanceof HexcoreBlockEntity)) {
            // The early return skips the reset below, so ritual state and steles are cleared here
            // first.
            clearRitual();
            resetSteles(level);
            HexcoreBlockEntity.awaken(level, worldPosition, getBlockState());
            return;
        }
        // The result replaces whatever stack sat in the centre.
        center = result.copy();
        if (kind == Ritual.Kind.WRITE) {
            // Every player in an 8-block box around the altar is credited, not only the one who
            // started the ritual.
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(worldPosition).inflate(8))) {
                Quests.fire(player, "rune_scroll_written");
            }
        }
        clearRitual();
        resetSteles(level);
        Vec3 at = itemPosition();
        level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, 40, 0.1, 0.1, 0.1, 0.18);
        level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 20, 0.3, 0.3, 0.3, 0.3);
        level.sendParticles(ModParticles.ring(0xCFF3FF), at.x, at.y, at.z, 0, 1.4, 0, 0, 1);
        // A wide ring across the chalk.
        level.sendParticles(ModParticles.ring(0x5CC8F2),
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.05, worldPosition.getZ() + 0.5,
                0, 3.5, 1, 0, 1);
        level.playSound(null, worldPosition, ModSounds.RITUAL_COMPLETE.get(), SoundSource.BLOCKS, 1f, 1f);
        // Event 1 on the altar itself is the finish cue that clients record in finishedAt.
        level.blockEvent(worldPosition, getBlockState().getBlock(), 1, 0);
        sync();
    }

    /**
     * Clears the chosen rune on every stele in the circle once the ritual is done.
     */
    private void resetSteles(ServerLevel level) {
        // Rescans instead of using the cached circle, so steles added since the last rescan are
        // reset too.
        for (RuneSteleBlockEntity stele : Ritual.Circle.scan(level, worldPosition).steles()) {
            if (stele.rune() != null) {
                stele.choose(null, 1);
            }
        }
    }

    /** Collapse: drop the ritual, hurt nearby players, play the failure cue. */
    private void collapse(ServerLevel level) {
        ChalkMarkBlock.light(level, worldPosition, false);
        // clearRitual leaves the centre item alone, so after a collapse it stays on the altar.
        clearRitual();
        Vec3 at = itemPosition();
        level.sendParticles(ModParticles.ring(0xFF5A4A), at.x, at.y, at.z, 0, 2.2, 0, 0, 1);
        level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 50, 0.8, 0.5, 0.8, 0.5);
        level.sendParticles(ModParticles.vapour(0x3C3632), at.x, at.y, at.z, 16, 0.5, 0.3, 0.5, 0.02);
        level.playSound(null, worldPosition, ModSounds.RITUAL_COLLAPSE.get(), SoundSource.BLOCKS, 1.2f, 1f);
        // Hurts every player in a box reaching 4 blocks from the altar, including the one who
        // aborted.
        for (Player player : level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(4))) {
            player.hurtServer(level, level.damageSources().magic(), 4);
        }
        // Event 2 is the collapse cue that clients record in collapsedAt.
        level.blockEvent(worldPosition, getBlockState().getBlock(), 2, 0);
        sync();
    }

    /**
     * Leaves the centre item, the cached circle, the rescan counter and startedAt untouched.
     */
    private void clearRitual() {
        kind = null;
        inputs = new ArrayList<>();
        essenceLeft = EssenceMix.EMPTY;
        essenceTotal = EssenceMix.EMPTY;
        result = ItemStack.EMPTY;
        elapsed = 0;
        duration = 0;
        itemTimer = 0;
        finale = 0;
        stalled = 0;
        itemsTotal = 0;
        drawTick = 0;
        chalkSpeed = 0f;
    }

    // --- events / rendering helpers ----------------------------------------------------------

    /**
     * Where the centre item floats.
     *
     * @return the item position in world space
     */
    public Vec3 itemPosition() {
        return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + itemY(), worldPosition.getZ() + 0.5);
    }

    /**
     * The item's height above the block - overridable so each altar floats its item at the right level.
     *
     * @return the height
     */
    protected double itemY() {
        return ITEM_Y;
    }

    /**
     * Hook: a ritual just began.
     */
    protected void ritualStarted(ServerLevel level) {
    }

    /**
     * Hook: one per-tick server step of a running ritual, called after the generic plan logic.
     */
    protected void ritualTick(ServerLevel level) {
    }

    /**
     * Hook: called at the start of every client tick.
     */
    protected void clientUpdate(Level level) {
    }

    /**
     * The inputs not yet absorbed, in order.
     */
    protected List<Ritual.Input> pendingInputs() {
        return inputs;
    }

    /**
     * The total item count for this ritual.
     *
     * @return
     * {@code inputs.size()} at ritual start
     */
    protected int itemsTotal() {
        return itemsTotal;
    }

    /**
     * The essence total for this ritual.
     */
    protected EssenceMix essenceTotal() {
        return essenceTotal;
    }

    /** Ticks elapsed since this ritual started - server-correct. */
    protected int elapsed() {
        return elapsed;
    }

    /**
     * The cached circle.
     *
     * @return the circle, or null
     */
    protected Ritual.@Nullable Circle circle() {
        return circle;
    }

    /** Client tick: predicts progress and spawns the ritual's particles. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, HextechAltarBlockEntity altar) {
        // The hook runs on every client tick, idle or not, before any ritual state is read.
        altar.clientUpdate(level);
        if (altar.kind == null) {
            altar.clientElapsed = 0;
            if (level.getGameTime() % GHOST_TICKS == 0) {
                altar.updateGhosts(level);
            }
            return;
        }
        // Ghost previews are emptied on every ritual tick, so none show while a ritual runs.
        altar.ghosts = List.of();
        altar.extras = List.of();
        // While stalled the prediction freezes, and it never runs past duration.
        if (!altar.stalled()) {
            // Predict smoothly between syncs; snaps when a sync disagrees (see loadAdditional).
            altar.clientElapsed = Math.min(altar.duration, altar.clientElapsed + 1f);
        }

        RandomSource random = level.getRandom();
        Vec3 item = altar.itemPosition();
        // The client keeps its own circle, rescanned every 40 game ticks.
        if (altar.circle == null || level.getGameTime() % RESCAN_TICKS == 0) {
            altar.circle = Ritual.Circle.scan(level, pos);
        }
        Ritual.Circle circle = altar.circle;

        // Essence flows onto the altar from every tank holding the essence being drawn,
        // and only once all items are absorbed.
        Essence drawing = altar.inputs.isEmpty() ? Ritual.drawingEssence(altar.essenceLeft) : null;
        if (drawing != null) {
            Essence essence = drawing;
            for (EssenceTankBlockEntity tank : circle.tanks()) {
                if (tank.tank().contents().get(essence) <= 0) {
                    continue;
                }
                // Each tank holding the drawn essence emits a mote on about half the ticks.
                if (random.nextInt(2) == 0) {
                    Vec3 from = Vec3.atCenterOf(tank.getBlockPos())
                            .add((random.nextDouble() - 0.5) * 0.4, 0.3, (random.nextDouble() - 0.5) * 0.4);
                    spawnFlow(level, item, from, essence.color());
                }
            }
        }

        // Slotted runes stream from their steles into the ritual.
        for (RuneSteleBlockEntity stele : circle.steles()) {
            if (stele.rune() != null && random.nextInt(4) == 0) {
                Vec3 from = Vec3.atCenterOf(stele.getBlockPos())
                        .add((random.nextDouble() - 0.5) * 0.3, 1.05 + random.nextDouble() * 0.2,
                                (random.nextDouble() - 0.5) * 0.3);
                Vec3 v = from.subtract(item);
                level.addParticle(ModParticles.runeShard(stele.rune().color()),
                        item.x, item.y, item.z, v.x, v.y, v.z);
            }
        }

        // The ingredient being absorbed leaves its pedestal in two colours.
        // Empty pedestals do not draw: there is nothing to take.
        BlockPos src = altar.drawing();
        // drawing() is null during the count-in and once the queue is empty.
        if (src != null && level.getBlockEntity(src) instanceof PedestalBlockEntity ped
                && !ped.item().isEmpty()) {
            for (int i = 0; i < 2; i++) {
                Vec3 from = Vec3.atCenterOf(src)
                        .add((random.nextDouble() - 0.5) * 0.3, 0.75, (random.nextDouble() - 0.5) * 0.3);
                spawnFlow(level, item, from, i == 0 ? 0xF0D27A : 0x9FE6FF);
            }
        }

        // Stall indication: sparks at the item.
        if (altar.stalled() && random.nextInt(4) == 0) {
            level.addParticle(ModParticles.spark(0x5CC8F2), item.x + (random.nextDouble() - 0.5) * 0.8,
                    item.y + random.nextDouble() * 0.4, item.z + (random.nextDouble() - 0.5) * 0.8, 0, 0.02, 0);
        }
    }

    /**
     * A missing ingredient previewed where it should be placed.
     *
     * @param at   where to draw it, relative to the altar
     * @param item what to show there
     */
    public record Ghost(Vec3 at, ItemStack item) {
    }

    /**
     * Client-side only; updateGhosts refills these every 10 ticks while idle.
     */
    private List<Ghost> ghosts = List.of();
    private List<BlockPos> extras = List.of();

    /**
     * Ghost hovers for the preview - rendered only when no ritual is running.
     *
     * @return the items to float and where
     */
    public List<Ghost> ghosts() {
        return ghosts;
    }

    /**
     * The extra positions reported by the last preview hint.
     *
     * @return the positions
     */
    public List<BlockPos> extras() {
        return extras;
    }

    private void updateGhosts(Level level) {
        Ritual.Circle c = Ritual.Circle.scan(level, worldPosition);
        Ritual.Hint hint = Ritual.hint(center, c, true);
        // Missing items hover over the free pedestals, in order.
        List<Ghost> spread = new ArrayList<>();
        List<PedestalBlockEntity> free = c.pedestals().stream()
                .filter(ped -> ped.item().isEmpty()).toList();
        int indexed = 0;
        // Items beyond the free pedestals are spaced evenly on a ring of radius 1.3. Example: 5
        // missing and 3 free pedestals give 2 ring items at angles 0 and π, at x 0.5 with z −0.8
        // and 1.8 relative to the altar.
        int loose = Math.max(0, hint.missing().size() - free.size());
        for (int i = 0; i < hint.missing().size(); i++) {
            ItemStack item = hint.missing().get(i);
            if (item.isEmpty()) {
                continue;
            }
            // Missing entry i goes to free pedestal i; an empty entry is skipped but still uses up
            // its pedestal.
            if (i < free.size()) {
                // Ghost positions are relative to the altar, 1.12 above the pedestal's block
                // origin.
                BlockPos at = free.get(i).getBlockPos().subtract(worldPosition);
                spread.add(new Ghost(new Vec3(at.getX() + 0.5, at.getY() + 1.12, at.getZ() + 0.5), item));
            } else {
                // More missing items than free pedestals: spread the rest in a ring around the altar.
                double angle = Math.PI * 2 * indexed++ / loose;
                spread.add(new Ghost(new Vec3(0.5 + Math.sin(angle) * 1.3, 1.0,
                        0.5 - Math.cos(angle) * 1.3), item));
            }
        }
        ghosts = spread;
        extras = hint.extra();
    }

    /** A flow mote spawned at the altar item, moving with the offset towards its source. */
    private static void spawnFlow(Level level, Vec3 itemTarget, Vec3 from, int color) {
        Vec3 v = from.subtract(itemTarget);
        level.addParticle(ModParticles.flow(color), itemTarget.x, itemTarget.y, itemTarget.z, v.x, v.y, v.z);
    }

    // --- block events -------------------------------------------------------------------------

    @Override
    public boolean triggerEvent(int id, int param) {
        // Event 1 marks a finish and event 2 a collapse; the client records when, for the renderer.
        if (level != null && level.isClientSide()) {
            if (id == 1) {
                finishedAt = level.getGameTime();
                return true;
            }
            if (id == 2) {
                collapsedAt = level.getGameTime();
                return true;
            }
        }
        // Ids 1 and 2 are claimed on both sides so they never reach the base handler.
        if (id == 1 || id == 2) {
            return true;
        }
        return super.triggerEvent(id, param);
    }

    // --- Container ----------------------------------------------------------------------
    //
    // Hoppers see one centre item - until a ritual starts, at which point the
    // altar is locked.

    private void sync() {
        // setChanged() also sends the block update to clients.
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Every server-side setChanged sends a block update, so place, take and each Container
        // write reach clients at once.
        if (level != null && !level.isClientSide()) {
            // Flag 2: send to clients without notifying neighbours.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return center.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        // slot is ignored because the altar has one slot; this is the altar's own stack, not a
        // copy.
        return center;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Goes through take(), so nothing is removed while a ritual runs.
        return amount > 0 ? take() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Also goes through take(), so it returns an empty stack while a ritual runs.
        return take();
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (active()) {
            return;
        }
        // Only one item is kept whatever the stack's count; the given stack itself is left
        // unchanged.
        center = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Refused while a ritual runs or while an item already sits on the altar.
        return !active() && center.isEmpty();
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return !active();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        if (!active()) {
            center = ItemStack.EMPTY;
            setChanged();
        }
    }

    // --- serialization ----------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        center = input.read("center", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // The kind before loading tells a fresh start apart from a routine sync.
        Ritual.Kind before = kind;
        // A missing or unknown kind name loads as idle.
        kind = input.getString("ritual")
                .flatMap(name -> Arrays.stream(Ritual.Kind.values()).filter(k -> k.name().equals(name)).findFirst())
                .orElse(null);
        // Kept in queue order, so the next input to absorb survives a reload.
        inputs = new ArrayList<>(input.read("inputs", INPUTS_CODEC).orElse(List.of()));
        essenceLeft = input.read("essence_left", EssenceMix.CODEC).orElse(EssenceMix.EMPTY);
        essenceTotal = input.read("essence_total", EssenceMix.CODEC).orElse(EssenceMix.EMPTY);
        result = input.read("result", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        elapsed = input.getIntOr("elapsed", 0);
        duration = input.getIntOr("duration", 0);
        itemTimer = input.getIntOr("item_timer", 0);
        finale = input.getIntOr("finale", 0);
        stalled = input.getIntOr("stalled", 0);
        drawTick = input.getIntOr("draw_tick", 0);
        itemsTotal = input.getIntOr("items_total", 0);
        // Snap the client prediction when a ritual starts or it drifts more than 10 ticks from the server.
        if (level != null && level.isClientSide() && (before == null || Math.abs(clientElapsed - elapsed) > 10f)) {
            clientElapsed = elapsed;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!center.isEmpty()) {
            output.store("center", ItemStack.OPTIONAL_CODEC, center);
        }
        // Ritual fields are written only while one runs; an idle altar loads them back as their
        // defaults.
        if (kind != null) {
            output.putString("ritual", kind.name());
            output.store("inputs", INPUTS_CODEC, inputs);
            output.store("essence_left", EssenceMix.CODEC, essenceLeft);
            output.store("essence_total", EssenceMix.CODEC, essenceTotal);
            if (!result.isEmpty()) {
                output.store("result", ItemStack.OPTIONAL_CODEC, result);
            }
            output.putInt("elapsed", elapsed);
            output.putInt("duration", duration);
            output.putInt("item_timer", itemTimer);
            output.putInt("finale", finale);
            output.putInt("stalled", stalled);
            output.putInt("draw_tick", drawTick);
            output.putInt("items_total", itemsTotal);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same fields as a save, including the whole ritual state.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
