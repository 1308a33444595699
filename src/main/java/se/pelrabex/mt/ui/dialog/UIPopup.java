package se.pelrabex.mt.ui.dialog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import se.pelrabex.mt.tools.geom.ShapeTools;

/** An undecorated dialog shown beside a component, closed when it loses focus if asked to. */
public abstract class UIPopup extends JDialog {
    private ShapeTools.Direction arrowDirection;

    public UIPopup(boolean undecorated, boolean modal, boolean closeOnFocusLost) {
        this(null, modal, closeOnFocusLost);
        setUndecorated(undecorated);
    }

    public UIPopup(Window owner, boolean modal, boolean closeOnFocusLost) {
        super(owner);
        setModal(modal);
        setUndecorated(true);
        if (closeOnFocusLost) {
            addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowLostFocus(WindowEvent e) {
                    close(false);
                }
            });
        }
    }

    public void setPreferredArrowDirection(ShapeTools.Direction direction) {
        arrowDirection = direction;
    }

    /**
     * Shows the popup at x, y of the component, moved as far as it takes to be wholly on the
     * component's screen; an arrow on TOP puts it below that point.
     */
    public void show(Component component, int x, int y) {
        pack();
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, component);
        Rectangle screen = component.getGraphicsConfiguration().getBounds();
        int left = arrowDirection == ShapeTools.Direction.TOP ? p.x - getWidth() / 2 : p.x;
        setLocation(left, p.y);
        setVisible(true);
        // A popup may measure itself again once shown: keep it on the screen at its final size.
        setLocation(Math.max(screen.x, Math.min(left, screen.x + screen.width - getWidth())),
                Math.max(screen.y, Math.min(p.y, screen.y + screen.height - getHeight())));
    }

    public void close(boolean confirmed) {
        if (!isVisible()) {
            return;
        }
        if (confirmed) {
            onConfirm();
        } else {
            onCancel();
        }
        setVisible(false);
        onHide();
        dispose();
    }

    protected abstract void onConfirm();

    protected abstract void onCancel();

    protected abstract void onHide();
}
