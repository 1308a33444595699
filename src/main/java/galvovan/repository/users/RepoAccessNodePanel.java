/*
 * Shows a repository's access node: a heading made of the localized access label and the
 * repository title, then rows of its users' full names and its access groups' titles.
 */
package galvovan.repository.users;

import se.pelrabex.extensions.store.MTAccessGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;

public class RepoAccessNodePanel extends InfoPanel {

    public RepoAccessNodePanel(MTRepository repository, MTStore store, ServerUsersModel model) {
        super(text("access") + ": " + repository.getTitle());
        row("users", repository.getUsers(), MTUser::getFullName);
        row("accessGroups", repository.getAccessGroups(), MTAccessGroup::getTitle);
    }
}
