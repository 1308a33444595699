/*
 * Declares a node of a folder tree that holds subfolders and repositories and has a root flag.
 */
package se.pelrabex.extensions.store;

import java.util.List;

public interface MTFolder {
    String getTitle();

    void setTitle(String title);

    boolean isRoot();

    List<MTFolder> getFolders();

    List<MTRepository> getRepositories();
}
