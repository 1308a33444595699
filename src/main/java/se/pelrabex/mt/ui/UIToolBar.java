package se.pelrabex.mt.ui;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class UIToolBar extends JToolBar {
    /** Adds a button for the action and returns it. */
    public JComponent addLeft(Action action) {
        return add(action);
    }

    public JComponent addSeparatorLeft() {
        JToolBar.Separator separator = new JToolBar.Separator();
        add(separator);
        return separator;
    }
}
