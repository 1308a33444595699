package galvovan.repository.manager;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import se.pelrabex.extensions.auth.Server;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.ModelReference;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.store.connection.MTServerConnection;

/**
 * The repositories of one server, the login to it and the model lists of its dashboard.
 */
public class ServerRepositorySourceModel extends RepositorySourceModel {

	public static class LoginResult {
		public enum Message { LOGGED_ON, INVALID_LOGIN, UNKNOWN_EXCEPTION }

		private final Message message;

		public LoginResult(Message message) {
			this.message = message;
		}

		public Message getMessage() {
			return message;
		}
	}

	private final Server server;
	private final MTServerConnection connection;
	private List<ModelReference> newModels = List.of(), maintained = List.of(), approved = List.of();
	private List<ModelReference> meMaintainer = List.of(), meApprover = List.of();

	public ServerRepositorySourceModel(MTStore store, Server server) {
		super(store);
		this.server = server;
		this.connection = store.createConnection(server);
	}

	public Server getServer() {
		return server;
	}

	MTServerConnection getConnection() {
		return connection;
	}

	boolean isConnected() {
		return connection.isOpen();
	}

	boolean isRepositoryTemplatesEnabled() {
		return getStore().getServer() != null && getStore().getServer().isTemplatesEnabled();
	}

	/**
	 * Logs in with the server's user and password and makes the connection the store's data source.
	 */
	LoginResult login() {
		try {
			if (!connection.open()) {
				return new LoginResult(LoginResult.Message.INVALID_LOGIN);
			}
			getStore().setDataSourceConnection(connection);
			firePropertyChange("connected", false, true);
			return new LoginResult(LoginResult.Message.LOGGED_ON);
		} catch (RuntimeException ex) {
			return new LoginResult(LoginResult.Message.UNKNOWN_EXCEPTION);
		}
	}

	void logout() {
		connection.close();
		getStore().setDataSourceConnection(null);
		firePropertyChange("connected", true, false);
	}

	void setTemplate(RepositoryNode node, boolean template) {
		node.getRepository().setTemplate(template);
		reload();
	}

	/**
	 * Refills the tree and the dashboard's lists.
	 */
	@Override
	public void reload() {
		super.reload();
		MTUser me = getStore().getCurrentUser();
		if (me == null) {
			return;
		}
		List<MTCompleteModel> models = getStore().getServer().getModels();
		long lite = getStore().getServer().findLiteRepository().getRepositoryID();
		newModels = select(models, m -> m.getRepositoryID() == lite && m.getWorkflowState() == WorkflowState.NEW);
		maintained = select(models, m -> m.getMaintainers().contains(me)
				&& (m.getWorkflowState() == WorkflowState.EDITABLE || m.getWorkflowState() == WorkflowState.UNDER_REVISION));
		approved = select(models, m -> m.getWorkflowState() == WorkflowState.UNDER_REVIEW && m.getReviewers().contains(me)
				|| m.getWorkflowState() == WorkflowState.UNDER_APPROVAL && m.getApprovers().contains(me));
		meMaintainer = select(models, m -> m.getMaintainers().contains(me));
		meApprover = select(models, m -> m.getReviewers().contains(me) || m.getApprovers().contains(me));
		firePropertyChange("drafts", null, newModels);
		firePropertyChange("maintenance", null, maintained);
		firePropertyChange("approve", null, approved);
		firePropertyChange("meMaintainer", null, meMaintainer);
		firePropertyChange("meApprover", null, meApprover);
	}

	private static List<ModelReference> select(List<MTCompleteModel> models, Predicate<MTCompleteModel> filter) {
		return models.stream().filter(filter).collect(Collectors.toList());
	}

	List<ModelReference> getNewModels() {
		return newModels;
	}

	List<ModelReference> getMaintained() {
		return maintained;
	}

	List<ModelReference> getApproved() {
		return approved;
	}

	List<ModelReference> getMeMaintainer() {
		return meMaintainer;
	}

	List<ModelReference> getMeApprover() {
		return meApprover;
	}
}
