// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.levelgen.feature.FeatureLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapLoader;

/**
 * The server: one level, the players, the data loaded from the data roots, the command tree, a
 * queue of tasks for the next tick, and the registered game tests. One thread runs everything.
 */
public class MinecraftServer {
    /** Opens the data packs afresh: at the start and on every reload, so a pack added meanwhile joins. */
    private final Supplier<ResourceManager> packs;
    private ResourceManager resourceManager;
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries reloadableRegistries = new ReloadableServerRegistries();
    private final LootModifierManager lootModifiers = new LootModifierManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameTestRunner gameTests;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Commands commands;

    public MinecraftServer(Supplier<ResourceManager> packs, Map<Identifier, FunctionGameTestInstance> tests) {
        this.packs = packs;
        this.overworld = new ServerLevel(this);
        this.gameTests = new GameTestRunner(this, tests);
    }

    /** Loads the data, builds the command tree and posts {@link ServerStartedEvent}. */
    public void start() {
        loadResources();
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** {@code /reload}: the packs are opened and loaded again, then every player gets the new data. */
    public void reloadResources() {
        loadResources();
        playerList.reloadResources();
    }

    /**
     * The data load from the packs, opened afresh: tags, recipes, loot tables, global loot modifiers,
     * advancements, data maps and worldgen features, then every reload listener the mods add, in the
     * order they were added.
     */
    private void loadResources() {
        resourceManager = packs.get();
        ReloadableServerResources resources = new ReloadableServerResources(registryAccess);
        TagLoader.loadAll(resourceManager);
        recipeManager.load(resourceManager, registryAccess);
        reloadableRegistries.load(resourceManager);
        lootModifiers.load(resourceManager);
        advancements.load(resourceManager);
        DataMapLoader.loadAll(resourceManager, registryAccess);
        FeatureLoader.loadAll(resourceManager);
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent(resources));
        for (PreparableReloadListener listener : event.getListeners().values()) listener.reload(resourceManager);
    }

    /** One server tick: the tasks queued before it, then the level's tick. */
    public void tickServer() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        overworld.tick(() -> true);
    }

    /** Queues the task for the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries reloadableRegistries() {
        return reloadableRegistries;
    }

    public LootModifierManager getLootModifierManager() {
        return lootModifiers;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    public GameTestRunner getGameTests() {
        return gameTests;
    }

    /** A new player in the level, not yet joined: game tests' mock players and the console's operator. */
    public ServerPlayer createMockPlayer(ServerLevel level) {
        return new ServerPlayer(this, level, UUID.randomUUID(), "test-mock-player");
    }
}
