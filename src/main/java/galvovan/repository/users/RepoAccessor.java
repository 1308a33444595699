/*
 * Holds either a user or an access group in one Object field, so both kinds can share one list.
 * Callers check isUser or isGroup before calling the matching getter, since the other getter's
 * cast throws ClassCastException.
 */
package galvovan.repository.users;

import se.pelrabex.extensions.store.MTAccessGroup;
import se.pelrabex.extensions.store.MTUser;

/**
 * One who may access a repository: a user or an access group.
 */
public class RepoAccessor {

    private final Object accessor;

    public RepoAccessor(MTUser user) {
        this.accessor = user;
    }

    public RepoAccessor(MTAccessGroup group) {
        this.accessor = group;
    }

    public boolean isUser() {
        return accessor instanceof MTUser;
    }

    public boolean isGroup() {
        return accessor instanceof MTAccessGroup;
    }

    public MTUser getUser() {
        return (MTUser) accessor;
    }

    public MTAccessGroup getGroup() {
        return (MTAccessGroup) accessor;
    }
}
