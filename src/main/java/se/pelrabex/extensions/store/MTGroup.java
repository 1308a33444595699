/*
 * Declares a titled group of users, extended by both access and permission groups.
 */
package se.pelrabex.extensions.store;

import java.util.List;

public interface MTGroup {
    String getTitle();

    List<MTUser> getMembers();
}
