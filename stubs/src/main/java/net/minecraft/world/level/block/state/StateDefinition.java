// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state an owner can take: the full product of its properties' values. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Properties keep the order in which they were added, and that order sets the order of the
        // states and of each state's values; Minecraft sorts properties by name instead.
        this.propertiesByName = new LinkedHashMap<>();
        for (Property<?> property : properties) propertiesByName.put(property.getName(), property);

        // Each state is keyed by its values in property order.
        List<List<Comparable<?>>> combos = new ArrayList<>();
        combos.add(List.of());
        for (Property<?> property : properties) {
            List<List<Comparable<?>>> next = new ArrayList<>();
            for (List<Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    List<Comparable<?>> longer = new ArrayList<>(combo);
                    longer.add(value);
                    next.add(longer);
                }
            }
            combos = next;
        }
        Map<List<Comparable<?>>, S> byValues = new HashMap<>();
        List<S> all = new ArrayList<>(combos.size());
        for (List<Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) values.put(properties.get(i), combo.get(i));
            S state = factory.create(owner, java.util.Collections.unmodifiableMap(values));
            byValues.put(combo, state);
            all.add(state);
        }
        for (int s = 0; s < all.size(); s++) {
            List<Comparable<?>> combo = combos.get(s);
            Map<Property<?>, Map<Comparable<?>, S>> neighbours = new HashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                Map<Comparable<?>, S> row = new HashMap<>();
                for (Comparable<?> value : properties.get(i).getPossibleValues()) {
                    List<Comparable<?>> other = new ArrayList<>(combo);
                    other.set(i, value);
                    row.put(value, byValues.get(other));
                }
                neighbours.put(properties.get(i), row);
            }
            all.get(s).setNeighbours(neighbours);
        }
        this.states = List.copyOf(all);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    /** The first state: every property at its first value. */
    public S any() {
        return states.getFirst();
    }

    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    @Override
    public String toString() {
        return "StateDefinition{" + owner + ", " + propertiesByName.keySet() + "}";
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Only a repeated name is rejected here; Minecraft also rejects a property with
                // fewer than two values or a name outside lowercase letters, digits and
                // underscores.
                for (Property<?> known : properties) {
                    if (known.getName().equals(property.getName())) {
                        throw new IllegalArgumentException(owner + " has a property named " + property.getName() + " twice");
                    }
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
