package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModTags;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The drain valve's logic (see {@link DrainValveBlock}): while open it draws essence from the
 * pipes on its horizontal sides and accepts pushed essence and water up to a per-tick budget.
 * Drips fall out below the valve, and the essence it lets out soaks the ground beneath into
 * magic stone.
 */
public class DrainValveBlockEntity extends BlockEntity
        implements EssenceNetwork.Receiver, EssenceNetwork.WaterReceiver {
    /** Essence drops accepted per game tick.*/
    public static final int DROPS_PER_TICK = 4;
    /** Water accepted per game tick.*/
    public static final int WATER_PER_TICK = 100;

    /**
     * blockEvent id: a drip - data 0 = bare water, 255 = no dominant essence, else 1 + the dominant {@link Essence}.
     */
    private static final int EVENT_POUR = 1;

    /**
     * Essence soaked per block of magic stone made beneath the valve.
     */
    public static final int ESSENCE_PER_STONE = 16;

    /**
     * How many blocks below the valve are searched for ground to soak.
     */
    public static final int FALL = 6;

    /**
     * MIN_VALUE makes the first roll() always reset the budgets.
     */
    private long tick = Long.MIN_VALUE;
    private int dropsThisTick;
    private int waterThisTick;
    /**
     * Half of MIN_VALUE lets gameTime - lastSplash pass the 4-tick check the first time. With
     * MIN_VALUE itself, the subtraction would overflow to a negative number.
     */
    private long lastSplash = Long.MIN_VALUE / 2;  // game time of the last drip effect

    /**
     * Essence banked toward the next magic stone (see {@link #ESSENCE_PER_STONE}).*/
    private int soaked;

    public DrainValveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRAIN_VALVE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  DrainValveBlockEntity valve) {
        // an open valve pulls from each horizontal side every 5 ticks
        if (!state.getValue(DrainValveBlock.OPEN) || level.getGameTime() % 5 != 0) return;
        // An open valve pulls from each horizontal side every 5 ticks, up to DROPS_PER_TICK per
        // side.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            var got = EssenceNetwork.draw(level, pos, side, DROPS_PER_TICK, valve);
            if (!got.isEmpty()) {
                valve.splash(got);
                valve.soak(got.total());
            }
        }
    }

    private boolean open() {
        return getBlockState().getValue(DrainValveBlock.OPEN);
    }

    /**
     * Resets the head's budgets on a new game-tick.
     */
    private void roll() {
        long now = level == null ? 0L : level.getGameTime();
        if (now != tick) {
            tick = now;
            dropsThisTick = 0;
            waterThisTick = 0;
        }
    }

    @Override
    public int receive(Direction side, EssenceMix mix, boolean simulate) {
        if (!open() || !side.getAxis().isHorizontal()) return 0;
        // One budget is shared by all sides within a game tick. If two pushes of 3 drops arrive,
        // the first gets 3 and the second gets 1.
        roll();
        // take whole drops until this tick's budget is spent
        int accepted = Math.min(mix.total(), DROPS_PER_TICK - dropsThisTick);
        if (accepted > 0 && !simulate) {
            dropsThisTick += accepted;
            // The drip tint comes from the whole offered mix, even if only part of it was
            // accepted.
            splash(mix);
            soak(accepted); // only what was let out counts toward stone
        }
        return Math.max(0, accepted);
    }

    @Override
    public int receiveWater(Direction side, int amount, boolean simulate) {
        if (!open() || !side.getAxis().isHorizontal()) return 0;
        roll();
        int accepted = Math.min(amount, WATER_PER_TICK - waterThisTick);
        if (accepted > 0 && !simulate) {
            waterThisTick += accepted;
            // Water only drips; it never adds to the magic-stone bank.
            splash(null);
        }
        return Math.max(0, accepted);
    }

    // --- magic stone ----------------------------------------------------------

    /**
     * Banks let-out essence and, for each {@link #ESSENCE_PER_STONE} banked, turns the next soaking block below into magic stone.
     */
    private void soak(int amount) {
        // Banking and stone-making happen only on the server.
        if (!(level instanceof ServerLevel server)) return;
        soaked += amount;
        // One stone per 16 banked. Banking 40 makes two stones and leaves 8.
        while (soaked >= ESSENCE_PER_STONE) {
            BlockPos target = soakTarget(server);
            if (target == null) {
                soaked = 0; // nothing below to soak: the banked essence is lost.
                break;
            }
            soaked -= ESSENCE_PER_STONE;
            BlockState damed = ModBlocks.MAGIC_STONE.get().defaultBlockState();
            server.setBlockAndUpdate(target, damed);
            server.gameEvent(GameEvent.BLOCK_CHANGE, target, GameEvent.Context.of(damed));
            // block-change effect + sound
            server.levelEvent(2014, target, Block.getId(damed));
            server.playSound(null, target, SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.BLOCKS,
                    0.7f, 0.8f);
        }
        // Marks the entity dirty so the new bank value is saved.
        setChanged();
    }

    /**
     * The soaking block under the valve to turn into stone, or null when liquid lies below, nothing
     * solid is within {@link #FALL} blocks, or no soaking block around the landing spot has free space above.
     */
    private @Nullable BlockPos soakTarget(ServerLevel server) {
        BlockPos.MutableBlockPos at = worldPosition.mutable();
        // The first block that is neither air nor fluid within FALL blocks is the landing. Fluid
        // at any step, or air all the way down, gives null.
        for (int d = 0; d < FALL; d++) {
            at.move(Direction.DOWN);
            BlockState under = server.getBlockState(at);
            if (!under.getFluidState().isEmpty()) return null; // liquid below: nothing soaks
            if (under.isAir()) {
                if (d == FALL - 1) return null; // only open air within reach
            } else {
                break; // the first block that stops the fall
            }
        }
        BlockPos landing = at.immutable();
        // Search the landing block and its neighbours for the closest soaking block with nothing
        // solid above it; equally close candidates are picked at random.
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;
        int ties = 0;
        var rng = server.getRandom();
        // This checks the 3x3 ring at the landing's height. The score is 0 for the centre, 1 for
        // edge neighbours and 2 for corners, so an eligible landing block always wins.
        for (BlockPos candidate : BlockPos.betweenClosed(landing.offset(-1, 0, -1),
                landing.offset(1, 0, 1))) {
            if (server.getBlockState(candidate).is(ModTags.SOAKS_ESSENCE)
                    && server.getBlockState(candidate.above())
                    .getCollisionShape(server, candidate.above()).isEmpty()) {
                int score = Math.abs(candidate.getX() - landing.getX())
                        + Math.abs(candidate.getZ() - landing.getZ());
                // For a tie, ++ties followed by nextInt(ties) == 0 replaces the pick with chance
                // 1/ties.
                if (score < bestScore) {
                    // Copied because betweenClosed reuses one mutable position while iterating.
                    best = candidate.immutable();
                    bestScore = score;
                    ties = 1;
                } else if (score == bestScore && rng.nextInt(++ties) == 0) {
                    // reservoir pick: every equally-close candidate is equally likely.
                    best = candidate.immutable();
                }
            }
        }
        return best;
    }

    /**
     * Essence banked toward the next magic stone.*/
    public int soaked() {
        return soaked;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        soaked = input.getIntOr("soaked", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("soaked", soaked);
    }

    /**
     * Asks the clients to drip, at most once every 4 ticks, tinted by the mix's dominant essence
     * ({@code null} for water). Cosmetic only.
     */
    private void splash(@Nullable EssenceMix mix) {
        // the event data carries the colour code
        int tint = 0;
        // 0 means water. A mix with no positive amount stays 0xFF. Otherwise the tint is the
        // ordinal + 1 of the largest essence; on a tie, the first one in map order wins.
        if (mix != null) {
            tint = 0xFF;
            int max = 0;
            for (var e : mix.asMap().entrySet()) {
                if (e.getValue() > max) {
                    max = e.getValue();
                    tint = e.getKey().ordinal() + 1;
                }
            }
        }
        // Drip effects are limited to once every 4 ticks, separately from the essence and water
        // budgets.
        if (level != null && level.getGameTime() - lastSplash >= 4) {
            lastSplash = level.getGameTime();
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_POUR, tint);
            if (level.getRandom().nextInt(4) == 0) {
                level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY,
                        SoundSource.BLOCKS, 0.25f, 1.4f);
            }
        }
    }

    @Override
    public boolean triggerEvent(int id, int tint) {
        // Particles are drawn on the client only; other event ids go to super.
        if (id == EVENT_POUR && level != null && !level.isClientSide()) return true; // server passes the drip on to clients
        if (id == EVENT_POUR && level != null && level.isClientSide()) {
            RandomSource rng = level.getRandom();
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() - 0.05;
            double z = worldPosition.getZ() + 0.5;
            // water blue, dark when no essence dominates, else the dominant essence's colour
            int color = tint == 0 ? 0xA6DCF6
                    : tint > Essence.COUNT ? 0x2A2433
                    : Essence.values()[tint - 1].color();
            // a short trail of falling drops below the valve
            for (int i = 0; i < 5; i++) {
                level.addParticle(ModParticles.drop(color),
                        x + (rng.nextDouble() - 0.5) * 0.08, y - i * 0.07,
                        z + (rng.nextDouble() - 0.5) * 0.08,
                        0, -0.08 - i * 0.03, 0);
            }
            // essence drips leave a drifting wisp a third of the time; bare water never does
            if (tint != 0 && rng.nextInt(3) == 0) {
                level.addParticle(ModParticles.wisp(color), x, y - 0.1, z,
                        (rng.nextDouble() - 0.5) * 0.01, 0.004, (rng.nextDouble() - 0.5) * 0.01);
            }
            return true;
        }
        return super.triggerEvent(id, tint);
    }
}
