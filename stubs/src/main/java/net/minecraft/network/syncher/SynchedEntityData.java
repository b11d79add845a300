// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** An entity's synced values by slot. Slots are numbered per class, after its superclasses' slots. */
public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> SLOT_COUNTS = new HashMap<>();

    private final Object holder;
    private final Object[] values;

    private SynchedEntityData(Object holder, Object[] values) {
        this.holder = holder;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = SLOT_COUNTS.computeIfAbsent(owner, c -> {
            for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
                if (SLOT_COUNTS.containsKey(s)) return SLOT_COUNTS.get(s);
            }
            return 0;
        });
        SLOT_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            if (holder instanceof SyncedDataHolder h) h.onSyncedDataUpdated(accessor);
        }
    }

    /** Gives every slot its starting value; an owner that is a SyncedDataHolder hears of changes. */
    public static final class Builder {
        private final Object holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            // A second define of the same id overwrites the earlier value here, where Minecraft
            // throws IllegalStateException for a duplicate id.
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            // Slots below the highest defined id that were never defined stay null here, where
            // Minecraft's builder throws IllegalStateException for any undefined slot of the
            // class.
            int size = values.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] out = new Object[size];
            values.forEach((id, value) -> out[id] = value);
            return new SynchedEntityData(holder, out);
        }
    }
}
