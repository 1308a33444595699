package se.pelrabex.mt.ui.renderers;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The program's tree cell renderer.
 */
public class UITreeCellRenderer extends DefaultTreeCellRenderer {
}
