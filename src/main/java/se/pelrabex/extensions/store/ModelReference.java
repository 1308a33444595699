/*
 * Read-only view of a model, giving its ID and title along with the ID and title of its repository
 * and workspace.
 */
package se.pelrabex.extensions.store;

public interface ModelReference {
    long getID();

    String getTitle();

    long getRepositoryID();

    String getRepositoryTitle();

    long getWorkspaceID();

    String getWorkspaceTitle();
}
