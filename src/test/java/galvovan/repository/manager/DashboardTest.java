/*
 * Tests the dashboard as seed users see it: the lists each role gets, importing a draft from the
 * New drafts list or by its code, opening a model into a tab, and opening one in Approve. Helpers
 * read each UIDashboardEditableList through its title label and its rows as the renderer paints
 * them. They click and type by dispatching synthetic events, then poll with await until the UI
 * reacts. The tests run in name order on one program and server, so later tests see earlier
 * imports: Onboarding imported by admin and Invoicing by rolf.
 */
package galvovan.repository.manager;

import static galvovan.TestWindows.await;
import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static galvovan.TestWindows.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import se.pelrabex.extensions.store.ModelReference;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.list.UIDashboardEditableList;
import se.pelrabex.mt.workflow.ImportDraftsPopup;
import se.pelrabex.mt.workflow.WorkflowTransitionPopup;

/** The dashboard's jobs as a seed user does them; in name order, as the imports change the server. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DashboardTest extends ProgramTest {

	/** Logs in as the user, after a logout if need be, and presses Dashboard on the side bar. */
	private static void dashboard(String user) throws Exception {
		// A login can only start from the login panel, so a connected session is first logged out.
		if (edt(() -> view.getModel().isConnected())) {
			logout();
		}
		login(user, user);
		press(frame, "Dashboard");
	}

	/** Each list on the dashboard: its title and its rows as painted. */
	private static String lists() {
		// Component 0 of a list is its title label. Rows go through the list's cell renderer, so
		// the text matches what is painted, e.g. "Audit @ Quality" with repository names shown.
		// The result reads "Title: a, b | Next:", and an empty list leaves just "Title:".
		return edt(() -> find(view, UIDashboardEditableList.class).stream().map(list -> {
			JList<Object> rows = find(list, JList.class).get(0);
			return ((JLabel) list.getComponent(0)).getText() + ":" + IntStream.range(0, rows.getModel().getSize()).mapToObj(i -> " " + ((JLabel) rows.getCellRenderer()
					.getListCellRendererComponent(rows, rows.getModel().getElementAt(i), i, false, false)).getText()).collect(Collectors.joining(","));
		}).collect(Collectors.joining(" | ")));
	}

	/** Selects the model in the list of that title and clicks the list's action label; returns the model. */
	@SuppressWarnings("unchecked")
	private static ModelReference act(String title, String model) {
		// The list is found by its title label; orElseThrow fails the test when no list has that
		// title.
		UIDashboardEditableList<ModelReference> list = edt(() -> find(view, UIDashboardEditableList.class).stream()
				.filter(l -> title.equals(((JLabel) l.getComponent(0)).getText())).findFirst().orElseThrow());
		// The row index is found by model title on the test thread; an absent title gives -1, and
		// the get below then throws.
		int i = list.getElements().stream().map(ModelReference::getTitle).toList().indexOf(model);
		// invokeLater rather than a blocking call: the click may open a modal dialog, such as the
		// Approve message, which would stall invokeAndWait; callers wait for the window instead.
		SwingUtilities.invokeLater(() -> {
			find(list, JList.class).get(0).setSelectedIndex(i);
			// Component 2 of the list is taken as its action label, which the release event
			// triggers.
			release(list.getComponent(2));
		});
		// Returned so a test can build the expected address from the model's IDs.
		return list.getElements().get(i);
	}

	private static void release(Component c) {
		// A plain single-click release at (1, 1), not a popup trigger.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
	}

	private static JLabel codeLabel() {
		// Null when the label is absent, as it is for admin.
		return edt(() -> find(view, JLabel.class).stream().filter(l -> "Import a draft by its code".equals(l.getText())).findFirst().orElse(null));
	}

	/** Clicks the code label, types once the field has slid in, releases the key and waits for the label. */
	private static void type(String text, int key) throws Exception {
		JLabel label = codeLabel();
		JTextField field = find(label.getParent(), JTextField.class).get(0);
		edt(() -> release(label));
		// The field counts as slid in once its x reaches 0; typing before that would hit a field
		// not yet in place.
		await(() -> field.getX() == 0);
		edt(() -> {
			field.setText(text);
			// Only a KEY_RELEASED event is sent; the key code, Enter or Escape, decides what the
			// field does.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
		});
		// The label back at x 0 marks the field gone again, so the next type call starts from the
		// same state.
		await(() -> label.getX() == 0);
	}

	@Test
	void dashboardShowsTheListsOfEachRole() throws Exception {
		dashboard("admin");
		List<UIDashboardEditableList> l = find(view, UIDashboardEditableList.class);
		// Three columns, the new drafts first and as high as both rows.
		assertTrue(edt(() -> l.get(0).getX() < l.get(1).getX() && l.get(1).getX() < l.get(2).getX() && l.get(0).getHeight() > 2 * l.get(1).getHeight()));
		// Admin has no code label, so codeLabel finds none.
		assertNull(codeLabel());
		// Admin's lists hold only the two seed drafts, both still unimported because this test
		// runs first.
		assertEquals("New drafts: Invoicing, Onboarding | For me to maintain: | For me to approve: | Maintained by me: | To review or approve by me:", lists());

		dashboard("anna");
		assertTrue(codeLabel().isShowing());
		// Rows then read "model @ repository"; pressing again at the end restores plain names,
		// which later tests compare, e.g. "Archive list [Frozen]".
		press(frame, "Show repository names");
		assertEquals("For me to maintain: Audit @ Quality | For me to approve: Payroll @ Processes | Maintained by me: Audit @ Quality | To review or approve by me:"
				+ " Archive list @ Processes [Frozen], Audit @ Quality, Complaints @ Processes, Hiring @ Processes, Order handling @ Processes, Payroll @ Processes,"
				+ " Purchasing @ Processes", lists());
		press(frame, "Show repository names");
	}

	@Test
	void draftFromTheListIsImported() throws Exception {
		dashboard("admin");
		act("New drafts", "Onboarding");
		Window popup = window(w -> w instanceof ImportDraftsPopup);
		// Ada Admin maintains and reviews it.
		edt(() -> find(popup, JComboBox.class).subList(1, 3).forEach(c -> c.setSelectedIndex(1)));
		press(popup, "Import");
		await(() -> !popup.isVisible());
		// Importing with admin as maintainer and reviewer takes Onboarding out of New drafts and
		// into the three lists of those roles.
		String lists = "New drafts: Invoicing | For me to maintain: Onboarding | For me to approve: | Maintained by me: Onboarding | To review or approve by me: Onboarding";
		assertEquals(lists, lists());
		// The server has moved it.
		press(frame, "Refresh");
		// The refresh rereads the server, so the same string shows the server keeps the import and
		// the lists were not merely edited locally.
		assertEquals(lists, lists());
	}

	@Test
	void draftWithItsCodeIsImported() throws Exception {
		dashboard("rolf");
		// An unknown code raises a UIPopup whose first label says so; it is closed before trying
		// again.
		type("XYZ-9", KeyEvent.VK_ENTER);
		Window error = window(w -> w instanceof UIPopup);
		assertEquals("Unknown code", find(error, JLabel.class).get(0).getText());
		edt(() -> ((UIPopup) error).close(false));
		// Escape first, then the same code with Enter, which opens the import popup awaited below.
		type("INV-2", KeyEvent.VK_ESCAPE);
		type("INV-2", KeyEvent.VK_ENTER);
		Window popup = window(w -> w instanceof ImportDraftsPopup);
		assertEquals("Invoicing", find(popup, JLabel.class).get(0).getText());
		// Rolf Reviewer maintains it.
		edt(() -> find(popup, JComboBox.class).get(1).setSelectedIndex(3));
		press(popup, "Import");
		await(() -> !popup.isVisible());
		// Rolf now maintains Invoicing; his lists show model names only, as the names toggle was
		// restored earlier.
		assertEquals("For me to maintain: Invoicing | For me to approve: Complaints | Maintained by me: Invoicing | To review or approve by me:"
				+ " Archive list [Frozen], Audit, Complaints, Hiring, Order handling, Payroll, Purchasing", lists());
	}

	@Test
	void modelOpensFromAList() throws Exception {
		dashboard("rolf");
		act("To review or approve by me", "Archive list");
		JTabbedPane tabs = find(frame, JTabbedPane.class).get(0);
		// Three tabs: the opened model's repository in its workspace at index 1 and the model
		// itself at index 2.
		await(() -> tabs.getTabCount() == 3);
		assertEquals("Processes [Frozen], Archive list", edt(() -> tabs.getTitleAt(1) + ", " + tabs.getTitleAt(2)));
		press(frame, "Workflow and revision log");
		Window popup = window(w -> w instanceof WorkflowTransitionPopup);
		// The popup's first label gives the model's workflow state.
		assertEquals("Under maintenance", find(popup, JLabel.class).get(0).getText());
		edt(() -> ((UIPopup) popup).close(false));
		// Logging out closes the models.
		logout();
		// Logging out leaves a single tab.
		assertEquals(1, edt(tabs::getTabCount));
	}

	@Test
	void modelOpensInApprove() throws Exception {
		dashboard("rolf");
		ModelReference m = act("For me to approve", "Complaints");
		// The test expects the dialog form of the Approve opening: a message dialog titled
		// "Approve" holding the address in a read-only text field.
		JDialog dialog = (JDialog) window(w -> w instanceof JDialog && "Approve".equals(((JDialog) w).getTitle()));
		// The address joins the server address with the model's repository, model and workspace
		// IDs, in that order.
		assertEquals("http://localhost/approve/?repository=" + m.getRepositoryID() + "&model=" + m.getID() + "&workspace=" + m.getWorkspaceID(),
				find(dialog, JTextField.class).get(0).getText());
		// Disposed so no modal dialog stays open.
		edt(dialog::dispose);
	}
}
