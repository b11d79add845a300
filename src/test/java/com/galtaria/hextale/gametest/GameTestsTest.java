package com.galtaria.hextale.gametest;

import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestResult;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the host once and runs every game test the mod registers (its {@link HexTest} methods,
 * through {@link GameTests}) as one dynamic test, named by its id.
 */
class GameTestsTest {

    @TestFactory
    Stream<DynamicTest> everyGameTest() {
        StandInLauncher.start();
        return StandInLauncher.gameTestIds().stream().map(id -> DynamicTest.dynamicTest(id.toString(), () -> {
            GameTestResult result = StandInLauncher.runGameTest(id.toString());
            Assertions.assertTrue(result.passed(), result.message());
        }));
    }
}
