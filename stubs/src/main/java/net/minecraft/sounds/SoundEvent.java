// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound by id. Sounds play nowhere in the stand-in. */
public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
