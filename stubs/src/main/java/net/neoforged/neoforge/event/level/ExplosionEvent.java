// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Events of an explosion, posted on NeoForge.EVENT_BUS. */
public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** The explosion has gathered whom it will hit; listeners may take entities off the list. */
    public static class Detonate extends ExplosionEvent {
        private final List<Entity> affectedEntities;

        public Detonate(Level level, List<Entity> affectedEntities) {
            super(level);
            this.affectedEntities = affectedEntities;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
