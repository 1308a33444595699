package galvovan.repository.manager;

import galvovan.language.Babel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.pelrabex.extensions.store.MTFolder;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;

/**
 * The repositories of a source as a tree: its folders when they are shown, else a flat list.
 */
public class RepositorySourceModel extends DefaultTreeModel {

	public static class FolderNode extends DefaultMutableTreeNode {
		FolderNode(MTFolder folder) {
			super(folder);
		}

		public MTFolder getFolder() {
			return (MTFolder)getUserObject();
		}

		@Override
		public String toString() {
			return getFolder().getTitle();
		}
	}

	public static class RepositoryNode extends DefaultMutableTreeNode {
		RepositoryNode(MTRepositoryConnection repository) {
			super(repository, false);
		}

		public MTRepositoryConnection getRepository() {
			return (MTRepositoryConnection)getUserObject();
		}

		@Override
		public String toString() {
			return getRepository().getTitle() + (getRepository().isTemplate()
					? " (" + Babel.getInstance().getLanguageBundle().getString("RepositorySourceModel.template") + ")" : "");
		}
	}

	private final MTStore store;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private boolean showFolders = true;

	public RepositorySourceModel(MTStore store) {
		super(new DefaultMutableTreeNode());
		this.store = store;
	}

	public MTStore getStore() {
		return store;
	}

	boolean isFoldersEnabled() {
		return store.getServer() != null && store.getServer().isFoldersEnabled();
	}

	boolean isShowFolders() {
		return showFolders && isFoldersEnabled();
	}

	void setShowFolders(boolean show) {
		boolean old = isShowFolders();
		showFolders = show;
		reload();
		firePropertyChange("showFolders", old, isShowFolders());
	}

	List<MTRepository> getAllRepositories() {
		return store.getServer() == null ? List.of() : store.getServer().getRepositories();
	}

	MTRepositoryConnection connectTo(MTRepository repository) {
		return store.getConnection().connectTo(repository);
	}

	/**
	 * Refills the tree from the server.
	 */
	public void reload() {
		MTServer server = store.getServer();
		if (server != null && isShowFolders()) {
			setRoot(createFolderNode(server.getRootFolder()));
		} else {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			getAllRepositories().forEach(repository -> root.add(new RepositoryNode(connectTo(repository))));
			setRoot(root);
		}
	}

	private FolderNode createFolderNode(MTFolder folder) {
		FolderNode node = new FolderNode(folder);
		folder.getFolders().forEach(child -> node.add(createFolderNode(child)));
		folder.getRepositories().forEach(repository -> node.add(new RepositoryNode(connectTo(repository))));
		return node;
	}

	void createRepository(String title, MTFolder folder, boolean template) {
		store.getServer().createRepository(title, folder, template);
		reload();
	}

	void renameRepository(RepositoryNode node, String title) {
		node.getRepository().setTitle(title);
		reload();
	}

	void removeRepositories(List<RepositoryNode> nodes) {
		nodes.forEach(node -> store.getServer().removeRepository(node.getRepository()));
		reload();
	}

	void createFolder(MTFolder parent, String title) {
		store.getServer().createFolder(parent != null ? parent : store.getServer().getRootFolder(), title);
		reload();
	}

	void renameFolder(FolderNode node, String title) {
		node.getFolder().setTitle(title);
		reload();
	}

	void removeFolder(FolderNode node) {
		store.getServer().removeFolder(node.getFolder());
		reload();
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		changes.removePropertyChangeListener(property, listener);
	}

	void firePropertyChange(String property, Object oldValue, Object newValue) {
		changes.firePropertyChange(property, oldValue, newValue);
	}
}
