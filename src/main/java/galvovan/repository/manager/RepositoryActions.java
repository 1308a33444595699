package galvovan.repository.manager;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The actions of a repository source. Each works on the view that registered with it.
 */
public class RepositoryActions {

	public enum ActionID {
		NEW_REPOSITORY, OPEN_REPOSITORY, RENAME_REPOSITORY, REMOVE_REPOSITORIES, CONVERT_TO_TEMPLATE,
		CONVERT_TO_REPOSITORY, WORKSPACES, NEW_FOLDER, RENAME_FOLDER, REMOVE_FOLDER, TOGGLE_FOLDERS, REFRESH
	}

	private final Map<ActionID, Action> actions = new EnumMap<>(ActionID.class);
	private RepositorySourceView view;

	public RepositoryActions() {
		put(ActionID.NEW_REPOSITORY, () -> view.createRepository());
		put(ActionID.OPEN_REPOSITORY, () -> view.openRepository(view.getSelection().getRepositories().get(0).getRepository()));
		put(ActionID.RENAME_REPOSITORY, () -> view.renameRepository());
		put(ActionID.REMOVE_REPOSITORIES, () -> view.removeRepositories());
		put(ActionID.CONVERT_TO_TEMPLATE, () -> view.setTemplate(true));
		put(ActionID.CONVERT_TO_REPOSITORY, () -> view.setTemplate(false));
		put(ActionID.WORKSPACES, () -> view.chooseWorkspace());
		put(ActionID.NEW_FOLDER, () -> view.createFolder());
		put(ActionID.RENAME_FOLDER, () -> view.renameFolder());
		put(ActionID.REMOVE_FOLDER, () -> view.removeFolder());
		put(ActionID.TOGGLE_FOLDERS, () -> view.getModel().setShowFolders(!view.getModel().isShowFolders()));
		put(ActionID.REFRESH, () -> view.reload());
	}

	void register(RepositorySourceView view) {
		this.view = view;
	}

	public Action getAction(ActionID id) {
		return actions.get(id);
	}

	private void put(ActionID id, Runnable runnable) {
		Action action = new AbstractAction(Babel.getInstance().getLanguageBundle().getString("RepositoryActions." + id)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				runnable.run();
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.NAME));
		actions.put(id, action);
	}
}
