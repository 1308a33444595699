package galvovan.repository.manager;

import static galvovan.TestWindows.await;
import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Start, log in and log out as a user does. */
class LoginTest extends ProgramTest {

	private static boolean shows(String text) {
		return edt(() -> find(view, JLabel.class).stream().anyMatch(l -> l.isShowing() && text.equals(l.getText())));
	}

	@Test
	void startsOnTheLoginPanelAndRefusesWrongLogins() throws Exception {
		assertEquals("login", view.getCurrentView());
		assertTrue(shows("Log in to localhost"));
		login("maria", "wrong");
		assertTrue(shows("Wrong user or password, or the user is disabled."));
		login("olle", "olle");
		assertEquals("login", view.getCurrentView());
		assertFalse(view.bc.isVisible());
	}

	@Test
	void logsInAndOut() throws Exception {
		login("maria", "maria");
		assertEquals("tree", view.getCurrentView());
		assertTrue(edt(() -> view.bc.isVisible()));
		edt(() -> view.getActions().getAction(RepositoryActions.ActionID.OPEN_REPOSITORY)).isEnabled();
		view.getModel().getNewModels();
		edt(() -> {
			find(view, javax.swing.AbstractButton.class).stream().filter(b -> "Log out".equals(b.getText())).findFirst().orElseThrow().doClick();
			return null;
		});
		await(() -> "login".equals(view.getCurrentView()));
	}
}
