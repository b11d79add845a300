// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.server.level.ServerPlayer;

/** A trigger whose criteria are met when a player's event passes their conditions. */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final List<Listener<T>> listeners = new ArrayList<>();

    @Override
    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeAllListeners() {
        listeners.clear();
    }

    /** Awards every listening criterion whose conditions pass; with no listeners nothing happens. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (Listener<T> listener : List.copyOf(listeners)) {
            if (test.test(listener.conditions())) {
                listener.manager().award(player, listener.advancement(), listener.criterion());
            }
        }
    }

    /** The conditions of one criterion. */
    public interface SimpleInstance {
        /** The condition on the player, if any; the stand-in tests none. */
        Optional<ContextAwarePredicate> player();
    }
}
