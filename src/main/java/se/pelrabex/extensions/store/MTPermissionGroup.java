/*
 * Declares a group whose members hold a set of repository privileges.
 */
package se.pelrabex.extensions.store;

import java.util.Set;

public interface MTPermissionGroup extends MTGroup {
    Set<MTUserHeader.RepositoryPrivilege> getPrivileges();
}
