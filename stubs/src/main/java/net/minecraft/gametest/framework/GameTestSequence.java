// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Steps of a test run one after another, each from the tick the one before it finished: a wait
 * is tried every tick until its assertions hold, an action runs once after its delay.
 */
public class GameTestSequence {
    private record Step(long delay, boolean waits, Runnable action) {
    }

    private final GameTestInfo info;
    private final Queue<Step> steps = new ArrayDeque<>();
    private long since;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
        this.since = info.tick();
        info.addEachTick(this::tick);
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(new Step(0, true, condition));
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        return thenExecuteAfter(0, action);
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(new Step(ticks, false, action));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(0, false, info::succeed));
    }

    private void tick() {
        while (!steps.isEmpty() && !info.done() && info.tick() >= since + steps.peek().delay()) {
            Step step = steps.peek();
            try {
                step.action().run();
            } catch (GameTestAssertException e) {
                if (step.waits()) return;
                throw e;
            }
            steps.poll();
            since = info.tick();
        }
    }
}
