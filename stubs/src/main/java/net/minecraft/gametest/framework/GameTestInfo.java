// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * One running test: where it stands, its clock, what it waits for and how it ended. The clock
 * counts the ticks since the test function ran; {@link #advance()} moves it on after a server tick.
 */
public final class GameTestInfo {
    private record Timed(long at, Runnable action) {
    }

    private final FunctionGameTestInstance test;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final BlockPos origin;
    private final GameTestHelper helper = new GameTestHelper(this);
    private final List<Timed> timed = new ArrayList<>();
    private final List<Runnable> eachTick = new ArrayList<>();
    private final List<Runnable> conditions = new ArrayList<>();
    private long tick;
    private boolean done;
    private boolean passed;
    private String message = "";
    private String waitingOn = "";

    public GameTestInfo(FunctionGameTestInstance test, MinecraftServer server, ServerLevel level, BlockPos origin) {
        this.test = test;
        this.server = server;
        this.level = level;
        this.origin = origin;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos origin() {
        return origin;
    }

    public GameTestHelper helper() {
        return helper;
    }

    public long tick() {
        return tick;
    }

    public boolean done() {
        return done;
    }

    public boolean passed() {
        return passed;
    }

    public String message() {
        return message;
    }

    void succeed() {
        if (done) return;
        done = true;
        passed = true;
    }

    public void fail(String why) {
        if (done) return;
        done = true;
        passed = false;
        message = why;
    }

    void runAt(long at, Runnable action) {
        timed.add(new Timed(at, action));
    }

    void addEachTick(Runnable action) {
        eachTick.add(action);
    }

    void addCondition(Runnable condition) {
        conditions.add(condition);
    }

    /** Runs the action; a failed assertion or any other throwable fails the test. */
    public void attempt(Runnable action) {
        try {
            action.run();
        } catch (GameTestAssertException e) {
            fail(e.getMessage());
        } catch (RuntimeException | Error e) {
            fail(describe(e));
        }
    }

    /**
     * One test tick after a server tick: the clock moves on, due actions run in order, then the
     * per-tick actions, then every succeedWhen condition. Past maxTicks the test times out.
     */
    public void advance() {
        tick++;
        for (Timed due : List.copyOf(timed)) {
            if (done) return;
            if (due.at() <= tick) {
                timed.remove(due);
                attempt(due.action());
            }
        }
        for (Runnable action : List.copyOf(eachTick)) {
            if (done) return;
            attempt(action);
        }
        for (Runnable condition : List.copyOf(conditions)) {
            if (done) return;
            try {
                condition.run();
                succeed();
            } catch (GameTestAssertException e) {
                waitingOn = e.getMessage();
            } catch (RuntimeException | Error e) {
                fail(describe(e));
            }
        }
        if (!done && tick >= test.info().maxTicks()) {
            fail("timed out after " + tick + " ticks" + (waitingOn.isEmpty() ? "" : ": " + waitingOn));
        }
    }

    static String describe(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        return e + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
