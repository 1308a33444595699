/*
 * Shows a user's full name over rows of user ID, global ID (empty when absent), and the admin and
 * enabled flags.
 */
package galvovan.repository.users;

import se.pelrabex.extensions.store.MTUser;

public class UserPanel extends InfoPanel {

    public UserPanel(MTUser user, ServerUsersModel model) {
        super(user.getFullName());
        row("userId", user.getUserId());
        row("globalId", user.getGlobalID().orElse(""));
        row("admin", user.isAdmin());
        row("enabled", user.isEnabled());
    }
}
