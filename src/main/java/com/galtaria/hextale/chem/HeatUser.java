package com.galtaria.hextale.chem;

/**
 * Implemented by things that can draw heat.
 */
public interface HeatUser {
    /** Whether heat is wanted right now. */
    boolean wantsHeat();
}
