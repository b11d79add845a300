// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A zombie (and its kin: husks, drowned, zombie villagers). */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineAttributes(AttributeMap attributes) {
        attributes.getInstance(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
        attributes.getInstance(Attributes.ARMOR).setBaseValue(2.0);
    }
}
