// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus to collect test environments and test instances, in registration order. */
public class RegisterGameTestsEvent extends Event {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, FunctionGameTestInstance> tests = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        // Holder.direct gives a holder bound to no registry or key, and nothing else is registered
        // here; the NeoForge event registers the environment and returns its registry holder.
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(definition);
        if (environments.putIfAbsent(id, holder) != null) throw new IllegalStateException("Duplicate test environment " + id);
        return holder;
    }

    public void registerTest(Identifier id, FunctionGameTestInstance test) {
        if (tests.putIfAbsent(id, test) != null) throw new IllegalStateException("Duplicate game test " + id);
    }

    public Map<Identifier, FunctionGameTestInstance> tests() {
        return tests;
    }
}
