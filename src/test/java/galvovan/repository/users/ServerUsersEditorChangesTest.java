/*
 * Tests the changes admin makes in ServerUsersEditor: adding users and groups through the popup
 * and its dialog, removing through the popup and the details panel, and which drops the tree
 * accepts. Each change is followed by loaded(), because the tree reads the affected repository
 * back, and the checks read rows by their rendered text.
 */
package galvovan.repository.users;

import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class ServerUsersEditorChangesTest extends EditorTest {

    @Test
    void popupAddsUsersAndPermissionGroupsToTheChosenRepository() throws Exception {
        // A right-click on a row that is not selected builds the menu for that row.
        edt(() -> popup(path("Server users", "Olle Old"), "Add to repository"));
        addToQuality();
        // Groups added this way land under Permission groups, not Access.
        edt(() -> popup(path("Server groups", "Modelers"), "Add as permission groups"));
        addToQuality();
        // Waits for the reloaded repository nodes before reading their rows.
        loaded();
        edt(() -> {
            assertTrue(children(path("Repositories", "Quality", "Access")).contains("Olle Old"));
            assertTrue(children(path("Repositories", "Quality", "Permission groups")).contains("Modelers"));
        });
    }

    /** The tree reads the repository back from the server. */
    @Test
    void removeTakesAccessorsAndPermissionGroupsFromServerAndTree() throws Exception {
        edt(() -> {
            TreePath modelers = path("Repositories", "Processes", "Access", "Modelers");
            // Both Access rows are selected and the popup opens on one of them, so the removal
            // acts on the whole selection; only Rolf Reviewer is left below.
            tree.setSelectionPaths(new TreePath[] {path("Repositories", "Processes", "Access", "Maria Modeler (MM-7)"), modelers});
            popup(modelers, "Remove from repository");
        });
        loaded();
        edt(() -> {
            tree.setSelectionPath(path("Repositories", "Processes", "Permission groups", "Approvers"));
            // With a permission group selected, the details panel's first button removes it.
            find(panel(), JButton.class).get(0).doClick();
        });
        loaded();
        edt(() -> {
            assertEquals(List.of("Rolf Reviewer"), children(path("Repositories", "Processes", "Access")));
            assertEquals(List.of(), children(path("Repositories", "Processes", "Permission groups")));
        });
    }

    @Test
    void dropAddsUsersToAccessAndGroupsToAccessOrPermissionGroups() throws Exception {
        edt(() -> {
            Transferable users = drag(path("Server users", "Rolf Reviewer"));
            // A user is refused on Permission groups and on empty space, and accepted only on
            // Access.
            assertFalse(drop(users, path("Repositories", "Quality", "Permission groups")));
            assertFalse(drop(users, null));
            assertTrue(drop(users, path("Repositories", "Quality", "Access")));
            Transferable groups = drag(path("Server groups", "Approvers"));
            // A group is refused on the repository row itself, and accepted on Access and on a
            // template's Permission groups.
            assertFalse(drop(groups, path("Repositories", "Quality")));
            assertTrue(drop(groups, path("Repositories", "Quality", "Access")));
            assertTrue(drop(groups, path("Repositories", "Process template", "Permission groups")));
        });
        loaded();
        edt(() -> {
            assertTrue(children(path("Repositories", "Quality", "Access")).containsAll(List.of("Rolf Reviewer", "Approvers")));
            // Approvers ends up as the template's only permission group.
            assertEquals(List.of("Approvers"), children(path("Repositories", "Process template", "Permission groups")));
        });
    }
}
