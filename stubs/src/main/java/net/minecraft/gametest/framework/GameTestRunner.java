// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Runs the registered game tests one at a time. Each test gets a fresh area of the level
 * ({@link #SPACING} blocks east of the last one) with a stone floor at y = -1 under its origin,
 * its structure placed at the origin, then the setup ticks, the test function, and one server
 * tick after another until it ends or passes maxTicks. Afterwards the players it joined leave and
 * the area is emptied: its blocks become air and its entities go, so nothing from it keeps ticking.
 *
 * <p>A structure {@code ns:path} is read from {@code data/<ns>/structure/<path>.json}:
 * {@code {"size": [x, y, z], "blocks": [{"pos": [x, y, z], "block": "ns:id"}]}}; the box of
 * {@code size} is made air, then the listed blocks (default states) are set. A missing file is an
 * empty area.
 */
public final class GameTestRunner {
    public static final int SPACING = 256;
    /** The floor and the emptied area, relative to a test's origin. */
    private static final int AREA_MIN = -24;
    private static final int AREA_MAX = 48;
    private static final int AREA_TOP = 40;
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private final MinecraftServer server;
    private final Map<Identifier, FunctionGameTestInstance> tests;
    private final List<Identifier> order;
    private int areas;

    public GameTestRunner(MinecraftServer server, Map<Identifier, FunctionGameTestInstance> tests) {
        this.server = server;
        this.tests = Map.copyOf(tests);
        this.order = List.copyOf(tests.keySet());
    }

    /** The test ids in registration order. */
    public List<Identifier> ids() {
        return order;
    }

    public boolean has(Identifier id) {
        return tests.containsKey(id);
    }

    public GameTestResult run(Identifier id) {
        FunctionGameTestInstance test = tests.get(id);
        if (test == null) throw new IllegalArgumentException("No game test " + id);
        ServerLevel level = server.overworld();
        BlockPos origin = new BlockPos(++areas * SPACING, 0, 0);
        GameTestInfo info = new GameTestInfo(test, server, level, origin);
        List<ServerPlayer> playersBefore = List.copyOf(server.getPlayerList().getPlayers());
        Consumer<GameTestHelper> function = BuiltInRegistries.TEST_FUNCTION.getOptional(test.function().identifier()).orElse(null);
        if (function == null) info.fail("no test function " + test.function().identifier());
        info.attempt(() -> prepare(level, origin, test.info().structure()));
        for (int i = 0; i < test.info().setupTicks() && !info.done(); i++) info.attempt(server::tickServer);
        if (!info.done()) info.attempt(() -> function.accept(info.helper()));
        while (!info.done()) {
            info.attempt(server::tickServer);
            if (!info.done()) info.advance();
        }
        try {
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                if (!playersBefore.contains(player)) server.getPlayerList().remove(player);
            }
            clear(level, origin);
        } catch (RuntimeException | Error e) {
            return new GameTestResult(id, false, "cleaning up: " + GameTestInfo.describe(e), info.tick());
        }
        return new GameTestResult(id, info.passed(), info.message(), info.tick());
    }

    private void prepare(ServerLevel level, BlockPos origin, Identifier structure) {
        BlockState stone = Blocks.STONE.defaultBlockState();
        for (int x = AREA_MIN; x < AREA_MAX; x++) {
            for (int z = AREA_MIN; z < AREA_MAX; z++) level.setBlock(origin.offset(x, -1, z), stone, FLAGS);
        }
        Identifier file = Identifier.fromNamespaceAndPath(structure.getNamespace(), "structure/" + structure.getPath() + ".json");
        Optional<Resource> resource = server.getResourceManager().getResource(file);
        if (resource.isEmpty()) return;
        JsonObject json;
        try (Reader reader = resource.get().openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonArray size = json.getAsJsonArray("size");
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = 0; x < size.get(0).getAsInt(); x++) {
            for (int y = 0; y < size.get(1).getAsInt(); y++) {
                for (int z = 0; z < size.get(2).getAsInt(); z++) level.setBlock(origin.offset(x, y, z), air, FLAGS);
            }
        }
        if (!json.has("blocks")) return;
        for (JsonElement element : json.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            JsonArray pos = block.getAsJsonArray("pos");
            Block type = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(block.get("block").getAsString()))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown block in structure " + structure + ": " + block.get("block")));
            level.setBlock(origin.offset(pos.get(0).getAsInt(), pos.get(1).getAsInt(), pos.get(2).getAsInt()),
                    type.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Empties the test's area: blocks to air (a few passes, as removals may set blocks), then its entities go. */
    private void clear(ServerLevel level, BlockPos origin) {
        BlockState air = Blocks.AIR.defaultBlockState();
        boolean changed = true;
        for (int pass = 0; pass < 3 && changed; pass++) {
            changed = false;
            for (int x = AREA_MIN; x < AREA_MAX; x++) {
                for (int y = -2; y < AREA_TOP; y++) {
                    for (int z = AREA_MIN; z < AREA_MAX; z++) {
                        BlockPos pos = origin.offset(x, y, z);
                        if (!level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, air, FLAGS);
                            changed = true;
                        }
                    }
                }
            }
        }
        AABB area = new AABB(origin.getX() + AREA_MIN, origin.getY() - 64, origin.getZ() + AREA_MIN,
                origin.getX() + AREA_MAX, origin.getY() + 256, origin.getZ() + AREA_MAX);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area, e -> true)) entity.discard();
    }
}
