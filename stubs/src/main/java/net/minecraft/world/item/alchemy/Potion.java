// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

/** A brewed potion kind: its name and the effects it gives. */
public record Potion(String name, List<MobEffectInstance> effects) {
}
