/*
 * Shows a repository's permission group node: a heading of the localized label and the repository
 * title, then one row with the titles of its permission groups.
 */
package galvovan.repository.users;

import se.pelrabex.extensions.store.MTPermissionGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;

public class RepoPermGroupNodePanel extends InfoPanel {

    public RepoPermGroupNodePanel(MTRepository repository, MTStore store, ServerUsersModel model) {
        super(text("permGroups") + ": " + repository.getTitle());
        row("permGroups", repository.getPermissionGroups(), MTPermissionGroup::getTitle);
    }
}
