// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A cow. */
public class Cow extends AgeableMob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineAttributes(AttributeMap attributes) {
        attributes.getInstance(Attributes.MAX_HEALTH).setBaseValue(10.0);
        attributes.getInstance(Attributes.MOVEMENT_SPEED).setBaseValue(0.2);
    }
}
