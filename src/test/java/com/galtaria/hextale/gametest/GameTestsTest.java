package com.galtaria.hextale.gametest;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestResult;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the host once and runs every game test the mod registers (its {@link HexTest} methods,
 * through {@link GameTests}) as one dynamic test, named by its id.
 */
class GameTestsTest {

    /** The game tests that do not pass yet; this list only shrinks. */
    private static final Set<String> STILL_FAILING = Set.of();

    @TestFactory
    Stream<DynamicTest> everyGameTest() {
        StandInLauncher.start();
        return StandInLauncher.gameTestIds().stream().map(id -> DynamicTest.dynamicTest(id.toString(), () -> {
            GameTestResult result = StandInLauncher.runGameTest(id.toString());
            if (STILL_FAILING.contains(id.getPath())) {
                Assumptions.assumeTrue(result.passed(), "still failing: " + result.message());
            }
            Assertions.assertTrue(result.passed(), result.message());
        }));
    }

    @AfterAll
    static void stop() {
        StandInLauncher.stop();
    }
}
