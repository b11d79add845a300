// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.jspecify.annotations.Nullable;

public final class RecipeMatcher {
    private RecipeMatcher() {
    }

    /**
     * Pairs each input with its own test, one to one. Returns, for each input, the index of the test
     * it was paired with, or null when the counts differ or no full pairing exists.
     */
    public static <T> int @Nullable [] findMatches(List<T> inputs, List<? extends Predicate<T>> tests) {
        if (inputs.size() != tests.size()) return null;
        int[] testOfInput = new int[inputs.size()];
        int[] inputOfTest = new int[tests.size()];
        Arrays.fill(testOfInput, -1);
        Arrays.fill(inputOfTest, -1);
        for (int input = 0; input < inputs.size(); input++) {
            if (!augment(input, inputs, tests, testOfInput, inputOfTest, new boolean[tests.size()])) return null;
        }
        return testOfInput;
    }

    /** Finds a free test for the input, moving earlier pairings along where needed. */
    private static <T> boolean augment(int input, List<T> inputs, List<? extends Predicate<T>> tests,
            int[] testOfInput, int[] inputOfTest, boolean[] seen) {
        for (int test = 0; test < tests.size(); test++) {
            if (seen[test] || !tests.get(test).test(inputs.get(input))) continue;
            seen[test] = true;
            if (inputOfTest[test] < 0 || augment(inputOfTest[test], inputs, tests, testOfInput, inputOfTest, seen)) {
                testOfInput[input] = test;
                inputOfTest[test] = input;
                return true;
            }
        }
        return false;
    }
}
