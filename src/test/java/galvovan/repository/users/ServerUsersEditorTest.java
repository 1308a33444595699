/*
 * Checks the server users editor against the seed data: one test reads the tree's node labels and
 * rendering, then reloads the editor and counts repaints of the tree afterwards, and the other
 * selects tree paths and compares the detail panel that appears. The tree, the loading icon and
 * the helpers path, children, render, panel and loaded come from EditorTest. Every Swing call runs
 * inside edt, while the sleeps and the final count run on the test thread.
 */
package galvovan.repository.users;

import static galvovan.TestWindows.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;

class ServerUsersEditorTest extends EditorTest {

    @Test
    void treeShowsRepositoriesWithAccessAndUsersAndGroups() throws Exception {
        assertInstanceOf(UIBarsLoadIcon.class, loadingIcon);
        edt(() -> {
            assertEquals("Local server", render(path().getLastPathComponent()).getText());
            // children returns the labels in display order and List equality is ordered, so these
            // rows also fix the order of nodes.
            assertEquals(List.of("Repositories", "Server users", "Server groups"), children(path()));
            assertEquals(List.of("Processes", "Quality", "Process template"), children(path("Repositories")));
            // Users come before groups under Access, and a user's label adds the global ID in
            // parentheses when there is one; the same MM-7 appears as Global ID in that user's
            // panel.
            assertEquals(List.of("Maria Modeler (MM-7)", "Rolf Reviewer", "Modelers"),
                    children(path("Repositories", "Processes", "Access")));
            assertEquals(List.of("Approvers"), children(path("Repositories", "Processes", "Permission groups")));
            assertEquals(List.of("Ada Admin", "Maria Modeler (MM-7)", "Rolf Reviewer", "Anna Approver", "Olle Old"),
                    children(path("Server users")));
            assertEquals(List.of("Modelers", "Approvers"), children(path("Server groups")));
            // Rendering differs per user: one user's node is bold, while another is grey and not
            // bold.
            assertTrue(render(path("Server users", "Ada Admin").getLastPathComponent()).getFont().isBold());
            JLabel olle = render(path("Server users", "Olle Old").getLastPathComponent());
            assertEquals(Color.GRAY, olle.getForeground());
            assertFalse(olle.getFont().isBold());
        });
        // Once a reload has ended, no loading icon repaints the tree.
        edt(((ServerUsersEditor) SwingUtilities.getAncestorOfClass(ServerUsersEditor.class, tree))::load);
        loaded();
        // Only dirty regions added after the counting RepaintManager is installed are counted, so
        // repaints already queued by the reload can pass uncounted during this pause.
        Thread.sleep(300);
        // A one-element array because the anonymous class can only read effectively final locals,
        // not assign them.
        int[] repaints = {0};
        edt(() -> RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // Counts calls for the tree component itself only, not for its children or other
                // components, and still passes every call to super so painting goes on.
                repaints[0] += c == tree ? 1 : 0;
                super.addDirtyRegion(c, x, y, w, h);
            }
        }));
        // Any timer still repainting the tree during this half second would make the count
        // non-zero.
        Thread.sleep(500);
        assertEquals(0, repaints[0]);
    }

    @Test
    void selectionShowsItsPanel() throws Exception {
        edt(() -> {
            // The expected text is the panel's simple class name followed by a space and the text
            // of each child in component order, for example "UserPanel" + " Maria Modeler" + "
            // User ID: maria" and so on.
            shows("UserPanel Maria Modeler User ID: maria Global ID: MM-7 Administrator: No Enabled: Yes",
                    path("Server users", "Maria Modeler (MM-7)"));
            shows("GroupPanel Modelers Members: Maria Modeler, Rolf Reviewer", path("Server groups", "Modelers"));
            shows("RepositoryPanel Processes Owner: maria Template: No Workspaces: Default, Frozen",
                    path("Repositories", "Processes"));
            shows("RepoAccessNodePanel Access: Processes Users: Maria Modeler, Rolf Reviewer Access groups: Modelers",
                    path("Repositories", "Processes", "Access"));
            shows("RepoPermGroupNodePanel Permission groups: Processes Permission groups: Approvers",
                    path("Repositories", "Processes", "Permission groups"));
            // Two paths are selected at once, and the panel lists both selected accessors.
            shows("RepoAccessorsPanel Processes Users and groups: Maria Modeler, Modelers Remove from repository",
                    path("Repositories", "Processes", "Access", "Maria Modeler (MM-7)"),
                    path("Repositories", "Processes", "Access", "Modelers"));
            shows("PermissionGroupPanel Approvers Repository: Processes Privileges: Manage users Members: Anna Approver"
                    + " Remove from repository", path("Repositories", "Processes", "Permission groups", "Approvers"));
            // Selecting the root gives a plain JPanel with no children, so the text is only the
            // class name.
            shows("JPanel", path());
        });
    }

    /** Selects the paths and checks the panel's class and texts. */
    private void shows(String panel, TreePath... selection) {
        tree.setSelectionPaths(selection);
        // A child that is neither a JLabel nor a JButton fails the cast and throws
        // ClassCastException, which fails the test.
        assertEquals(panel, panel().getClass().getSimpleName() + List.of(((JPanel) panel()).getComponents()).stream()
                .map(c -> " " + (c instanceof JLabel ? ((JLabel) c).getText() : ((JButton) c).getText()))
                .collect(Collectors.joining()));
    }
}
