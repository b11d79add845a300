package com.galtaria.hextale.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static test method taking a single {@code GameTestHelper}. The harness uses the method
 * name in snake case as the test id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HexTest {

    /** The tick budget before the test times out. */
    int maxTicks() default 100;

    /** Ticks to wait before the test method runs. */
    int setupTicks() default 0;
}
