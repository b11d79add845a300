// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.Holder;

/** What a test's world is set to before it runs; {@link AllOf} applies every definition it holds. */
public interface TestEnvironmentDefinition<T> {

    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}
