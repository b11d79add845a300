/*
 * Game tests for the breach entity and its grid layouts, each reporting through the GameTestHelper
 * it is given. One spawns a breach, checks it keeps the shape, size, seed and position it was
 * opened with, closes it five ticks later, and passes once the entity has been removed. Another
 * sweeps yaw angles and checks where the orientation for BREACH and for GATE sends the +Z axis.
 * The last builds layouts for every shape over forty seeds and checks the body, reach, border and
 * caching of each.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.thevoid.TheVoid;
import com.galtaria.hextale.thevoid.VoidLayout;
import com.galtaria.hextale.thevoid.VoidShape;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The Void is a breach in the world. */
public final class VoidGameTests {

    /**
     * Relative to the test structure; absolutePos turns it into a world position, and atCenterOf
     * then adds 0.5 on each axis.
     */
    private static final BlockPos AT = new BlockPos(1, 2, 1);

    private VoidGameTests() {}

    /** Opens a breach and lets it close again, hanging where it broke through. */
    @HexTest
    public static void theVoidClosesAndIsGone(GameTestHelper helper) {
        Vec3 center = Vec3.atCenterOf(helper.absolutePos(AT));
        // Shape, size and seed are read back by the assertion below, so these literals must stay
        // in step with it.
        TheVoid breach = TheVoid.open(helper.getLevel(), center, 30.0F, VoidShape.EYE, 3.5F, 12345);
        helper.getLevel().addFreshEntity(breach);

        // Exact float comparison holds here because 3.5 is exactly representable.
        helper.assertTrue(breach.shape() == VoidShape.EYE && breach.size() == 3.5F && breach.seed() == 12345,
                "the Void keeps its numbers");
        helper.assertTrue(breach.position().distanceTo(center) < 1.0e-6, "it hangs where it broke through");

        // The close happens in a task five ticks after the spawn, so the entity must survive those
        // ticks untouched first.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(breach.isAlive(), "an open breach stays");
            breach.close();
            helper.assertTrue(breach.closing(), "it is closing");
        });
        // succeedWhen re-runs this check every tick until it passes or the test runs out of ticks.
        helper.succeedWhen(() -> helper.assertTrue(breach.isRemoved(), "a closed breach is gone"));
    }

    /** A breach lies flat whatever its yaw; a gate stands upright. */
    @HexTest
    public static void breachesLieFlat(GameTestHelper helper) {
        // Steps of 23 give 16 angles, 0 to 345.
        for (int yaw = 0; yaw < 360; yaw += 23) {
            Vector3f forward = TheVoid.orientation(yaw, VoidShape.BREACH)
                    .transform(new Vector3f(0, 0, 1));
            // A forward vector with |y| above 0.99 lies almost on the vertical axis, pointing
            // either up or down.
            helper.assertTrue(Math.abs(forward.y) > 0.99F, "a breach faces up or down, got " + forward);

            Vector3f forwardUpright = TheVoid.orientation(yaw, VoidShape.GATE)
                    .transform(new Vector3f(0, 0, 1));
            helper.assertTrue(Math.abs(forwardUpright.y) < 0.01F, "a gate stands upright, got " + forwardUpright);
        }
        helper.succeed();
    }

    /** Every shape writes a body into its grid, clear of the border, and layouts are cached. */
    @HexTest
    public static void everyOutlineHasABodyInItsGrid(GameTestHelper helper) {
        for (VoidShape shape : VoidShape.values()) {
            for (int seed = 0; seed < 40; seed++) {
                // Sizes cycle through 2 to 6, so seed 7 gives size 4.
                float size = 2 + (seed % 5);
                // The seed is spread by multiplying, so seed 3 becomes 23757.
                VoidLayout layout = VoidLayout.of(shape, size, seed * 7919);
                helper.assertTrue(layout.bodyCells() >= 6, shape + " " + seed + " has a body");
                // For size 6 the reach must stay under 11.6.
                helper.assertTrue(layout.reach() < size * 1.6F + 2, shape + " " + seed + " stays near its size");
                for (int i = 0; i < layout.width; i++) {
                    helper.assertTrue(!layout.on(i, 0) && !layout.on(i, layout.height - 1),
                            shape + " " + seed + " keeps its border free");
                }
                for (int j = 0; j < layout.height; j++) {
                    helper.assertTrue(!layout.on(0, j) && !layout.on(layout.width - 1, j),
                            shape + " " + seed + " keeps its border free");
                }
                // Reference equality checks that the same instance comes back, not merely an equal
                // layout.
                helper.assertTrue(layout == VoidLayout.of(shape, size, seed * 7919), "layouts are cached");
            }
        }
        helper.succeed();
    }
}
