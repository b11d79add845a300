package com.galtaria.hextale.block;

import net.minecraft.util.Mth;

/**
 * The oak table's animation clock: two spinning phases, a glow level and the loupe's
 * progress, eased towards targets that depend on whether the table is drawing.
 */
public final class TableAnimation {
    // Resting and drawing spin speeds in degrees per tick for the outer and inner parts.
    private static final float IDLE_OUTER = 0.9f;
    private static final float IDLE_INNER = 1.6f;
    private static final float DRAWING_OUTER = 4.5f;
    private static final float DRAWING_INNER = 7.0f;

    public float outerPhase;
    public float innerPhase;
    public float glow = 0.5f;
    public float loupe;        // 0 = holstered .. 1 = at the eye
    private float outerSpeed = IDLE_OUTER;
    private float innerSpeed = IDLE_INNER;
    private float lastTime = Float.NaN;

    /** Advances by the time elapsed since the last call (capped at 5 ticks), easing the
     *  speeds towards their targets. */
    public void update(float time, boolean drawing, float flare, boolean looking) {
        // The first call yields dt 0 so nothing jumps; going back in time clamps to 0 and long
        // gaps clamp to 5 ticks.
        float dt = Float.isNaN(lastTime) ? 0.0f : Mth.clamp(time - lastTime, 0.0f, 5.0f);
        lastTime = time;
        // About 8% of the gap is closed per tick; with dt capped at 5 the factor never exceeds
        // 0.4.
        float ease = Math.min(1.0f, dt * 0.08f);
        // Each unit of flare adds 18 (outer) and 26 (inner) degrees per tick.
        float targetOuter = (drawing ? DRAWING_OUTER : IDLE_OUTER) + flare * 18.0f;
        float targetInner = (drawing ? DRAWING_INNER : IDLE_INNER) + flare * 26.0f;
        outerSpeed += (targetOuter - outerSpeed) * ease;
        innerSpeed += (targetInner - innerSpeed) * ease;
        outerPhase = (outerPhase + outerSpeed * dt) % 360f;
        innerPhase = (innerPhase + innerSpeed * dt) % 360f;
        glow += ((drawing ? 1.0f : 0.5f) - glow) * ease;
        // Raising takes 27 ticks; lowering runs 1.5 times faster, 18 ticks.
        loupe = Mth.clamp(loupe + (looking ? dt : -dt * 1.5f) / LOUPE_TICKS, 0.0f, 1.0f);
    }

    public static final float LOUPE_TICKS = 27.0f;
}
