package se.pelrabex.extensions.store;

import javax.swing.Icon;

/** A user as seen in model roles and log entries. Implementations are equal by user ID. */
public interface MTUserHeader {
    enum ServerPrivilege { MANAGE_REPOSITORIES, ACCEPT_DRAFTS }

    enum RepositoryPrivilege { MANAGE_USERS }

    String getUserId();

    String getFullName();

    boolean isAdmin();

    Icon getAvatar24();
}
