// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.advancements.criterion;

/** A condition on the player a criterion is tested for; the mod's criteria set none. */
public final class ContextAwarePredicate {
    private ContextAwarePredicate() {
    }
}
