/*
 * Drives the running program as admin through one long scenario on the server view. It checks the
 * seeded tree and toolbar, toggles folders, makes, renames and removes a folder and a repository,
 * and converts a template both ways. It then opens a repository, switches its workspace,
 * refreshes, and visits the users editor. Every step uses ProgramTest's helpers, which run actions
 * and answer the modal dialogs they raise. All steps share one login and server, so each later
 * expectation relies on earlier steps having undone their changes.
 */
package galvovan.repository.manager;

import static galvovan.TestWindows.await;
import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static galvovan.repository.manager.RepositoryActions.ActionID.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.repository.users.ServerUsersEditor;

import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTModelHeader;

/** An administrator's jobs: folders, repositories, templates, workspaces, refresh and the users editor. */
class AdminTest extends ProgramTest {

	/** Waits for the main window to show the tab, and gives the models it lists. */
	private static String models(String tab) throws Exception {
		// The main frame's first tabbed pane; an opened repository's tab is titled with its
		// workspace in brackets, e.g. "Processes [Frozen]".
		JTabbedPane tabs = find(frame, JTabbedPane.class).get(0);
		// The supplier gives null until the selected tab has the wanted title, so await keeps
		// polling until the open or the workspace switch has landed; then it returns the first
		// JList's model in that tab.
		ListModel<?> list = await(() -> tab.equals(tabs.getTitleAt(tabs.getSelectedIndex()))
				? find(tabs.getSelectedComponent(), JList.class).get(0).getModel() : null);
		// Read on the event thread; each element is cast to MTModelHeader and mapped to its title,
		// and List.toString gives the bracketed form compared by the test.
		return edt(() -> IntStream.range(0, list.getSize()).mapToObj(i -> ((MTModelHeader) list.getElementAt(i)).getTitle()).toList()).toString();
	}

	@Test
	void managesTheServer() throws Exception {
		login("admin", "admin");
		// The tree as loaded; the same list is asserted again after the removals below, proving
		// every change in between was undone.
		List<String> seed = List.of("root", "Operations", "Quality", "Processes", "Process template (template)");
		assertEquals(seed, rows());
		// A bracketed name is a disabled button: with nothing selected, opening, renaming and the
		// folder edits are off.
		assertEquals("New repository, (Open), (Rename), (Remove), New folder, (Rename folder), (Remove folder), Folders, Refresh, Log out", toolbar());
		// Without folders the rows are the repositories alone and the folder buttons are hidden;
		// toggling again below restores the folder tree for the later steps.
		edt(act(TOGGLE_FOLDERS));
		assertEquals(List.of("Processes", "Quality", "Process template (template)"), rows());
		assertEquals("New repository, (Open), (Rename), (Remove), Folders, Refresh, Log out", toolbar());
		edt(act(TOGGLE_FOLDERS));

		select("root");
		// On the root folder only renaming and removing it are disabled.
		assertEquals("New repository, New folder, (Rename folder), (Remove folder)", menu());
		answer(act(NEW_FOLDER), "Archive", "OK");
		select("Archive");
		answer(act(RENAME_FOLDER), "Old", "OK");
		select("Old");
		// The confirmation has no field to fill, so the text is null and only Yes is pressed.
		answer(act(REMOVE_FOLDER), null, "Yes");

		select("Operations");
		// A blank name answered with OK; the rows asserted below show no repository came of it.
		answer(act(NEW_REPOSITORY), " ", "OK");
		// "template" is pressed as a button before OK, which makes the new repository a template
		// and adds the "(template)" suffix to its row.
		answer(act(NEW_REPOSITORY), "Suppliers", "template", "OK");
		assertEquals(List.of("root", "Operations", "Quality", "Suppliers (template)", "Processes", "Process template (template)"), rows());
		select("Suppliers (template)");
		assertEquals("Open, Rename, Remove, Convert to repository, Workspaces", menu());
		// Converting raises no dialog; the row loses its suffix, so the next select uses the plain
		// name.
		edt(act(CONVERT_TO_REPOSITORY));
		select("Suppliers");
		assertEquals("Open, Rename, Remove, Convert to template, Workspaces", menu());
		edt(act(CONVERT_TO_TEMPLATE));
		select("Suppliers (template)");
		answer(act(RENAME_REPOSITORY), "Vendors", "OK");
		select("Vendors (template)");
		answer(act(REMOVE_REPOSITORIES), null, "Yes");
		assertEquals(seed, rows());

		select("Processes");
		edt(act(OPEN_REPOSITORY));
		assertEquals("[Order handling, Complaints, Payroll, Travel, Recruiting, Purchasing, Hiring]", models("Processes [Default]"));
		// The workspace name is typed into a field or picked in a combo box, whichever the dialog
		// has; the open tab then lists that workspace's models.
		answer(act(WORKSPACES), "Frozen", "OK");
		assertEquals("[Archive list]", models("Processes [Frozen]"));

		// Created straight on the server, past the view, so only the refresh can bring it into the
		// tree.
		view.getModel().getStore().getServer().createRepository("Outside", null, false);
		edt(act(REFRESH));
		assertTrue(rows().contains("Outside"));

		press(frame, "Users");
		press(frame, "Users");
		assertEquals("Refresh, Log out", toolbar());
		ServerUsersEditor users = find(view, ServerUsersEditor.class).get(0);
		Object loaded = users.getModel(), tree = view.getModel().getRoot();
		edt(act(REFRESH));
		// In the users view, Refresh replaces the users editor's model but leaves the tree's root
		// object as it was.
		assertNotSame(loaded, users.getModel());
		assertSame(tree, view.getModel().getRoot());
		press(frame, "Repositories");
		assertEquals("tree", view.getCurrentView());
	}
}
