package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.RuneShacklesBlockEntity;
import com.galtaria.hextale.registry.ModAttachments;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Keeps the creatures the rune shackles hold where they are held. The plate binds and renews; this
 * pins each bound creature every tick, just above the plate with no motion of its own, and lets go
 * once the hold runs out, the plate is gone, or the creature is no longer over it.
 *
 * <p>Only movement is stopped. The creature still ticks, so blows land on it as on anyone.
 */
public final class ShackleEvents {

    /**
     * A creature's hold: the plate holding it, as a packed position, and the last game tick the
     * hold lasts unless renewed. Kept as an unsaved attachment, so a hold never outlives a reload.
     */
    public record Shackle(long plate, long until) {}

    private ShackleEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ShackleEvents::onEntityTick);
    }

    private static void onEntityTick(EntityTickEvent.Pre event) {
        Entity held = event.getEntity();
        if (!(held.level() instanceof ServerLevel level) || !held.hasData(ModAttachments.SHACKLE)) {
            return;
        }
        Shackle shackle = held.getData(ModAttachments.SHACKLE);
        BlockPos plate = BlockPos.of(shackle.plate());
        if (shackle.until() < level.getGameTime()
                || !level.getBlockState(plate).is(ModBlocks.RUNE_SHACKLES.get())
                || !held.getBoundingBox().intersects(RuneShacklesBlockEntity.space(plate))) {
            held.removeData(ModAttachments.SHACKLE);
            return;
        }
        // Before its own tick, so nothing it was given since (a blow's knockback, a push) moves it.
        held.setDeltaMovement(Vec3.ZERO);
        held.setPos(held.getX(), plate.getY() + 1 + RuneShacklesBlockEntity.LIFT, held.getZ());
    }
}
