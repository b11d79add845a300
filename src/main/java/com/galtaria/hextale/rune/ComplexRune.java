package com.galtaria.hextale.rune;

/**
 * A composed rune: one essence (the action) acting on another (the target), keyed
 * {@code action_target}. Reversing the pair gives a different rune, so {@code fire_water}
 * and {@code water_fire} are two separate runes.
 * {@code index} is the rune's position in {@link ComplexRunes#all()}.
 */
public record ComplexRune(int index, Essence action, Essence target, RuneCategory category) {

    /** The lookup key, {@code action_target} (e.g. {@code fire_water}). */
    public String key() {
        return action.id() + "_" + target.id();
    }

    /** Label key, e.g. {@code rune.hextale.fire_water}. */
    public String translationKey() {
        return "rune.hextale." + key();
    }

    /**
     * Taken from the category, so every rune of one category shares a colour.
     */
    public int color() {
        return category.color();
    }

    /** The rune for the swapped pair: the target acting on the action. */
    public ComplexRune reversed() {
        // Never null for a registered rune, since its action and target always differ and every
        // distinct primal pair is in the table.
        return ComplexRunes.of(target, action);
    }
}
