package se.pelrabex.mt.ui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class UIToolBar extends JToolBar {
    /** Adds a button showing the action's text and icon, and returns it. */
    public JComponent addLeft(Action action) {
        JButton button = add(action);
        button.setHideActionText(false);
        return button;
    }

    public JComponent addSeparatorLeft() {
        JToolBar.Separator separator = new JToolBar.Separator();
        add(separator);
        return separator;
    }
}
