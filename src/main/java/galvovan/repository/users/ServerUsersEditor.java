/*
 * Shows a server's repositories, users and groups in a tree on the left of a split pane, and an
 * editing panel for the current tree selection on the right. The tree is empty until load()
 * installs a ServerUsersModel and a fresh TreeRenderer. Every selection change, right-click and
 * drag first builds a Selection snapshot through getSelection, then runs the is...Selection
 * predicates on it. Those predicates pick the detail panel, fill the popup menu and decide which
 * drags may start. Dropped users or groups become model add calls, menu actions become model add
 * or remove calls, and all of them need load() to have set the model field first.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import se.pelrabex.extensions.store.MTAccessGroup;
import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTPermissionGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.geom.ShapeTools;
import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.renderers.UITreeCellRenderer;

public class ServerUsersEditor extends JPanel
        implements TreeSelectionListener {

    /**
     * Read once when the panel is created; every menu label and static tree label below is looked
     * up by key in this bundle.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    /**
     * Set only by load(), so it stays null until then; detail panels, popup actions and drops all
     * use it.
     */
    private ServerUsersModel model;
    private final MTStore store;
    /**
     * Shown in the right pane before anything has been selected.
     */
    private final JPanel emptyPanel;

    /**
     * initComponents must run first, because every later step configures the tree, split pane and
     * scroll panes it creates. The tree starts on a placeholder model whose root is a plain
     * DefaultMutableTreeNode; real content arrives only with load().
     */
    public ServerUsersEditor(MTStore store) {
        this.store = store;
        this.emptyPanel = new JPanel();
        initComponents();

        // Init split.
        splitPane.setDividerLocation(350);

        // Init main tree.
        tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
        // 32-pixel rows leave room for the 24-pixel icons and avatars the renderer sets.
        tree.setRowHeight(32);
        // Registers this panel, so valueChanged rebuilds the right pane on every selection change.
        tree.getSelectionModel().addTreeSelectionListener(this);

        // Init scroll pane.
        jScrollPane1.setBorder(null);
        // Only a 1-pixel left edge is drawn, as a divider line between the tree and the detail
        // pane.
        scrollPaneContent.setBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 0,
                        UIColorScheme.PELRABEX_SCROLL_PANE_BORDER_COLOR));
        // The right pane starts empty until the first selection arrives.
        scrollPaneContent.setViewportView(emptyPanel);

        // Init mouse
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release, because platforms differ
                // in which of the two events reports it.
                if (e.isPopupTrigger()) {
                    // The selection passed here is only provisional; showPopup first moves the
                    // selection to the clicked point and then reads it again.
                    showPopup(getSelection(), e.getPoint());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(getSelection(), e.getPoint());
                }
            }
        });

        // Must run after the tree exists, because the handler is installed on the tree.
        setupDND();
    }

    // ********************************************************************** //
    // *** Loading *********************************************************** //
    // ********************************************************************** //
    /**
     * Start loading the items from the store.
     */
    public void load() {
        // The current renderer is kept before it is replaced, so that its running loading
        // animations can be stopped afterwards.
        TreeCellRenderer old = this.tree.getCellRenderer();
        // The field and the tree receive the same new model instance in one step, so the actions
        // and panels that read the field act on what the tree shows.
        this.tree.setModel(this.model = new ServerUsersModel(store, true));
        // A new renderer starts with an empty loadIcons map, so icons for nodes of the discarded
        // model do not carry over.
        this.tree.setCellRenderer(new TreeRenderer());
        // The old renderer may have started icons for the new model's loading rows: stop them.
        if (old instanceof TreeRenderer) {
            ((TreeRenderer) old).loadIcons.values().forEach(UIBarsLoadIcon::stop);
        }
    }

    /**
     * Returns null until load() has run.
     */
    public ServerUsersModel getModel() {
        return model;
    }

    // ********************************************************************** //
    // *** Core ************************************************************** //
    // ********************************************************************** //
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // This plain panel stays in place when no branch below matches, for example for an empty
        // or mixed selection, and so blanks the right pane.
        JComponent ui = new JPanel();
        Selection selection = this.getSelection();

        // The branches are tested in order and the first match picks the panel. Accessors are
        // checked first: any number from one repository.
        if (this.isAccessorsSelection(selection)) {
            // isAccessorsSelection guarantees that all selected accessors share one repository, so
            // the first node's repository stands for all of them.
            MTRepository repo = selection.getNodes().get(0).getRepository();
            // The remove action built here is bound to this same selection, just like the one the
            // popup menu offers.
            ui = new RepoAccessorsPanel(this,
                    repo, selection.getValues(),
                    removeAccessorsAction(selection));
        } else if (this.isSinglePermGroupSelection(selection)) {
            MTRepository repo = selection.getNodes().get(0).getRepository();
            // The cast assumes that the single node under a permission-groups node holds an
            // MTPermissionGroup.
            MTPermissionGroup group = (MTPermissionGroup) selection.getValues().get(0);
            ui = new PermissionGroupPanel(this.getModel(), repo, group, removePermGroupsAction(selection), store);
        } else if (this.isStaticNodeSelection(selection, ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS)) {
            MTRepository repo = selection.getNodes().get(0).getRepository();
            ui = new RepoAccessNodePanel(repo, store, model);
        } else if (this.isStaticNodeSelection(selection, ServerUsersModel.StaticNode.REPOSITORY_PERM_GROUPS)) {
            MTRepository repo = selection.getNodes().get(0).getRepository();
            ui = new RepoPermGroupNodePanel(repo, store, model);
        } else if (this.isServerUsersSelection(selection)) {
            // Only the first node is used, so selecting several users shows the panel of the first
            // one in the selection.
            MTUser user = (MTUser) selection.getNodes().get(0).getContent();
            ui = new UserPanel(user, model);
        } else if (this.isServerGroupsSelection(selection)) {
            // As with users, a multi-group selection edits only its first group.
            MTGroup group = (MTGroup) selection.getNodes().get(0).getContent();
            ui = new GroupPanel(group, model);
        } else if (this.isSingleRepositorySelection(selection)) {
            MTRepository repository = (MTRepository) selection.getNodes().get(0).getContent();
            ui = new RepositoryPanel(repository, store, model);
        }

        scrollPaneContent.setViewportView(ui);
    }

    /**
     * The selection argument is overwritten below, because the right-click may first change what
     * is selected.
     */
    private void showPopup(Selection selection, Point p) {

        // Null means the click landed below or beside every row.
        TreePath path = tree.getPathForLocation(p.x, p.y);
        if (path != null) {
            // Click on a node: select unless allready selected.
            if (!tree.getSelectionModel().isPathSelected(path)) {
                tree.setSelectionPath(path);
            }
        } else {
            // Click outside nodes: clear selection.
            tree.clearSelection();
        }
        // The selection is read again after the adjustment above, so the menu matches what is now
        // highlighted.
        selection = getSelection();

        JPopupMenu menu = new JPopupMenu();

        // Any accessors.
        if (this.isAccessorsSelection(selection)) {
            // Only one of these branches adds items, in the same priority order that valueChanged
            // uses.
            menu.add(this.removeAccessorsAction(selection));
        } // Single perm groups.
        else if (this.isSinglePermGroupSelection(selection)) {
            menu.add(this.removePermGroupsAction(selection));
        } // Repository users.
        else if (isServerUsersSelection(selection)) {
            menu.add(addAccessorsToRepoAction(selection, MTUser.class, p));
        } // Repository groups.
        else if (isServerGroupsSelection(selection)) {
            // Server groups get two entries: add as accessors, or add as permission groups.
            menu.add(addAccessorsToRepoAction(selection, MTGroup.class, p));
            menu.add(addPermGroupsToRepoAction(selection, p));
        }

        // When no branch added anything, for example on a click on empty space, nothing is shown.
        if (menu.getComponentCount() > 0) {
            menu.show(tree, p.x, p.y);
        }
    }

    /**
     * accessorType only tells the dialog which kind of accessor it gets; the elements themselves
     * are not checked against it. p anchors the dialog at the right-click point in tree
     * coordinates.
     */
    private <T> Action addAccessorsToRepoAction(Selection selection, final Class<T> accessorType, final Point p) {
        Action action = new AbstractAction(langBundle.getString("ServerUsersEditor.addToRepository")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<T> accessors = new ArrayList<>();

                // Get accessors.
                for (Object obj : selection.getValues()) {
                    // Because of erasure this cast checks nothing at run time; the list holds
                    // exactly the nodes' contents.
                    accessors.add((T) obj);
                }

                // The repositories are fetched when the action fires, not when the menu is built,
                // and the dialog receives them as a Future that may still be pending.
                Future<List<MTRepository>> repositories = model.getRepositories();
                AddAccessorsDialog dialog = new AddAccessorsDialog(model, accessorType, accessors, repositories, false);
                // The dialog is shown at the click point with a top arrow preference, like the
                // permission-group dialog below.
                dialog.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                dialog.show(tree, p.x, p.y);
            }
        };
        // Two sizes of the same image serve the small and large icon keys.
        action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/users3_add.png")));
        action.putValue(Action.LARGE_ICON_KEY, new HiDpiIcon(URLS.createURL("icon:t48/users3_add.png")));
        return action;
    }

    /**
     * Offered only for a server-groups selection, so each value is expected to be an MTGroup.
     */
    private <T> Action addPermGroupsToRepoAction(Selection selection, final Point p) {
        Action action = new AbstractAction(langBundle.getString("ServerUsersEditor.addAsPermissionGroups")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<MTGroup> groups = new ArrayList<>();

                // Get groups.
                for (Object obj : selection.getValues()) {
                    // A non-group value would raise ClassCastException here, which is why the menu
                    // entry depends on isServerGroupsSelection.
                    groups.add((MTGroup) obj);
                }

                Future<List<MTRepository>> repositories = model.getRepositories();
                AddPermGroupsDialog dialog = new AddPermGroupsDialog(model, groups, repositories);
                dialog.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                dialog.show(tree, p.x, p.y);
            }
        };
        action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/users3_add.png")));
        action.putValue(Action.LARGE_ICON_KEY, new HiDpiIcon(URLS.createURL("icon:t48/users3_add.png")));
        return action;
    }

    /**
     * Accessors can be a mix of users and groups from one repository. The list is split by kind
     * and the model gets at most one call per kind; for example, two users and one group give
     * removeUsers with 2 and removeGroups with 1.
     */
    private Action removeAccessorsAction(Selection selection) {
        Action action = new AbstractAction(langBundle.getString("ServerUsersEditor.removeFromRepository")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The repository comes from the first node; the predicates that gate this action
                // ensure that all nodes share it.
                MTRepository repo = selection.getNodes().get(0).getRepository();

                // Remove all selected users.
                List<MTUser> users = ((List<RepoAccessor>) selection.getValues()).stream()
                        .filter(acc -> acc.isUser()).map(RepoAccessor::getUser)
                        .collect(Collectors.toList());
                // An empty kind is skipped, so the model is never asked to remove an empty list.
                if (!users.isEmpty()) {
                    model.removeUsers(repo, users);
                }

                // Remove all selected groups.
                List<MTAccessGroup> groups = ((List<RepoAccessor>) selection.getValues()).stream()
                        .filter(acc -> acc.isGroup()).map(RepoAccessor::getGroup)
                        .collect(Collectors.toList());
                if (!groups.isEmpty()) {
                    model.removeGroups(repo, groups);
                }
            }
        };

        action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/user_delete.png")));
        action.putValue(Action.LARGE_ICON_KEY, new HiDpiIcon(URLS.createURL("icon:t48/user_delete.png")));

        return action;
    }

    private Action removePermGroupsAction(Selection selection) {
        Action action = new AbstractAction(langBundle.getString("ServerUsersEditor.removeFromRepository")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MTRepository repo = selection.getNodes().get(0).getRepository();
                // The raw values list of permission-group contents goes to the model unchanged.
                model.removePermGroups(repo, selection.getValues());
            }
        };

        action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/user_delete.png")));
        action.putValue(Action.LARGE_ICON_KEY, new HiDpiIcon(URLS.createURL("icon:t48/user_delete.png")));

        return action;
    }

    public void clearSelection() {
        // When something was selected, clearing fires valueChanged, which puts an empty panel in
        // the right pane.
        tree.getSelectionModel().clearSelection();
    }

    // ********************************************************************** //
    // *** Selection ********************************************************* //
    // ********************************************************************** //
    private Selection getSelection() {
        // Nodes are collected in the order the tree reports the selected rows.
        List<ServerUsersModel.Node> nodes = new ArrayList<>();
        // The tree returns null when nothing is selected; that case gives an empty Selection
        // rather than null.
        int[] rows = tree.getSelectionRows();
        if (rows != null) {
            for (int row : rows) {
                TreePath path = tree.getPathForRow(row);
                // The cast holds only while the tree shows a ServerUsersModel, which is set by
                // load().
                nodes.add((ServerUsersModel.Node) path.getLastPathComponent());
            }
        }
        return new Selection(nodes);
    }

    /**
     * True for exactly one node whose content is the given constant, compared by identity.
     */
    private boolean isStaticNodeSelection(Selection selection, ServerUsersModel.StaticNode type) {
        return selection.size() == 1
                && selection.getNodes().get(0).getContent() == type;
    }

    /**
     * True only when the selection is non-empty and every node sits directly under the
     * server-users node. A node without a parent, or a mix with other nodes, gives false.
     */
    private boolean isServerUsersSelection(Selection selection) {
        if (selection.size() == 0) {
            return false;
        }
        for (ServerUsersModel.Node node : selection.getNodes()) {
            if (node.getParent() == null
                    || node.getParent().getContent() != ServerUsersModel.StaticNode.SERVER_USERS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as for users, but under the server-groups node.
     */
    private boolean isServerGroupsSelection(Selection selection) {
        if (selection.size() == 0) {
            return false;
        }
        for (ServerUsersModel.Node node : selection.getNodes()) {
            if (node.getParent() == null
                    || node.getParent().getContent() != ServerUsersModel.StaticNode.SERVER_GROUPS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exactly one node whose content is a repository; in valueChanged this is the last branch
     * tried.
     */
    private boolean isSingleRepositorySelection(Selection selection) {
        return selection.size() == 1
                && selection.getNodes().get(0).getContent() instanceof MTRepository;
    }

    /**
     * Every node must sit under an accessors node, and all must belong to one repository, compared
     * by identity. Example: two users under repository A's access node give true; one under A and
     * one under B give false at the second node.
     */
    private boolean isAccessorsSelection(Selection selection) {
        if (selection.size() == 0) {
            return false;
        }
        MTRepository repo = null;
        for (ServerUsersModel.Node node : selection.getNodes()) {
            if (node.getParent() == null
                    || node.getParent().getContent() != ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS) {
                return false;
            } else if (repo == null) {
                // First repo.
                repo = node.getRepository();
            } else if (repo != node.getRepository()) {
                // Second repo, reject.
                return false;
            }
        }
        return true;
    }

    /**
     * With exactly one node the loop runs once, so in effect it checks only that the node's parent
     * is a permission-groups node.
     */
    private boolean isSinglePermGroupSelection(Selection selection) {
        if (selection.size() != 1) {
            return false;
        }
        MTRepository repo = null;
        for (ServerUsersModel.Node node : selection.getNodes()) {
            if (node.getParent() == null
                    || node.getParent().getContent() != ServerUsersModel.StaticNode.REPOSITORY_PERM_GROUPS) {
                return false;
            } else if (repo == null) {
                // First repo.
                repo = node.getRepository();
            } else if (repo != node.getRepository()) {
                // Second repo, reject.
                return false;
            }
        }
        return true;
    }

    /**
     * Snapshot of the selected nodes taken by getSelection. It is also the payload carried by a
     * drag, so a drop reads the nodes that were selected when the drag began.
     */
    private class Selection {

        private List<ServerUsersModel.Node> nodes;

        public Selection(List<ServerUsersModel.Node> nodes) {
            this.nodes = nodes;
        }

        public List<ServerUsersModel.Node> getNodes() {
            // Callers get a read-only view over the held list.
            return Collections.unmodifiableList(nodes);
        }

        /**
         * Returns all nodes re-typed as Node<T>; nodeClass only fixes T, and no node is filtered
         * or checked.
         */
        public <T> List<ServerUsersModel.Node<T>> getNodes(Class<T> nodeClass) {
            List<ServerUsersModel.Node<T>> result = new ArrayList<>();
            for (ServerUsersModel.Node node : getNodes()) {
                result.add((ServerUsersModel.Node<T>) node);
            }
            return result;
        }

        /**
         * Raw list of node contents, in node order; each caller casts the elements to the type its
         * predicate implies.
         */
        public List getValues() {
            List values = new ArrayList();
            for (ServerUsersModel.Node node : nodes) {
                values.add(node.getContent());
            }
            return values;
        }

        public int size() {
            return nodes.size();
        }
    };

    // ********************************************************************** //
    // *** Drag and Drop ***************************************************** //
    // ********************************************************************** //   
    private void setupDND() {
        // Drags start from the tree, and drops land on the same tree through the handler below.
        tree.setDragEnabled(true);
        tree.setTransferHandler(new SelectionTransferHandler());
    }

    /**
     * Moves users or groups within the tree onto a repository's access or permission-groups node,
     * using the two private flavors to tell which kind is being dragged.
     */
    private class SelectionTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            // Dropping on empty space: no node to drop on.
            if (((JTree.DropLocation) support.getDropLocation()).getPath() == null) {
                return false;
            }
            ServerUsersModel.Node dropNode = getDropNode(support);

            // Dropping user(s): only ACCESS can import.
            if (support.isDataFlavorSupported(serverUsersFlavor)) {
                // Users can only become accessors, so only an access node accepts them.
                return dropNode.getContent() == ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS;
            } // Dropping groups: only ACCESS or PERM can import.
            else if (support.isDataFlavorSupported(serverGroupsFlavor)) {
                // Groups can become accessors or permission groups, so either node accepts them;
                // for example, groups dropped on a permission-groups node are accepted, while
                // users dropped there are refused.
                return dropNode.getContent() == ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS
                        || dropNode.getContent() == ServerUsersModel.StaticNode.REPOSITORY_PERM_GROUPS;
            }

            return false;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // The predicates decide the flavor, so a mixed or unrelated selection produces no
            // transferable.
            Selection selection = getSelection();

            // Dragging users.
            if (isServerUsersSelection(selection)) {
                // A fresh snapshot is taken for the payload.
                return new SelectionTransferable(getSelection(), serverUsersFlavor);
            } // Dragging groups.
            else if (isServerGroupsSelection(selection)) {
                return new SelectionTransferable(getSelection(), serverGroupsFlavor);
            }

            // Returning null means no drag is started.
            return null;
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Copy only: a drop adds the items to the repository and leaves the source nodes in
            // place.
            return TransferHandler.COPY;
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // Any failure, including a bad flavor or a cast error, is logged at SEVERE and
            // swallowed, so a failed drop leaves the model unchanged without an error dialog.
            try {
                // Dropping users on accessors.
                if (support.isDataFlavorSupported(serverUsersFlavor)) {
                    // Get user selection.
                    Selection selection = (Selection) support.getTransferable().getTransferData(serverUsersFlavor);
                    // The raw values are taken as users, because only a server-users selection
                    // exports this flavor.
                    Collection<MTUser> users = selection.getValues();

                    // Get target repo.
                    ServerUsersModel.Node dropNode = getDropNode(support);
                    // The drop target is checked again here, so a users drop on any other node
                    // does nothing.
                    if (dropNode.getContent() == ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS) {
                        // Add as accessors.
                        model.addUsers(dropNode.getRepository(), users);
                    }
                } // Dropping groups.
                else if (support.isDataFlavorSupported(serverGroupsFlavor)) {
                    // Get group selection
                    Selection selection = (Selection) support.getTransferable().getTransferData(serverGroupsFlavor);
                    // As for users, only a server-groups selection exports this flavor, so the
                    // values are taken as groups.
                    Collection<MTGroup> groups = selection.getValues();

                    // Get target repo.
                    ServerUsersModel.Node dropNode = getDropNode(support);
                    if (dropNode.getContent() == ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS) {
                        // Add groups as accessors.
                        model.addGroups(dropNode.getRepository(), groups);
                    } else if (dropNode.getContent() == ServerUsersModel.StaticNode.REPOSITORY_PERM_GROUPS) {
                        // Add groups as perm groups.
                        model.addPermissionGroups(dropNode.getRepository(), groups);
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Returns false in every case, after the model call as well.
            return false;
        }

        private ServerUsersModel.Node getDropNode(TransferHandler.TransferSupport supp) {
            JTree.DropLocation drop = (JTree.DropLocation) supp.getDropLocation();
            // Safe from a null path only because canImport refused drops that have no path.
            return (ServerUsersModel.Node) drop.getPath().getLastPathComponent();
        }
    }

    // ********************************************************************** //
    // *** Rendering ********************************************************* //
    // ********************************************************************** //
    private class TreeRenderer extends UITreeCellRenderer {

        /**
         * One animated icon per loading node. It is created and started the first time the node is
         * drawn while loading, and stopped and removed the first time it is drawn after loading
         * ends; load() stops any that are left over.
         */
        private final Map<ServerUsersModel.Node, UIBarsLoadIcon> loadIcons = new HashMap<>();

        @Override
        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {

            // The same component is returned for every cell, so each call must set font, text and
            // icon again for its row.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            ServerUsersModel.Node n = (ServerUsersModel.Node) value;
            Object content = n.getContent();

            // A plain 14-point font is set on every call, which also undoes the bold that
            // renderUserText may have applied for an earlier admin row.
            Font standardFont = new Font("SansSerif", Font.PLAIN, 14);

            // Adjust text.
            this.setFont(standardFont);
            if (content == ServerUsersModel.StaticNode.SERVER) {
                // The root label is the server's name, taken from the store.
                setText(store.getServer().getName());
            } else if (content == ServerUsersModel.StaticNode.SERVER_REPOSITORIES) {
                setText(langBundle.getString("ServerUsersEditor.repositories"));
            } else if (content == ServerUsersModel.StaticNode.SERVER_USERS) {
                setText(langBundle.getString("ServerUsersEditor.serverUsers"));
            } else if (content == ServerUsersModel.StaticNode.SERVER_GROUPS) {
                setText(langBundle.getString("ServerUsersEditor.serverGroups"));
            } else if (content == ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS) {
                setText(langBundle.getString("ServerUsersEditor.access"));
            } else if (content == ServerUsersModel.StaticNode.REPOSITORY_PERM_GROUPS) {
                setText(langBundle.getString("ServerUsersEditor.permGroups"));
            } else if (content instanceof MTRepository) {
                // Repositories and groups show their titles, while users go through renderUserText
                // for their extra styling.
                setText(((MTRepository) content).getTitle());
            } else if (content instanceof MTGroup) {
                setText(((MTGroup) content).getTitle());
            } else if (content instanceof MTUser) {
                renderUserText((MTUser) content);
            } else if (content instanceof RepoAccessor) {
                // An accessor shows its user styled like a server user, or else its group's title.
                RepoAccessor acc = (RepoAccessor) content;
                if (acc.isUser()) {
                    renderUserText(acc.getUser());
                } else {
                    setText(acc.getGroup().getTitle());
                }
            } else {
                // Fallback for any other content.
                setText(content.toString());
            }

            // Adjust icon.
            if (n.isLoading()) {
                // Keep loading icon for each node.
                UIBarsLoadIcon icon = loadIcons.get(n);
                if (icon == null) {
                    icon = new UIBarsLoadIcon(new Dimension(16, 16), 3);
                    // Started against the tree, which the animation uses for its own repaints.
                    icon.start(tree);
                    loadIcons.put(n, icon);
                }
                setIcon(icon);
            } else {
                // Stop and remove loading icon for node.
                UIBarsLoadIcon icon = loadIcons.remove(n);
                if (icon != null) {
                    icon.stop();
                }

                // Set node icon.
                if (content == ServerUsersModel.StaticNode.SERVER) {
                    setIcon(createIcon("server_cloud.png"));
                } else if (content == ServerUsersModel.StaticNode.SERVER_REPOSITORIES) {
                    setIcon(createIcon("cubes.png"));
                } else if (content == ServerUsersModel.StaticNode.SERVER_USERS) {
                    setIcon(createIcon("user.png"));
                } else if (content == ServerUsersModel.StaticNode.SERVER_GROUPS) {
                    setIcon(createIcon("users.png"));
                } else if (content == ServerUsersModel.StaticNode.REPOSITORY_ACCESSORS) {
                    setIcon(createIcon("magnifying_glass.png"));
                } else if (content == ServerUsersModel.StaticNode.REPOSITORY_PERM_GROUPS) {
                    setIcon(createIcon("lock_options.png"));
                } else if (content instanceof MTRepository) {
                    setIcon(createIcon("object_cube.png"));
                } else if (content instanceof MTUser) {
                    // Users show their own 24-pixel avatar rather than a fixed image, both here
                    // and for user accessors below.
                    setIcon(((MTUser) content).getAvatar24());
                } else if (content instanceof MTGroup) {
                    setIcon(createIcon("users.png"));
                } else if (content instanceof RepoAccessor) {
                    RepoAccessor acc = (RepoAccessor) content;
                    if (acc.isUser()) {
                        setIcon(acc.getUser().getAvatar24());
                    } else {
                        setIcon(createIcon("users.png"));
                    }
                } else {
                    // Unknown content gets no icon.
                    setIcon(null);
                }
            }

            return this;
        }

        private Icon createIcon(String iconName) {
            // A new icon object is built on each call, for the 24-pixel image set.
            return new HiDpiIcon(URLS.createURL("icon:t24/" + iconName));
        }

        private void renderUserText(MTUser user) {
            // Render disabled user.
            if (!user.isEnabled()) {
                // Grey is set only for disabled users.
                setForeground(Color.GRAY);
            }
            // Render admin user.
            if (user.isAdmin()) {
                // Bold is derived from the current font, which is the plain 14-point font set
                // above, so admins get bold 14-point text.
                setFont(getFont().deriveFont(Font.BOLD));
            }

            // Set text.
            setText(user.getFullName()
                    + user.getGlobalID()
                            .map(id -> " (" + id + ")")
                            .orElse(""));
        }
    }

    // ********************************************************************** //
    // *** Data flavors ****************************************************** //
    // ********************************************************************** //
    private interface ServerUserSelection {
    };

    /**
     * These empty interfaces only give each flavor its own representation class, so the two
     * flavors never compare equal.
     */
    private interface ServerGroupsSelection {
    };

    /**
     * The payload for either flavor is a Selection object, not an instance of the marker class.
     */
    private final DataFlavor serverUsersFlavor
            = new DataFlavor(ServerUserSelection.class, "Server user selection");

    private final DataFlavor serverGroupsFlavor
            = new DataFlavor(ServerGroupsSelection.class, "Server groups selection");

    /**
     * Offers exactly one flavor and hands over the Selection object itself.
     */
    private class SelectionTransferable implements Transferable {

        private Selection selection;
        private DataFlavor flavor;

        public SelectionTransferable(Selection selection,
                DataFlavor flavor) {
            this.selection = selection;
            this.flavor = flavor;
        }

        @Override
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {

            // Matching is done through flavor equality, so a users payload asked for with the
            // groups flavor throws instead of returning data.
            if (isDataFlavorSupported(flavor)) {
                return selection;
            }

            throw new UnsupportedFlavorException(flavor);
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{flavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return this.flavor.equals(flavor);
        }
    }

/**
 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
 * content of this method is always regenerated by the Form Editor.
 */
@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        splitPane = new JSplitPane();
        scrollPaneContent = new JScrollPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tree = new JTree();

        // Keeps the tree side at least 250 pixels wide when the split pane shrinks it.
        jPanel1.setMinimumSize(new java.awt.Dimension(250, 292));

        // The constructor moves this divider to 350 afterwards.
        splitPane.setDividerLocation(250);
        splitPane.setRightComponent(scrollPaneContent);

        jScrollPane1.setViewportView(tree);

        GroupLayout jPanel1Layout = new GroupLayout(
            jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(jPanel1Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE));

        splitPane.setLeftComponent(jPanel1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The split pane fills the panel, with default container gaps on each side.
        layout.setHorizontalGroup(layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(splitPane)
                .addContainerGap()));
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane scrollPaneContent;
    private JSplitPane splitPane;
    /**
     * The only source of selection, drag and popup position; load() replaces its model.
     */
    private JTree tree;
// End of variables declaration//GEN-END:variables
}
