// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jspecify.annotations.Nullable;

/**
 * The client: its player and level once it has joined the (in-process) server, the GUI and
 * screens, the mouse, and the services renderers ask for. {@link #tick} is one client tick; each
 * tick ends with a frame of the GUI, drawn into nothing.
 */
public class Minecraft {
    /** The GUI size, in scaled pixels: a 1280x720 window at GUI scale 2. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    public static final int GUI_SCALE = 2;
    /** How far the player reaches to the block it looks at. */
    private static final double BLOCK_REACH = 4.5;

    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    /** What the player looks at: a block hit, or a miss. */
    public @Nullable HitResult hitResult;
    private @Nullable ClientPacketListener connection;
    private @Nullable MinecraftServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final BlockModelResolver blockModelResolver = new BlockModelResolver();
    private final ModelManager modelManager = new ModelManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final LanguageManager languageManager = new LanguageManager();
    /** Frames are drawn at whole ticks. */
    private final DeltaTracker deltaTracker = runsWhenPaused -> 0.0F;
    private boolean pause;

    public Minecraft() {
        instance = this;
    }

    /** The running client; null when the game was started without one. */
    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Joins the server in this process as {@code serverPlayer}: the client level over the server's
     * level, the connection, the local player mirroring the server one, then ClientPlayerNetworkEvent.LoggingIn.
     */
    public void joinServer(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        connection = new ClientPacketListener(serverPlayer);
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, connection);
        level.addPlayer(player);
        gameMode = new MultiPlayerGameMode(connection);
        NetworkRegistry.clientPlayer = () -> player;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /**
     * One client tick: ClientTickEvent.Pre; the server's updates (the player's state; its tick sends
     * the open menu's changes); what the player looks at; the screen's tick; ClientTickEvent.Post; a frame.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null && connection != null) {
            player.syncFrom(connection.serverPlayer());
            hitResult = pick();
        }
        Screen screen = gui.screen();
        pause = singleplayerServer != null && screen != null && screen.isPauseScreen();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame(new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT));
    }

    /**
     * The attack key pressed: a swing at nothing under the crosshair is told to the client's
     * listeners as {@code LeftClickEmpty}. Hitting a block or an entity is not done here.
     */
    public void startAttack() {
        if (player != null && hitResult != null && hitResult.getType() == HitResult.Type.MISS) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
        }
    }

    /** The block the player's eyes look at within reach (entities are not picked here). */
    private HitResult pick() {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(BLOCK_REACH));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    /** One frame of the GUI into {@code graphics}, at the mouse's last position; then the deferred tooltip. */
    public void renderFrame(GuiGraphicsExtractor graphics) {
        gui.extractRenderState(graphics, deltaTracker, (int) mouseHandler.guiX(), (int) mouseHandler.guiY());
        graphics.extractDeferredElements();
    }

    /** Whether the game is paused: a pausing screen is open in a game with its own server. */
    public boolean isPaused() {
        return pause;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public BlockModelResolver getBlockModelResolver() {
        return blockModelResolver;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
