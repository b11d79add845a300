// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/**
 * A creature. Mob AI and steering are not rebuilt: a mob with its AI on falls and lands like any
 * body but never walks; one with its AI off stands where it was put.
 */
public abstract class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    /** No AI picks targets here. */
    public @Nullable LivingEntity getTarget() { return null; }

    @Override
    protected void travel() {
        if (!noAi) super.travel();
    }
}
