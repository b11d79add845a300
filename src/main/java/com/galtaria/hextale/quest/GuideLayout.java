package com.galtaria.hextale.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Where every step stands on the map. A quest with a {@code pos} keeps it; the rest are
 * placed beside their parent, on the first spot clear of steps and links.
 */
final class GuideLayout {
	private GuideLayout() {
	}

	/** Gap between a parent's body and the first ring tried around it. */
	private static final int RING = 36;

	/** How much further out each next ring lies. */
	private static final int RING_STEP = 8;

	/** The least distance between two steps' centres. */
	private static final int CROWD = 34;

	/** The most a link bows, however far it reaches. */
	private static final double BOW = 22;

	/** How much of its reach a link bows out to clear whatever crowds it. */
	private static final double BOW_SHARE = 0.18;

	/** Segments a link's curve is sampled into. */
	static final int LINK_SAMPLES = 16;

	/** How much room a step takes around its centre. */
	static double body(Quest quest) {
		// This is a radius. For example, a landmark takes 46, and a plain non-important step takes
		// 20.
		return quest.landmark() ? 46 : quest.station() ? 32 : quest.kind() == Quest.Kind.WIP ? 17 : quest.important() ? 23 : 20;
	}

	/** Lays every quest out: fixed on its mark, free steps placed in {@link Guide#all} order. */
	static void lay(List<Quest> quests) {
		List<Quest> laid = new ArrayList<>();
		Set<Quest> done = new HashSet<>();
		for (Quest quest : quests) {
			// Fixed steps are placed first, so free steps keep clear of them wherever they come in
			// the list.
			quest.definition().pos().ifPresent(pos -> {
				quest.x = pos.x();
				quest.y = pos.y();
				laid.add(quest);
				done.add(quest);
			});
		}
		// The links between steps already placed; a new step keeps clear of them.
		List<Quest[]> branches = new ArrayList<>();
		for (Quest quest : quests) {
			// Only the first parent link, parent(), is used in layout; any other parents are
			// ignored here.
			if (quest.parent() != null && done.contains(quest) && done.contains(quest.parent())) {
				branches.add(new Quest[]{quest.parent(), quest});
			}
		}
		for (Quest quest : quests) {
			if (done.contains(quest)) continue;
			Quest parent = quest.parent();
			// A free step with no parent goes to the origin without checking for room.
			if (parent == null) { quest.x = 0; quest.y = 0; } else findSpot(quest, parent, laid, branches);
			laid.add(quest);
			done.add(quest);
			for (Quest candidate : quests) {
				// Links the new step to its parent, and its already placed children to it.
				if ((candidate.parent() == quest && done.contains(candidate)) || (candidate == quest && parent != null && done.contains(parent))) {
					branches.add(new Quest[]{candidate.parent(), candidate});
				}
			}
		}
		bowLinks(laid, branches);
	}

	/** Bows each link to the first of a few bends that clears the steps and the other links. */
	private static void bowLinks(List<Quest> all, List<Quest[]> branches) {
		// Each link's curve as sampled points.
		Map<Quest, double[][]> shape = new HashMap<>();
		// Every link starts straight, so each is tested against all the others.
		for (Quest[] branch : branches) {
			branch[1].bow = 0;
			shape.put(branch[1], curve(branch[0], branch[1], 0));
		}
		for (Quest[] branch : branches) {
			Quest parent = branch[0];
			Quest child = branch[1];
			// For example, a reach of 100 bows 18, while a reach of 200 would bow 36 but is capped
			// at 22.
			double out = Math.min(BOW, Math.hypot(child.x - parent.x, child.y - parent.y) * BOW_SHARE);
			// The parity of the index sum decides the side, so neighbouring links tend to bow
			// opposite ways.
			double side = ((parent.index + child.index) % 2 == 0) ? 1 : -1;
			// Full bow first, then 60%, then 30%, trying each side in turn. If none clears, the
			// link stays straight with bow 0.
			for (double amount : new double[]{side * out, -side * out, side * out * 0.6, -side * out * 0.6, side * out * 0.3, -side * out * 0.3}) {
				double[][] lines = curve(parent, child, amount);
				if (clearCurve(parent, child, lines, all, branches, shape)) {
					child.bow = (float) amount;
					shape.put(child, lines);
					break;
				}
			}
		}
	}

	/** Whether a curve, bowed as given, stands clear of every step and every other branch. */
	private static boolean clearCurve(Quest parent, Quest child, double[][] lines, List<Quest> all, List<Quest[]> branches, Map<Quest, double[][]> shape) {
		for (Quest other : all) {
			if (other == parent || other == child) continue;
			// Each step needs at least 14 of clearance, or its body less 6 if that is more; a
			// landmark gets 40.
			if (distanceToCurve(other.x, other.y, lines) < Math.max(14, body(other) - 6)) return false;
		}
		for (Quest[] them : branches) {
			if (them[1] == child) continue;
			// A shared end is not a crossing.
			Quest joined = (them[0] == parent || them[0] == child) ? them[0] : them[1] == parent ? them[1] : null;
			if (curvesCross(lines, shape.get(them[1]), joined)) return false;
		}
		return true;
	}

	/** How many pairs of links cross, not counting near a shared end. */
	static int crossings(List<Quest> quests) {
		List<Quest> joined = quests.stream().filter(q -> q.parent() != null).toList();
		Map<Quest, double[][]> lines = new HashMap<>();
		for (Quest quest : joined) lines.put(quest, curve(quest.parent(), quest, quest.bow));
		int count = 0;
		for (int i = 0; i < joined.size(); i++) {
			for (int j = i + 1; j < joined.size(); j++) {
				Quest one = joined.get(i);
				Quest two = joined.get(j);
				// Links are counted only through parent(); a shared end is a common parent, or one
				// link ending where the other starts.
				Quest shared = one.parent() == two.parent() ? one.parent()
					: one.parent() == two ? two : two.parent() == one ? one : null;
				if (curvesCross(lines.get(one), lines.get(two), shared)) count++;
			}
		}
		return count;
	}

	/** A link's curve sampled at {@code LINK_SAMPLES + 1} points. */
	static double[][] curve(Quest parent, Quest child, double bow) {
		double[][] points = new double[LINK_SAMPLES + 1][];
		// 17 points at t = 0, 1/16, …, 1.
		for (int i = 0; i <= LINK_SAMPLES; i++) points[i] = linkPoint(parent, child, bow, (double) i / LINK_SAMPLES);
		return points;
	}

	/** A point at fraction {@code t} along a link drawn quadratically, so bowed out by {@code bow}. */
	static double[] linkPoint(Quest parent, Quest child, double bow, double t) {
		double ex = child.x - parent.x;
		double ey = child.y - parent.y;
		// The reach is at least 1, so two steps on the same spot don't divide by zero.
		double reach = Math.max(1, Math.hypot(ex, ey));
		// The control point sits off the midpoint by bow, at a right angle to the link. The
		// curve's middle (t = 0.5) sits only half that far out: a bow of 22 moves it by 11.
		double cx = (parent.x + child.x) / 2.0 - ey / reach * bow;
		double cy = (parent.y + child.y) / 2.0 + ex / reach * bow;
		double u = 1 - t;
		return new double[]{
			u * u * parent.x + 2 * u * t * cx + t * t * child.x,
			u * u * parent.y + 2 * u * t * cy + t * t * child.y
		};
	}

	/** Whether two sampled curves cross anywhere but near a shared end. */
	private static boolean curvesCross(double[][] one, double[][] two, @Nullable Quest joined) {
		// Segments with either end within the joined step's body plus 4 are skipped, so links
		// leaving one step don't count as crossing.
		double reach = joined == null ? 0 : body(joined) + 4;
		for (int i = 0; i + 1 < one.length; i++) {
			if (near(one[i], joined, reach) || near(one[i + 1], joined, reach)) continue;
			for (int j = 0; j + 1 < two.length; j++) {
				if (near(two[j], joined, reach) || near(two[j + 1], joined, reach)) continue;
				if (segmentsCross(one[i], one[i + 1], two[j], two[j + 1])) return true;
			}
		}
		return false;
	}

	/** Whether a sample lies within {@code reach} of a quest. */
	private static boolean near(double[] point, @Nullable Quest quest, double reach) {
		return quest != null && Math.hypot(point[0] - quest.x, point[1] - quest.y) <= reach;
	}

	/** Whether two segments properly cross. */
	static boolean segmentsCross(double[] a, double[] b, double[] c, double[] d) {
		// Both products must be strictly negative, so segments that only touch, or lie on one
		// line, don't count as crossing.
		return turn(c, d, a) * turn(c, d, b) < 0 && turn(a, b, c) * turn(a, b, d) < 0;
	}

	/** Which side of {@code a-b} {@code p} lies on. */
	private static int turn(double[] a, double[] b, double[] p) {
		return (int) Math.signum((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]));
	}

	/** How far a point stands from a sampled curve. */
	static double distanceToCurve(double px, double py, double[][] lines) {
		double near = Double.MAX_VALUE;
		for (int i = 0; i + 1 < lines.length; i++) {
			double dx = lines[i + 1][0] - lines[i][0];
			double dy = lines[i + 1][1] - lines[i][1];
			// The point is projected onto the segment and clamped to its ends; 1e-9 keeps a
			// zero-length segment from dividing by zero.
			double t = Math.clamp(((px - lines[i][0]) * dx + (py - lines[i][1]) * dy) / Math.max(1e-9, dx * dx + dy * dy), 0, 1);
			near = Math.min(near, Math.hypot(lines[i][0] + dx * t - px, lines[i][1] + dy * t - py));
		}
		return near;
	}

	private static void findSpot(Quest quest, Quest parent, List<Quest> laid, List<Quest[]> branches) {
		// Head on along the line from the grandparent, or straight up without one, and swing
		// out to either side by turns.
		Quest grandparent = parent.parent();
		double heading = grandparent == null ? -Math.PI / 2 : Math.atan2(parent.y - grandparent.y, parent.x - grandparent.x);
		// 12 rings of 25 turns gives 300 tries. The turns go 0°, −15°, +15°, −30°, … up to +180°,
		// so the full circle is covered.
		for (int ring = 0; ring < 12; ring++) {
			// For a plain parent of body 20, the rings lie at 56, 64, … up to 144.
			double reach = body(parent) + RING + ring * RING_STEP;
			for (int turn = 0; turn < 25; turn++) {
				int step = (turn + 1) / 2;
				double angle = heading + (turn % 2 == 0 ? 1 : -1) * step * Math.toRadians(15);
				quest.x = (int) Math.round(parent.x + Math.cos(angle) * reach);
				quest.y = (int) Math.round(parent.y + Math.sin(angle) * reach);
				if (free(quest, parent, laid, branches)) return;
			}
		}
		// No ring had room: put it well below its parent.
		quest.x = parent.x;
		// This fallback spot is not checked for room.
		quest.y = parent.y + 300;
	}

	/** Whether a candidate stands clear of the steps and the links laid already. */
	private static boolean free(Quest quest, Quest parent, List<Quest> laid, List<Quest[]> branches) {
		for (Quest other : laid) {
			// For example, two plain steps must be at least 40 apart, while smaller bodies still
			// need 34.
			if (Math.hypot(quest.x - other.x, quest.y - other.y) < Math.max(CROWD, body(quest) + body(other))) return false;
			// The new link from the parent may not pass within body − 2 of any other step.
			if (other != parent && distanceToSegment(other, parent, quest) < body(other) - 2) return false;
		}
		for (Quest[] branch : branches) {
			// Links that share the parent's end are let through.
			if (branch[0] != parent && branch[1] != parent && crosses(parent, quest, branch[0], branch[1])) return false;
			if (distanceToSegment(quest, branch[0], branch[1]) < body(quest)) return false;
		}
		return true;
	}

	/** Whether segment {@code a-b} and {@code c-d} properly cross. */
	private static boolean crosses(Quest a, Quest b, Quest c, Quest d) {
		return side(c, d, a) * side(c, d, b) < 0 && side(a, b, c) * side(a, b, d) < 0;
	}

	/** Which side of {@code c-d} {@code p} lies on, by the sign of the cross product. */
	private static int side(Quest c, Quest d, Quest p) {
		// The products are worked out in long so large coordinates cannot overflow int.
		return Long.signum((long) (d.x - c.x) * (p.y - c.y) - (long) (d.y - c.y) * (p.x - c.x));
	}

	/** How far a step stands from the segment between two others. */
	private static double distanceToSegment(Quest point, Quest from, Quest to) {
		double dx = to.x - from.x;
		double dy = to.y - from.y;
		double t = Math.clamp(((point.x - from.x) * dx + (point.y - from.y) * dy) / Math.max(1e-9, dx * dx + dy * dy), 0, 1);
		return Math.hypot(from.x + dx * t - point.x, from.y + dy * t - point.y);
	}
}
