// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.advancements;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/**
 * One criterion: the trigger id and its decoded conditions. A trigger the stand-in does not
 * register (most vanilla ones) leaves {@code trigger} null; such a criterion is never met.
 */
public record Criterion<T>(Identifier triggerId, @Nullable CriterionTrigger<T> trigger, @Nullable T conditions) {
}
