package com.galtaria.hextale.research;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pointy-top axial hex grid of radius {@link #RADIUS}: cell indexing, neighbours,
 * cell centre positions and point containment.
 */
public final class HexGrid {
    /**
     * With radius 8 the grid has 3*8*9+1 = 217 cells.
     */
    public static final int RADIUS = 8;

    public static final double SQ3 = Math.sqrt(3);
    /** Hex size, chosen so the corner cells sit at distance 1 from the centre. */
    public static final double HS = 1.0 / (8.0 * SQ3);
    /** Distance between neighbouring cell centres. */
    public static final double CELL = HS * SQ3;
    /** The six axial neighbour offsets. */
    public static final int[][] DIRECTIONS = {
            {1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}, {0, 1},
    };

    /**
     * One cell wider than the grid, so neighbour lookups from edge cells (q or r up to ±9) stay
     * inside INDEX and read -1.
     */
    private static final int SPAN = RADIUS + 1;

    private static final int[] Q;
    private static final int[] R;
    private static final int[][] INDEX = new int[2 * SPAN + 1][2 * SPAN + 1];
    private static final int[][] NEIGHBOURS;

    /** How many cells the grid has. */
    public static final int COUNT;
    /** Index of the centre cell. */
    public static final int CENTRE;

    private HexGrid() {}

    static {
        var cells = new ArrayList<int[]>();
        for (var row : INDEX) {
            Arrays.fill(row, -1);
        }
        // Indices are assigned in q-major, then r order. Since the grid is symmetric, the centre
        // gets index 108.
        for (int q = -RADIUS; q <= RADIUS; q++) {
            for (int r = -RADIUS; r <= RADIUS; r++) {
                if (length(new int[]{q, r}) <= RADIUS) {
                    INDEX[q + SPAN][r + SPAN] = cells.size();
                    cells.add(new int[]{q, r});
                }
            }
        }
        COUNT = cells.size();
        Q = new int[COUNT];
        R = new int[COUNT];
        for (int i = 0; i < COUNT; i++) {
            Q[i] = cells.get(i)[0];
            R[i] = cells.get(i)[1];
        }
        NEIGHBOURS = new int[COUNT][];
        for (int i = 0; i < COUNT; i++) {
            var list = new ArrayList<Integer>();
            for (var d : DIRECTIONS) {
                int n = index(Q[i] + d[0], R[i] + d[1]);
                if (n >= 0) {
                    list.add(n);
                }
            }
            // Edge cells have fewer than six neighbours; each corner cell has three.
            NEIGHBOURS[i] = list.stream().mapToInt(Integer::intValue).toArray();
        }
        CENTRE = index(0, 0);
    }

    /** The x position of an axial coordinate. */
    private static double x(double q, double r) {
        // With CELL = 1/8, the corner cell (8, 0) sits at x = 8 * 1/8 = 1.
        return HS * SQ3 * (q + r / 2);
    }

    private static double y(double r) {
        return HS * 1.5 * r;
    }

    /** The position of the hexagon's corner in the given direction. */
    public static double[] corner(int direction) {
        var d = DIRECTIONS[direction];
        // Direction 0 gives (1, 0), and direction 1 gives (0.5, -0.866).
        return new double[]{x(d[0] * RADIUS, d[1] * RADIUS), y(d[1] * RADIUS)};
    }

    /** The cell at the hexagon's corner in the given direction. */
    public static int cornerCell(int direction) {
        var d = DIRECTIONS[direction];
        return index(d[0] * RADIUS, d[1] * RADIUS);
    }

    /** Whether the cell is one of the six corner cells. */
    public static boolean isCorner(int cell) {
        for (int d = 0; d < 6; d++) {
            if (cornerCell(d) == cell) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a point lies inside the hexagon with at least {@code margin} to spare
     * from every edge.
     */
    public static boolean inside(double px, double py, double margin) {
        for (int i = 0; i < 6; i++) {
            var a = corner(i);
            var b = corner((i + 1) % 6);
            double ex = b[0] - a[0];
            double ey = b[1] - a[1];
            // Signed distance from the edge, positive inside. The centre is 0.866 from every edge,
            // so no point qualifies for a margin above that, and a negative margin admits points
            // outside.
            if ((ey * (px - a[0]) - ex * (py - a[1])) / Math.hypot(ex, ey) < margin) {
                return false;
            }
        }
        return true;
    }

    /** The cell index at axial (q, r), or -1 outside the grid. */
    public static int index(int q, int r) {
        // Bounds checked against SPAN, not RADIUS; cells in the border ring come back as -1 from
        // INDEX.
        if (q < -SPAN || q > SPAN || r < -SPAN || r > SPAN) {
            return -1;
        }
        return INDEX[q + SPAN][r + SPAN];
    }

    public static int[] neighbours(int cell) {
        return NEIGHBOURS[cell];
    }

    public static int q(int cell) {
        return Q[cell];
    }

    public static int r(int cell) {
        return R[cell];
    }

    /** Cell centre x. */
    public static double cx(int cell) {
        return x(Q[cell], R[cell]);
    }

    public static double cy(int cell) {
        return y(R[cell]);
    }

    /** Euclidean distance between two cell centres. */
    public static double distance(int a, int b) {
        return Math.hypot(cx(a) - cx(b), cy(a) - cy(b));
    }

    /**
     * Euclidean distance of the cell centre from the grid centre; corner cells give 1.
     */
    public static double radius(int cell) {
        return Math.hypot(cx(cell), cy(cell));
    }

    /**
     * The axial coordinates of the hex nearest a point.
     */
    public static int[] axialAt(double px, double py) {
        // The inverse of x() and y(). The fractional result is then snapped to a hex by round().
        double q = (SQ3 / 3 * px - py / 3) / HS;
        double r = 2.0 / 3 * py / HS;
        return round(q, r);
    }

    /** The cell a point lands in, or -1 outside the grid. */
    public static int cellAt(double px, double py) {
        var a = axialAt(px, py);
        return index(a[0], a[1]);
    }

    /** Nearest hex along the cube constraint (cube rounding). */
    private static int[] round(double q, double r) {
        // Rounding each cube coordinate separately can break q + r + s = 0, so the one with the
        // largest rounding error is rebuilt from the other two.
        double s = -q - r;
        long rq = Math.round(q);
        long rr = Math.round(r);
        long rs = Math.round(s);
        double dq = Math.abs(rq - q);
        double dr = Math.abs(rr - r);
        double ds = Math.abs(rs - s);
        if (dq > dr && dq > ds) {
            rq = -rr - rs;
        } else if (dr > ds) {
            rr = -rq - rs;
        }
        return new int[]{(int) rq, (int) rr};
    }

    public static int length(int[] offset) {
        // Hex distance in cube form. For example, (3, -1) gives (3 + 1 + 2) / 2 = 3.
        return (Math.abs(offset[0]) + Math.abs(offset[1]) + Math.abs(offset[0] + offset[1])) / 2;
    }

    /** Hex steps between two cells. */
    public static int steps(int a, int b) {
        return length(new int[]{Q[b] - Q[a], R[b] - R[a]});
    }

    public static boolean adjacent(int a, int b) {
        return steps(a, b) == 1;
    }

    /** The direction index from one cell to an adjacent one, or -1. */
    public static int direction(int from, int to) {
        int dq = Q[to] - Q[from];
        int dr = R[to] - R[from];
        // Returns -1 for the same cell or any non-adjacent pair.
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i][0] == dq && DIRECTIONS[i][1] == dr) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The neighbouring cell in a direction, or -1 off the grid.
     */
    public static int step(int cell, int direction) {
        return index(Q[cell] + DIRECTIONS[direction][0], R[cell] + DIRECTIONS[direction][1]);
    }
}
