package com.galtaria.hextale.essence;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A volume-capped essence container. Anything holding essence can embed one and
 * persist it with {@link #save}/{@link #load} under its own key.
 */
public final class EssenceTank {

    private final int capacity;
    /**
     * Never null: EMPTY when constructed, and again when load finds no stored value.
     */
    private EssenceMix contents = EssenceMix.EMPTY;

    public EssenceTank(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    public EssenceMix contents() {
        return contents;
    }

    /** Stored volume. */
    public int amount() {
        return contents.total();
    }

    /** Free space. */
    public int space() {
        return capacity - contents.total();
    }

    public boolean isEmpty() {
        return contents.isEmpty();
    }

    /** Replace the contents outright. */
    public void set(EssenceMix essence) {
        this.contents = essence;
    }

    /**
     * Take as much of {@code offer} as fits. Returns the accepted volume (0 when
     * the tank is full).
     */
    public int fill(EssenceMix offer, boolean simulate) {
        // Example: capacity 100 holding 70, offer of 50 gives part(30). 30 is returned, and 30 is
        // added unless simulating.
        EssenceMix taken = offer.part(Math.min(space(), offer.total()));
        if (!simulate) {
            contents = contents.plus(taken);
        }
        return taken.total();
    }

    /**
     * Give up to {@code amount} volume of the contents and return what was given.
     */
    public EssenceMix drain(int amount, boolean simulate) {
        // The part taken from the contents is what gets returned. A simulated drain leaves
        // contents unchanged.
        EssenceMix out = contents.part(amount);
        if (!simulate) {
            contents = contents.minus(out);
        }
        return out;
    }

    /** Subtract {@code essence} from the contents. */
    public void remove(EssenceMix essence) {
        contents = contents.minus(essence);
    }

    public void save(ValueOutput output, String key) {
        output.store(key, EssenceMix.CODEC, contents);
    }

    public void load(ValueInput input, String key) {
        // A missing key loads as an empty tank, not an error.
        contents = input.read(key, EssenceMix.CODEC).orElse(EssenceMix.EMPTY);
    }
}
