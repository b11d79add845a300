package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.rune.RuneGlyphs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/**
 * <p>Pixel-art drawing on a canvas of one GUI unit per pixel.
 *
 * <p>Every fill is a rectangle of whole units, so every shape comes out an exact integer
 * number of units. Shapes are rasterised into horizontal runs once per size and replayed.
 *
 * <p>Essence icons are bitmaps read from the {@code essence_icons} tileset; other glyphs
 * are rasterised from strokes.
 */
public final class PixelArt {

	private PixelArt() {}

	/** A filled rectangle in whole GUI units; empty or fully transparent fills are skipped. */
	public static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int argb) {
		if (x1 >= x2 || y1 >= y2 || (argb >>> 24) == 0) return;
		BATCH.add(g, x1, y1, x2, y2, argb);
	}

	/**
	 * Submit the fills queued so far, to be drawn beneath everything queued afterwards.
	 *
	 * <p>Fills are batched into one element; flushing before a textured draw keeps the
	 * two in paint order.
	 */
	public static void flush(GuiGraphicsExtractor g) {
		BATCH.submit(g);
	}

	/**
	 * Draw an essence icon from the tileset.
	 *
	 * <p>The glyph is drawn at the largest whole multiple of 9 that fits the tile, and
	 * centred in it. A 35px tile draws at 27.
	 *
	 * @param size the side of the tile, in the <em>caller's</em> pixels
	 */
	public static void essence(GuiGraphicsExtractor g, Essence essence, int x, int y, int size, int argb) {
		// Earlier fills are queued in the batch while the blit is drawn at once, so they must be
		// submitted first or the icon would end up beneath them.
		flush(g);
		// At least one step, so a tile under 9 still draws at 9 and overflows it. A 5px tile gives
		// drawn 9 and offset (5 - 9) / 2 = -2.
		int s = Math.max(1, size / 9);
		int drawn = 9 * s; // kept square, centred in the tile
		int ox = x + (size - drawn) / 2;
		int oy = y + (size - drawn) / 2;
		// Ordinal 17 reads from column 1, row 1, at texel (20, 20). Its 18 texels are scaled to
		// the drawn size.
		g.blit(RenderPipelines.GUI_TEXTURED, ESSENCE_ICONS, ox, oy,
				(essence.ordinal() % ICONS_PER_ROW) * ICON_STEP, (essence.ordinal() / ICONS_PER_ROW) * ICON_STEP,
				drawn, drawn, ICON_TEXELS, ICON_TEXELS, ICONS_WIDTH, ICONS_HEIGHT, argb);
	}

	/** An essence's radical, rasterised as strokes. */
	public static void radical(GuiGraphicsExtractor g, Essence rune, int x, int y, int size, int argb) {
		// The "r" and "g" prefixes keep radicals and glyphs apart in the mask cache when an
		// ordinal equals a rune index.
		strokes(g, "r" + rune.ordinal(), rune.radical(), x, y, size, argb);
	}

	/** A complex rune's glyph, rasterised as strokes. */
	public static void glyph(GuiGraphicsExtractor g, ComplexRune rune, int x, int y, int size, int argb) {
		strokes(g, "g" + rune.index(), RuneGlyphs.glyph(rune), x, y, size, argb);
	}

	/** {@link #glyph} behind a one-unit shadow of the same shape. */
	public static void glyph(GuiGraphicsExtractor g, ComplexRune rune, int x, int y, int size, int argb, int shadow) {
		glyph(g, rune, x + 1, y + 1, size, shadow);
		glyph(g, rune, x, y, size, argb);
	}

	/** {@link #radical} behind a one-unit shadow. */
	public static void radical(GuiGraphicsExtractor g, Essence rune, int x, int y, int size, int argb, int shadow) {
		radical(g, rune, x + 1, y + 1, size, shadow);
		radical(g, rune, x, y, size, argb);
	}

	// --- rasterised art ---

	private static void strokes(GuiGraphicsExtractor g, String key, List<float[]> glyph, int x, int y, int size, int argb) {
		// The key holds only the name and size, so the strokes of a key must never change; later
		// calls replay the first rasterisation.
		for (int[] run : MASKS.computeIfAbsent(key + "@" + size, k -> rasterise(glyph, size))) {
			fill(g, x + run[1], y + run[0], x + run[2], y + run[0] + 1, argb);
		}
	}

	/**
	 * The stroke width, in this canvas's own pixels: one pixel up to the design size,
	 * then growing in proportion to the size.
	 */
	private static float thickness(int size) {
		// A 40-unit canvas gives strokes 2.0 wide; anything up to 20 stays at 1.
		return size <= DESIGN_SIZE ? 1 : size / (float) DESIGN_SIZE;
	}

	private static final int DESIGN_SIZE = 20;

	/** Coverage masks are rasterised once per glyph and size, then replayed every frame. */
	private static final Map<String, int[][]> MASKS = new ConcurrentHashMap<>();

	/** Rasterise a stroked glyph into canvas runs (y, x1, x2), thick enough to read. */
	private static int[][] rasterise(List<float[]> glyph, int size) {
		float half = thickness(size) / 2;
		// With the 0.5 offset, stroke coordinates 0..1 land on the centres of the first and last
		// pixels. At size 20, 1.0 maps to 19.5.
		float scale = size - 1;
		boolean[][] ink = new boolean[size][size];
		for (float[] stroke : glyph) {
			// Each stroke is a polyline of x, y pairs, drawn segment by segment. A single point
			// draws nothing, and a trailing odd value is ignored.
			for (int i = 0; i + 3 < stroke.length; i += 2) {
				// Endpoints are clamped to slightly beyond the mask's edges.
				float ax = 0.5f + Math.max(-0.02f, Math.min(1.02f, stroke[i])) * scale;
				// A little further beyond the top edge.
				float ay = 0.5f + Math.max(-0.04f, Math.min(1.02f, stroke[i + 1])) * scale;
				float bx = 0.5f + Math.max(-0.02f, Math.min(1.02f, stroke[i + 2])) * scale;
				float by = 0.5f + Math.max(-0.04f, Math.min(1.02f, stroke[i + 3])) * scale;
				for (int py = 0; py < size; py++) {
					for (int px = 0; px < size; px++) {
						// The small tolerance keeps pixels lying exactly half a stroke away from
						// being lost to float error.
						if (!ink[py][px] && distance(px + 0.5f, py + 0.5f, ax, ay, bx, by) <= half + 0.02f) {
							ink[py][px] = true;
						}
					}
				}
			}
		}
		return runs(ink);
	}

	/** A binary mask as horizontal runs {@code (y, x1, x2)}, with {@code x2} exclusive. */
	static int[][] runs(boolean[][] ink) {
		List<int[]> runs = new ArrayList<>();
		for (int y = 0; y < ink.length; y++) {
			int start = -1;
			// Running one column past the edge closes a run that reaches the right side.
			for (int x = 0; x <= ink[y].length; x++) {
				boolean on = x < ink[y].length && ink[y][x];
				if (on && start < 0) start = x;
				else if (!on && start >= 0) {
					runs.add(new int[] {y, start, x});
					start = -1;
				}
			}
		}
		return runs.toArray(int[][]::new);
	}

	private static float distance(float px, float py, float ax, float ay, float bx, float by) {
		float dx = bx - ax;
		float dy = by - ay;
		float len2 = dx * dx + dy * dy;
		// A near-zero segment is measured as the point a. Clamping t measures to the segment, not
		// to the infinite line through it.
		float t = len2 < 1e-6f ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
		float cx = ax + t * dx - px;
		float cy = ay + t * dy - py;
		return (float) Math.sqrt(cx * cx + cy * cy);
	}

	// --- analytic shapes ---

	/**
	 * A line between two points in whole units, exact (Bresenham), so that every point it
	 * touches is one unit and none is a mixture of two.
	 */
	public static void line(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int argb) {
		int dx = Math.abs(x2 - x1);
		// dy is negative so one error term serves every octant.
		int dy = -Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1;
		int sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			fill(g, x1, y1, x1 + 1, y1 + 1, argb);
			// The test comes after the fill, so the end point is drawn and equal points draw one
			// unit.
			if (x1 == x2 && y1 == y2) return;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	/**
	 * A dotted straight line — a repeating pattern of {@code on} drawn units and {@code off}
	 * skipped ones, laid along the chord between two points.
	 */
	public static void dotted(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
			int on, int off, int phase, int argb) {
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		for (int i = 0; i <= steps; i++) {
			// on + off must be positive, or the remainder throws. A negative sum of i and phase
			// gives a negative remainder, which is always drawn.
			if ((i + phase) % (on + off) >= on) continue;
			// steps is the longer axis, so each step moves one unit along it. With steps 0 the
			// single point is drawn.
			int px = Math.round(x1 + (x2 - x1) * (steps == 0 ? 0 : i / (float) steps));
			int py = Math.round(y1 + (y2 - y1) * (steps == 0 ? 0 : i / (float) steps));
			fill(g, px, py, px + 1, py + 1, argb);
		}
	}

	/**
	 * A pointy-topped hexagon in whole units, by its <em>width</em>.
	 *
	 * <p>Drawn by horizontal runs (y, x1, x2), each of which becomes a one-unit-tall fill,
	 * so the whole shape is one mask, computed once per size and replayed.
	 */
	public static final class Hex {

		private static final Map<Integer, Hex> CACHE = new ConcurrentHashMap<>();

		/** Coverage as (y, x1, x2) runs around the origin — fill and outline. */
		final int[][] outer;
		final int[][] inner;
		final int[][] ring;

		/** The hexagon's height in units. */
		public final int height;

		public static Hex of(int width) {
			return CACHE.computeIfAbsent(width, Hex::new);
		}

		private Hex(int width) {
			int half = width / 2;
			// For width 11, half is 5 and the circumradius is 5.5 × 2 / √3 + 0.15 ≈ 6.50, giving
			// 15 rows. An even width is drawn one unit wider, as half × 2 + 1.
			double circumradius = (half + 0.5) * 2.0 / Math.sqrt(3.0) + 0.15;
			int rows = (int) Math.ceil(circumradius) * 2 + 1;
			boolean[][] outer = mask(half, circumradius, rows, 0);
			boolean[][] inner = mask(half, circumradius, rows, 1);
			this.outer = shift(PixelArt.runs(outer), rows / 2, half);
			this.inner = shift(PixelArt.runs(inner), rows / 2, half);
			// The ring is the outer mask minus the inner one.
			boolean[][] ring = new boolean[rows][half * 2 + 1];
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x <= half * 2; x++) ring[y][x] = outer[y][x] && !inner[y][x];
			}
			this.ring = shift(PixelArt.runs(ring), rows / 2, half);
			// rows includes blank padding, so the height is taken from the inked rows only.
			int lo = rows, hi = 0;
			for (int[] run : this.outer) {
				lo = Math.min(lo, run[0]);
				hi = Math.max(hi, run[0]);
			}
			this.height = hi - lo + 1;
		}

		private static boolean[][] mask(int half, double circumradius, int rows, int inset) {
			boolean[][] ink = new boolean[rows][half * 2 + 1];
			int cy = rows / 2;
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x <= half * 2; x++) {
					double dx = Math.abs(x - half);
					double dy = Math.abs(y - cy);
					// Vertical sides, with slanted edges meeting in a point at top and bottom.
					ink[y][x] = dx <= half - inset + 0.01
							&& dy + dx / Math.sqrt(3.0) <= circumradius - 0.5 - inset * 1.15;
				}
			}
			return ink;
		}

		/**
		 * The runs are changed in place and the same array is returned.
		 */
		private static int[][] shift(int[][] runs, int dy, int dx) {
			for (int[] run : runs) {
				run[0] -= dy;
				run[1] -= dx;
				run[2] -= dx;
			}
			return runs;
		}
	}

	/**
	 * Fill and outline a hexagon by its width; {@code cx, cy} is its centre.
	 *
	 * <p>The outline covers the whole shape; the fill is drawn over it, inset by a unit
	 * when there is an outline and over the whole shape when there is none.
	 */
	public static void hex(GuiGraphicsExtractor g, int cx, int cy, int width, int fill, int outline) {
		Hex h = Hex.of(width);
		if (outline != 0) {
			for (int[] r : h.outer) fill(g, cx + r[1], cy + r[0], cx + r[2], cy + r[0] + 1, outline);
		}
		// Inset by a unit only where there is an outline to show around it.
		if (fill != 0) for (int[] r : outline != 0 ? h.inner : h.outer) {
			fill(g, cx + r[1], cy + r[0], cx + r[2], cy + r[0] + 1, fill);
		}
	}

	/** Stroke a hexagon's one-unit ring. */
	public static void hexRing(GuiGraphicsExtractor g, int cx, int cy, int width, int argb) {
		for (int[] r : Hex.of(width).ring) fill(g, cx + r[1], cy + r[0], cx + r[2], cy + r[0] + 1, argb);
	}

	/**
	 * A circle, whose <em>diameter</em> is in whole units.
	 *
	 * <p>Coverage is computed per whole unit, with no partly-covered pixels.
	 */
	public static final class Circle {

		private static final Map<Integer, Circle> CACHE = new ConcurrentHashMap<>();

		/** Coverage as (y, x1, x2) runs around the origin — fill and the 1-unit outline. */
		final int[][] outer;
		final int[][] inner;
		final int[][] ring;

		/**
		 * Every unit of the ring, centred at the origin.
		 *
		 * <p>Unlike {@link #ring}, whose runs merge neighbouring pixels, these keep each
		 * pixel separate, for anything that must know where round the circle it sits.
		 */
		public final int[][] pixels;

		/** The angle of each of {@link #pixels}. */
		public final float[] angles;

		public static Circle of(int diameter) {
			return CACHE.computeIfAbsent(diameter, Circle::new);
		}

		private Circle(int diameter) {
			// An odd diameter rounds down: 7 gives a 6-unit circle. The centre lies on a pixel
			// corner, so offsets run from -r to r - 1.
			int r = diameter / 2;
			boolean[][] outer = new boolean[r * 2][r * 2];
			boolean[][] inner = new boolean[r * 2][r * 2];
			boolean[][] ring = new boolean[r * 2][r * 2];
			List<int[]> ordered = new ArrayList<>();
			for (int y = 0; y < r * 2; y++) {
				for (int x = 0; x < r * 2; x++) {
					float dx = x - r + 0.5f;
					float dy = y - r + 0.5f;
					float d2 = dx * dx + dy * dy;
					outer[y][x] = d2 <= r * r;
					// For r = 1 no pixel centre is within radius 0, so inner is empty and the ring
					// equals outer. Diameters 0 and 1 give empty shapes.
					inner[y][x] = d2 <= (r - 1) * (r - 1);
					ring[y][x] = outer[y][x] && !inner[y][x];
					// Pixels are in row order, not in order round the circle.
					if (ring[y][x]) ordered.add(new int[] {x - r, y - r});
				}
			}
			this.outer = Hex.shift(PixelArt.runs(outer), r, r);
			this.inner = Hex.shift(PixelArt.runs(inner), r, r);
			this.ring = Hex.shift(PixelArt.runs(ring), r, r);
			this.pixels = ordered.toArray(int[][]::new);
			this.angles = new float[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				// Screen y points down, so angles grow clockwise on screen. They are measured at
				// pixel centres.
				angles[i] = (float) Math.atan2(pixels[i][1] + 0.5, pixels[i][0] + 0.5);
			}
		}
	}

	/** Fill and outline by a diameter of whole units; {@code cx, cy} is its centre. */
	public static void disc(GuiGraphicsExtractor g, int cx, int cy, int diameter, int fill, int outline) {
		Circle c = Circle.of(diameter);
		if (outline != 0) {
			// Unlike hex, the outline covers only the ring, so outline and fill never overlap.
			for (int[] r : c.ring) fill(g, cx + r[1], cy + r[0], cx + r[2], cy + r[0] + 1, outline);
		}
		// Inset to the outline, or to its edge where there is none.
		if (fill != 0) for (int[] r : outline != 0 ? c.inner : c.outer) {
			fill(g, cx + r[1], cy + r[0], cx + r[2], cy + r[0] + 1, fill);
		}
	}

	/** Stroke a one-unit ring at a circle's <em>outer</em> edge. */
	public static void discRing(GuiGraphicsExtractor g, int cx, int cy, int diameter, int argb) {
		for (int[] r : Circle.of(diameter).ring) {
			fill(g, cx + r[1], cy + r[0], cx + r[2], cy + r[0] + 1, argb);
		}
	}

	// --- colour ---

	/** A colour at a given alpha, clamped to 0–255. */
	public static int argb(int rgb, float alpha) {
		// The alpha is truncated: 0.5 gives 127. Values above 1 or below 0 clamp.
		int a = Math.max(0, Math.min(255, (int) (alpha * 255)));
		return a << 24 | rgb & 0xFFFFFF;
	}

	/** Mix two colours: 0 gives {@code a}, 1 gives {@code b}. */
	public static int mix(int a, int b, float t) {
		// t must lie in 0..1, or a channel can leave 0–255 and spill into its neighbour. The
		// result has zero alpha, which fill skips, so it needs argb before drawing.
		int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
		int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
		int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
		return r << 16 | g << 8 | bl;
	}

	/**
	 * The text colour a hue wants on the parchment: the hue mixed towards a dark brown,
	 * the more so the brighter it is.
	 */
	public static int onParchment(int rgb) {
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = rgb & 0xFF;
		// White has luma 1 and is mixed 0.65 of the way to brown. Anything with luma up to 0.5 is
		// mixed by the floor of 0.15.
		float luma = (0.30f * r + 0.59f * g + 0.11f * b) / 255f;
		return mix(rgb, 0x1E140A, Math.max(0.15f, luma - 0.35f));
	}

	// --- the tileset ---

	private static final Identifier ESSENCE_ICONS = Hextale.id("textures/gui/essence_icons.png");

	/** The design size of each glyph, in units. */
	public static final int ICON = 9;

	/** Each glyph's art in the sheet, in texels, and its stride including a two-texel gap. */
	private static final int ICON_TEXELS = ICON * 2;
	/**
	 * A stride of 20 puts a row of 16 icons across 320 of the sheet's 512 texels.
	 */
	private static final int ICON_STEP = ICON_TEXELS + 2;

	private static final int ICONS_PER_ROW = 16;
	private static final int ICONS_WIDTH = 512;
	private static final int ICONS_HEIGHT = 128;

	// --- batching ---

	/**
	 * Coalesces the fills of one owner into a single render element.
	 *
	 * <p>A run is only coalesced with draws already queued for the same owner, the same
	 * matrix and the same scissor; a change of any of them submits the pending quads first.
	 */
	private static final class Batch {

		/** What the pending quads were recorded against; a change of it is a change of layer. */
		private @Nullable GuiGraphicsExtractor owner;
		private final Matrix3x2f pose = new Matrix3x2f();
		private @Nullable ScreenRectangle scissor;

		/** Packed quads: x1, y1, x2, y2, argb — five ints per quad. */
		private int[] quads = new int[5 * 256];
		private int size;

		/** Bounds of the pending quads. */
		private int minX, minY, maxX, maxY;

		void add(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int argb) {
			Matrix3x2fc p = g.pose();
			ScreenRectangle s = g.peekScissorStack();
			// The pose must match exactly. Quads pending for a different owner are discarded, not
			// submitted; only a change of pose or scissor under the same owner submits them first.
			if (owner != g || !pose.equals(p, 0) || !Objects.equals(scissor, s)) {
				if (owner == g) submit(g);
				else size = 0;
				owner = g;
				pose.set(p);
				scissor = s;
			}
			if (size == 0) {
				minX = x1;
				minY = y1;
				maxX = x2;
				maxY = y2;
			} else {
				minX = Math.min(minX, x1);
				minY = Math.min(minY, y1);
				maxX = Math.max(maxX, x2);
				maxY = Math.max(maxY, y2);
			}
			// size counts ints, five per quad; the array doubles when full.
			if (size + 5 > quads.length) quads = Arrays.copyOf(quads, quads.length * 2);
			quads[size++] = x1;
			quads[size++] = y1;
			quads[size++] = x2;
			quads[size++] = y2;
			quads[size++] = argb;
		}

		/** Submit the pending quads so they draw beneath everything submitted afterwards. */
		void submit(GuiGraphicsExtractor g) {
			// A call from anyone but the owner also discards the pending quads.
			if (owner != g || size == 0) {
				size = 0;
				return;
			}
			// The bounds are transformed into screen space and clipped to the scissor.
			ScreenRectangle bounds = new ScreenRectangle(minX, minY, maxX - minX, maxY - minY)
					.transformMaxBounds(pose);
			if (scissor != null) bounds = scissor.intersection(bounds);
			// A null intersection means the quads fall outside the scissor. Nothing is submitted,
			// but the pending quads are still cleared.
			if (bounds != null) {
				// Both pose and quads are copied, because this batch reuses them after the element
				// is queued.
				g.submitGuiElementRenderState(new Element(new Matrix3x2f(pose),
						Arrays.copyOf(quads, size), scissor, bounds));
			}
			size = 0;
		}
	}

	private static final Batch BATCH = new Batch();

	/** A set of filled quads, as an element of its own. */
	private record Element(Matrix3x2fc pose, int[] quads,
			@Nullable ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {

		@Override
		public void buildVertices(VertexConsumer vc) {
			for (int i = 0; i < quads.length; i += 5) {
				int x1 = quads[i], y1 = quads[i + 1], x2 = quads[i + 2], y2 = quads[i + 3], c = quads[i + 4];
				vc.addVertexWith2DPose(pose, x1, y1).setColor(c);
				vc.addVertexWith2DPose(pose, x1, y2).setColor(c);
				vc.addVertexWith2DPose(pose, x2, y2).setColor(c);
				vc.addVertexWith2DPose(pose, x2, y1).setColor(c);
			}
		}

		@Override
		public RenderPipeline pipeline() {
			return RenderPipelines.GUI;
		}

		@Override
		public TextureSetup textureSetup() {
			return TextureSetup.noTexture();
		}
	}

}
