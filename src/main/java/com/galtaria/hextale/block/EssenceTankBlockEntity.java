package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.essence.EssenceTank;
import com.galtaria.hextale.multiblock.MultiblockPartBlockEntity;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The essence tank: holds one {@link EssenceTank}, pours it down into pipes, and can be locked to
 * one essence with a {@linkplain com.galtaria.hextale.item.EssenceStickerItem sticker}.
 *
 * Contents are synced to clients through the update tag.
 */
public class EssenceTankBlockEntity extends BlockEntity implements EssenceNetwork.Receiver {
    /** Capacity of the single-block tank. */
    public static final int CAPACITY = 256;
    /** Ticks between pours, and amount per pour. */
    static final int FLOW_EVERY = 5;
    /**
     * At 4 every 5 ticks, a full tank of 256 drains in 64 pours, or 320 ticks.
     */
    static final int FLOW = 4;

    /** What a creative tank always holds. */
    public static final EssenceMix CREATIVE = EssenceMix.all(CAPACITY);

    /**
     * The capacity is fixed when the entity is built; subclasses pass their own.
     */
    private final EssenceTank tank;
    /** The element this tank will accept, or none. */
    private @Nullable Essence sticker;

    /**
     * -1 until the client has seen a push.
     */
    public float pushedAt() { return pushedAt; }
    /** Horizontal direction (2D data value) the last push went towards. */
    public int pushedTowards() { return pushedTowards; }

    // --- The push --------------------------------------------------------------------------------

    /** Block event id for a push. */
    public static final int PUSHED = 1;

    /**
     * Creative comes from the block, not the entity type, so both blocks share this entity.
     */
    public boolean isCreative() {
        return getBlockState().getBlock() instanceof CreativeEssenceTankBlock;
    }

    public EssenceTankBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.ESSENCE_TANK.get(), pos, state, CAPACITY);
    }

    /** The tank at {@code pos}, resolving a multiblock part to its controller. */
    public static @Nullable EssenceTankBlockEntity at(BlockGetter level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        // A multiblock part stands in for its controller; anything that is not a tank gives null.
        if (entity instanceof MultiblockPartBlockEntity part) {
            entity = level.getBlockEntity(part.controller());
        }
        return entity instanceof EssenceTankBlockEntity jar ? jar : null;
    }

    /** Subclasses size it; the rules are the same. */
    protected EssenceTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        tank = new EssenceTank(capacity);
    }

    public EssenceTank tank() { return tank; }

    public @Nullable Essence sticker() { return sticker; }

    public void setSticker(@Nullable Essence essence) {
        sticker = essence;
        setChanged();
    }

    /** Would this tank take the elixir? (A sticker is also a lock.) */
    public boolean accepts(EssenceMix offer) {
        // With a sticker, the offer must be all of that essence with no unknown part. For example,
        // 10 of it passes, but 8 of it plus 2 of another is refused. An empty offer passes, since
        // 0 equals 0.
        return sticker == null || (offer.unknown() == 0 && offer.get(sticker) == offer.total());
    }

    // Game time of the last push seen on the client, or -1; drives the client animation. Kept as a
    // whole tick count, since a float loses single ticks past about sixteen million.
    private long pushedAt = -1;
    private int pushedTowards;

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == PUSHED) {
            // Only the client records the push.
            if (level != null && level.isClientSide()) {
                pushedAt = level.getGameTime();
                pushedTowards = param;
            }
            // Returning true on the server too is what gets the event sent on to clients.
            return true;
        }
        return super.triggerEvent(id, param);
    }

    // --- Network ports ---------------------------------------------------------------------------

    /**
     * A face is an outlet where a pipe pulls out of it; the bottom face is open unless a pipe
     * there pushes in or is closed.
     */
    @Override
    public boolean isOutlet(Direction face) {
        // Reads the neighbouring pipe's side that faces back at this tank.
        PipeSide pipe = level == null ? PipeSide.NONE
                : BrassPipeBlock.side(level.getBlockState(worldPosition.relative(face)), face.getOpposite());
        // The bottom face also counts as an outlet with no pipe below, or with a pipe whose side
        // is neither IN nor CLOSED.
        return pipe == PipeSide.OUT
                || (face == Direction.DOWN && pipe != PipeSide.IN && pipe != PipeSide.CLOSED);
    }

    // The jar's drip is its own push, not something it takes.
    private static boolean pouring;

    @Override
    public int receive(Direction side, EssenceMix offer, boolean simulate) {
        // pouring is static, so during any tank's pour every tank refuses essence entering through
        // its bottom face. Creative tanks refuse all input, and a sticker refuses anything it does
        // not accept.
        if ((side == Direction.DOWN && pouring) || isCreative() || !accepts(offer)) return 0;
        int taken = tank.fill(offer, simulate);
        // A simulated fill changes nothing, so nothing is marked or synced.
        if (taken > 0 && !simulate) setChanged();
        return taken;
    }

    // --- Sync & persistence ----------------------------------------------------------------------

    @Override
    public void setChanged() {
        super.setChanged();
        // Every change, on the server, resends the update tag to clients; this is how contents
        // stay in sync.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Contents and sticker carry over to and from the item form. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // The item's contents are cut with part(capacity) before they go in.
        EssenceMix contents = components.get(ModDataComponents.ESSENCE.get());
        // A creative tank refills itself, so it takes no contents from the item.
        if (contents != null && !isCreative())
            tank.set(contents.part(tank.capacity()));
        // An item with no sticker component clears the label.
        sticker = components.get(ModDataComponents.STICKER.get());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty and creative tanks put no contents on the item.
        if (!tank.isEmpty() && !isCreative()) components.set(ModDataComponents.ESSENCE.get(), tank.contents());
        if (sticker != null) components.set(ModDataComponents.STICKER.get(), sticker);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // These keys already travel as components, so they are dropped from the item's
        // block-entity tag.
        output.discard("essence");
        output.discard("sticker");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Uses the same "essence" key as saveAdditional and removeComponentsFromTag.
        tank.load(input, "essence");
        sticker = Essence.byId(input.getStringOr("sticker", ""));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.save(output, "essence");
        // No key is written for an unlabelled tank.
        if (sticker != null) output.putString("sticker", sticker.id());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get exactly the saved data: contents and sticker.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // --- Ticking (server) ------------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, EssenceTankBlockEntity tank) {
        // A creative tank keeps itself full.
        if (tank.isCreative()) {
            // Compare first, because each setChanged sends a block update; without the check, a
            // full creative tank would resync every tick.
            if (!tank.tank.contents().equals(CREATIVE)) {
                tank.tank.set(CREATIVE);
                tank.setChanged();
            }
            return;
        }
        // Pours only on game ticks that are multiples of FLOW_EVERY: 0, 5, 10 and so on.
        if (level.getGameTime() % FLOW_EVERY != 0L || tank.tank.isEmpty()) return;
        // When the pipe below reports OUT on its upper side, the tank does not pour itself.
        if (BrassPipeBlock.side(level.getBlockState(pos.below()), Direction.UP) == PipeSide.OUT) return;

        // Simulated, so this only looks at up to FLOW without taking any.
        EssenceMix offer = tank.tank.drain(FLOW, true);
        pouring = true;
        int moved;
        // finally clears the flag even if the push throws, so bottom inputs are never left
        // refused.
        try {
            moved = EssenceNetwork.push(level, pos, Direction.DOWN, offer);
        } finally { pouring = false; }
        if (moved > 0) {
            // Only the share that actually moved leaves the tank. For example, with an offer of 4
            // and 3 moved, part(3) of the offer is removed.
            tank.tank.remove(offer.part(moved));
            tank.setChanged();
        }
    }

    // --- Animation (client) ----------------------------------------------------------------------

    /** Height of the seam the wisps rise from, as a fraction of the block. */
    private static final double SEAM_Y = 6.45 / 8.0;
    /** The seam's extent around its centre. */
    private static final double SEAM_HALF = 0.325;
    /** Idle wisp odds scale: about one wisp per this many ticks when full. */
    private static final int SEEP_TICKS = 300; // 15 seconds
    /**
     * A big jar seeps three times as often: about one wisp per 100 ticks when full.
     */
    private static final int SEEP_TICKS_BIG = 100; // 5 seconds

    /** Wisps rising from the seam: rarely at rest (more often the fuller it is), a burst when pushed. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, EssenceTankBlockEntity jar) {
        EssenceMix contents = jar.tank.contents();
        if (contents.isEmpty()) return;
        RandomSource random = level.getRandom();
        boolean big = jar instanceof BigEssenceJarBlockEntity;
        // Counts as pushed for less than one tick after the event.
        boolean pushed = jar.pushedAt >= 0 && level.getGameTime() - jar.pushedAt < 1;

        // At rest a wisp only shows on a slow random clock; a push always shows.
        float fill = Math.min(1f, (float) jar.tank.amount() / jar.tank.capacity());
        // A wisp shows when random*300 <= 0.3 + 0.7*fill. That is 1 in 300 ticks when full, and 1
        // in 1000 when nearly empty.
        if (!pushed && random.nextFloat() * (big ? SEEP_TICKS_BIG : SEEP_TICKS) > 0.3f + fill * 0.7f) return;

        // The big jar is drawn four times larger. The -1.5 offset keeps it centred: 0.5*4 - 1.5 =
        // 0.5.
        double scale = big ? 4 : 1;
        double originX = pos.getX() + (big ? -1.5 : 0);
        double originZ = pos.getZ() + (big ? -1.5 : 0);
        // A push gives 2–3 wisps, or 4–5 on a big jar.
        int count = pushed ? (big ? 4 : 2) + random.nextInt(2) : 1;
        for (int i = 0; i < count; i++) {
            int side = random.nextInt(4);
            double along = (random.nextDouble() * 2 - 1) * SEAM_HALF;
            // Sides 0 to 3 are +X, -X, +Z and -Z.
            double outX = side == 0 ? 1 : side == 1 ? -1 : 0;
            double outZ = side == 2 ? 1 : side == 3 ? -1 : 0;
            // Fold back onto the seam in the axis you're leaving, keep the tangent in the other.
            double localX = 0.5 + (outX != 0 ? outX * SEAM_HALF : along);
            double localZ = 0.5 + (outZ != 0 ? outZ * SEAM_HALF : along);
            // Slow rising wisps at rest, a faster sideways push when pushed.
            double push = pushed ? 0.02 + random.nextDouble() * 0.015 : 0.004 + random.nextDouble() * 0.004;
            // A creative tank shows random essence colours instead of its contents'.
            level.addParticle(ModParticles.wisp(jar.isCreative()
                            ? Essence.values()[random.nextInt(Essence.COUNT)].color() : contents.dropColor(random)),
                    originX + localX * scale, pos.getY() + SEAM_Y * scale, originZ + localZ * scale,
                    outX * push + (random.nextDouble() - 0.5) * 0.003,
                    (pushed ? 0.012 : 0.003) + random.nextDouble() * 0.004,
                    outZ * push + (random.nextDouble() - 0.5) * 0.003);
        }
    }
}
