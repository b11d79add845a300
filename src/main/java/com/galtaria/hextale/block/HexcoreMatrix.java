/*
 * Animates 26 cube tiles (six faces, twelve edges and eight corners) through random quarter turns
 * of one layer at a time. update takes the current time: it makes a finished turn permanent, then
 * may pick a new axis, direction and layer and mark the tiles in it. pose gives each tile's
 * rotation for drawing, easing the running turn in on top of its stored orientation. twisting
 * reports whether a turn is under way.
 */
package com.galtaria.hextale.block;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HexcoreMatrix {
    public static final String[] TILES = {
            "tile_px", "tile_nx", "tile_py", "tile_ny", "tile_pz", "tile_nz",
            "tile_pypz", "tile_pynz", "tile_nypz", "tile_nynz", "tile_pxpz", "tile_pxnz", "tile_nxpz", "tile_nxnz", "tile_pxpy", "tile_pxny", "tile_nxpy", "tile_nxny",
            "tri_ppp", "tri_ppn", "tri_pnp", "tri_pnn", "tri_npp", "tri_npn", "tri_nnp", "tri_nnn",
    };
    public static final Vector3f[] NORMALS = new Vector3f[TILES.length];

    static {
        for (int i = 0; i < TILES.length; i++) NORMALS[i] = normal(TILES[i]);
    }

    private final Quaternionf[] orientation = new Quaternionf[TILES.length];
    private final boolean[] moving = new boolean[TILES.length];
    private int axis;
    private int direction = 1;
    private float start = Float.NaN;
    private float length;
    private float nextAt = Float.NaN;

    public HexcoreMatrix() {
        for (int i = 0; i < TILES.length; i++) orientation[i] = new Quaternionf();
    }

    public void update(float time, float interval, float duration, RandomSource random) {
        // A turn is made permanent once it has run its length, or if time has moved back before
        // its start.
        if (!Float.isNaN(start) && (time >= start + length || time < start)) commit();
        // Reschedules when no time is set or the pending one is over four intervals ahead: with
        // interval 2 and nextAt 20 at time 11, the new nextAt falls in 11 to 13.
        if (Float.isNaN(nextAt) || time < nextAt - interval * 4f) {
            nextAt = time + interval * random.nextFloat();
        }
        if (!Float.isNaN(start) || !(time >= nextAt)) return;
        axis = random.nextInt(3);
        direction = random.nextBoolean() ? 1 : -1;
        int layer = random.nextInt(3) - 1;
        Vector3f current = new Vector3f();
        boolean any = false;
        for (int i = 0; i < TILES.length; i++) {
            orientation[i].transform(NORMALS[i], current);
            float along = current.get(axis);
            // Along an axis, rotated directions have components of size 0 or 1 for faces, 0 or
            // about 0.707 for edges and about 0.577 for corners, so 0.3 cleanly separates zero
            // from non-zero.
            moving[i] = layer > 0 ? along > 0.3f : layer < 0 ? along < -0.3f : Math.abs(along) <= 0.3f;
            any |= moving[i];
        }
        if (any) {
            start = time;
            length = duration;
        }
        // This is set even when no tile was picked; the next turn is due after duration plus 0.6
        // to 1.4 intervals.
        nextAt = time + duration + interval * (0.6f + 0.8f * random.nextFloat());
    }

    public Quaternionf pose(int index, float time) {
        Quaternionf pose = new Quaternionf(orientation[index]);
        if (!Float.isNaN(start) && moving[index]) {
            float t = Mth.clamp((time - start) / length, 0f, 1f);
            // Smoothstep easing: t 0.25 gives 0.15625 and t 0.5 gives 0.5, so the turn starts and
            // ends slowly.
            float eased = t * t * (3f - 2f * t);
            twist(axis, direction * (float) (Math.PI / 2) * eased).mul(orientation[index], pose);
        }
        return pose;
    }

    public boolean twisting() {
        return !Float.isNaN(start);
    }

    /**
     * Premultiplies the full quarter turn, as pose does at t 1, so the stored orientation matches
     * the last drawn pose.
     */
    private void commit() {
        Quaternionf quarter = twist(axis, direction * (float) (Math.PI / 2));
        for (int i = 0; i < TILES.length; i++) {
            if (!moving[i]) continue;
            quarter.mul(orientation[i], orientation[i]);
            orientation[i].normalize();
            moving[i] = false;
        }
        start = Float.NaN;
    }

    private static Quaternionf twist(int axis, float angle) {
        return switch (axis) {
            case 0 -> new Quaternionf().rotationX(angle);
            case 1 -> new Quaternionf().rotationY(angle);
            default -> new Quaternionf().rotationZ(angle);
        };
    }

    /**
     * tile_pxny sets x to 1 and y to -1, giving about (0.707, -0.707, 0); tri_pnp gives (1, -1, 1)
     * scaled to length 1.
     */
    private static Vector3f normal(String name) {
        Vector3f n = new Vector3f();
        String code = name.substring(name.indexOf('_') + 1);
        if (name.startsWith("tri_")) {
            for (int index = 0; index < 3; index++) n.setComponent(index, code.charAt(index) == 'p' ? 1f : -1f);
        } else {
            for (int k = 0; k + 1 < code.length(); k += 2)
                n.setComponent(code.charAt(k + 1) - 'x', code.charAt(k) == 'p' ? 1f : -1f);
        }
        return n.normalize();
    }
}
