/*
 * Checks the login panel and what a login changes. A wrong password and the user olle both leave
 * the view on login, while maria's login shows the tree and bc. Logging out empties every
 * dashboard list. The tree's actions differ between maria, who owns Processes, and rolf, a plain
 * user. Each test that logs in logs out before it ends.
 */
package galvovan.repository.manager;

import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static galvovan.repository.manager.RepositoryActions.ActionID.NEW_REPOSITORY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import se.pelrabex.mt.ui.list.UIDashboardEditableList;

/** Start, log in and log out as a user does, and what an owner and a plain user may do in the tree. */
class LoginTest extends ProgramTest {

	private static boolean shows(String text) {
		// Only labels actually on screen count, so a message in a hidden panel does not match.
		return edt(() -> find(view, JLabel.class).stream().anyMatch(l -> l.isShowing() && text.equals(l.getText())));
	}

	@Test
	void startsOnTheLoginPanelAndRefusesWrongLogins() throws Exception {
		assertEquals("login", view.getCurrentView());
		assertTrue(shows("Log in to localhost"));
		login("maria", "wrong");
		assertTrue(shows("Wrong user or password, or the user is disabled."));
		// Olle uses the matching password yet stays on the login view, with bc still hidden.
		login("olle", "olle");
		assertEquals("login", view.getCurrentView());
		assertFalse(view.bc.isVisible());
	}

	@Test
	void logsInAndOut() throws Exception {
		login("maria", "maria");
		assertEquals("tree", view.getCurrentView());
		assertTrue(edt(() -> view.bc.isVisible()));
		press(frame, "Dashboard");
		List<UIDashboardEditableList> lists = find(view, UIDashboardEditableList.class);
		// The lists are captured while filled, so the check after logout reads the same
		// components.
		assertFalse(lists.get(0).getElements().isEmpty());
		logout();
		assertTrue(lists.stream().allMatch(l -> l.getElements().isEmpty()));
	}

	@Test
	void letsAnOwnerEditHerRepositoriesAndAPlainUserNone() throws Exception {
		login("maria", "maria");
		select("Processes");
		// As Processes' owner maria may open, rename and remove it; the folder edits stay disabled
		// for her.
		assertEquals("New repository, Open, Rename, Remove, (New folder), (Rename folder), (Remove folder), Folders, Refresh, Log out", toolbar());
		select("Quality");
		assertEquals("Open, (Rename), (Remove), Workspaces", menu());
		select("Processes", "Quality");
		// With both rows selected only Remove is offered, disabled because Quality is not hers.
		assertEquals("(Remove)", menu());
		select();
		// With nothing selected she may not create templates, though the next step shows she may
		// create a plain repository.
		assertFalse(view.canCreateTemplate());
		answer(act(NEW_REPOSITORY), "Mine", "OK");
		select("Mine");
		// The new repository is hers, so every item is enabled.
		assertEquals("Open, Rename, Remove, Workspaces", menu());
		logout();
		login("rolf", "rolf");
		select("Processes");
		assertEquals("Open, Folders, Refresh, Log out", toolbar());
		assertEquals("Open, (Rename), (Remove), Workspaces", menu());
		// The action still runs for rolf; the server refuses it and an error dialog answers.
		assertEquals("Error", answer(act(NEW_REPOSITORY), null, "OK").getTitle());
		logout();
	}
}
