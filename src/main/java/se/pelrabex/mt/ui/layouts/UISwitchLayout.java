/*
 * Layout for sliding between panels. Every child gets the container's inner size, and the children
 * sit in a row offset by a translation that callers change to move the row. Changing the
 * translation lays the children out at once, and the container's size comes from the children's
 * preferred sizes.
 */
package se.pelrabex.mt.ui.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays the children side by side in adding order, each as large as the container, shifted by the
 * translation; translating by minus the width slides the next child in.
 */
public class UISwitchLayout implements LayoutManager2 {
    /**
     * Horizontal offset of the first child in pixels. A value of 0 shows the first child, and
     * minus k times the inner width shows child k.
     */
    private int translation;

    public void translate(int x, Container container) {
        translation = x;
        // Lays out immediately, so the children move without waiting for revalidation; calling
        // this with stepping values slides them.
        container.doLayout();
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int w = parent.getWidth() - in.left - in.right;
        int h = parent.getHeight() - in.top - in.bottom;
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            // For example, an inner width of 300, three children and a translation of -300 put the
            // children at x = -300, 0 and 300, so the second child fills the view.
            children[i].setBounds(in.left + translation + i * w, in.top, w, h);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Takes the largest preferred width and height over all children, because each child is
        // shown at full size, and then adds the insets.
        Dimension size = new Dimension();
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            size.width = Math.max(size.width, p.width);
            size.height = Math.max(size.height, p.height);
        }
        Insets in = parent.getInsets();
        size.width += in.left + in.right;
        size.height += in.top + in.bottom;
        return size;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Children are read from the container on each layout, so nothing is recorded here.
     */
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
