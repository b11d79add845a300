// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.fml.loading;

import com.galtaria.hextale.Hextale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestResult;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.loading.ClientModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import org.jspecify.annotations.Nullable;

/**
 * The host's part of loading Hextale, and a console on standard input.
 *
 * <ol>
 *   <li>makes the mod bus, loads the vanilla content, constructs {@code Hextale(modBus, container)}
 *       (and, with {@code --client}, the client entry point: {@link #startClient}), and
 *       registers the mod's {@code @EventBusSubscriber} classes, found on the class path, on their bus;</li>
 *   <li>fires the registry events so every DeferredRegister fills, then the setup events, and
 *       loads the mod's configs from the working directory's {@code config} folder;</li>
 *   <li>starts a server with one level and loads the data of every {@code data} root on the
 *       class path (the mod's and the stand-in's host data) and of the data packs in the working
 *       directory's {@code datapacks} folder, then {@code ServerStartedEvent};</li>
 *   <li>reads commands from standard input, run by an operator player standing in the level.</li>
 * </ol>
 *
 * <p>From Java (JUnit): {@link #start()} returns the running server (one per JVM, since the
 * registries are global), and {@link #runGameTest(String)} runs one registered game test.
 */
public final class StandInLauncher {
    private static final String MOD_ID = "hextale";
    private static final String MOD_PACKAGE = "com/galtaria/hextale/";
    private static final long TICK_NANOS = 50_000_000L;
    /** The world's data packs: one folder per pack, each holding a {@code data} folder. */
    private static final Path DATAPACKS = Path.of("datapacks");
    /** The configs' files, one per registered config: {@code hextale-synced.toml}. */
    private static final Path CONFIG = Path.of("config");
    private static MinecraftServer server;
    private static IEventBus modBus;
    private static ModContainer container;
    /** The player the client plays as, once a client has joined; the console then runs as it. */
    private static @Nullable ServerPlayer clientPlayer;

    private StandInLauncher() {
    }

    public static void main(String[] args) {
        boolean client = Arrays.asList(args).contains("--client");
        MinecraftServer started = start(client);
        try {
            console(started, System.in, System.out);
        } finally {
            stop();
        }
    }

    /** Starts the host as a server (once per JVM) and returns the running server. */
    public static MinecraftServer start() {
        return start(false);
    }

    /**
     * Starts the host (once per JVM) and returns the running server. With {@code client}, a client
     * joins it, also when the host was started without one (tests): its entry point is then
     * constructed late, on the same mod bus.
     */
    public static synchronized MinecraftServer start(boolean client) {
        if (server == null) {
            modBus = BusBuilder.builder().build();
            container = new ModContainer(MOD_ID);
            Bootstrap.bootStrap();
            new Hextale(modBus, container);
            if (client) startClient(container, modBus);
            registerSubscribers(modBus, client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            fireRegistryEvents(modBus);
            fireSetupEvents(modBus);
            loadConfigs();
            RegisterGameTestsEvent tests = modBus.post(new RegisterGameTestsEvent());
            server = new MinecraftServer(() -> MultiPackResourceManager.withDatapacks(DATAPACKS), tests.tests());
            server.start();
        } else if (client && clientPlayer == null) {
            startClient(container, modBus);
        }
        if (client && clientPlayer == null) {
            clientPlayer = operator(server);
            ClientModLoader.join(server, modBus, clientPlayer);
        }
        return server;
    }

    /** Posts ServerStoppedEvent; the host is then done. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop();
    }

    /**
     * The start's config step: reads each registered config of the mod from its file in the
     * working directory's {@code config} folder, writing a missing file with the defaults first.
     */
    public static void loadConfigs() {
        container.loadConfigs(CONFIG);
    }

    /** Runs one registered game test by id ({@code hextale:<snake_case>}) on the running server. */
    public static GameTestResult runGameTest(String id) {
        return start().getGameTests().run(Identifier.parse(id));
    }

    /** The ids of every registered game test, in registration order. */
    public static List<Identifier> gameTestIds() {
        return start().getGameTests().ids();
    }

    /**
     * Runs the server, 20 ticks a second, while command lines are read; the lines typed are run
     * between two ticks, as an operator player standing in the level, with output and errors
     * going to {@code out}. Returns once the input has ended and its last line has run; an operator
     * joined for the console then leaves.
     */
    public static void console(MinecraftServer server, InputStream in, PrintStream out) {
        ServerPlayer operator = clientPlayer;
        boolean joined = operator == null;
        if (joined) {
            operator = operator(server);
            server.getPlayerList().placeNewPlayer(operator);
        }
        CommandSourceStack source = new CommandSourceStack(server, operator, 4,
                message -> out.println(message.getString()));
        Queue<String> typed = new ConcurrentLinkedQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        Thread.ofPlatform().daemon().start(() -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.isBlank()) typed.add(line.strip());
                }
            } catch (IOException e) {
                out.println(e.getMessage());
            }
            ended.set(true);
        });
        while (true) {
            boolean last = ended.get();
            for (String line = typed.poll(); line != null; line = typed.poll()) {
                server.getCommands().performPrefixedCommand(source, line);
            }
            if (last) break;
            long next = System.nanoTime() + TICK_NANOS;
            server.tickServer();
            LockSupport.parkNanos(next - System.nanoTime());
        }
        if (joined) server.getPlayerList().remove(operator);
    }

    /**
     * The client's part of the start, before the subscribers are registered: constructs
     * {@code client/HextaleClient(container, modBus)}; the client's registration events follow
     * once the server runs, when the client joins it (ClientModLoader#join).
     */
    private static void startClient(ModContainer container, IEventBus modBus) {
        ClientModLoader.construct(container, modBus);
    }

    /** A creative operator standing on stone at the console's spawn, not yet joined. */
    private static ServerPlayer operator(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ServerPlayer operator = server.createMockPlayer(level);
        operator.setGameMode(GameType.CREATIVE);
        BlockPos spawn = level.spawnPos();
        level.setBlock(spawn.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        operator.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        return operator;
    }

    /** Fires RegisterEvent for every registry, so each DeferredRegister fills. */
    private static void fireRegistryEvents(IEventBus modBus) {
        RegisterEvent.postAll(modBus);
    }

    /** The setup events the mod listens to on its bus: payloads, capabilities, data map types, creative tab contents. */
    private static void fireSetupEvents(IEventBus modBus) {
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterDataMapTypesEvent());
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(true,
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
            tab.buildContents(parameters, output -> modBus.post(new BuildCreativeModeTabContentsEvent(key, output)));
        }
    }

    /**
     * Registers every class of the mod annotated {@code @EventBusSubscriber}: those for another
     * side are skipped, {@code bus = MOD} ones go on the mod bus, the rest on NeoForge's bus.
     */
    private static void registerSubscribers(IEventBus modBus, Dist dist) {
        for (Class<?> type : modClasses()) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().equals(MOD_ID)) continue;
            if (!Arrays.asList(subscriber.value()).contains(dist)) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
    }

    /**
     * The mod's classes, read from the class-path folder that holds {@link Hextale} (target/classes),
     * not initialised; JEI and Jade find their plugins among them too.
     */
    public static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path root = Path.of(Hextale.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path base = root.resolve(MOD_PACKAGE);
            try (Stream<Path> files = Files.walk(base)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()).replace('/', '.'),
                            false, Hextale.class.getClassLoader()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }
}
