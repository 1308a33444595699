package galvovan.repository.users;

import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;

import se.pelrabex.extensions.store.MTRepository;

/**
 * The selected accessors of one repository, with a button for the action that removes them.
 */
public class RepoAccessorsPanel extends InfoPanel {

    public RepoAccessorsPanel(ServerUsersEditor editor, MTRepository repository,
            List<RepoAccessor> accessors, Action remove) {
        super(repository.getTitle());
        row("usersAndGroups", accessors,
                a -> a.isUser() ? a.getUser().getFullName() : a.getGroup().getTitle());
        add(new JButton(remove), "span, gaptop 10");
    }
}
