package galvovan;

import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.workflow.WorkflowTransitionPopup;

/** The program's main window: a tab per view or open model, and a status line for notifications. */
public class MainFrame extends JFrame implements Shell {
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    /** Open models' tabs by repository, workspace and model id. */
    private final Map<String, Component> modelTabs = new HashMap<>();
    private final JLabel status = new JLabel(" ");
    private JScrollPane modelsTab;
    /** Shows the state of the model whose workflow popup opened last; run when its transition is done. */
    private Runnable showState = () -> { };

    final JTabbedPane tabs = new JTabbedPane();

    public MainFrame() {
        super(Babel.getInstance().getLanguageBundle().getString("MainFrame.title"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        add(tabs, BorderLayout.CENTER);
        status.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
        add(status, BorderLayout.SOUTH);
        setSize(1000, 700);
    }

    /** The repository manager's tab; the manager is disposed with the window. */
    public void addRepositoryManager(RepositoryManager manager) {
        tabs.addTab(manager.getTitle(), manager.getView());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                manager.dispose();
            }
        });
    }

    /** Lists the workspace's models in a tab of their own; a double-click opens one. */
    public void showModels(String repositoryTitle, MTWorkspace workspace) {
        DefaultListModel<MTModelHeader> models = new DefaultListModel<>();
        workspace.createQuery().models().execute().getHeaderIterator(MTModelHeader.class).forEachRemaining(models::addElement);
        JList<MTModelHeader> list = new JList<>(models);
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        list.setCellRenderer((l, model, index, selected, focus) ->
                renderer.getListCellRendererComponent(l, model.getTitle(), index, selected, focus));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    open(list.getSelectedValue());
                }
            }
        });
        if (modelsTab != null) {
            tabs.remove(modelsTab);
        }
        modelsTab = new JScrollPane(list);
        tabs.addTab(repositoryTitle + " [" + workspace.getTitle() + "]", modelsTab);
        tabs.setSelectedComponent(modelsTab);
    }

    @Override
    public JFrame getShellFrame() {
        return this;
    }

    @Override
    public void setBusy(boolean busy) {
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    @Override
    public void addNotification(ShellNotification notification) {
        status.setText(notification.getTitle() + ": " + notification.getMessage());
    }

    /** A small window with the message and a running bar, closed when the worker is done. */
    @Override
    public void showProgress(SwingWorker<?, ?> worker, String message) {
        JDialog dialog = new JDialog(this);
        dialog.setUndecorated(true);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        dialog.add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        worker.addPropertyChangeListener(e -> {
            if (worker.isDone()) {
                dialog.dispose();
                showState.run();
            }
        });
        if (!worker.isDone()) {
            dialog.setVisible(true);
        }
    }

    /** Selects the model's tab, opened first if needed: its title, state and workflow button. */
    @Override
    public void open(MTModelHeader header) {
        String key = header.getRepositoryID() + "/" + header.getWorkspaceID() + "/" + header.getID();
        Component tab = modelTabs.get(key);
        if (tab == null) {
            JPanel panel = new JPanel(new MigLayout("wrap 1"));
            JLabel title = new JLabel(header.getTitle());
            title.setFont(title.getFont().deriveFont(Font.BOLD, 18f));
            JLabel state = new JLabel(getStateTitle(header.load().getWorkflowState()));
            JButton button = new JButton(langBundle.getString("MainFrame.workflow"));
            // A fresh copy on each press keeps the popup current.
            button.addActionListener(e -> {
                MTCompleteModel model = header.load();
                showState = () -> state.setText(getStateTitle(header.load().getWorkflowState()));
                state.setText(getStateTitle(model.getWorkflowState()));
                // The popup judges the current workspace: make it the model's own.
                MTStore store = ExtensionFramework.getStore();
                store.getServer().getRepositories().stream().filter(r -> r.getRepositoryID() == header.getRepositoryID())
                        .findAny().ifPresent(r -> {
                            r.setWorkspaceID(header.getWorkspaceID());
                            store.setCurrentRepository(r);
                        });
                new WorkflowTransitionPopup(this, new ModelingModel(model),
                        store.getCurrentUser()).show(button, 0, button.getHeight());
            });
            panel.add(title);
            panel.add(state);
            panel.add(button);
            tab = panel;
            tabs.addTab(header.getTitle(), tab);
            modelTabs.put(key, tab);
        }
        tabs.setSelectedComponent(tab);
    }

    /** Closes the models tab and every model's tab. */
    public void closeModels() {
        tabs.remove(modelsTab);
        modelTabs.values().forEach(tabs::remove);
        modelTabs.clear();
    }

    private String getStateTitle(WorkflowState state) {
        return langBundle.getString(switch (state) {
            case DRAFT -> "WorkflowState.draft";
            case NEW -> "WorkflowState.new";
            case EDITABLE -> "WorkflowState.maintenance";
            case UNDER_REVIEW -> "WorkflowState.underReview";
            case UNDER_APPROVAL -> "WorkflowState.underApproval";
            case APPROVED -> "WorkflowState.approved";
            case UNDER_REVISION -> "WorkflowState.rejected";
            case ARCHIVED -> "WorkflowState.archived";
        });
    }
}
