/*
 * Shows a permission group's title, its repository, its privileges and its members, followed by a
 * full-width button that runs the given remove action.
 */
package galvovan.repository.users;

import javax.swing.Action;
import javax.swing.JButton;

import se.pelrabex.extensions.store.MTPermissionGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;

/**
 * A permission group of a repository, with a button for the action that removes it.
 */
public class PermissionGroupPanel extends InfoPanel {

    public PermissionGroupPanel(ServerUsersModel model, MTRepository repository,
            MTPermissionGroup group, Action remove, MTStore store) {
        super(group.getTitle());
        row("repository", repository.getTitle());
        // Each privilege is shown through the language bundle, keyed by its enum name.
        row("privileges", group.getPrivileges(), p -> text(p.name()));
        row("members", group.getMembers(), MTUser::getFullName);
        add(new JButton(remove), "span, gaptop 10");
    }
}
