// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** An advancement: its parent and its named criteria (all must be met). Display and rewards are not kept. */
public record Advancement(Optional<Identifier> parent, Map<String, Criterion<?>> criteria) {
}
