package se.pelrabex.extensions.store;

import java.util.Optional;

public interface MTUser extends MTUserHeader {
    boolean isEnabled();

    Optional<String> getGlobalID();

    /** The user's own server privileges; being admin does not imply them. */
    boolean hasServerPrivileges(ServerPrivilege privilege);

    /** Admin, or member of a permission group that has the privilege in some repository. */
    boolean hasPrivilegesInAnyRepository(RepositoryPrivilege privilege);
}
