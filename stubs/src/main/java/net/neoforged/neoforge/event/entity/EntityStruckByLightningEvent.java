// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;

/** A bolt is about to strike an entity; cancelled, the entity is spared. */
public class EntityStruckByLightningEvent extends EntityEvent implements ICancellableEvent {
    public EntityStruckByLightningEvent(Entity entity) {
        super(entity);
    }
}
