/*
 * Builds and registers the mod's game tests, but only when game tests are enabled. collect scans
 * each holder class for HexTest methods and gives each one a snake-case name. That one list is
 * used twice: to register a test function per method, and, in the RegisterGameTestsEvent listener,
 * to register an empty AllOf environment and a test instance under the same id. Every generated
 * function calls its method reflectively and rethrows what the method threw, so a failed assertion
 * still reaches the framework.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.Hextale;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.gametest.GameTestHooks;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The test harness entry point: collects every {@link HexTest} in the holder classes below,
 * registers a generated test function per method, and registers one environment and one instance
 * for it.
 *
 * <p>The test id is the method name in snake case. The environment is an empty {@code AllOf}.
 */
public final class GameTests {

    /**
     * Every test uses this single structure id.
     */
    private static final Identifier STRUCTURE = Hextale.id("empty");

    /** Where tests live. Adding a subsystem means adding its class here. */
    private static final List<Class<?>> HOLDERS = List.of(
            ModGameTests.class,
            ResearchGameTests.class,
            QuestGameTests.class,
            RuneWorkGameTests.class,
            HextechGameTests.class,
            CraftingGameTests.class,
            PylonGameTests.class,
            MultiblockGameTests.class,
            CrucibleGameTests.class,
            MagicTreeGameTests.class,
            WhirlReaperGameTests.class,
            SawmillGameTests.class,
            RuneGiftGameTests.class,
            ChemGameTests.class,
            ShimmerGameTests.class,
            LabGameTests.class,
            SkypackGameTests.class,
            VoidGameTests.class,
            GateGameTests.class,
            FunnelGameTests.class,
            SpireGameTests.class,
            ShackleGameTests.class,
            CondenserGameTests.class,
            FoundryGameTests.class,
            VentGameTests.class,
            WardGameTests.class,
            CreativeJarGameTests.class
    );

    /**
     * Test functions registered here go into the TEST_FUNCTION registry under the hextale
     * namespace.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "hextale");

    /**
     * Pairs the generated test id with the method it runs and the annotation that supplies its
     * tick settings.
     */
    private record Test(String name, Method method, HexTest settings) {}

    private GameTests() {}

    /** Registers the harness and binds the collected tests to the registry events. */
    public static void register(IEventBus modBus) {
        // When game tests are off, nothing is collected and neither the register nor the listener
        // is attached.
        if (!GameTestHooks.isGametestEnabled()) return;

        List<Test> tests = collect();
        // One function per test, each invoking its method reflectively.
        for (Test test : tests) {
            // The supplier yields the test function itself, and the lambda captures this loop's
            // test.
            FUNCTIONS.register(test.name(), () -> helper -> run(test.method(), helper));
        }
        // Joins the register to the mod bus only after all functions have been queued in the loop
        // above.
        FUNCTIONS.register(modBus);

        modBus.addListener((RegisterGameTestsEvent event) -> {
            for (Test test : tests) {
                // The instance's function key is built from this same id, so it has to match the
                // name and namespace the function was registered under.
                Identifier id = Hextale.id(test.name());
                Holder<TestEnvironmentDefinition<?>> environment =
                        event.registerEnvironment(id, new TestEnvironmentDefinition.AllOf(List.of()));
                TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(environment, STRUCTURE,
                        test.settings().maxTicks(), test.settings().setupTicks(), true);
                event.registerTest(id,
                        new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id), data));
            }
        });
    }

    private static List<Test> collect() {
        List<Test> tests = new ArrayList<>();
        for (Class<?> holder : HOLDERS) {
            // Sees only methods declared in the holder itself, not inherited ones. Methods with
            // the same name in two holders would produce the same id.
            for (Method method : holder.getDeclaredMethods()) {
                HexTest settings = method.getAnnotation(HexTest.class);
                if (settings == null) continue;
                // Fails fast at startup, rather than at run time, for any annotated method that
                // cannot be called with just the helper.
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                        || method.getParameterTypes()[0] != GameTestHelper.class) {
                    throw new IllegalStateException("A game test must be static and take a GameTestHelper: " + method);
                }
                tests.add(new Test(snakeCase(method.getName()), method, settings));
            }
        }
        return tests;
    }

    private static void run(Method method, GameTestHelper helper) {
        try {
            // A null receiver works because the collect check guarantees a static method.
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // A failing assertion arrives as the throwable the helper raised; rethrow it as-is.
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            // Checked exceptions from a test are wrapped, since the function cannot throw them.
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String snakeCase(String name) {
        // Puts an underscore before each capital that follows a lowercase letter or digit, then
        // lowercases all. "theFunnelSwallowsDeaths" becomes "the_funnel_swallows_deaths", and
        // "test2D" becomes "test2_d".
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }
}
