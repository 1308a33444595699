package galvovan.repository.manager;

import javax.swing.JComponent;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.auth.Server;

/**
 * The repositories of one server as the main window shows them.
 */
public class RepositoryManager {

	private final ServerRepositorySourceView view;

	public RepositoryManager(Server server) {
		view = new ServerRepositorySourceView(new ServerRepositorySourceModel(ExtensionFramework.getStore(), server), new RepositoryActions());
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
