/*
 * Shows a group's title over one row listing its members' full names, separated by commas.
 */
package galvovan.repository.users;

import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTUser;

public class GroupPanel extends InfoPanel {

    public GroupPanel(MTGroup group, ServerUsersModel model) {
        super(group.getTitle());
        row("members", group.getMembers(), MTUser::getFullName);
    }
}
