package se.pelrabex.extensions.store;

import java.util.Collection;
import java.util.List;

public interface MTRepository {
    long getRepositoryID();

    String getTitle();

    void setTitle(String title);

    /** Chooses the workspace that becomes current when the repository is opened. */
    void setWorkspaceID(long workspaceID);

    boolean isTemplate();

    void setTemplate(boolean template);

    List<MTWorkspace> getWorkspaces();

    List<MTUser> getUsers();

    List<MTAccessGroup> getAccessGroups();

    List<MTPermissionGroup> getPermissionGroups();

    void addUsers(Collection<MTUser> users);

    void removeUsers(Collection<MTUser> users);

    /** The groups become access groups of the repository. */
    void addGroups(Collection<? extends MTGroup> groups);

    void removeGroups(Collection<? extends MTGroup> groups);

    void addPermissionGroups(Collection<? extends MTGroup> groups);

    void removePermissionGroups(Collection<? extends MTGroup> groups);
}
