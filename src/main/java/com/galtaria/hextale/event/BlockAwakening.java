package com.galtaria.hextale.event;

import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.block.HexFurnaceBlockEntity;
import com.galtaria.hextale.quest.Quests;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Hextech Dust awakens an ordinary work block into its hextech form. Any inventory the old block
 * held is dropped to the ground, and a water cauldron's water carries across at the same fill
 * level. A ~2-second pulse of particles sells the transformation, then the block is swapped for
 * its awakened state. The dust is consumed up front and refunded if the block changes during the
 * pulse. Server-side only.
 */
@EventBusSubscriber(modid = "hextale")
public final class BlockAwakening {

    /** The ~2-second awakening pulse, in ticks. */
    public static final int TICKS = 40;

    /** The hextech accent for the awakening effect (7FD8FF). */
    private static final int HEXTECH = 0x7FD8FF;

    /** A mundane work block and the hextech block it awakens into. */
    public record Awakening(Block from, Supplier<? extends Block> to) {
    }

    /** The blocks dust can awaken, in priority order. */
    private static final List<Awakening> TABLE = List.of(
            new Awakening(Blocks.CRAFTING_TABLE, ModBlocks.HEX_WORKBENCH),
            new Awakening(Blocks.FURNACE, ModBlocks.HEX_FURNACE),
            new Awakening(Blocks.CAULDRON, ModBlocks.CRUCIBLE),
            new Awakening(Blocks.WATER_CAULDRON, ModBlocks.CRUCIBLE)
    );

    /** An awakening in progress, keyed back to its source block for cancel detection. */
    private record Pending(ResourceKey<Level> dimension, BlockPos pos, Awakening awakening,
                           Direction facing, @Nullable UUID player, long start, boolean refund) {
    }

    /**
     * Awakenings in flight across every dimension. Only start adds entries; only the level tick
     * and server stop remove them.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private BlockAwakening() {
    }

    /** The awakening that {@code state} undergoes, or null if the block has no hextech form. */
    public static @Nullable Awakening of(BlockState state) {
        // The first matching entry wins, so the table's order decides which awakening applies.
        for (Awakening awakening : TABLE) {
            if (state.is(awakening.from())) {
                return awakening;
            }
        }
        return null;
    }

    /** Every awakening the mod defines. */
    public static List<Awakening> table() {
        return TABLE;
    }

    /** True if {@code pos} is already mid-awakening. */
    public static boolean waking(Level level, BlockPos pos) {
        // Dimension keys are compared by reference, which holds because resource keys are
        // interned. The same position in another dimension does not count.
        return PENDING.stream().anyMatch(p -> p.dimension() == level.dimension() && p.pos().equals(pos));
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItems.HEXTECH_DUST.get())) {
            return;
        }
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Awakening awakening = of(level.getBlockState(pos));
        if (awakening == null) {
            return;
        }
        // Cancel on both sides, before the side check, so the client does not go on to use the
        // block or the dust. SUCCESS still gives the hand swing.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Only the server tracks awakenings. A second click on a block already waking returns
        // here, before any dust is taken.
        if (!(level instanceof ServerLevel server) || waking(level, pos)) {
            return;
        }
        Player player = event.getEntity();
        BlockState state = level.getBlockState(pos);
        // A block that already has a facing keeps it. Otherwise the awakened block turns toward
        // the clicking player.
        Direction facing = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING)
                : player.getDirection().getOpposite();
        // Creative players spend nothing, so a cancelled awakening drops nothing back for them
        // either.
        boolean refund = !player.getAbilities().instabuild;
        if (refund) {
            stack.shrink(1);
        }
        start(server, pos, facing, player.getUUID(), refund);
    }

    /**
     * Begins the awakening of the block at {@code pos}, finishing {@code TICKS} from now. Does
     * nothing if the block has no hextech form or is already awakening.
     */
    public static void start(ServerLevel level, BlockPos pos, Direction facing, @Nullable UUID player, boolean refund) {
        // Rechecked here because start is public and can be reached without the click handler's
        // checks.
        Awakening awakening = of(level.getBlockState(pos));
        if (awakening == null || waking(level, pos)) {
            return;
        }
        // The position is stored immutable because it is compared on every later tick. The start
        // time is in this level's game ticks.
        PENDING.add(new Pending(level.dimension(), pos.immutable(), awakening, facing, player,
                level.getGameTime(), refund));
        Vec3 centre = Vec3.atCenterOf(pos);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.6F);
        level.playSound(null, centre.x, centre.y, centre.z, ModSounds.BLOCK_AWAKEN.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // This fires for every level on every tick, so the empty check skips the scan on most
        // ticks.
        if (PENDING.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            // Each entry advances only on its own dimension's tick.
            if (pending.dimension() != level.dimension()) {
                continue;
            }
            BlockState state = level.getBlockState(pending.pos());
            // Any change to the source block cancels. This includes filling a plain cauldron,
            // because that turns it into a different block.
            if (!state.is(pending.awakening().from())) {
                // The block changed mid-pulse - refund the dust that never had an effect.
                if (pending.refund()) {
                    Containers.dropItemStack(level, pending.pos().getX() + 0.5, pending.pos().getY() + 0.5,
                            pending.pos().getZ() + 0.5, new ItemStack(ModItems.HEXTECH_DUST.get()));
                }
                it.remove();
                continue;
            }
            // For example, an awakening started at game time 1000 swaps at 1040. The pulse shows
            // for ages 0 to 39.
            long age = now - pending.start();
            if (age >= TICKS) {
                finish(level, pending);
                it.remove();
            } else {
                swirl(level, pending.pos(), age / (float) TICKS);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static list would otherwise carry awakenings from a stopped world into the next one
        // started in the same process.
        PENDING.clear();
    }

    /** The pulse: motes circle inward as the ring tightens, with occasional sparks on the sides. */
    private static void swirl(ServerLevel level, BlockPos pos, float progress) {
        Vec3 centre = Vec3.atCenterOf(pos);
        // The ring shrinks from 1.1 toward 0.5. At progress 0.5 it is 0.8.
        double radius = 1.1 - 0.6 * progress;
        // There are two motes at the start and four at halfway. There are six only from progress
        // 0.875, where round(3.5) = 4.
        int motes = 2 + Math.round(4 * progress);
        for (int i = 0; i < motes; i++) {
            // Motes are spaced evenly round the circle and spin faster as progress grows, from
            // 0.25 to nearly 0.6 radians per tick.
            double angle = level.getGameTime() * (0.25 + 0.35 * progress) + i * Math.PI * 2 / motes;
            // Vertical drift lies in [-0.27, 0.63), so most motes rise.
            double height = (level.getRandom().nextDouble() - 0.3) * 0.9;
            // With a count of 0 the three offsets are sent as the mote's motion, scaled by 1.0,
            // not as a spawn spread.
            level.sendParticles(ModParticles.flow(HEXTECH), centre.x, centre.y, centre.z, 0,
                    Math.cos(angle) * radius, height, Math.sin(angle) * radius, 1.0);
        }
        if (level.getGameTime() % 3 == 0) {
            Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(level.getRandom());
            double along = level.getRandom().nextDouble() - 0.5;
            // At 0.52 the spark sits just outside the block face. The random offset slides it only
            // along that face.
            double x = centre.x + side.getStepX() * 0.52 + (side.getAxis() == Direction.Axis.Z ? along : 0);
            double z = centre.z + side.getStepZ() * 0.52 + (side.getAxis() == Direction.Axis.X ? along : 0);
            // Spark height climbs from the block's base as progress grows.
            level.sendParticles(ModParticles.spark(0x5CC8F2), x, pos.getY() + progress, z, 2, 0.02, 0.1, 0.02, 0.02);
        }
    }

    /** The swap: release the inventory, place the hextech block, and stamp the moment. */
    private static void finish(ServerLevel level, Pending pending) {
        BlockPos pos = pending.pos();
        // Drop whatever the old block held.
        if (level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        // This is read before the swap, since the water level is taken from the old state
        // afterwards.
        BlockState old = level.getBlockState(pos);
        BlockState next = pending.awakening().to().get().defaultBlockState();
        if (next.hasProperty(HorizontalDirectionalBlock.FACING)) {
            next = next.setValue(HorizontalDirectionalBlock.FACING, pending.facing());
        }
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, next, 3);

        // The cauldron's water carries across at the same fill level (each level is a third of 1000).
        if (old.is(Blocks.WATER_CAULDRON)
                && level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible) {
            // This runs after placement, because the crucible's block entity exists only then.
            // Levels 1, 2 and 3 give 333, 666 and 1000, since the multiply comes before the
            // integer divide.
            crucible.setWater(old.getValue(LayeredCauldronBlock.LEVEL) * 1000 / 3);
        }
        // The awakening player owns the new furnace.
        if (pending.player() != null && level.getBlockEntity(pos) instanceof HexFurnaceBlockEntity furnace) {
            // The player must still be found by this level. Otherwise the furnace stays unowned.
            Player player = level.getPlayerByUUID(pending.player());
            if (player != null) {
                furnace.setOwner(player);
            }
        }
        // Fire the quest matching the awakened block.
        if (pending.player() != null && level.getPlayerByUUID(pending.player()) instanceof ServerPlayer player) {
            // The quest id is the awakened block's registry path, so renaming the block changes
            // which quest fires.
            Quests.fire(player, Quests.awakened(BuiltInRegistries.BLOCK.getKey(next.getBlock()).getPath()));
        }

        Vec3 centre = Vec3.atCenterOf(pos);
        // Setting the high byte gives the colour full alpha.
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFF000000 | HEXTECH), centre.x, centre.y, centre.z,
                1, 0, 0, 0, 0);
        level.sendParticles(ModParticles.ring(HEXTECH), centre.x, centre.y, centre.z, 0, 1.3, 0, 0, 1.0);
        level.sendParticles(ModParticles.ring(HEXTECH), centre.x, pos.getY() + 0.05, centre.z, 0, 1.8, 1.0, 0, 1.0);
        level.sendParticles(ModParticles.glint(0xCFF3FF), centre.x, centre.y, centre.z, 16, 0.35, 0.35, 0.35, 0.08);
        level.sendParticles(ModParticles.spark(0x5CC8F2), centre.x, centre.y + 0.5, centre.z, 20, 0.4, 0.2, 0.4, 0.3);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 1.2F);
        level.playSound(null, centre.x, centre.y, centre.z, ModSounds.ORB_AWAKEN.get(), SoundSource.BLOCKS, 0.6F, 1.4F);
    }
}
