/*
 * Shows a repository's title, whether it is a template, and the titles of its workspaces.
 */
package galvovan.repository.users;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTServerRepositoryConnection;

public class RepositoryPanel extends InfoPanel {

    public RepositoryPanel(MTRepository repository, MTStore store, ServerUsersModel model) {
        super(repository.getTitle());
        // The owner row appears only when the repository is a server repository connection, the
        // only type here that exposes an owner.
        if (repository instanceof MTServerRepositoryConnection) {
            row("owner", ((MTServerRepositoryConnection) repository).getOwner());
        }
        row("template", repository.isTemplate());
        row("workspaces", repository.getWorkspaces(), MTWorkspace::getTitle);
    }
}
