package se.pelrabex.mt.ui.animation;

import java.util.function.BiConsumer;

import javax.swing.Timer;

/** Steps a value from one number to another on the Swing timer. */
public class UIAnimation {
    private static final int FRAME_MILLIS = 15;

    private final BiConsumer<Integer, Boolean> callback;
    private Timer timer;

    /** The callback gets each value with false, and last the end value with true. */
    public UIAnimation(BiConsumer<Integer, Boolean> callback) {
        this.callback = callback;
    }

    public void start(int from, int to, int millis) {
        if (timer != null) {
            timer.stop();
        }
        long begin = System.currentTimeMillis();
        timer = new Timer(FRAME_MILLIS, e -> {
            long elapsed = System.currentTimeMillis() - begin;
            if (elapsed >= millis) {
                ((Timer) e.getSource()).stop();
                callback.accept(to, true);
            } else {
                callback.accept(from + (int) ((to - from) * elapsed / millis), false);
            }
        });
        timer.start();
    }

    public boolean isRunning() {
        return timer != null && timer.isRunning();
    }
}
