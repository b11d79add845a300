package com.galtaria.hextale.research;

import com.galtaria.hextale.rune.Essence;

import java.util.Arrays;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The paper: one research attempt written in ink, cell by cell. {@link #tree} lists every stroke
 * (from-cell, to-cell) the player put down, in order, and everything about the attempt is read
 * off that list and the board beneath it.
 *
 * A stroke may start at the centre or from any cell already inked, so an attempt is a tree.
 * A point cell costs ten ink of its own element, a plain cell one ink of the board's essence
 * for the stroke's direction.
 *
 * {@link #inProgress} tells whether the sheet is paid for but not yet finished.
 */
public final class ResearchSheet {

    /** The ink a stroke onto a point cell costs; a plain cell costs one. */
    public static final int POINT_COST = 10;

    /** The topic the sheet is open for, or null while nothing is. */
    @Nullable
    private ResearchTopic topic;

    /** The attempt number, set by select, show and burn. */
    private int attempt;

    /** Times the sheet has been burned. */
    private int burns;

    /** The cell of the latest burn; the centre until then. */
    private int burnCell = HexGrid.CENTRE;

    /** Strokes as flattened (from,to) cell pairs, in the order they were drawn. */
    private int[] tree = new int[0];

    private boolean done;

    /**
     * Set once the strokes have been paid for; cleared by {@link #reset}, {@link #finish},
     * {@link #burn} and {@link #show}.
     */
    private boolean paid;

    /** Bumps on every change, so a reader can tell its copy is stale. */
    private int revision;

    /**
     * The result of walking a stroke list: the ink spent per essence, the bitmask of points lit,
     * the essence each stroke pays, the number of strokes walked, and the index of the stroke
     * that entered a cursed cell, or -1.
     */
    public record Trace(int[] ink, int lit, Essence[] paying, int sections, int burst) {
        /** Every point reached and no cursed cell entered. */
        public boolean complete(ResearchBoard board) {
            // Every point's bit must be set, and no stroke may be cursed. With 3 points, lit must
            // equal (1 << 3) - 1 = 0b111 = 7.
            return burst < 0 && lit == (1 << board.points().size()) - 1;
        }

        /** Whether a supply covers the ink of this walk. */
        public boolean affordable(int[] supply) {
            // Both arrays are indexed by essence ordinal, so the supply needs at least as many
            // entries as ink.
            for (int i = 0; i < ink.length; i++) {
                if (ink[i] > supply[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /** A branchless stroke list for a path of cells handed over whole. */
    public static int[] fromPath(int[] path) {
        // A path of n cells gives n - 1 strokes, stored as 2(n - 1) ints. An empty or one-cell
        // path gives an empty list. For example, [c, a, b] becomes [c, a, a, b].
        int[] tree = new int[Math.max(0, path.length - 1) * 2];
        for (int i = 1; i < path.length; i++) {
            tree[2 * i - 2] = path[i - 1];
            tree[2 * i - 1] = path[i];
        }
        return tree;
    }

    /**
     * The cells a stroke list inks, centre first, read as one ordered path. ONLY sound when
     * each stroke leaves from the end of the one before.
     */
    public static int[] cells(int[] tree) {
        // Only the to-cells are read. [c, a, a, b] gives [CENTRE, a, b]. For a branching list, the
        // from-cells are lost.
        int[] out = new int[tree.length / 2 + 1];
        out[0] = HexGrid.CENTRE;
        for (int i = 1; i < out.length; i++) {
            out[i] = tree[2 * i - 1];
        }
        return out;
    }

    /**
     * Walks a stroke list, charging each stroke with the element it pays; null when the list is
     * malformed, leaves a cell not yet inked, inks a cell twice, skips past a neighbour or enters
     * a wall.
     */
    @Nullable
    public static Trace trace(ResearchBoard board, int[] tree) {
        // Strokes are pairs, so an odd length cannot be split into them.
        if (tree.length % 2 != 0) {
            return null;
        }
        int steps = tree.length / 2;
        int[] ink = new int[Essence.values().length];
        Essence[] paying = new Essence[steps];
        boolean[] inked = new boolean[HexGrid.COUNT];
        // The centre counts as inked before any stroke, so the first stroke can leave from it.
        inked[HexGrid.CENTRE] = true;
        int lit = 0;
        for (int i = 0; i < steps; i++) {
            int from = tree[2 * i];
            int cell = tree[2 * i + 1];
            // The bounds are checked before inked is indexed. Any one bad stroke rejects the whole
            // list.
            if (from < 0 || from >= HexGrid.COUNT || cell < 0 || cell >= HexGrid.COUNT
                    || !inked[from] || inked[cell] || !HexGrid.adjacent(from, cell) || board.wall(cell)) {
                return null;
            }
            inked[cell] = true;
            Essence colour = paying(board, from, cell);
            int point = board.pointAt(cell);
            // The ink is charged to the colour the stroke pays, 10 for a point cell and 1
            // otherwise.
            ink[colour.ordinal()] += point >= 0 ? POINT_COST : 1;
            paying[i] = colour;
            if (board.cursed(cell)) {
                // A cursed cell charges its ink and ends the walk.
                return new Trace(ink, lit, Arrays.copyOf(paying, i + 1), i + 1, i);
            }
            // The curse check comes first, so a cursed point cell is charged but never lit.
            if (point >= 0) {
                lit |= 1 << point;
            }
        }
        // An empty list gives zero ink and lit 0. It is complete only on a board with no points.
        return new Trace(ink, lit, paying, steps, -1);
    }

    /** What one stroke into a cell pays: the point's element there, else the board's essence toward it. */
    public static Essence paying(ResearchBoard board, int from, int to) {
        int point = board.pointAt(to);
        return point >= 0 ? board.points().get(point).element() : toward(board, from, to);
    }

    /** The board's essence for the direction from one cell to the next. */
    public static Essence toward(ResearchBoard board, int from, int to) {
        // A negative direction is read as direction 0.
        return board.essence(Math.max(0, HexGrid.direction(from, to)));
    }

    /** The open topic, or null. */
    @Nullable
    public ResearchTopic topic() {
        return topic;
    }

    /** Opens the sheet for a topic at an attempt, on fresh paper. */
    public void select(ResearchTopic topic, int attempt) {
        this.topic = topic;
        this.attempt = attempt;
        reset();
    }

    /** Closes the sheet outright: dropping the topic and the paper. */
    public void clear() {
        this.topic = null;
        this.attempt = 0;
        reset();
    }

    public int attempt() {
        return attempt;
    }

    /** The burns so far. */
    public int burns() {
        return burns;
    }

    /** The latest burn's cell, or the centre. */
    public int burnCell() {
        return burnCell;
    }

    /** Erases the stroke list and the done and paid marks. */
    private void reset() {
        // A fresh array is assigned, so arrays handed out earlier by tree() keep their old
        // contents.
        tree = new int[0];
        done = false;
        paid = false;
        revision++;
    }

    /** The stroke list as flattened (from,to) pairs, in draw order. */
    public int[] tree() {
        // This is the live array, not a copy. Callers must not write into it.
        return tree;
    }

    public int length() {
        return tree.length / 2;
    }

    public boolean isDone() {
        return done;
    }

    public boolean paid() {
        return paid;
    }

    /** Marks the strokes as paid for. */
    public void pay() {
        paid = true;
    }

    public int revision() {
        return revision;
    }

    /** Replaces the stroke list in progress with a copy of the given one. */
    public void setTree(int[] tree) {
        // The array is cloned so the caller's later writes cannot reach the sheet. The paid mark
        // is left as it is.
        this.tree = tree.clone();
        done = false;
        revision++;
    }

    /** Marks the stroke list complete and clears the paid mark. */
    public void finish() {
        done = true;
        paid = false;
        revision++;
    }

    /**
     * Burns the sheet at a cell: counts the burn, moves on to the next attempt and erases the
     * strokes.
     */
    public void burn(int cell, int nextAttempt) {
        this.burnCell = cell;
        // Burns survive select, clear and reset. Only load changes them otherwise.
        this.burns++;
        attempt = nextAttempt;
        tree = new int[0];
        done = false;
        paid = false;
        revision++;
    }

    /** Shows a finished attempt: its topic, attempt and a copy of its strokes, marked done. */
    public void show(ResearchTopic topic, int attempt, int[] tree) {
        this.topic = topic;
        this.attempt = attempt;
        this.tree = tree.clone();
        done = true;
        paid = false;
        revision++;
    }

    /** Whether this finished paper is already the one being shown. */
    public boolean shows(ResearchTopic topic, int attempt, int[] tree) {
        // Topics are compared by reference, and strokes by content.
        return done && this.topic == topic && this.attempt == attempt
                && Arrays.equals(this.tree, tree);
    }

    /** Paid for but not yet finished. */
    public boolean inProgress() {
        // finish, show, burn and reset all clear paid, so a done or fresh sheet never reads as in
        // progress.
        return paid && !done;
    }

    /** Bumps the revision without changing anything else. */
    public void touch() {
        revision++;
    }

    /** Writes the whole sheet, the unfinished stroke list included. */
    public void save(ValueOutput tag) {
        // A null topic is simply not written, and load reads the missing key back as null.
        if (topic != null) {
            tag.putString("topic", topic.id());
        }
        tag.putInt("attempt", attempt);
        tag.putInt("burns", burns);
        tag.putInt("burn_cell", burnCell);
        tag.putIntArray("tree", tree);
        tag.putBoolean("done", done);
        tag.putBoolean("paid", paid);
        tag.putInt("revision", revision);
    }

    public void load(ValueInput tag) {
        // A missing topic, or an id that byId maps to null, loads as no topic.
        topic = tag.getString("topic").map(ResearchTopics::byId).orElse(null);
        attempt = Math.max(0, tag.getIntOr("attempt", 0));
        burns = tag.getIntOr("burns", 0);
        // An out-of-range saved cell is pulled onto the grid. The centre is the fallback when the
        // key is absent.
        burnCell = Math.clamp(tag.getIntOr("burn_cell", HexGrid.CENTRE), 0, HexGrid.COUNT - 1);
        int[] saved = tag.getIntArray("tree").orElse(new int[0]);
        // A stroke list of odd length or with cells off the grid is dropped.
        tree = saved.length % 2 == 0 && !Arrays.stream(saved)
                .anyMatch(c -> c < 0 || c >= HexGrid.COUNT) ? saved : new int[0];
        done = tag.getBooleanOr("done", false);
        paid = tag.getBooleanOr("paid", false);
        // The revision continues from the saved value, so readers' copies stay comparable.
        revision = tag.getIntOr("revision", 0);
    }
}
