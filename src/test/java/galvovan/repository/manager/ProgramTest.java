package galvovan.repository.manager;

import static galvovan.TestWindows.await;
import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static galvovan.TestWindows.window;

import galvovan.Application;
import galvovan.MainFrame;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;

/** Starts the program as Application does, in a fresh JVM per test class, and drives its server view. */
abstract class ProgramTest {
	static MainFrame frame;
	static ServerRepositorySourceView view;

	@BeforeAll
	static void start() throws Exception {
		Application.main(new String[0]);
		frame = await(() -> Application.getShell().filter(Window::isShowing).orElse(null));
		view = find(frame, ServerRepositorySourceView.class).get(0);
		await(() -> view.isActive());
	}

	/** Logs in on the login panel and waits for the answer. */
	static void login(String user, String password) throws Exception {
		ConnectPanel panel = find(view, ConnectPanel.class).get(0);
		edt(() -> {
			find(panel, JTextField.class).get(0).setText(user);
			find(panel, JTextField.class).get(1).setText(password);
			panel.connect();
			return null;
		});
		await(() -> find(panel, AbstractButton.class).get(0).isEnabled() || "tree".equals(view.getCurrentView()));
	}

	/** Presses the button of that text in the window. */
	static void press(Window window, String text) {
		edt(() -> {
			find(window, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
			return null;
		});
	}

	/** Runs the action, which shows a modal dialog, and answers it: types the text, if any, and presses the button. */
	static void answer(Runnable action, String text, String button) throws Exception {
		SwingUtilities.invokeLater(action);
		JDialog dialog = (JDialog) window(w -> w instanceof JDialog && ((JDialog) w).isModal());
		if (text != null) {
			edt(() -> {
				find(dialog, JTextField.class).get(0).setText(text);
				return null;
			});
		}
		press(dialog, button);
		await(() -> !dialog.isVisible());
	}
}
