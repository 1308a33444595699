package galvovan.repository.users;

import java.util.List;
import java.util.concurrent.Future;

import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTRepository;

/**
 * Adds groups as permission groups of the repository chosen in the popup; templates are left out.
 */
public class AddPermGroupsDialog extends AddToRepositoryDialog {

    public AddPermGroupsDialog(ServerUsersModel model, List<MTGroup> groups,
            Future<List<MTRepository>> repositories) {
        super("addAsPermissionGroups", repositories, false,
                repository -> model.addPermissionGroups(repository, groups));
    }
}
