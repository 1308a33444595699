/*
 * Declares a workspace with an ID, a title and a lock flag, plus a factory for its queries.
 */
package se.pelrabex.extensions.store;

public interface MTWorkspace {
    long getID();

    String getTitle();

    boolean isLocked();

    MTQuery createQuery();
}
