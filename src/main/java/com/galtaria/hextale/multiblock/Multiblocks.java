package com.galtaria.hextale.multiblock;

import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.multiblock.MultiblockPattern.Placement;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.research.ResearchTopic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The registry of multiblocks, and the rite that builds them.
 *
 * <p>A multiblock forms when an item that activates it is used on a block whose surroundings
 * match its {@linkplain Multiblock#pattern() pattern}.
 *
 * @see Multiblock
 * @see MultiblockCore
 */
public final class Multiblocks {

    /** Multiblocks by id, in registration order. */
    private static final Map<String, Multiblock> ALL = new LinkedHashMap<>();

    /**
     * Controllers currently being broken apart, so that replacing their cells does not start
     * {@link #breakApart} again for the same structure.
     */
    private static final Set<BlockPos> BREAKING = new HashSet<>();

    /** One row of the pattern rises per this many ticks. */
    private static final int WAVE_STEP = 3;

    /**
     * A forming in progress: the cells a structure is settling into, rising row by row from
     * {@link #bottom} to {@link #top}. Animated from {@link #onLevelTick}.
     */
    private record Wave(ServerLevel level, List<BlockPos> cells, int bottom, int top, long start) {
    }

    /**
     * Holds the waves of every level at once; onLevelTick advances only those whose level is the
     * one ticking.
     */
    private static final List<Wave> WAVES = new ArrayList<>();

    // --- The registry ------------------------------------------------------------------------

    public static final BigEssenceJar BIG_ESSENCE_JAR = register(new BigEssenceJar());
    /**
     * ALL must stay declared above these fields, because static fields initialise top to bottom
     * and register needs the map. Declaration order is also the order find tries multiblocks in,
     * so when two could fit the same click with the same item, the earlier one forms.
     */
    public static final HexFoundry HEX_FOUNDRY = register(new HexFoundry());

    private static <T extends Multiblock> T register(T multiblock) {
        // A duplicate id fails class initialisation, so no two multiblocks can share an id.
        if (ALL.put(multiblock.id(), multiblock) != null) {
            throw new IllegalStateException("Two multiblocks named " + multiblock.id());
        }
        return multiblock;
    }

    private Multiblocks() {
    }

    /** Hooks the formation rite onto the game bus. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(Multiblocks::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Multiblocks::onLevelTick);
    }

    /** All multiblocks, in registration order. */
    public static List<Multiblock> all() {
        // A copy, so callers cannot add to or remove from the registry.
        return List.copyOf(ALL.values());
    }

    public static @Nullable Multiblock byId(String id) {
        return ALL.get(id);
    }

    /** The inverse of a rotation. */
    public static Rotation inverse(Rotation rotation) {
        // NONE and CLOCKWISE_180 undo themselves, so only the two quarter turns swap.
        return switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        };
    }

    // --- Forming -----------------------------------------------------------------------------

    /** Finds the first multiblock activated by {@code stack} whose pattern fits around {@code clicked}. */
    public static Optional<Map.Entry<Multiblock, Placement>> find(Level level, BlockPos clicked, ItemStack stack) {
        for (Multiblock multiblock : ALL.values()) {
            if (!multiblock.activatedBy(stack)) {
                continue;
            }
            Optional<Placement> placement = multiblock.pattern().find(level, clicked);
            if (placement.isPresent()) {
                return Optional.of(Map.entry(multiblock, placement.get()));
            }
        }
        return Optional.empty();
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        Optional<Map.Entry<Multiblock, Placement>> found = find(level, event.getPos(), event.getItemStack());
        if (found.isEmpty()) {
            return;
        }

        // Without the multiblock's research topic, nothing forms and the click goes on as usual.
        ResearchTopic topic = found.get().getKey().topic();
        // A null topic needs no research. Both sides run this check: the client reads its own
        // known topics, the server the player's research.
        boolean researched = topic == null
                || (level.isClientSide() ? ClientKnowledge.get() : Research.of(event.getEntity()))
                        .researched(topic);
        if (!researched) {
            // The locked message is sent only from the server side.
            if (event.getEntity() instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("research.hextale.locked",
                        Component.translatable(topic.translationKey()).withColor(topic.color())));
            }
            return;
        }

        // Cancelled on both sides so the item's usual use does not happen; the forming itself runs
        // only on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level instanceof ServerLevel serverLevel && event.getEntity() instanceof ServerPlayer player) {
            // Players in creative keep the activating item.
            if (!player.getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
            sprinkle(serverLevel, event.getHitVec().getLocation());
            form(serverLevel, found.get().getKey(), found.get().getValue(), player);
        }
    }

    /**
     * Builds a multiblock's controller at the placed anchor and binds every other cell to it.
     * The previous state of every cell is recorded so it can be put back exactly.
     */
    public static void form(ServerLevel level, Multiblock multiblock, Placement placement,
            @Nullable ServerPlayer player) {
        MultiblockPattern pattern = multiblock.pattern();
        BlockPos controllerPos = pattern.controllerPos(placement);

        // Every cell the placement resolves to is remembered before anything is replaced.
        List<BlockPos> cells = new ArrayList<>();
        // Parallel to cells: originals.get(i) is the state cells.get(i) had before forming. All
        // are read before any block is replaced.
        List<BlockState> originals = new ArrayList<>();
        for (MultiblockPattern.Cell cell : pattern.cells()) {
            BlockPos pos = placement.at(cell.x(), cell.y(), cell.z());
            cells.add(pos);
            originals.add(level.getBlockState(pos));
        }
        // The controller's previous state is kept in its Formed record rather than in a part,
        // since its position gets no part block.
        BlockState original = level.getBlockState(controllerPos);
        level.setBlock(controllerPos, multiblock.controller(placement), Block.UPDATE_ALL);
        // If the controller state carries no MultiblockCore, no record is kept and breakApart will
        // later do nothing.
        if (level.getBlockEntity(controllerPos) instanceof MultiblockCore core) {
            core.setFormed(new MultiblockCore.Formed(multiblock.id(), placement, original));
        }

        BlockState part = ModBlocks.MULTIBLOCK_PART.get().defaultBlockState();
        for (int i = 0; i < cells.size(); i++) {
            BlockPos pos = cells.get(i);
            // The controller position may be one of the cells; skipping it keeps the controller
            // from being overwritten by a part.
            if (pos.equals(controllerPos)) {
                continue;
            }
            level.setBlock(pos, part, Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity entity) {
                entity.bind(controllerPos, originals.get(i));
            }
        }

        // The structure then lights up row by row from bottom to top, driven by onLevelTick.
        multiblock.showForming(level, cells, controllerPos);
        // An empty pattern falls back to the controller's row, so bottom equals top.
        int bottom = cells.stream().mapToInt(Vec3i::getY).min().orElse(controllerPos.getY());
        int top = cells.stream().mapToInt(Vec3i::getY).max().orElse(controllerPos.getY());
        // The wave is timed from the current game time. With rows 60 to 62 and WAVE_STEP 3, rows
        // light at ages 0, 3 and 6, and the wave is dropped at age 9.
        WAVES.add(new Wave(level, cells, bottom, top, level.getGameTime()));

        // Without a player, the structure still forms but no message is sent and onFormed is not
        // called.
        if (player != null) {
            player.sendOverlayMessage(multiblock.formedMessage());
            multiblock.onFormed(player, controllerPos);
        }
    }

    /** Particles and a sound where the activating item touched the block. */
    private static void sprinkle(ServerLevel level, Vec3 at) {
        level.sendParticles(ModParticles.glint(0xFFD27A), at.x, at.y, at.z, 14, 0.25, 0.25, 0.25, 0.04);
        level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, 10, 0.2, 0.2, 0.2, 0.02);
        // With a count of 0, the four values after it are sent as one particle's motion rather
        // than as spread; the ring takes the first as its radius.
        level.sendParticles(ModParticles.ring(0x5CC8F2), at.x, at.y, at.z, 0, 0.9, 0.0, 0.0, 1.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SAND_PLACE, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    /**
     * Advances each wave in this level by one row every {@link #WAVE_STEP} ticks, and drops it
     * once it has passed its top row.
     */
    private static void onLevelTick(LevelTickEvent.Post event) {
        if (WAVES.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        WAVES.removeIf(wave -> {
            // Waves of other levels stay in the list untouched.
            if (wave.level() != level) {
                return false;
            }
            long age = now - wave.start();
            // Rows advance only on ages that are multiples of WAVE_STEP, counted from the wave's
            // start.
            if (age % WAVE_STEP != 0) {
                return false;
            }
            // For example, bottom 60 at age 6 gives row 62.
            int y = wave.bottom() + (int) (age / WAVE_STEP);
            if (y > wave.top()) {
                return true;
            }

            // A glint on each cell of this row, and a ring around the row's extent.
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            for (BlockPos pos : wave.cells()) {
                if (pos.getY() != y) {
                    continue;
                }
                minX = Math.min(minX, pos.getX());
                maxX = Math.max(maxX, pos.getX() + 1.0);
                minZ = Math.min(minZ, pos.getZ());
                maxZ = Math.max(maxZ, pos.getZ() + 1.0);
                level.sendParticles(ModParticles.glint(0xCFF3FF), pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, 1, 0.35, 0.35, 0.35, 0.01);
            }
            // False only when no cell lies in this row, as with a gap in the pattern; then no ring
            // is drawn.
            if (minX < maxX) {
                // A row 3 blocks wide and 2 deep gives a radius of 2.25.
                double radius = Math.max(maxX - minX, maxZ - minZ) * 0.75;
                level.sendParticles(ModParticles.ring(0x5CC8F2), (minX + maxX) / 2.0, y + 0.05,
                        (minZ + maxZ) / 2.0, 0, radius, 1.0, 0.0, 1.0);
            }
            return false;
        });
    }

    // --- Breaking ----------------------------------------------------------------------------

    /**
     * Lets the whole structure down around whatever just left it: parts become their original
     * blocks and the controller its original state. The cell at {@code removed} is left alone.
     */
    public static void breakApart(ServerLevel level, BlockPos controllerPos, BlockPos removed) {
        BlockEntity entity = level.getBlockEntity(controllerPos);
        // Without a MultiblockCore at the controller position, formed is null and nothing is
        // restored.
        breakApart(level, controllerPos, removed,
                entity instanceof MultiblockCore core ? core.formed() : null);
    }

    /**
     * Lets the structure down using the given formation record. Does nothing without a record, for
     * an unknown multiblock, or while this controller is already being broken apart.
     */
    public static void breakApart(ServerLevel level, BlockPos controllerPos, BlockPos removed,
            MultiblockCore.@Nullable Formed formed) {
        if (BREAKING.contains(controllerPos) || formed == null) {
            return;
        }
        Multiblock multiblock = byId(formed.multiblock());
        if (multiblock == null) {
            return;
        }
        // Restoring cells can lead back into breakApart for this same controller; the guard stops
        // that. The finally block clears the guard even if a setBlock throws, so the controller is
        // not left blocked.
        BREAKING.add(controllerPos);
        try {
            for (MultiblockPattern.Cell cell : multiblock.pattern().cells()) {
                BlockPos pos = formed.placement().at(cell.x(), cell.y(), cell.z());
                // The removed cell already holds whatever replaced it.
                if (pos.equals(removed)) {
                    continue;
                }
                if (pos.equals(controllerPos)) {
                    level.setBlock(pos, formed.original(), Block.UPDATE_ALL);
                } else if (level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity part
                        && part.controller().equals(controllerPos)) {
                    level.setBlock(pos, part.original(), Block.UPDATE_ALL);
                }
            }
        } finally {
            BREAKING.remove(controllerPos);
        }
        // Plays even when no cell was restored.
        level.playSound(null, controllerPos, multiblock.breakSound(), SoundSource.BLOCKS, 0.6f, 0.8f);
    }
}
