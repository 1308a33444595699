/*
 * Serves a Swing TreeModel whose nodes wrap section markers, repositories, users, groups and
 * RepoAccessor entries read from the store's server. The constructor starts load on the root. Each
 * load asks fetch for the node's child contents, then loaded wraps them as new nodes, fires a
 * structure change and loads every non-leaf child, so the tree fills in from the top down. With
 * background set, fetch runs on the common pool and the result is applied on the event thread. The
 * add and remove methods change a repository first and then reload its two section nodes.
 */
package galvovan.repository.users;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.pelrabex.extensions.store.MTAccessGroup;
import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTPermissionGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;

/**
 * Tree of a server's repositories, users and groups, read from the store's server. Every node
 * loads its children the same way, and a change to a repository reloads that repository's nodes.
 */
public class ServerUsersModel implements TreeModel {

    /**
     * SERVER marks the root. The three SERVER_ markers are its sections for repositories, users
     * and groups, and each repository node gets the two REPOSITORY_ markers as its children.
     */
    public enum StaticNode {
        SERVER, SERVER_REPOSITORIES, SERVER_USERS, SERVER_GROUPS, REPOSITORY_ACCESSORS, REPOSITORY_PERM_GROUPS
    }

    /**
     * Wraps one content object. children starts as an empty list and is only ever replaced as a
     * whole by loaded, never edited in place.
     */
    public static class Node<T> {

        private final T content;
        private final Node<?> parent;
        private List<Node<?>> children = List.of();
        private boolean loading;

        private Node(T content, Node<?> parent) {
            this.content = content;
            this.parent = parent;
        }

        public T getContent() {
            return content;
        }

        public Node<?> getParent() {
            return parent;
        }

        /**
         * The repository this node lies under (or is), null outside one.
         */
        public MTRepository getRepository() {
            // Walks up the parents until a repository content is found. For example, a
            // REPOSITORY_PERM_GROUPS node returns the repository above it, while SERVER_USERS
            // reaches the root and returns null.
            return content instanceof MTRepository ? (MTRepository) content
                    : parent == null ? null : parent.getRepository();
        }

        /**
         * True from the start of a load until the node's children have arrived.
         */
        public boolean isLoading() {
            return loading;
        }

        private TreePath getPath() {
            // Builds the root-to-node path that a TreeModelEvent needs, by recursing up the parent
            // chain.
            return parent == null ? new TreePath(this) : parent.getPath().pathByAddingChild(this);
        }
    }

    private static final Logger LOG = Logger.getLogger(ServerUsersModel.class.getName());
    private final List<TreeModelListener> listeners = new ArrayList<>();
    private final MTStore store;
    private final boolean background;
    private final Node<StaticNode> root = new Node<>(StaticNode.SERVER, null);

    /**
     * Starts loading the whole tree; with background set, children are fetched off the event
     * thread.
     */
    public ServerUsersModel(MTStore store, boolean background) {
        this.store = store;
        this.background = background;
        // Without background, the whole tree is fetched before the constructor returns, while no
        // listener is registered yet.
        load(root);
    }

    public Future<List<MTRepository>> getRepositories() {
        // Fetches on the common pool, separately from the tree's nodes, so the dialog gets its own
        // list from the server.
        return CompletableFuture.supplyAsync(() -> store.getServer().getRepositories());
    }

    public void addUsers(MTRepository repository, Collection<MTUser> users) {
        repository.addUsers(users);
        // Every add and remove method keeps the same order: change the repository on the server,
        // then refresh so its nodes are reloaded from it.
        refresh(repository);
    }

    public void addGroups(MTRepository repository, Collection<MTGroup> groups) {
        repository.addGroups(groups);
        refresh(repository);
    }

    public void addPermissionGroups(MTRepository repository, Collection<MTGroup> groups) {
        repository.addPermissionGroups(groups);
        refresh(repository);
    }

    public void removeUsers(MTRepository repository, List<MTUser> users) {
        repository.removeUsers(users);
        refresh(repository);
    }

    public void removeGroups(MTRepository repository, List<MTAccessGroup> groups) {
        repository.removeGroups(groups);
        refresh(repository);
    }

    public void removePermGroups(MTRepository repository, List<MTPermissionGroup> groups) {
        repository.removePermissionGroups(groups);
        refresh(repository);
    }

    /**
     * Reloads the access and permission group nodes of the repository, matched by ID.
     */
    private void refresh(MTRepository repository) {
        // The first child of the server node holds the repositories.
        for (Node<?> node : root.children.get(0).children) {
            // Expects the root to be loaded, since get(0) assumes the SERVER_REPOSITORIES node is
            // there. Matching by ID lets a repository object from a separate getRepositories call
            // still find its node. That node's children are the two section nodes, and each one
            // reloads.
            if (((MTRepository) node.content).getRepositoryID() == repository.getRepositoryID()) {
                node.children.forEach(this::load);
            }
        }
    }

    private void load(Node<?> node) {
        // The node is marked loading and the event fires before fetching, so a view can show the
        // loading state while the fetch runs.
        node.loading = true;
        fireStructureChanged(node);
        if (background) {
            // The fetch runs on the common pool, and invokeLater applies the result so that
            // children changes and events happen on the event thread.
            CompletableFuture.supplyAsync(() -> fetch(node))
                    .thenAcceptAsync(contents -> loaded(node, contents), SwingUtilities::invokeLater)
                    .exceptionally(ex -> {
                        // A failed fetch is only logged, which leaves the node marked loading with
                        // its previous children.
                        LOG.log(Level.SEVERE, null, ex);
                        return null;
                    });
        } else {
            // Fetch and apply run on the calling thread and recurse depth first through the tree.
            loaded(node, fetch(node));
        }
    }

    private void loaded(Node<?> node, List<?> contents) {
        // Each child is a new Node, so a reload drops the old nodes and their subtrees, and the
        // loads below rebuild them.
        node.children = contents.stream().map(c -> new Node<>(c, node)).collect(Collectors.toList());
        node.loading = false;
        // Fires after loading is cleared, so the view sees the new children and the finished state
        // together.
        fireStructureChanged(node);
        // Recurses only into markers and repositories, because isLeaf treats users, groups and
        // accessors as leaves. For example, a repository yields two section nodes, and each is
        // loaded in turn.
        node.children.stream().filter(n -> !isLeaf(n)).forEach(this::load);
    }

    /**
     * The contents of the node's children, read from the server.
     */
    private List<?> fetch(Node<?> node) {
        Object content = node.content;
        MTServer server = store.getServer();
        // This is null above the repository level. The two REPOSITORY_ branches work only because
        // those markers always sit under a repository node.
        MTRepository repository = node.getRepository();
        if (content == StaticNode.SERVER) {
            return List.of(StaticNode.SERVER_REPOSITORIES, StaticNode.SERVER_USERS, StaticNode.SERVER_GROUPS);
        } else if (content == StaticNode.SERVER_REPOSITORIES) {
            return server.getRepositories();
        } else if (content == StaticNode.SERVER_USERS) {
            return server.getUsers();
        } else if (content == StaticNode.SERVER_GROUPS) {
            return server.getGroups();
        } else if (content == StaticNode.REPOSITORY_ACCESSORS) {
            // Users come first, then access groups, and both are wrapped as RepoAccessor so one
            // list holds both kinds.
            return Stream.concat(repository.getUsers().stream().map(RepoAccessor::new),
                    repository.getAccessGroups().stream().map(RepoAccessor::new)).collect(Collectors.toList());
        } else if (content == StaticNode.REPOSITORY_PERM_GROUPS) {
            return repository.getPermissionGroups();
        }
        // A repository.
        return List.of(StaticNode.REPOSITORY_ACCESSORS, StaticNode.REPOSITORY_PERM_GROUPS);
    }

    private void fireStructureChanged(Node<?> node) {
        TreeModelEvent e = new TreeModelEvent(this, node.getPath());
        listeners.forEach(l -> l.treeStructureChanged(e));
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((Node<?>) parent).children.get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((Node<?>) parent).children.size();
    }

    @Override
    public boolean isLeaf(Object node) {
        Object content = ((Node<?>) node).content;
        // Only markers and repositories count as branches, even when empty. loaded uses this same
        // test to decide which children to load.
        return !(content instanceof StaticNode || content instanceof MTRepository);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Node does not override equals, so indexOf matches by identity, and a node held from
        // before a reload gives -1.
        return ((Node<?>) parent).children.indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }
}
