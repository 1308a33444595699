package se.pelrabex.extensions.ui;

import javax.swing.JFrame;

/** An editor for SQL against the store, handed in by an extension. */
public interface SQLEditor {
    void show(JFrame parent, boolean modal);
}
