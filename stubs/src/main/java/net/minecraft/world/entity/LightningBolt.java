// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A lightning bolt. Its first tick emits the lightning-strike game event at its position (caused by
 * the bolt); it vanishes two ticks later. Fire, entity strikes and rod powering are not simulated.
 */
public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (life == 2 && !level().isClientSide()) {
            level().gameEvent(GameEvent.LIGHTNING_STRIKE, position(), GameEvent.Context.of(this));
        }
        if (--life < 0) discard();
    }

    @Override
    public boolean isPickable() { return false; }
}
