package se.pelrabex.mt.workflow;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.ScrollableSizeHint;
import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTRemoteChangeException;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.store.MTRevisionLogEntry;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.mt.server.LockException;
import se.pelrabex.mt.server.OutOfDateException;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.text.UIBoundedPlainDocument;
import se.pelrabex.mt.ui.text.UITextArea;

/**
 * Popup showing the revision log of a model. When a transition is allowed, it also shows a button,
 * and sometimes a message box, to move the model to its next workflow state.
 */
public class WorkflowTransitionPopup extends UIPopup {
    private static final Logger LOG = Logger.getLogger(
            WorkflowTransitionPopup.class.getName());
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final Shell shell;

    private final String optionalMessage = langBundle.getString("WorkflowTransitionPopup.optionalMessage");

    private final MTUserHeader user;

    private final MTCompleteModel model;
    private final MTRemoteChangeHandler errorHandler;

    private UITextArea messageArea;

    private final int VERTICAL_STRUT_HEIGHT = 10;

    private final JScrollPane messageScrollPane;

    public WorkflowTransitionPopup(Shell shell, ModelingModel model, MTUserHeader user) {
        super(shell.getShellFrame(), false, true);
        this.shell = shell;
        this.model = model.getModelData();
        this.errorHandler = model.getDefaultErrorHandler();
        this.user = user;

        // Setup a layout where we have a description label on top and the message scroll pane fills up the rest
        setLayout(new VerticalLayout());

        MTStore store = ExtensionFramework.getStore();
        // If the current workspace is locked, then we cannot change workflow state,
        // so just act as info box instead
        Optional<WorkflowState> nextState;
        // A locked workspace forces empty, so the popup only shows the log and offers no button.
        if (store.getCurrentWorkspace().isLocked()) {
            nextState = Optional.empty();
        } else {
            nextState = WorkflowTransitionModel.getNextState(this.model, this.user);
        }

        add(Box.createVerticalStrut(VERTICAL_STRUT_HEIGHT));

        // For EDITABLE, the title depends on the next state, so nextState must be computed before
        // the title.
        final JLabel label = new JLabel(getStateTitle(this.model.getWorkflowState(), nextState.orElse(null)));
        label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
        label.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        add(label);
        messageScrollPane = createMessageScrollPane();
        messageScrollPane.setViewportView(createMessagesPanel(this.model.getRevisionLog()));
        add(messageScrollPane);

        // Only offer a transition when a next state is available.
        if (nextState.isPresent()) {
            add(Box.createVerticalStrut(VERTICAL_STRUT_HEIGHT));
            addWorkflowComponents(nextState.get(), this.model.getWorkflowState(), label);
        }

        add(Box.createVerticalStrut(VERTICAL_STRUT_HEIGHT));

        // Set to preferred size. This should fit the shown message
        pack();
    }

    private static Icon getStateIcon(WorkflowState state) {
        return new HiDpiIcon(URLS.createURL("icon:t24/" + state.getLargeIconName()));
    }

    private void addWorkflowComponents(WorkflowState nextState, WorkflowState currentState, JLabel label) {
        Action action = WorkflowTransitionModel.createWorkflowAction(
                nextState,
                currentState,
                this.model,
                () -> setState(nextState),
                () -> openApproveInBrowser(this.model));
        // Button performs the transition action
        final JButton button = new JButton();
        button.setAction(action);
        // In review to approval, the button shows the review icon, because the action opens review
        // in the browser and does not send for approval.
        button.setIcon((nextState == WorkflowState.UNDER_APPROVAL && currentState == WorkflowState.UNDER_REVIEW) ? getStateIcon(currentState) : getStateIcon(nextState));
        button.setFont(button.getFont().deriveFont(14f));

        if (WorkflowTransitionModel.shouldAddTextBox(currentState, nextState, this.model)) {
            // Optional message about what happened in this change, inside a text area in scroll pane so that
            // the text is limited to a reasonable amount but still works when it is longer than the allocated area
            final JScrollPane sp = new JScrollPane();
            // messageArea is assigned only here. getMessageText relies on this branch having run,
            // so setState must only be reachable from actions that show the text box.
            sp.setViewportView(messageArea = new UITextArea());
            // Set max 500 characters
            messageArea.setDocument(new UIBoundedPlainDocument(500));
            messageArea.setPlaceholder(optionalMessage);
            messageArea.setFont(label.getFont().deriveFont(Font.PLAIN, 12f));
            messageArea.setWrapStyleWord(true);
            messageArea.setLineWrap(true);
            // Selects the text so typing replaces any existing content.
            messageArea.selectAll();
            sp.setPreferredSize(new Dimension(350, 75));
            add(Box.createVerticalStrut(VERTICAL_STRUT_HEIGHT));
            add(sp);
            add(Box.createVerticalStrut(VERTICAL_STRUT_HEIGHT));
        }

        add(button);
    }

    private void openApproveInBrowser(MTCompleteModel model) {
        MTServer server = ExtensionFramework.getStore().getServer();
        if (server != null) {
            OpenApproveInWebBrowser.open(model.getRepositoryID(), model.getID(), model.getWorkspaceID(), server);
        }
    }

    /**
     * Creates a panel listing the revision log entries sorted by timestamp.
     */
    private JPanel createMessagesPanel(List<MTRevisionLogEntry> logs) {
        // Takes the log's width, that of the message box, so that each message wraps at it, and
        // keeps its own height, so that the log scrolls.
        JXPanel content = new JXPanel(new MigLayout("fill", "[grow, fill]", "[grow, fill]")) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(350, getPreferredSize().height);
            }
        };
        content.setScrollableHeightHint(ScrollableSizeHint.NONE);
        // A one-element array so the lambda can increment the row counter. Entries go into rows 0,
        // 1, 2 … in timestamp order, oldest first.
        final int[] row = {0};

        logs.stream()
                .sorted( Comparator.comparing(MTRevisionLogEntry::getTimestamp))
                .forEach(log -> {
                    content.add(
                            new WorkflowMessage(log),
                            "cell 0 " + row[0]);
                    row[0]++;
                });

        return content;
    }

    /**
     * Create a well config'd scroll pane
     */
    private JScrollPane createMessageScrollPane() {
        final JScrollPane scrollPane = new JScrollPane();
        // Set border to empty so that it looks more like a very large label
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        // Don't show horizontal scroll
        scrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Always show vertical scroll
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        return scrollPane;
    }

    @Override
    public void setVisible(boolean b) {
        // Sizing happens after the popup is shown, because component heights are only real once
        // the dialog is displayed.
        super.setVisible(b);

        if (b) {
            // A wrapped message is as high as its width makes it, and it has its width only now:
            // measure the log again.
            invalidateAll(messageScrollPane);
            pack();
            // Now that the other components have size, adjust the dialog
            // Limit the message area to a fraction of the screen height
            final GraphicsDevice dm = this.getGraphicsConfiguration().getDevice();
            final int relation = 3;
            // Caps the log at a third of the display height. On a 1080 px screen that is 360. If
            // no device is found, the cap is 500.
            final int preferredHeight = dm != null ? (dm.getDisplayMode()
                    .getHeight() / relation) : 500;
            if (messageScrollPane.getHeight() > preferredHeight) {
                messageScrollPane.setPreferredSize(new Dimension(
                        messageScrollPane.getWidth(),
                        preferredHeight));
                // Scrolling to the bottom is deferred until the new size has been laid out, so the
                // newest entry is visible.
                SwingUtilities.invokeLater(() -> messageScrollPane.getVerticalScrollBar()
                  .setValue(messageScrollPane.getVerticalScrollBar()
                    .getMaximum()));
            } else {
                // When the log fits, the always-on scrollbar is shrunk to zero width so it takes
                // no space.
                messageScrollPane.getVerticalScrollBar()
                      .setPreferredSize(new Dimension(0, 0));
            }
            // setPreferredSize does not invalidate, so pack would keep the old size.
            messageScrollPane.invalidate();
            pack();
        }
    }

    /** Invalidates the component and all it holds, so that their sizes are measured again. */
    private static void invalidateAll(Component component) {
        component.invalidate();
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                invalidateAll(child);
            }
        }
    }

    @Override
    protected void onConfirm() {

    }

    protected void onCancel() {

    }

    protected void onHide() {

    }

    private void setState(WorkflowState state) {
        // The worker returns false if no locks could be taken
        final String msg = getMessageText();
        close(false);
        // We do heavy ops in this dialog, so we show a busy indicator
        shell.setBusy(true);
        SwingWorker<Boolean, Void> worker = new SwingWorker<>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // A locked revision gets a new revision. Otherwise, APPROVED saves and then locks
                // the revision. Any other state is set and saved first, and a revision log entry
                // is written only when there is a message.
                if (model.isRevisionLocked()) {
                    MTRevisionOperation op = model.createRevision();

                    if (op.hasLocks()) {
                        op.performOperation(msg);
                        return true;
                    }
                } else {
                    if (state == WorkflowState.APPROVED) {
                        // Save first, then lock the revision and set the state.
                        model.save();
                        MTRevisionOperation op = model.lockRevision();

                        if (op.hasLocks()) {
                            op.performOperation(msg);
                            model.setWorkflowState(state);
                            return true;
                        }
                    } else {
                        model.setWorkflowState(state);
                        model.save();

                        // No message means no log entry, so no revision lock is needed and the
                        // call counts as success.
                        if (msg == null) {
                            return true;
                        }

                        MTRevisionOperation op = model.changeRevision();

                        if (op.hasLocks()) {
                            op.performOperation(msg);
                            model.releaseLock();
                            return true;
                        }
                    }
                }

                // Reached only when the operation could not take its locks. done() reports this as
                // a lock failure notification.
                return false;
            }

            @Override
            protected void done() {
                try {
                    shell.setBusy(false);

                    // get() rethrows anything doInBackground threw, wrapped in ExecutionException,
                    // which is handled below.
                    if (!get()) {
                        shell.addNotification(ShellNotification.newShellNotification(ShellNotification.Category.INFO,
                                langBundle.getString("WorkflowTransitionPopup.failedLockTitle"),
                                langBundle.getString("WorkflowTransitionPopup.failedLockMessage")));
                    }
                } catch (ExecutionException | InterruptedException ex) {
                    if (ex.getCause() instanceof MTRemoteChangeException) {
                        // Need to do the error handling later to ensure that it is called after the UI
                        // has been released.
                        throwRemoteChangeExceptionInvokeLater((MTRemoteChangeException) ex.getCause());
                    } else {
                        final MTStore store = ExtensionFramework.getStore();
                        if (ex.getCause() instanceof RuntimeException) {
                            final RuntimeException rt = (RuntimeException) ex.getCause();
                            // A LockException or OutOfDateException wrapped in a RuntimeException
                            // is turned into a MTRemoteChangeException, with 1 for a lock and 0
                            // for an out-of-date change, so that the usual remote change handler
                            // deals with it.
                            if (rt.getCause() instanceof LockException) {
                                // The lock has already been taken by another user
                                final LockException lock = (LockException) rt.getCause();
                                String objectName = lock.getObjectName(store.getCurrentLanguage().getID());
                                throwRemoteChangeExceptionInvokeLater(new MTRemoteChangeException(1,
                                        lock.getUserID(),
                                        lock.getUserFullName(),
                                        objectName,
                                        lock.getId(),
                                        lock.isModel()));
                                return;
                            } else if (rt.getCause() instanceof OutOfDateException) {
                                // Someone else has already made a change
                                final OutOfDateException od = (OutOfDateException) rt.getCause();
                                String objectName = od.getObjectName(store.getCurrentLanguage().getID());
                                throwRemoteChangeExceptionInvokeLater(new MTRemoteChangeException(0,
                                        od.getUserID(),
                                        od.getUserFullName(),
                                        objectName,
                                        od.getId(),
                                        od.isModel()));
                                return;
                            }
                        }

                        // Since this is executed in an Executor, the thread that processed the exception just
                        // vanishes - at least we want to inform the user.
                        SwingUtilities.invokeLater(() -> {
                            errorHandler.unknownError(ex);
                            // Rethrown on the event thread after the handler runs, so the error
                            // reaches the uncaught exception handling and is not lost.
                            throw new RuntimeException(ex);
                        });
                    }
                }
            }
        };
        worker.execute();

        // Show progress
        shell.showProgress(worker,
                langBundle.getString("WorkflowTransitionPopup.updatingVersions"));
    }

    private void throwRemoteChangeExceptionInvokeLater(MTRemoteChangeException ex) {
        // Run later so the handler is called after the UI has been released.
        SwingUtilities.invokeLater(() -> errorHandler.remoteChangeException(ex));
    }

    private String getMessageText() {
        String text = messageArea.getText();
        // The comparison uses trimmed text, so surrounding whitespace still counts as the
        // placeholder.
        if (text.trim().equals(optionalMessage)) {
            text = null;
        }
        return text;
    }

    private String getStateTitle(WorkflowState state, WorkflowState nextState) {
        return switch (state) {
            case NEW -> langBundle.getString("WorkflowState.new");
            case UNDER_APPROVAL -> langBundle.getString("WorkflowState.underApproval");
            case UNDER_REVIEW -> langBundle.getString("WorkflowState.underReview");
            case APPROVED -> langBundle.getString("WorkflowState.approved");
            case UNDER_REVISION -> langBundle.getString("WorkflowState.rejected");
            case EDITABLE -> nextState == WorkflowState.UNDER_APPROVAL ? langBundle.getString("WorkflowTransitionPopup.sendForApproval") : (nextState == WorkflowState.UNDER_REVIEW ? langBundle.getString("WorkflowTransitionPopup.sendForReview") : langBundle.getString("WorkflowState.maintenance"));
            case ARCHIVED -> langBundle.getString("WorkflowState.archived");
            case DRAFT -> langBundle.getString("WorkflowState.draft");
            default -> "";
        };
    }
}
