package galvovan.repository.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A plain user on a server with folders turned off, in a JVM where no login has had folders. */
class FoldersOffTest extends ProgramTest {

	@Test
	void movesBetweenTheDashboardAndTheTree() throws Exception {
		System.setProperty("stubs.folders", "false");
		login("rolf", "rolf");
		assertEquals("(Open), Refresh, Log out", toolbar());
		press(frame, "Dashboard");
		assertEquals("dashboard", view.getCurrentView());
		press(frame, "Repositories");
		assertEquals("tree", view.getCurrentView());
		assertEquals("(Open), Refresh, Log out", toolbar());
	}
}
