// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.component;

import net.minecraft.sounds.SoundEvents;

/** Starting points for consumables. */
public final class Consumables {
    public static final Consumable DEFAULT_FOOD = defaultFood().build();
    public static final Consumable DEFAULT_DRINK = defaultDrink().build();

    private Consumables() {
    }

    public static Consumable.Builder defaultFood() {
        return Consumable.builder().consumeSeconds(1.6F).sound(SoundEvents.GENERIC_EAT);
    }

    public static Consumable.Builder defaultDrink() {
        return Consumable.builder().consumeSeconds(1.6F).sound(SoundEvents.GENERIC_DRINK);
    }
}
