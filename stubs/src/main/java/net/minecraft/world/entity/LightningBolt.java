// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

/**
 * A lightning bolt. Its first tick emits the lightning-strike game event at its position (caused by
 * the bolt); on each of its ticks it strikes every entity within {@link #REACH} blocks not struck
 * yet, unless an EntityStruckByLightningEvent listener spares it: the entity catches fire and takes
 * {@link #DAMAGE}. It vanishes two ticks after the first. Fire on blocks and rod powering are not simulated.
 */
public class LightningBolt extends Entity {
    private static final double REACH = 3.0;
    private static final float DAMAGE = 5.0F;

    private int life = 2;
    private final Set<Entity> struck = new HashSet<>();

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
        if (level() instanceof ServerLevel server) strike(server);
        if (--life < 0) discard();
    }

    private void strike(ServerLevel server) {
        for (Entity entity : server.getEntitiesOfClass(Entity.class, getBoundingBox().inflate(REACH),
                entity -> entity != this && entity.isAlive() && !struck.contains(entity))) {
            struck.add(entity);
            if (NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(entity)).isCanceled()) continue;
            entity.igniteForSeconds(8.0F);
            entity.hurtServer(server, damageSources().lightningBolt(), DAMAGE);
        }
    }

    @Override
    public boolean isPickable() { return false; }
}
