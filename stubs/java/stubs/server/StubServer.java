// Stand-in for the repository server: the in-memory server, one per JVM.
package stubs.server;

import java.util.*;
import java.util.function.Predicate;

import se.pelrabex.extensions.store.*;
import stubs.server.Repo.Folder;

/** The server and its data; every change synchronizes on it. */
class StubServer implements MTServer {
    private static long ids;
    static final StubServer SERVER = new StubServer();

    final List<User> users = new ArrayList<>();
    final List<MTGroup> groups = new ArrayList<>();
    final List<Repo> repositories = new ArrayList<>();
    final List<Model.Stored> models = new ArrayList<>();
    final Folder root = new Folder(null, "root");
    final Repo lite = new Repo("Drafts", null, "admin", false);
    StubStore.Connection dataSource;

    private StubServer() {
        Seed.fill(this);
    }

    /** A new ID, unique across the server. */
    static long next() {
        return ++ids;
    }

    /** The user of the data-source connection while it is open, else null. */
    User user() {
        return dataSource == null ? null : dataSource.user;
    }

    Repo repository(String title, Folder folder, String owner, boolean template) {
        Repo repository = new Repo(title, folder, owner, template);
        repositories.add(repository);
        return repository;
    }

    /** A copy of the items, taken under the server's lock. */
    static <T> List<T> copy(Collection<? extends T> items) {
        synchronized (SERVER) {
            return new ArrayList<>(items);
        }
    }

    /** Fresh copies of the matching models. */
    synchronized List<Model> copies(Predicate<Model.Stored> filter) {
        return models.stream().filter(filter).map(Model::new).toList();
    }

    @Override
    public String getName() {
        return "Local server";
    }

    @Override
    public String getAddress() {
        return "localhost";
    }

    /** False when started with -Dstubs.folders=false, as a server with folders turned off. */
    @Override
    public boolean isFoldersEnabled() {
        return Boolean.parseBoolean(System.getProperty("stubs.folders", "true"));
    }

    @Override
    public boolean isTemplatesEnabled() {
        return true;
    }

    @Override
    public List<MTUser> getUsers() {
        return copy(users);
    }

    @Override
    public List<MTGroup> getGroups() {
        return copy(groups);
    }

    @Override
    public MTFolder getRootFolder() {
        return root;
    }

    @Override
    public List<MTRepository> getRepositories() {
        return copy(repositories);
    }

    @Override
    public synchronized MTRepository createRepository(String title, MTFolder folder, boolean template) {
        return repository(title, folder == null ? root : (Folder) folder, user().getUserId(), template);
    }

    @Override
    public synchronized void removeRepository(MTRepository repository) {
        repositories.remove(repository);
        ((Repo) repository).folder.repositories.remove(repository);
        models.removeIf(m -> m.workspace.repository == repository);
    }

    @Override
    public synchronized MTFolder createFolder(MTFolder parent, String title) {
        return new Folder(parent == null ? root : (Folder) parent, title);
    }

    @Override
    public synchronized void removeFolder(MTFolder folder) {
        Folder f = (Folder) folder;
        f.parent.folders.remove(f);
        f.parent.folders.addAll(f.folders);
        f.folders.forEach(child -> child.parent = f.parent);
        f.parent.repositories.addAll(f.repositories);
        f.repositories.forEach(r -> r.folder = f.parent);
    }

    @Override
    public List<MTCompleteModel> getModels() {
        return new ArrayList<>(copies(m -> true));
    }

    @Override
    public MTRepository findLiteRepository() {
        return lite;
    }

    @Override
    public MTCompleteModel findDraft(String code) {
        if (!lite.open) {
            throw new IllegalStateException("The lite repository is not open");
        }
        return copies(m -> code.equals(m.code)).stream().findAny().orElse(null);
    }

    @Override
    public synchronized void importDraft(long draftID, MTRepository repository, MTUserHeader maintainer, MTUserHeader reviewer, MTUserHeader approver) {
        Model.Stored draft = models.stream().filter(m -> m.id == draftID).findAny().orElseThrow();
        draft.workspace = ((Repo) repository).workspaces.get(0);
        draft.state = WorkflowState.EDITABLE;
        draft.code = null;
        draft.maintainers = Model.Stored.role(maintainer);
        draft.reviewers = Model.Stored.role(reviewer);
        draft.approvers = Model.Stored.role(approver);
        draft.saver = user();
        draft.version++;
    }
}
