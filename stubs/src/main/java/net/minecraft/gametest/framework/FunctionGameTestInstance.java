// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** A registered test: the key of its test function and how it runs. */
public record FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
                                       TestData<Holder<TestEnvironmentDefinition<?>>> info) {
}
