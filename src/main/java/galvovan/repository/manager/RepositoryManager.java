package galvovan.repository.manager;

import galvovan.Application;
import galvovan.MainFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.auth.Server;

/**
 * The repositories of one server as the main window shows them.
 */
public class RepositoryManager {

	private final ServerRepositorySourceView view;

	public RepositoryManager(Server server) {
		ServerRepositorySourceModel model = new ServerRepositorySourceModel(ExtensionFramework.getStore(), server);
		// Logging out closes the models the user had open.
		model.addPropertyChangeListener("connected", e -> {
			if (!(Boolean) e.getNewValue()) {
				SwingUtilities.invokeLater(() -> Application.getShell().ifPresent(MainFrame::closeModels));
			}
		});
		view = new ServerRepositorySourceView(model, new RepositoryActions());
	}

	public JComponent getView() {
		return view;
	}

	public String getTitle() {
		return view.getTitle();
	}

	public void activate() {
		view.activate();
	}

	public void dispose() {
		view.dispose();
	}
}
