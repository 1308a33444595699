/*
 * Builds a repository-picker popup that, once confirmed, adds the given users or groups to the
 * picked repository through the model.
 */
package galvovan.repository.users;

import java.util.List;
import java.util.concurrent.Future;

import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTUser;

/**
 * Adds users or groups, by type, as accessors of the repository chosen in the popup.
 */
public class AddAccessorsDialog extends AddToRepositoryDialog {

    public <T> AddAccessorsDialog(ServerUsersModel model, Class<T> type, List<T> accessors,
            Future<List<MTRepository>> repositories, boolean includeTemplates) {
        super("addToRepository", repositories, includeTemplates, repository -> {
            // The type token picks the branch. MTUser adds the list as users, and any other type
            // treats it as a list of groups.
            if (type == MTUser.class) {
                model.addUsers(repository, (List<MTUser>) accessors);
            } else {
                model.addGroups(repository, (List<MTGroup>) accessors);
            }
        });
    }
}
