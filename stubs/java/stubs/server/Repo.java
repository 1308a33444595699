// Stand-in for the repository server: repositories, their workspaces and the folders that hold them.
package stubs.server;

import static stubs.server.StubServer.SERVER;

import java.util.*;

import se.pelrabex.extensions.store.*;
import se.pelrabex.extensions.store.connection.MTServerRepositoryConnection;
import stubs.server.User.AccessGroup;
import stubs.server.User.PermissionGroup;

/** A repository of the server; it is also its own connection. */
class Repo implements MTServerRepositoryConnection {
    final long id = StubServer.next();
    final String owner;
    final List<Workspace> workspaces = new ArrayList<>();
    final List<MTUser> users = new ArrayList<>();
    final List<MTAccessGroup> accessGroups = new ArrayList<>();
    final List<MTPermissionGroup> permissionGroups = new ArrayList<>();
    String title;
    boolean template;
    boolean open;
    Folder folder;
    private long workspaceID;

    /** A repository with a Default workspace, placed in the folder unless that is null. */
    Repo(String title, Folder folder, String owner, boolean template) {
        this.title = title;
        this.folder = folder;
        this.owner = owner;
        this.template = template;
        new Workspace(this, "Default", false);
        if (folder != null) {
            folder.repositories.add(this);
        }
    }

    /** The workspace chosen by setWorkspaceID, else the first. */
    Workspace current() {
        return workspaces.stream().filter(w -> w.id == workspaceID).findAny().orElse(workspaces.get(0));
    }

    @Override
    public long getRepositoryID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setWorkspaceID(long workspaceID) {
        this.workspaceID = workspaceID;
    }

    @Override
    public boolean isTemplate() {
        return template;
    }

    @Override
    public void setTemplate(boolean template) {
        this.template = template;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public List<MTWorkspace> getWorkspaces() {
        return new ArrayList<>(workspaces);
    }

    @Override
    public List<MTUser> getUsers() {
        return StubServer.copy(users);
    }

    @Override
    public List<MTAccessGroup> getAccessGroups() {
        return StubServer.copy(accessGroups);
    }

    @Override
    public List<MTPermissionGroup> getPermissionGroups() {
        return StubServer.copy(permissionGroups);
    }

    @Override
    public void addUsers(Collection<MTUser> users) {
        synchronized (SERVER) {
            users.stream().filter(u -> !this.users.contains(u)).forEach(this.users::add);
        }
    }

    @Override
    public void removeUsers(Collection<MTUser> users) {
        synchronized (SERVER) {
            this.users.removeAll(users);
        }
    }

    @Override
    public void addGroups(Collection<? extends MTGroup> groups) {
        synchronized (SERVER) {
            groups.stream().filter(g -> !has(accessGroups, g))
                    .forEach(g -> accessGroups.add(new AccessGroup(g.getTitle(), g.getMembers())));
        }
    }

    @Override
    public void removeGroups(Collection<? extends MTGroup> groups) {
        synchronized (SERVER) {
            accessGroups.removeIf(g -> has(groups, g));
        }
    }

    @Override
    public void addPermissionGroups(Collection<? extends MTGroup> groups) {
        synchronized (SERVER) {
            groups.stream().filter(g -> !has(permissionGroups, g))
                    .forEach(g -> permissionGroups.add(new PermissionGroup(g.getTitle(), g.getMembers(), Set.of())));
        }
    }

    @Override
    public void removePermissionGroups(Collection<? extends MTGroup> groups) {
        synchronized (SERVER) {
            permissionGroups.removeIf(g -> has(groups, g));
        }
    }

    /** Whether a group with the group's title is among the groups. */
    private static boolean has(Collection<? extends MTGroup> groups, MTGroup group) {
        return groups.stream().anyMatch(g -> g.getTitle().equals(group.getTitle()));
    }

    /** A workspace of a repository. */
    static class Workspace implements MTWorkspace {
        final long id = StubServer.next();
        final Repo repository;
        final String title;
        private final boolean locked;

        Workspace(Repo repository, String title, boolean locked) {
            this.repository = repository;
            this.title = title;
            this.locked = locked;
            repository.workspaces.add(this);
        }

        @Override
        public long getID() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public MTQuery createQuery() {
            return new Query();
        }

        /** A query for the workspace's models: all of them unless select narrows it. */
        private class Query implements MTQuery, MTQueryResult {
            private List<Long> ids;

            @Override
            public MTQuery models() {
                return this;
            }

            @Override
            public MTQuery select(List<Long> ids) {
                this.ids = ids;
                return this;
            }

            @Override
            public MTQueryResult execute() {
                return this;
            }

            @Override
            public <T> MTIterator<T> getHeaderIterator(Class<T> type) {
                Iterator<Model> models = SERVER.copies(m -> m.workspace == Workspace.this && (ids == null || ids.contains(m.id))).iterator();
                return new MTIterator<>() {
                    @Override
                    public boolean hasNext() {
                        return models.hasNext();
                    }

                    @Override
                    public T next() {
                        return type.cast(models.next());
                    }
                };
            }
        }
    }

    /** A folder of folders and repositories; the root has no parent. */
    static class Folder implements MTFolder {
        final List<Folder> folders = new ArrayList<>();
        final List<Repo> repositories = new ArrayList<>();
        Folder parent;
        private String title;

        Folder(Folder parent, String title) {
            this.parent = parent;
            this.title = title;
            if (parent != null) {
                parent.folders.add(this);
            }
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public boolean isRoot() {
            return parent == null;
        }

        @Override
        public List<MTFolder> getFolders() {
            return StubServer.copy(folders);
        }

        @Override
        public List<MTRepository> getRepositories() {
            return StubServer.copy(repositories);
        }
    }
}
