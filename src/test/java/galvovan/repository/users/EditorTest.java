/*
 * Base for tests of ServerUsersEditor. Before each test it logs in as admin, builds the editor in
 * its own frame on the event thread, starts the load, and waits until no node in the tree is still
 * loading. Helpers find rows by the text the renderer paints, open a row's popup by a synthetic
 * right-click, and answer the add-to-repository dialog. They also drive drag and drop through the
 * tree's TransferHandler and DropTarget without a real mouse. Most helpers touch Swing directly,
 * so callers run them inside edt.
 */
package galvovan.repository.users;

import static galvovan.TestWindows.await;
import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static galvovan.TestWindows.login;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;

/** The editor as the program builds it, for admin, in a window; rows are found by their text. */
abstract class EditorTest {
    /**
     * Set on the event thread in open and read by every helper afterwards.
     */
    JTree tree;
    Icon loadingIcon;

    @BeforeEach
    void open() throws Exception {
        MTStore store = login("admin");
        edt(() -> {
            ServerUsersEditor editor = new ServerUsersEditor(store);
            JFrame frame = new JFrame();
            frame.add(editor);
            frame.setSize(900, 700);
            frame.setVisible(true);
            // The load starts only once the frame shows; loaded() below waits for it to finish.
            editor.load();
            tree = find(editor, JTree.class).get(0);
            loadingIcon = render(tree.getModel().getRoot()).getIcon();
        });
        loaded();
    }

    void loaded() throws Exception {
        // Polls on the event thread until the whole tree, not just the root, reports no loading.
        await(() -> !loading(tree.getModel().getRoot()));
    }

    private boolean loading(Object node) {
        // Walks every node through the model, expanded or not; the OR keeps visiting the remaining
        // children even after one is found loading.
        boolean loading = ((ServerUsersModel.Node<?>) node).isLoading();
        for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
            loading |= loading(tree.getModel().getChild(node, i));
        }
        return loading;
    }

    JLabel render(Object node) {
        // Rendered as row 0, unselected and unfocused; only the label's text and icon are read.
        return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, 0, false);
    }

    /** The path, made visible, from the root through the children with these texts. */
    TreePath path(String... texts) {
        TreePath path = new TreePath(tree.getModel().getRoot());
        for (String text : texts) {
            // Each text is looked up among the rendered texts of the last node's children, so the
            // first child with that text is taken.
            path = path.pathByAddingChild(tree.getModel().getChild(path.getLastPathComponent(), children(path).indexOf(text)));
        }
        // Expands the parents so getPathBounds and the row-based helpers can find the row.
        tree.makeVisible(path);
        return path;
    }

    List<String> children(TreePath path) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tree.getModel().getChildCount(path.getLastPathComponent()); i++) {
            texts.add(render(tree.getModel().getChild(path.getLastPathComponent(), i)).getText());
        }
        return texts;
    }

    Component panel() {
        // The right side of the split pane holding the tree, unwrapped from its scroll pane: the
        // details panel of the selected row.
        return ((JScrollPane) ((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, tree))
                .getRightComponent()).getViewport().getView();
    }

    /** Right-clicks the row and clicks the popup menu's item. */
    void popup(TreePath at, String item) {
        Rectangle r = tree.getPathBounds(at);
        // A button-3 press marked as a popup trigger, 5 px inside the row; the shown menu is then
        // read back as the first element of the menu selection path.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        for (Component c : ((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
            // Every item with that text is clicked.
            if (item.equals(((JMenuItem) c).getText())) {
                ((JMenuItem) c).doClick();
            }
        }
    }

    /** Adds to Quality, the second of the repositories the open add dialog lists, templates left out. */
    void addToQuality() throws Exception {
        // The first visible AddToRepositoryDialog; get() fails the test when none is open.
        JDialog dialog = (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AddToRepositoryDialog && w.isVisible()).findFirst().get();
        JList<MTRepository> list = find(dialog, JList.class).get(0);
        // Waits for the list to fill: two repositories once templates are left out.
        await(() -> list.getModel().getSize() == 2);
        edt(() -> {
            // Component 2 of the content pane is taken as the confirming button.
            assertEquals("Quality", list.getModel().getElementAt(1).getTitle());
            list.setSelectedIndex(1);
            ((JButton) dialog.getContentPane().getComponent(2)).doClick();
        });
    }

    Transferable drag(TreePath path) {
        tree.setSelectionPath(path);
        Clipboard clipboard = new Clipboard("drag");
        // The export goes to a private clipboard, not the system one, and reflects the selection
        // set just before.
        tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
        return clipboard.getContents(null);
    }

    /** Drags over and drops on the row, or below the last row when the path is null; true when accepted. */
    boolean drop(Transferable t, TreePath on) {
        Rectangle r = tree.getPathBounds(on != null ? on : tree.getPathForRow(tree.getRowCount() - 1));
        // With no target the point lies 5 px below the last row, in empty space: a last row at y
        // 200, 20 high, gives y 225.
        Point p = new Point(r.x + 5, on != null ? r.y + 5 : r.y + r.height + 5);
        // An array so the anonymous event class can set it.
        boolean[] accepted = new boolean[1];
        DropTarget target = tree.getDropTarget();
        // dragEnter comes first so the tree sees a drag over the point before the drop, as a real
        // drag would.
        target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), p, TransferHandler.COPY, TransferHandler.COPY));
        // The event hands over the dragged data itself and records acceptDrop; dropComplete does
        // nothing, so only acceptance is reported.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), p, TransferHandler.COPY, TransferHandler.COPY) {
            @Override
            public Transferable getTransferable() {
                return t;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return t.isDataFlavorSupported(flavor);
            }

            @Override
            public void acceptDrop(int action) {
                accepted[0] = true;
            }

            @Override
            public void dropComplete(boolean success) {
            }
        });
        return accepted[0];
    }
}
