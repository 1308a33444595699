/*
 * Shows a server-backed repository source as four views (login, repository tree, dashboard and
 * users), switched by name through setCurrentView, with the side button bar `bc` hidden only on
 * the login view. Model property events refill the five dashboard lists. Selection, "showFolders"
 * and "connected" events all lead into updateActions, which enables the actions and shows only the
 * toolbar button group of the current view. Login, logout, activation, opening a model and
 * importing a draft by code run their server calls off the event thread, through SwingWorker or
 * WorkChain, and finish the UI work in callbacks. A strip on the dashboard slides its label aside
 * to reveal a code field; two animations drive it and share the offset in transX.
 */
package galvovan.repository.manager;

import galvovan.Application;
import galvovan.repository.manager.RepositoryActions.ActionID;
import galvovan.repository.manager.RepositorySourceModel.RepositoryNode;
import galvovan.repository.manager.ServerRepositorySourceModel.LoginResult;
import galvovan.repository.users.ServerUsersEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.auth.Server;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTIterator;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.store.MTUserHeader.ServerPrivilege;
import se.pelrabex.extensions.store.ModelReference;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.extensions.store.connection.MTServerRepositoryConnection;
import se.pelrabex.extensions.ui.SQLEditor;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.concurrent.WorkChain;
import se.pelrabex.mt.tools.graphics.MTRenderingHints;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.animation.UIAnimation;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.internal.UIBabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.layouts.UISwitchLayout;
import se.pelrabex.mt.ui.list.UIDashboardEditableList.ColorArea;
import se.pelrabex.mt.ui.list.UIDashboardEditableList;
import se.pelrabex.mt.ui.list.UIDashboardEditableListBuilder;
import se.pelrabex.mt.workflow.Draft;
import se.pelrabex.mt.workflow.ImportDraftsPopup;
import se.pelrabex.mt.workflow.OpenApproveInWebBrowser;

public class ServerRepositorySourceView extends RepositorySourceView {
	
	/**
	 * Created once in createViews; the dashboard action empties it and lays it out again on every
	 * click.
	 */
	private JPanel dashboard;
	/**
	 * Created once in createViews; its callback sends the chosen server to login.
	 */
	private ConnectPanel loginPanel;
	private ServerUsersEditor usersPanel;	
		
	/**
	 * Created lazily by their getters. usersAction also marks whether createToolBar has already
	 * filled the side button bar.
	 */
	private Action usersAction, logoutAction;
	private Action dashboardAction, showRepoNameAction;
	/**
	 * Kept in fields so dispose can unregister exactly these two listeners.
	 */
	private final PropertyChangeListener selectionListener;
	private final PropertyChangeListener foldersListener;
	
	/**
	 * Both animations write the same transX and translate draftByCodePanel. They differ only in
	 * how they set codeInputShowing.
	 */
	private final UIAnimation showInputAnimation, hideInputAnimation;
	private final JTextField tfCodeInput;
	private final JLabel lblCodeInput;
	/**
	 * Holds the clickable label and the code field in a UISwitchLayout. The dashboard action adds
	 * it only for users without ACCEPT_DRAFTS.
	 */
	private final JPanel draftByCodePanel;
	
	public ServerRepositorySourceView(ServerRepositorySourceModel model, RepositoryActions actions) {
		super(model, actions);
		
		// The new value of the "selection" event is the Selection that updateActions evaluates.
		addPropertyChangeListener("selection", selectionListener = event -> updateActions((Selection)event.getNewValue()));
		model.addPropertyChangeListener("showFolders", foldersListener = e -> updateActions(getSelection()));	
		// Each dashboard listener clears its list and refills it from the matching model getter.
		// The list fields are read when the event fires, not when the listener is registered, so
		// createViews must have built the lists by then.
		model.addPropertyChangeListener("drafts", e -> { 
			listDrafts.clear();
			model.getNewModels().forEach(m -> listDrafts.addElement(m));; 
		});
		
		model.addPropertyChangeListener("maintenance", e -> { 
			listMaintenance.clear();
			model.getMaintained().forEach(m -> listMaintenance.addElement(m));; 
		});
		model.addPropertyChangeListener("approve", e -> { 
			listApprove.clear();
			model.getApproved().forEach(m -> listApprove.addElement(m));; 
		});
		model.addPropertyChangeListener("meMaintainer", e -> { 
			listMeMaintainer.clear();
			model.getMeMaintainer().forEach(m -> listMeMaintainer.addElement(m));; 
		});
		model.addPropertyChangeListener("meApprover", e -> { 
			listMeApprover.clear();
			model.getMeApprover().forEach(m -> listMeApprover.addElement(m));; 
		});
		
		lblCodeInput = new JLabel(getLangBundle().getString("ServerRepositorySourceView.labelForDraftImportByCode"));
		tfCodeInput = new JTextField();
		
		// A single layout instance is shared by both animation callbacks, so each frame moves the
		// same children.
		UISwitchLayout animLayout = new UISwitchLayout();
		
		draftByCodePanel = new JPanel(animLayout);
		draftByCodePanel.setBackground(UIColorScheme.PELRABEX_GRAY_DARK);
		
		// A click anywhere on the label starts the slide that reveals the field.
		lblCodeInput.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				showCodeInput();
			}
		});
		lblCodeInput.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblCodeInput.setForeground(Color.WHITE);
		lblCodeInput.setFont(Font.decode("Verdana-bold-12"));
		lblCodeInput.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		
		// True only after the show animation reports done; every hide frame sets it to false. The
		// Enter handler imports only while it is true, so a code typed during the slide is not
		// submitted.
		AtomicBoolean codeInputShowing = new AtomicBoolean(false);
		// The callback gets the current offset and a done flag. The offset is kept in transX so
		// hideCodeInput can tell whether the field is out.
		showInputAnimation = new UIAnimation((Integer val, Boolean done) -> {
			transX = val;
			animLayout.translate(val, draftByCodePanel);
			draftByCodePanel.repaint();
			codeInputShowing.set(done);
		});
		hideInputAnimation = new UIAnimation((Integer val, Boolean done) -> {
			transX = val;
			animLayout.translate(val, draftByCodePanel);
			draftByCodePanel.repaint();
			codeInputShowing.set(false);
		});
		
		tfCodeInput.setFont(Font.decode("Verdana-bold-12"));
		
		// Wraps the field's existing border with an inner border of zero insets, so the layout
		// keeps its size. That inner border paints the placeholder text only while the field is
		// empty, with its baseline at y + 1 + top inset + max ascent.
		Border outer = tfCodeInput.getBorder();
		String shadowText = getLangBundle().getString("ServerRepositorySourceView.shadowTextForDraftImportByCode");
		tfCodeInput.setBorder(BorderFactory.createCompoundBorder(outer, new Border() {
			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				if (tfCodeInput.getText().isEmpty()) {
					Graphics2D g2 = (Graphics2D) g;
					g2.setFont(tfCodeInput.getFont());
					g2.setColor(UIColorScheme.PELRABEX_GRAY_MEDIUM);
					int top = tfCodeInput.getInsets().top;
					g2.addRenderingHints(MTRenderingHints.getDesktopRenderingHints());
					g2.drawString(shadowText, x, y + 1 + top + g.getFontMetrics().getMaxAscent());
				}
			}
			
			@Override
			public Insets getBorderInsets(Component c) {
				return new Insets(0, 0, 0, 0);
			}
			
			@Override
			public boolean isBorderOpaque() {
				return false;
			}
		}));
		
		// keyReleased is used, so the full keystroke has reached the field before its text is
		// read.
		tfCodeInput.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && codeInputShowing.get()) {
					String code = tfCodeInput.getText();
					importByCode(model, code);
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					hideCodeInput();
				}
			}
		});
		
		// Leaving the field retracts it, but only while it is visible.
		tfCodeInput.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (tfCodeInput.isVisible()) {
					hideCodeInput();
				}
			}
		});
		
		draftByCodePanel.add(lblCodeInput, "true");
		draftByCodePanel.add("", tfCodeInput);
				
		// The view starts on login; setCurrentView also hides the side button bar for that view.
		setCurrentView("login");
	}
	
	boolean isTemplatesEnabled() {
		return getModel().isRepositoryTemplatesEnabled();
	}
	
	/**
	 * Returns false when templates are off, when no user is logged in, or when the user is not an
	 * admin.
	 */
	boolean canCreateTemplate() {
		if (isTemplatesEnabled()) {
			MTUser user = getModel().getStore().getCurrentUser();
			return user != null && user.isAdmin();
		} else {
			return false;
		}
	}

	/**
	 * The cast relies on the constructor only taking a ServerRepositorySourceModel.
	 */
	@Override
	public ServerRepositorySourceModel getModel() {
		return (ServerRepositorySourceModel)super.getModel();
	}
	
	/**
	 * Goes through the login panel, whose callback leads to login(server).
	 */
	public void connect() {
		loginPanel.connect();
	}
	
	String getTitle() {
		return getModel().getServer().getName();
	}
	
	/**
	 * If the connection is open but its message service is closed or lost, activation is replaced
	 * by a logout. Otherwise a background task points the store's data source at the model's
	 * connection, or at null when that connection is closed, and changes it only if it differs.
	 */
	void activate() {
		
		MTServerConnection conn = getModel().getConnection();
		if (conn.isOpen() && (!conn.getMessageService().isOpen() || conn.getMessageService().isConnectionLost())) {
			logout();
			return;
		}
		
		new SwingWorker<Void, Void>(){
			
			@Override
			protected Void doInBackground() throws Exception {
				MTServerConnection conn = getModel().getConnection();
				conn = conn.isOpen() ? conn : null;
				if (getModel().getStore().getConnection() != conn) {
					getModel().getStore().setDataSourceConnection(conn);
				}
				return null;
			}
			
			@Override
			protected void done() {
				// Any background failure is rethrown, but the finally block still finishes
				// activation. updateActions acts only while isActive() is true, so it comes after
				// the base activate.
				try {
					get();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				} finally {
					ServerRepositorySourceView.super.activate();
					updateActions(getSelection());
					
					createOnActivate();
					openOnActivate();					
				}
			}
			
		}.execute();
	}
	
	/**
	 * While disconnected the pending open request is left in place; login clears it only when a
	 * login fails.
	 */
	@Override
	void openOnActivate() {
		if (getModel().isConnected()) {
			super.openOnActivate();
		} else if (openOnActivate != null) {
			// do nothing
		}
	}
	
	/**
	 * Same rule as openOnActivate: a pending create is held until connected, and a failed login
	 * resets it.
	 */
	@Override
	void createOnActivate() {
		if (getModel().isConnected()) {
			super.createOnActivate();
		} else if (createOnActivate) {
			// do nothing
		}
	}
	
	/**
	 * While the users view is on, a reload refreshes the users editor instead of the repository
	 * tree.
	 */
	void reload() {
		if (usersOn) {
			usersPanel.load();
		} else {
			super.reload();
		}
	}
	
	/**
	 * If connected, the logout runs on a single-thread executor made only for it, so dispose does
	 * not wait on the server. shutdown() still lets the submitted logout finish before the thread
	 * ends.
	 */
	void dispose() {
		super.dispose();
		
		removePropertyChangeListener("selection", selectionListener);
		getModel().removePropertyChangeListener("showFolders", foldersListener);
		
		if (getModel().isConnected()) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(getModel()::logout);
			executor.shutdown();
		}
	}

	/**
	 * Branches on getSelection(): empty gives only new-repository; a single folder gives the
	 * folder actions; a single repository gives open, rename, remove, for admins with templates
	 * enabled the conversion opposite to its current template state, then a separator and
	 * workspaces; several repositories give only remove.
	 */
	JPopupMenu getPopupMenu(Selection selection) {
		JPopupMenu menu = new JPopupMenu();
				
		if (getSelection().isEmpty()) {
			menu.add(getActions().getAction(ActionID.NEW_REPOSITORY));
		} else if (getSelection().isSingleFolder()) {
			menu.add(getActions().getAction(ActionID.NEW_REPOSITORY));
			menu.add(getActions().getAction(ActionID.NEW_FOLDER));
			menu.add(getActions().getAction(ActionID.RENAME_FOLDER));			
			menu.add(getActions().getAction(ActionID.REMOVE_FOLDER));
		} else if (getSelection().isSingleRepository()) {
			menu.add(getActions().getAction(ActionID.OPEN_REPOSITORY));
			menu.add(getActions().getAction(ActionID.RENAME_REPOSITORY));	
			menu.add(getActions().getAction(ActionID.REMOVE_REPOSITORIES));
			if (getModel().isRepositoryTemplatesEnabled()) {
				if (getModel().getStore().getCurrentUser().isAdmin()) {
					if (getSelection().getRepositories().get(0).getRepository().isTemplate()) {
						menu.add(getActions().getAction(ActionID.CONVERT_TO_REPOSITORY));						
					} else {
						menu.add(getActions().getAction(ActionID.CONVERT_TO_TEMPLATE));						
					}
				} 	
			}
			menu.addSeparator();
			menu.add(getActions().getAction(ActionID.WORKSPACES));
		} else if (getSelection().isRepositories()) {
			menu.add(getActions().getAction(ActionID.REMOVE_REPOSITORIES));
		}
		return menu;
	}

	/**
	 * Assigned only when folders are enabled, so it may stay null; updateActions checks for that.
	 */
	private JComponent folderSeparator;
	/**
	 * Always assigned by createToolBar before updateActions uses it.
	 */
	private JComponent folderEndSeparator;
	
	
	/**
	 * Sorted by title, refilled by the model listeners and cleared on logout. Import callbacks
	 * also move entries between them directly.
	 */
	private UIDashboardEditableList<ModelReference> listDrafts;
	private UIDashboardEditableList<ModelReference> listMaintenance;
	private UIDashboardEditableList<ModelReference> listApprove;
	private UIDashboardEditableList<ModelReference> listMeMaintainer;
	private UIDashboardEditableList<ModelReference> listMeApprover;
	
	/**
	 * Current horizontal offset of the code strip: 0 shows the label, and minus the label width
	 * shows the field.
	 */
	private int transX = 0;
	/**
	 * The rights are computed once per build. Open-repository is always added, while new, rename,
	 * remove and the folder-edit buttons need admin or MANAGE_REPOSITORIES. Repository buttons go
	 * into a map keyed by ActionID so updateActions can show or hide them per view.
	 */
	@Override
	UIToolBar createToolBar() {
		if (repositoryToolBarButtons == null) {
			repositoryToolBarButtons = new HashMap<ActionID, JComponent>();
		}
		if (dashboardToolBarButtons == null) {
			dashboardToolBarButtons = new ArrayList<JComponent>();
		}
		if (usersToolBarButtons == null) {
			usersToolBarButtons = new ArrayList<JComponent>();
		}		
		boolean admin = false;
		boolean canCreateRepositories = false;
		MTUser user = getModel().getStore().getCurrentUser();
		boolean connected = getModel().isConnected() && user != null; 
		if (connected) {
			admin = user.isAdmin();
			canCreateRepositories = admin || user.hasServerPrivileges(ServerPrivilege.MANAGE_REPOSITORIES);				
		} 
		
		UIToolBar bar = super.createToolBar();
		
		bar.setFloatable(false);
		
		if (canCreateRepositories) {
			repositoryToolBarButtons.put(ActionID.NEW_REPOSITORY, bar.addLeft(getActions().getAction(ActionID.NEW_REPOSITORY)));
		}
		repositoryToolBarButtons.put(ActionID.OPEN_REPOSITORY, bar.addLeft(getActions().getAction(ActionID.OPEN_REPOSITORY)));
		if (canCreateRepositories) {
			repositoryToolBarButtons.put(ActionID.RENAME_REPOSITORY, bar.addLeft(getActions().getAction(ActionID.RENAME_REPOSITORY)));	
			repositoryToolBarButtons.put(ActionID.REMOVE_REPOSITORIES, bar.addLeft(getActions().getAction(ActionID.REMOVE_REPOSITORIES)));
		}
		if (getModel().isFoldersEnabled()) {
				folderSeparator = bar.addSeparatorLeft();
			if (canCreateRepositories) {
				repositoryToolBarButtons.put(ActionID.NEW_FOLDER, bar.addLeft(getActions().getAction(ActionID.NEW_FOLDER)));
				repositoryToolBarButtons.put(ActionID.RENAME_FOLDER, bar.addLeft(getActions().getAction(ActionID.RENAME_FOLDER)));
				repositoryToolBarButtons.put(ActionID.REMOVE_FOLDER, bar.addLeft(getActions().getAction(ActionID.REMOVE_FOLDER)));
			}
			final Action toggleFoldersAction = getActions().getAction(ActionID.TOGGLE_FOLDERS);	
			repositoryToolBarButtons.put(ActionID.TOGGLE_FOLDERS, bar.addLeft(getActions().getAction(ActionID.TOGGLE_FOLDERS)));
			// true or null is used throughout for SELECTED_KEY; Swing buttons treat anything other
			// than Boolean.TRUE as not selected.
			toggleFoldersAction.putValue(Action.SELECTED_KEY, getModel().isShowFolders() ? true : null);
		}	

		dashboardToolBarButtons.add(bar.addLeft(getShowRepoNameAction()));
		
		// usersAction is still null only before this block calls getUsersAction, so the side
		// button bar is filled once, in the order repositories, dashboard, users.
		if (usersAction == null) {		
			bc.getButtonBar().setServerRepositoryButtonBarCellRenderer();
			bc.setSeparatorVisible(true);	
			
			bc.getButtonBar().setTopMargin(0);
			bc.getButtonBar().addButton(getReposAction());
			bc.getButtonBar().addButton(getDashboardAction());
			bc.getButtonBar().addButton(getUsersAction());
			bc.getButtonBar().setFixedCellSize(105, 110);		
		}
		
		folderEndSeparator = bar.addSeparatorLeft();
		bar.addLeft(getActions().getAction(ActionID.REFRESH));
		bar.addLeft(getLogoutAction());
		
		// Action states and button visibility are set only after every button exists.
		updateActions(getSelection());
		
		return bar;
	}
	
	/**
	 * Opens the SQL editor service over this view's window; the cast assumes that window is a
	 * JFrame.
	 */
	void debugSQL() {
		SQLEditor editor = ExtensionFramework.getService(SQLEditor.class);
		JFrame parent = (JFrame)SwingUtilities.getWindowAncestor(this);
		editor.show(parent, true);
	}
	
	@Override
	void createRepository() {
		// Checks only MANAGE_REPOSITORIES. Without it the user gets an error dialog and the base
		// creation is not started.
		if (!getModel().getStore().getCurrentUser().hasServerPrivileges(ServerPrivilege.MANAGE_REPOSITORIES)) {
			JOptionPane.showMessageDialog(getParentFrame(), getLangBundle().getString("ServerRepositorySourceView.cannotCreateRepository"), getLangBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		super.createRepository();
		
	}
	
	/**
	 * Does nothing unless exactly one repository is selected.
	 */
	void setTemplate(boolean template) {
		if (getSelection().isSingleRepository()) {
			RepositoryNode repoNode = getSelection().getRepositories().get(0);
			getModel().setTemplate(repoNode, template);
		}
	}
	
	/**
	 * Builds the five dashboard lists anew on each call, but keeps any existing dashboard, users
	 * and login panels. Returns each panel keyed by the view name that setCurrentView uses.
	 */
	Map<JComponent, String> createViews() {
		Map<JComponent, String> result = new HashMap<JComponent, String>();
		
		if (dashboard == null) {
			dashboard = new JPanel();
		}
		
		// Activating a draft opens the import dialog, activating an approve entry opens the
		// browser, and the other lists open the model.
		listDrafts = UIDashboardEditableListBuilder.listOf(
				new ArrayList<ModelReference>())
				.setElementPainter(this::stringifyModelReference)	
				.setOnActionFunction(this::importModel)
				.setComparator(Comparator.comparing(m -> m.getTitle()))
				.build();
		listDrafts.setTitle(getLangBundle().getString("ServerRepositorySourceView.dashboardNew"));
		listDrafts.setActionText(getLangBundle().getString("ServerRepositorySourceView.dashboardNewAction"));
		// Arguments in colorMapOf order: dark, base, bright, disabled, title font, font, disabled
		// font.
		listDrafts.setColorMap(colorMapOf(
				UIColorScheme.DASHBOARD_ORANGE_BORDER,
				UIColorScheme.PELRABEX_BACKGROUND, 
				UIColorScheme.DASHBOARD_ORANGE_HEADER, 
				UIColorScheme.PELRABEX_SELECTION, 
				Color.WHITE, 
				UIColorScheme.PELRABEX_TEXT_COLOR, 
				UIColorScheme.PELRABEX_GRAY_LIGHT));
		
		listMaintenance = UIDashboardEditableListBuilder.listOf(
				new ArrayList<ModelReference>())
				.setElementPainter(this::stringifyModelReference)	
				.setComparator(Comparator.comparing(m -> m.getTitle()))
				.setOnActionFunction(this::openModel)
				.build();
		listMaintenance.setTitle(getLangBundle().getString("ServerRepositorySourceView.underMaintenance"));
		listMaintenance.setColorMap(colorMapOf(
				UIColorScheme.DASHBOARD_TURQUOISE_BORDER,
				UIColorScheme.PELRABEX_BACKGROUND, 
				UIColorScheme.DASHBOARD_TURQUOISE_HEADER, 
				UIColorScheme.PELRABEX_SELECTION, 
				Color.WHITE, 
				UIColorScheme.PELRABEX_TEXT_COLOR, 
				UIColorScheme.PELRABEX_GRAY_LIGHT));		
		
		listApprove = UIDashboardEditableListBuilder.listOf(
				new ArrayList<ModelReference>())
				.setElementPainter(this::stringifyModelReference)	
				.setComparator(Comparator.comparing(m -> m.getTitle()))
				.setLblActionText(UIBabel.getInstance().getString("UIDashboardEditableList.openInApprove"))
				.setOnActionFunction(this::openApproveInBrowser)
				.build();
		listApprove.setTitle(getLangBundle().getString("ServerRepositorySourceView.forMeToApprove"));
		listApprove.setColorMap(colorMapOf(
				UIColorScheme.DASHBOARD_ORANGE_BORDER,
				UIColorScheme.PELRABEX_BACKGROUND, 
				UIColorScheme.DASHBOARD_ORANGE_HEADER, 
				UIColorScheme.PELRABEX_SELECTION, 
				Color.WHITE, 
				UIColorScheme.PELRABEX_TEXT_COLOR, 
				UIColorScheme.PELRABEX_GRAY_LIGHT));
		
		listMeMaintainer = UIDashboardEditableListBuilder.listOf(
				new ArrayList<ModelReference>())
				.setElementPainter(this::stringifyModelReference)	
				.setComparator(Comparator.comparing(m -> m.getTitle()))
				.setOnActionFunction(this::openModel)
				.build();
		listMeMaintainer.setTitle(getLangBundle().getString("ServerRepositorySourceView.modeledByMe"));
		listMeMaintainer.setColorMap(colorMapOf(
				UIColorScheme.DASHBOARD_DARK_TURQUOISE_BORDER,
				UIColorScheme.PELRABEX_BACKGROUND, 
				UIColorScheme.DASHBOARD_DARK_TURQUOISE_HEADER, 
				UIColorScheme.PELRABEX_SELECTION, 
				Color.WHITE, 
				UIColorScheme.PELRABEX_TEXT_COLOR, 
				UIColorScheme.PELRABEX_GRAY_LIGHT));
		
		listMeApprover = UIDashboardEditableListBuilder.listOf(
				new ArrayList<ModelReference>())
				.setElementPainter(this::stringifyModelReference)	
				.setComparator(Comparator.comparing(m -> m.getTitle()))
				.setOnActionFunction(this::openModel)
				.build();
		listMeApprover.setTitle(getLangBundle().getString("ServerRepositorySourceView.approvedByMe"));
		listMeApprover.setColorMap(colorMapOf(
				UIColorScheme.DASHBOARD_DARK_TURQUOISE_BORDER,
				UIColorScheme.PELRABEX_BACKGROUND, 
				UIColorScheme.DASHBOARD_DARK_TURQUOISE_HEADER, 
				UIColorScheme.PELRABEX_SELECTION, 
				Color.WHITE, 
				UIColorScheme.PELRABEX_TEXT_COLOR, 
				UIColorScheme.PELRABEX_GRAY_LIGHT));
		
		// The keys "dashboard", "users" and "login" must match the names tested in setCurrentView
		// and updateActions.
		result.put(dashboard, "dashboard");
		
		if (usersPanel == null) {
			usersPanel = new ServerUsersEditor(ExtensionFramework.getStore());
		}
		result.put(usersPanel, "users");
		
		if (loginPanel == null) {
			loginPanel = new ConnectPanel(getModel().getServer(), server -> login(server));
		}	
		result.put(loginPanel, "login");
		
		loginPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIColorScheme.PELRABEX_BORDER_COLOR));
		dashboard.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIColorScheme.PELRABEX_BORDER_COLOR));
		usersPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIColorScheme.PELRABEX_BORDER_COLOR));
		
		// The side button bar sits west of the views; setCurrentView hides it on login.
		super.add(bc, BorderLayout.WEST);
		
		return result;
	}
	
	@Override
	void setCurrentView(String view) {
		// Leaving the dashboard resets its toggle and disables the repository-name option. Leaving
		// users resets usersOn. The button bar is shown for every view except login.
		super.setCurrentView(view);
		
		if (!"dashboard".equals(view)) {
			dashboardOn = false;
			getDashboardAction().putValue(Action.SELECTED_KEY, null);	
			getShowRepoNameAction().setEnabled(false);
			repaint();
		}		
		if (!"users".equals(view)) {
			usersOn = false;
			getUsersAction().putValue(Action.SELECTED_KEY, null);	
			repaint();
		}
		if ("login".equals(view)) {
			bc.setVisible(false);
		} else {			
			bc.setVisible(true);
		}
		super.repaint();
		
		// Runs last, so the toolbar group shown matches the view just set.
		updateActions(getSelection());
	}
	
	/**
	 * Example: title "Order", repository "Sales", workspace "Q3", with repository names on, gives
	 * "Order @ Sales [Q3]". With workspace "Default" it gives "Order @ Sales".
	 */
	private String stringifyModelReference(ModelReference ref) {
		StringBuilder sb = new StringBuilder();
		sb.append(ref.getTitle());
		String ws = ref.getWorkspaceTitle();
		if (showRepoNamesInDashboard) {
			sb.append(" @ ").append(ref.getRepositoryTitle());
		}
		if (!"Default".equals(ws)) {
			sb.append(" [").append(ws).append("]");			
		}
		return sb.toString();
	}
	
	/**
	 * After the dialog reports the import, the draft leaves the drafts list. It joins maintenance
	 * and my-maintainer when the maintainer is the current user. It joins my-approver when the
	 * reviewer is the current user, or failing that the approver, and is added there only once
	 * even if both match.
	 */
	private void importModel(ModelReference ref) {
		JFrame parent = (JFrame)SwingUtilities.getWindowAncestor(this);
		ImportDraftsPopup ui = new ImportDraftsPopup(parent, ref, (maintainer, reviewer, approver) -> {
			listDrafts.removeElement(ref);
			MTUserHeader currentUser = getModel().getStore().getCurrentUser();
			maintainer.ifPresent(m -> {
				if (Objects.equals(m, currentUser)) {
					listMaintenance.addElement(ref);
					listMeMaintainer.addElement(ref);
				}
			});
			if (reviewer.isPresent() && Objects.equals(reviewer.get(), currentUser)) {
				listMeApprover.addElement(ref);
			} else if (approver.isPresent() && Objects.equals(approver.get(), currentUser)) {
				listMeApprover.addElement(ref);
			}
		});
		ui.setLocationRelativeTo(parent);
		ui.setVisible(true);
	}
	
	/**
	 * Does nothing when the store has no server.
	 */
	private void openApproveInBrowser(ModelReference model) {
		MTServer server = getModel().getStore().getServer();
		if (server != null) {
			OpenApproveInWebBrowser.open(
					model.getRepositoryID(),
					model.getID(),
					model.getWorkspaceID(),
					server);
		}
	}
	
	/**
	 * Finds the repository by ID among all repositories; with no match nothing happens and the
	 * busy state is never set.
	 */
	private void openModel(ModelReference ref) {		
		
		long repoID = ref.getRepositoryID();
		
		Optional<MTRepository> maybeRepo = getModel().getAllRepositories().stream().filter(repo -> repoID == repo.getRepositoryID()).findAny();
				
		maybeRepo.ifPresent(repo -> {
			
			Application.getShell().get().setBusy(true);
			
			// In the background the workspace ID is set on the repository before it is opened. The
			// call waits for the repository shell, then queries the current workspace for the
			// model by ID. It hands back a Runnable, so shell.open runs in the callback.
			WorkChain.start().make(() -> {				
				
				repo.setWorkspaceID(ref.getWorkspaceID());
				CompletableFuture<Shell> cf = openRepository(repo);
				Shell shell = cf.get();
				MTModelHeader model;
				MTIterator<MTModelHeader> it = getModel().getStore().getCurrentWorkspace().createQuery().models().select(Arrays.asList(ref.getID())).execute().getHeaderIterator(MTModelHeader.class);
				if (it.hasNext()) {
					model = it.next();
				} else {
					model = null;
				}								
				return (Runnable)() -> {					
					if (model != null) {
						shell.open(model);
					} // silently fail if there is no such model
				};
			}).send((runner, err) -> {
				// Busy is cleared before any error is rethrown, so a failure never leaves the
				// shell busy.
				Application.getShell().get().setBusy(false);
				if (err.isPresent()) {
					throw new RuntimeException(err.get());
				} else {
					runner.run();
				}
			}).done();
		});
		
	}
	
	/**
	 * Maps each list area to one of the seven colours: title and action backgrounds use bright;
	 * add, remove, scrollbar and border use dark; row backgrounds use base and hovered or selected
	 * rows use disabled. Areas not listed get white.
	 */
	private Function<ColorArea, Color> colorMapOf(
			Color dark, 
			Color base, 
			Color bright, 
			Color disabled,
			Color titleFont,
			Color font,
			Color disabledFont
			) {
		return (area) -> {
			switch (area) {
			case BASE_BG: return base;
			case TITLE_BG: return bright;
			case ACTION_BG: return bright;
			case ADD_BG: return dark;
			case REMOVE_BG: return dark;			
			case EVEN_ROW_BG: return base;
			case ODD_ROW_BG: return base;
			case SELECTED_ROW_BG: return disabled;
			case HOVER_ROW_BG: return disabled;
			case SELECTED_ROW_FG: return font;
			case HOVER_ROW_FG: return font;
			case ACTION_FG: return titleFont;
			case TITLE_FG: return titleFont;
			case ADD_FG: return titleFont;
			case EVEN_ROW_FG: return font;
			case ODD_ROW_FG: return font;
			case SCROLL_THUMB: return dark;
			case BORDER: return dark;
			case DISABLED_TEXT_FG: return disabledFont;
			case INPUT_BORDER: return base;
			default: return Color.WHITE;
			}
		};
	}
	
	/**
	 * In the background it finds the lite repository and opens a connection to it, looks up the
	 * draft by code and builds a Draft only when both the model and the current language are
	 * non-null. The connection is closed in finally even when the lookup throws.
	 */
	private void importByCode(ServerRepositorySourceModel model, String code) {
		Application.getShell().get().setBusy(true);
		
		WorkChain.start()
		.make(() -> {			
			MTStore store = model.getStore();
			MTRepository liteRepo = store.getServer().findLiteRepository();
			MTRepositoryConnection conn = model.connectTo(liteRepo);
			conn.open();
			try {
				MTCompleteModel m = store.getServer().findDraft(code);
				MTLanguage lang = store.getCurrentLanguage();
				Draft draft = null;
				if (m != null && lang != null) {
					draft = new Draft(m, lang);
				}
				return draft;
			} finally {
				conn.close();
			}
		}).send((Draft draft, Optional<Throwable> err) -> {						
			Application.getShell().get().setBusy(false);
			// An error is rethrown here, which skips hideCodeInput at the end. A null draft shows
			// an error popup, and any other result opens the import dialog.
			if (err.isPresent()) {
				throw new RuntimeException(err.get());
			} else if (draft == null) {
				UIPopup errorPopup = new UIPopup(true, false, true) {
					@Override
					protected void onConfirm() {}
					@Override 
					protected void onCancel() {}
					@Override
					protected void onHide() {}
				};
				
				JLabel lblErrorTitle = new JLabel(getLangBundle().getString("ServerRepositorySourceView.erroneousDraftImportCode.title"));
				JTextArea taErrorMessage = new JTextArea(getLangBundle().getString("ServerRepositorySourceView.erroneousDraftImportCode.message"));
				
				lblErrorTitle.setFont(Font.decode("Verdana-bold-12"));
				taErrorMessage.setFont(Font.decode("Verdana-plain-12"));
				taErrorMessage.setEditable(false);
				taErrorMessage.setColumns(20);
				taErrorMessage.setLineWrap(true);
				taErrorMessage.setWrapStyleWord(true);
				
				JPanel errorPane = new JPanel(new BorderLayout());
												
				errorPane.add(lblErrorTitle, BorderLayout.NORTH);
				errorPane.add(taErrorMessage, BorderLayout.CENTER);
				
				errorPopup.add(errorPane);
				errorPopup.pack();
				
				// Centres the popup horizontally over the field and places it at half the field's
				// height. Example: field 300 wide and popup 200 wide gives x = 150 - 100 = 50.
				errorPopup.show(tfCodeInput, (tfCodeInput.getWidth() / 2) - (errorPopup.getWidth() / 2), tfCodeInput.getHeight() / 2);
			} else {
				ImportDraftsPopup draftUI = new ImportDraftsPopup(getParentFrame(), draft,
						(maintainer, reviewer, approver) -> {
					// Only a drafts entry with the same ID is moved. If the draft is not listed,
					// the dialog's result leaves all lists unchanged.
					listDrafts.getElements().stream().filter(ref -> draft.getId() == ref.getID()).findAny().ifPresent(ref -> {
						listDrafts.removeElement(ref);
						MTUserHeader currentUser = getModel().getStore().getCurrentUser();
						maintainer.ifPresent(m -> {
							if (Objects.equals(m, currentUser)) {
								listMaintenance.addElement(ref);
								listMeMaintainer.addElement(ref);
							}
						});
						if (reviewer.isPresent() && Objects.equals(reviewer.get(), currentUser)) {
							listMeApprover.addElement(ref);
						} else if (approver.isPresent() && Objects.equals(approver.get(), currentUser)) {
							listMeApprover.addElement(ref);
						}
					});
				});
				draftUI.setLocationRelativeTo(getParentFrame());
				draftUI.setVisible(true);			
			}
			// Retracts the field after either the error popup or the import dialog.
			hideCodeInput();
		}).done();
	}

	/**
	 * On first creation it also registers the "connected" listener, so every later connection
	 * change refreshes all actions.
	 */
	private Action getLogoutAction() {
		if (logoutAction == null) {
			logoutAction = new AbstractAction() { 
				public void actionPerformed(ActionEvent e) {
					if (getModel().isConnected()) {
						logout();	
					}
				}
			};
			logoutAction.putValue(Action.NAME, getLangBundle().getString("galvovan.repository.viewer.menu.logout"));
			logoutAction.putValue(Action.SHORT_DESCRIPTION, logoutAction.getValue(Action.NAME));
			logoutAction.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/log_out.png")));
			logoutAction.setEnabled(getModel().isConnected());
			
			getModel().addPropertyChangeListener("connected", evt -> updateActions(getSelection()));
		}
		return logoutAction;
	}
	
	private boolean usersOn = false;
	/**
	 * Toggles only for users with MANAGE_USERS in some repository. The users list is loaded and
	 * shown only while connected.
	 */
	private Action getUsersAction() {
		if (usersAction == null) {
			
			MTStore store = ExtensionFramework.getStore();
			
			usersAction = new AbstractAction() { 
				public void actionPerformed(ActionEvent e) {
					if (store.getCurrentUser().hasPrivilegesInAnyRepository(RepositoryPrivilege.MANAGE_USERS)) {
						usersOn = !usersOn;
						putValue(Action.SELECTED_KEY, usersOn ? true : null);
						
						if (getModel().isConnected()) {
							usersPanel.load();							
							setCurrentView("users");						
						}
					}
				}
			};
			usersAction.putValue(Action.NAME, getLangBundle().getString("galvovan.repository.viewer.menu.globalUsers"));
			usersAction.putValue(Action.SHORT_DESCRIPTION, usersAction.getValue(Action.NAME));
			usersAction.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t32/users.png")));			
		}
		return usersAction;
	}
	
	/**
	 * Unlike the other getters this builds a new action on each call; createToolBar calls it only
	 * once, while filling the button bar.
	 */
	private Action getReposAction() {
		Action action = new AbstractAction() { 
			public void actionPerformed(ActionEvent e) {
				if (getModel().isConnected()) {
					switchToRepoTree();
					setCurrentView("tree");						
				}
			}
		};
		action.putValue(Action.NAME, getLangBundle().getString("RepositoryTreeView.repositories"));
		action.putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.NAME));
		action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t32/cubes.png")));			
		return action;
	}
	
	/**
	 * Clears the field, slides the strip from 0 to minus the label width over 250, and moves focus
	 * into the field.
	 */
	private void showCodeInput() {
		tfCodeInput.setText("");
		showInputAnimation.start(0, -lblCodeInput.getWidth(), 250);
		tfCodeInput.requestFocusInWindow();
	}
	
	/**
	 * Ignored while the show slide is running or when the strip is already at 0, so Escape or a
	 * focus loss during the slide does not reverse it.
	 */
	private void hideCodeInput() {
		if (!showInputAnimation.isRunning() && transX != 0) {
			hideInputAnimation.start(-lblCodeInput.getWidth(), 0, 250);
		}
	}
	
	private boolean showRepoNamesInDashboard = false;
	/**
	 * Toggles the flag read by stringifyModelReference and repaints all five lists, so their text
	 * is rebuilt.
	 */
	private Action getShowRepoNameAction() {
		if (showRepoNameAction == null) {
			showRepoNameAction = new AbstractAction() { 
				public void actionPerformed(ActionEvent e) {
					showRepoNamesInDashboard = !showRepoNamesInDashboard;
					
					putValue(Action.SELECTED_KEY, showRepoNamesInDashboard ? true : null);
					
					listMeApprover.repaint();
					listMeMaintainer.repaint();
					listApprove.repaint();
					listMaintenance.repaint();
					listDrafts.repaint();
				}
			};
			showRepoNameAction.putValue(Action.NAME, getLangBundle().getString("ServerRepositorySourceView.showRepositoryNamesInDashboardAction"));
			showRepoNameAction.putValue(Action.SHORT_DESCRIPTION, showRepoNameAction.getValue(Action.NAME));
			showRepoNameAction.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/location_pin.png")));							
			showRepoNameAction.putValue(Action.SELECTED_KEY, showRepoNamesInDashboard ? true : null);
		}
		return showRepoNameAction;
	}
	
	private boolean dashboardOn = false;
	
	/**
	 * Lays out the dashboard again on each click. With ACCEPT_DRAFTS it uses three columns, with
	 * drafts spanning both rows. Without it, two columns and a 30-pixel bottom row for the code
	 * strip.
	 */
	private Action getDashboardAction() {
		if (dashboardAction == null) {
			dashboardAction = new AbstractAction() { 
				public void actionPerformed(ActionEvent e) {
					
					dashboard.removeAll();
					
					MTStore store = getModel().getStore();										
					if (store.getCurrentUser().hasServerPrivileges(ServerPrivilege.ACCEPT_DRAFTS)) {
						dashboard.setLayout(new MigLayout("fill, ins 5 5 5 5", "10[fill]10[fill]10[fill]10", "[fill]10[fill]10"));
						
						dashboard.add(listDrafts, "cell 0 0, span 1 2");
						dashboard.add(listMaintenance, "cell 1 0");
						dashboard.add(listApprove, "cell 2 0");
						dashboard.add(listMeMaintainer, "cell 1 1");
						dashboard.add(listMeApprover, "cell 2 1");
					} else {
						dashboard.setLayout(new MigLayout("fill, ins 5 5 5 5", "10[fill]10[fill]10", "[fill]10[fill]10[30!]10"));
						
						dashboard.add(listMaintenance, "cell 0 0");
						dashboard.add(listApprove, "cell 1 0");
						dashboard.add(listMeMaintainer, "cell 0 1");
						dashboard.add(listMeApprover, "cell 1 1");
						dashboard.add(draftByCodePanel, "cell 0 2, span 2 0, h 30!");
					}
					
					// The toggle flips on every click, but it switches the view only when another
					// view is showing and the session is connected.
					dashboardOn = !dashboardOn;					
					putValue(Action.SELECTED_KEY, dashboardOn ? true : null);
					
					getShowRepoNameAction().setEnabled(dashboardOn && getModel().isConnected());
					
					if (!"dashboard".equals(getCurrentView()) && getModel().isConnected()) {						
						setCurrentView("dashboard");						
					}

				}
			};
			dashboardAction.putValue(Action.NAME, getLangBundle().getString("galvovan.repository.viewer.menu.dashboard"));
			dashboardAction.putValue(Action.SHORT_DESCRIPTION, dashboardAction.getValue(Action.NAME));
			dashboardAction.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t32/window_dialog.png")));			
			dashboardAction.putValue(Action.SELECTED_KEY, dashboardOn ? true : null);
		}
		return dashboardAction;
	}
	
	/**
	 * Does nothing while the view is inactive. Enabling depends on the current view, the
	 * connection, admin rights, MANAGE_REPOSITORIES, ownership and whether the selection is
	 * online. Visibility shows one button group; on the login view no branch matches and
	 * visibility is left as it was.
	 */
	private void updateActions(Selection selection) {
		
		if (isActive()) {
			
			boolean isRepoView = "tree".equals(getCurrentView());
			boolean isDashboardView = "dashboard".equals(getCurrentView());
			boolean isUsersView = "users".equals(getCurrentView());
			
			boolean admin = false;
			boolean canCreateRepositories = false;
	
			MTUser user = getModel().getStore().getCurrentUser();
			boolean connected = getModel().isConnected() && user != null; 
			if (connected) {
				admin = user.isAdmin();
				canCreateRepositories = admin || user.hasServerPrivileges(ServerPrivilege.MANAGE_REPOSITORIES);				
			} 
			
			getUsersAction().setEnabled(connected && admin);											
			getLogoutAction().setEnabled(connected);			
			getDashboardAction().setEnabled(connected);
			getShowRepoNameAction().setEnabled(dashboardOn && connected);
							
			getActions().getAction(ActionID.NEW_REPOSITORY).setEnabled(isRepoView && (admin || canCreateRepositories) && connected);
			getActions().getAction(ActionID.REFRESH).setEnabled(connected);
			getActions().getAction(ActionID.OPEN_REPOSITORY).setEnabled(isRepoView && selection.isSingleRepository() && connected && selection.isOnline());
			
			getActions().getAction(ActionID.RENAME_REPOSITORY).setEnabled(isRepoView && selection.isSingleRepository() && canEditRepositories(selection.getRepositories(), user) && selection.isOnline());
			getActions().getAction(ActionID.REMOVE_REPOSITORIES).setEnabled(isRepoView && selection.isRepositories() && canEditRepositories(selection.getRepositories(), user) && selection.isOnline());
			
			getActions().getAction(ActionID.CONVERT_TO_TEMPLATE).setEnabled(isRepoView && selection.isRepositories() && admin && selection.isOnline());
			getActions().getAction(ActionID.CONVERT_TO_REPOSITORY).setEnabled(isRepoView && selection.isRepositories() && admin && selection.isOnline());
			
			getActions().getAction(ActionID.WORKSPACES).setEnabled(isRepoView && selection.isSingleRepository() && connected && selection.isOnline());
			
			getActions().getAction(ActionID.NEW_FOLDER).setEnabled(isRepoView && admin && getModel().isShowFolders() && (selection.isSingleFolder() || selection.isEmpty()));
			
			// Short-circuiting means getFolders() is read only when exactly one folder is
			// selected.
			boolean isNonRootFolder = admin && selection.isSingleFolder() && !selection.getFolders().get(0).getFolder().isRoot();
			getActions().getAction(ActionID.RENAME_FOLDER).setEnabled(isRepoView && isNonRootFolder);
			getActions().getAction(ActionID.REMOVE_FOLDER).setEnabled(isRepoView && isNonRootFolder);
			getActions().getAction(ActionID.TOGGLE_FOLDERS).setEnabled(isRepoView && connected);
			
			getActions().getAction(ActionID.TOGGLE_FOLDERS).putValue(Action.SELECTED_KEY, getModel().isShowFolders() ? true : null);
			
			if (isRepoView) {
				repositoryToolBarButtons.values().stream().forEach(b -> b.setVisible(true));
				// folderSeparator is assigned only when folders are enabled in createToolBar.
				if (folderSeparator != null) folderSeparator.setVisible(true);
				folderEndSeparator.setVisible(true);
				// Folder-edit buttons exist only for users who could create repositories, so each
				// is looked up and checked for null first.
				if (getModel().isShowFolders()) {					
					if (repositoryToolBarButtons.get(ActionID.NEW_FOLDER) != null) repositoryToolBarButtons.get(ActionID.NEW_FOLDER).setVisible(true);
					if (repositoryToolBarButtons.get(ActionID.RENAME_FOLDER) != null) repositoryToolBarButtons.get(ActionID.RENAME_FOLDER).setVisible(true);
					if (repositoryToolBarButtons.get(ActionID.REMOVE_FOLDER) != null) repositoryToolBarButtons.get(ActionID.REMOVE_FOLDER).setVisible(true);
				} else {
					if (repositoryToolBarButtons.get(ActionID.NEW_FOLDER) != null) repositoryToolBarButtons.get(ActionID.NEW_FOLDER).setVisible(false);
					if (repositoryToolBarButtons.get(ActionID.RENAME_FOLDER) != null) repositoryToolBarButtons.get(ActionID.RENAME_FOLDER).setVisible(false);
					if (repositoryToolBarButtons.get(ActionID.REMOVE_FOLDER) != null) repositoryToolBarButtons.get(ActionID.REMOVE_FOLDER).setVisible(false);
				}
				dashboardToolBarButtons.forEach(b -> b.setVisible(false));
				usersToolBarButtons.forEach(b -> b.setVisible(false));			
			} else if (isDashboardView) {
				dashboardToolBarButtons.forEach(b -> b.setVisible(true));
				repositoryToolBarButtons.values().stream().forEach(b -> b.setVisible(false));
				if (folderSeparator != null) folderSeparator.setVisible(false);
				folderEndSeparator.setVisible(false);
				usersToolBarButtons.forEach(b -> b.setVisible(false));
			} else if (isUsersView) {
				usersToolBarButtons.forEach(b -> b.setVisible(true));
				repositoryToolBarButtons.values().stream().forEach(b -> b.setVisible(false));
				if (folderSeparator != null) folderSeparator.setVisible(false);
				folderEndSeparator.setVisible(false);
				dashboardToolBarButtons.forEach(b -> b.setVisible(false));
			}
			
		}
	}
	
	/**
	 * Filled by createToolBar and switched on and off by updateActions per view.
	 */
	private Map<ActionID, JComponent> repositoryToolBarButtons;
	private List<JComponent> dashboardToolBarButtons;
	private List<JComponent> usersToolBarButtons;
	
	/**
	 * Falls back to the login view when not connected.
	 */
	void switchToRepoTree() {
		getShowRepoNameAction().setEnabled(dashboardOn && getModel().isConnected());
		getDashboardAction().putValue(Action.SELECTED_KEY, null);		
		setCurrentView(getModel().isConnected() ? "tree" : "login");
	}
	
	/**
	 * Admins may always edit. Holders of MANAGE_REPOSITORIES may edit only if every node is an
	 * MTServerRepositoryConnection owned by their user ID; for example one node owned by someone
	 * else gives false, and an empty list gives true. Everyone else, or anyone while disconnected,
	 * gets false.
	 */
	private boolean canEditRepositories(List<RepositoryNode> repositories, MTUser user) {
		
		if (getModel().isConnected() && user != null) {
			
			if (user.isAdmin()) {
				return true;
			} 
			
			if (user.hasServerPrivileges(ServerPrivilege.MANAGE_REPOSITORIES)) {
				boolean canRemove = true;
				for (RepositoryNode node : repositories) {
					if (!(node.getRepository() instanceof MTServerRepositoryConnection)) {
						canRemove = false;
						break;
					}
					String owner = ((MTServerRepositoryConnection)node.getRepository()).getOwner();
					if (!user.getUserId().equals(owner)) {
						canRemove = false;
						break;
					}
				}
				return canRemove;
			}

			return false;
		} 
		return false;
		
	}
	
	/**
	 * A null server is ignored. The login itself runs in the background, and the result is handled
	 * on the event thread in done().
	 */
	private void login(Server server) {
		if (server != null) {
							
			new SwingWorker<LoginResult, Void>() {								
				@Override
				protected LoginResult doInBackground() throws Exception {
					return getModel().login();
				}
				@Override
				protected void done() {
					// Starts as UNKNOWN_EXCEPTION so the finally block has a result to show even
					// when get() throws.
					LoginResult result = new LoginResult(LoginResult.Message.UNKNOWN_EXCEPTION);
					try {
						result = get();
						if (result.getMessage() == LoginResult.Message.LOGGED_ON) {
							setCurrentView("tree");
							bc.getButtonBar().setFirstSelected();
							getModel().reload();						
						} else {
							// A failed login drops any pending open or create, so a later
							// activation does not run it.
							openOnActivate = null;
							createOnActivate = false;
						}
					} catch (Exception ex) {
						openOnActivate = null;
						createOnActivate = false;
						throw new RuntimeException(ex);
					} finally {
						// The login panel always gets the outcome and the toolbar is rebuilt,
						// success or not.
						loginPanel.setLoginResult(result);
						updateToolbar();
					}
				}
			}.execute();
		}
	}
	
	/**
	 * The finally block resets the dashboard toggle, empties the five lists and returns to the
	 * login view even when the server logout failed; that failure is rethrown afterwards.
	 */
	private void logout() {
		new SwingWorker<Void, Void>() {			
			@Override
			protected Void doInBackground() throws Exception {
				getModel().logout();
				return null;
			}
			@Override
			protected void done() {
				try {
					get();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				} finally {
					dashboardOn = false;
					listDrafts.clear();
					listMaintenance.clear();
					listApprove.clear();
					listMeMaintainer.clear();
					listMeApprover.clear();
					
					loginPanel.setConnected(false);
					setCurrentView("login");
					updateToolbar();
				}
			}
		}.execute();
	}
}
