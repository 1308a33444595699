/*
 * Shows a popup that lists repositories as they arrive from a future and passes the selected
 * repository to a callback. The constructor builds the list and wires the Add button to
 * close(true). It then starts a SwingWorker that waits on the future off the event thread and
 * publishes each repository, dropping templates unless includeTemplates is set. process appends
 * the published repositories to the list model on the event thread, and onConfirm later hands the
 * selection to the adder.
 */
package galvovan.repository.users;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.mt.ui.dialog.UIPopup;

/**
 * Popup listing the server's repositories, filled once they arrive. Its Add button hands the chosen
 * repository to the adder and closes the popup.
 */
class AddToRepositoryDialog extends UIPopup {

    /**
     * Filled only by the worker's process method. The JList reads this model directly, so new
     * repositories appear as they are added.
     */
    private final DefaultListModel<MTRepository> repositories = new DefaultListModel<>();
    private final JList<MTRepository> list = new JList<>(repositories);
    private final Consumer<MTRepository> adder;

    AddToRepositoryDialog(String titleKey, Future<List<MTRepository>> future, boolean includeTemplates,
            Consumer<MTRepository> adder) {
        // The popup is parented on whichever window is active when the constructor runs.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), false, true);
        this.adder = adder;

        JButton add = new JButton(InfoPanel.text("add"));
        // The button starts disabled, and the selection listener below enables it only while a row
        // is selected, so Add cannot confirm with nothing chosen.
        add.setEnabled(false);
        add.addActionListener(e -> close(true));
        // Only one repository can be selected, because onConfirm passes just getSelectedValue to
        // the adder.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> add.setEnabled(!list.isSelectionEmpty()));
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focused) {
                // Each row shows the repository's title instead of its toString.
                return super.getListCellRendererComponent(list, ((MTRepository) value).getTitle(),
                        index, selected, focused);
            }
        });

        JPanel content = new JPanel(new MigLayout("wrap 1", "[250, grow, fill]"));
        content.add(new JLabel(InfoPanel.text(titleKey)));
        content.add(new JScrollPane(list), "h 150");
        content.add(add, "right");
        setContentPane(content);

        new SwingWorker<Void, MTRepository>() {
            @Override
            protected Void doInBackground() throws Exception {
                // get blocks this worker thread until the future completes. If it fails,
                // doInBackground ends with the exception and nothing is published, so the list
                // stays empty.
                future.get().stream()
                        .filter(r -> includeTemplates || !r.isTemplate())
                        .forEach(this::publish);
                return null;
            }

            @Override
            protected void process(List<MTRepository> chunks) {
                // Runs on the event thread with batches of published repositories, and keeps the
                // order of the future's list.
                chunks.forEach(repositories::addElement);
            }
        }.execute();
    }

    @Override
    protected void onConfirm() {
        // The adder makes the actual change, for example the model's addUsers or
        // addPermissionGroups on this repository.
        adder.accept(list.getSelectedValue());
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onHide() {
    }
}
