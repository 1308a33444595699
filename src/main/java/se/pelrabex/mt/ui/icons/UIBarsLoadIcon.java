/*
 * Icon that draws a row of bars of staggered heights. Once started, it advances a step counter
 * every 150 ms and repaints the given component, so the heights cycle.
 */
package se.pelrabex.mt.ui.icons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.Timer;

import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Animated loading icon: vertical bars whose heights rise in turn.
 */
public class UIBarsLoadIcon implements Icon {

    /**
     * Size of the whole icon; each bar gets an equal share of its width.
     */
    private final Dimension size;
    private final int bars;
    private Timer timer;
    /**
     * Counts timer ticks; for drawing, only its value modulo bars matters.
     */
    private int step;

    public UIBarsLoadIcon(Dimension size, int bars) {
        this.size = size;
        this.bars = bars;
    }

    /**
     * Starts the animation, repainting the component at each step.
     */
    public void start(Component component) {
        timer = new Timer(150, e -> {
            step++;
            component.repaint();
        });
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int width = size.width / bars;
        g.setColor(UIColorScheme.PELRABEX_GRAY_MEDIUM);
        for (int i = 0; i < bars; i++) {
            // Heights run from one to bars parts of the full height. For example, height 20 with 4
            // bars at step 0 gives 5, 10, 15, 20, and each step shifts that pattern one bar to the
            // left.
            int height = size.height * (1 + (step + i) % bars) / bars;
            // Bars stand on the bottom edge and leave a one-pixel gap on each side.
            g.fillRect(x + i * width + 1, y + size.height - height, width - 2, height);
        }
    }

    @Override
    public int getIconWidth() {
        return size.width;
    }

    @Override
    public int getIconHeight() {
        return size.height;
    }
}
