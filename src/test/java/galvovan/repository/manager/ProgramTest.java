package galvovan.repository.manager;

import static galvovan.TestWindows.await;
import static galvovan.TestWindows.edt;
import static galvovan.TestWindows.find;
import static galvovan.TestWindows.window;

import galvovan.Application;
import galvovan.MainFrame;
import galvovan.repository.manager.RepositoryActions.ActionID;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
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

	/** Presses Log out and waits for the login panel. */
	static void logout() throws Exception {
		press(frame, "Log out");
		await(() -> "login".equals(view.getCurrentView()));
	}

	/** Presses the button of that text in the window. */
	static void press(Window window, String text) {
		edt(() -> {
			find(window, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
			return null;
		});
	}

	/**
	 * Runs the action, which shows a modal dialog, and answers it: types the text, if any, into its
	 * text field or picks it in its combo box, and presses the buttons.
	 */
	static JDialog answer(Runnable action, String text, String... buttons) throws Exception {
		SwingUtilities.invokeLater(action);
		JDialog dialog = (JDialog) window(w -> w instanceof JDialog && ((JDialog) w).isModal());
		if (text != null) {
			edt(() -> find(dialog, JTextField.class).stream().findFirst().ifPresentOrElse(f -> f.setText(text),
					() -> find(dialog, JComboBox.class).get(0).setSelectedItem(text)));
		}
		for (String button : buttons) {
			press(dialog, button);
		}
		await(() -> !dialog.isVisible());
		return dialog;
	}

	/** The action as its button runs it. */
	static Runnable act(ActionID id) {
		return () -> view.getActions().getAction(id).actionPerformed(null);
	}

	/** The texts of the repository tree's rows. */
	static List<String> rows() {
		JTree tree = find(view, JTree.class).get(0);
		return edt(() -> IntStream.range(0, tree.getRowCount()).mapToObj(i -> "" + tree.getPathForRow(i).getLastPathComponent()).toList());
	}

	/** Selects the tree's rows of these texts. */
	static void select(String... texts) {
		List<String> rows = rows();
		JTree tree = find(view, JTree.class).get(0);
		edt(() -> tree.setSelectionRows(Stream.of(texts).mapToInt(rows::indexOf).toArray()));
	}

	/** The popup menu for the selection: its items, a disabled one in brackets. */
	static String menu() {
		return buttons(edt(() -> view.getPopupMenu(view.getSelection())));
	}

	/** The toolbar's shown buttons, a disabled one in brackets. */
	static String toolbar() {
		return buttons(find(view, JToolBar.class).get(0));
	}

	private static String buttons(Container c) {
		return edt(() -> find(c, AbstractButton.class).stream().filter(Component::isVisible)
				.map(b -> b.isEnabled() ? b.getText() : "(" + b.getText() + ")").collect(Collectors.joining(", ")));
	}
}
