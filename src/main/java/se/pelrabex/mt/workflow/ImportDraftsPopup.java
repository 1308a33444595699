/*
 * Non-modal popup that offers the server's non-template repositories. For each of the maintainer,
 * reviewer and approver roles, it offers the server's users plus a "none" entry. Import reads the
 * four selections and runs the server's draft import off the event thread through WorkChain. On
 * success it closes the popup and passes the roles to the callback. Cancel only closes the popup.
 */
package se.pelrabex.mt.workflow;

import galvovan.language.Babel;

import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.ModelReference;
import se.pelrabex.mt.tools.concurrent.WorkChain;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Popup importing a draft into a repository of the server, optionally with a maintainer, a
 * reviewer and an approver; calls back with those three once the server has imported it.
 */
public class ImportDraftsPopup extends UIPopup {
    /** Called after the import with the chosen roles, each empty for none. */
    public interface Imported {
        /**
         * Each role arrives as chosen on the form, empty where "none" was picked.
         */
        void imported(Optional<MTUserHeader> maintainer, Optional<MTUserHeader> reviewer, Optional<MTUserHeader> approver);
    }

    public ImportDraftsPopup(JFrame owner, ModelReference draft, Imported imported) {
        // Both public constructors only take the ID and title out of their argument.
        this(owner, draft.getID(), draft.getTitle(), imported);
    }

    public ImportDraftsPopup(JFrame owner, Draft draft, Imported imported) {
        this(owner, draft.getId(), draft.getTitle(), imported);
    }

    private ImportDraftsPopup(JFrame owner, long draftID, String title, Imported imported) {
        // No owner window is passed, the popup is not modal, and it is not closed when it loses
        // focus.
        super(owner, false, false);
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        // The server is fetched once and used both to fill the choices and to run the import.
        MTServer server = ExtensionFramework.getStore().getServer();

        JComboBox<MTRepository> repositories = comboOf(server.getRepositories().stream()
                .filter(r -> !r.isTemplate()).collect(Collectors.toList()), MTRepository::getTitle);
        // The first choice of each role is none.
        List<Optional<MTUserHeader>> users = new Vector<>();
        users.add(Optional.empty());
        // Every user follows the "none" entry, so index 0 of each role combo means no user.
        server.getUsers().forEach(u -> users.add(Optional.of(u)));
        Function<Optional<MTUserHeader>, String> userName = u -> u.map(MTUserHeader::getFullName).orElse(" ");
        // The three combos share one list of choices, but comboOf copies it, so each combo keeps
        // its own selection.
        JComboBox<Optional<MTUserHeader>> maintainer = comboOf(users, userName);
        JComboBox<Optional<MTUserHeader>> reviewer = comboOf(users, userName);
        JComboBox<Optional<MTUserHeader>> approver = comboOf(users, userName);

        JButton btnImport = new JButton(langBundle.getString("ImportDraftsPopup.import"));
        btnImport.addActionListener(e -> {
            // Selections are read on the click, before the work starts, so later changes to the
            // combos do not affect this import.
            MTRepository repository = repositories.getItemAt(repositories.getSelectedIndex());
            Optional<MTUserHeader> m = maintainer.getItemAt(maintainer.getSelectedIndex());
            Optional<MTUserHeader> r = reviewer.getItemAt(reviewer.getSelectedIndex());
            Optional<MTUserHeader> a = approver.getItemAt(approver.getSelectedIndex());
            WorkChain.start().make(() -> {
                // "None" becomes null for the server call.
                server.importDraft(draftID, repository, m.orElse(null), r.orElse(null), a.orElse(null));
                return null;
            }).send((result, err) -> {
                if (err.isPresent()) {
                    // On failure, the error is rethrown on the event thread, so the popup stays
                    // open and the callback is not called.
                    throw new RuntimeException(err.get());
                }
                // Closing first runs onConfirm, then hides and disposes the popup; after that, the
                // callback gets the roles as Optionals.
                close(true);
                imported.imported(m, r, a);
            }).done();
        });
        JButton btnCancel = new JButton(langBundle.getString("ImportDraftsPopup.cancel"));
        btnCancel.addActionListener(e -> close(false));

        JLabel lblTitle = new JLabel(title);
        lblTitle.setFont(lblTitle.getFont().deriveFont(16f));
        ((JComponent) getContentPane()).setBorder(BorderFactory.createLineBorder(UIColorScheme.PELRABEX_BORDER_COLOR));
        // Two columns with 15-pixel insets; the second column, which holds the combos, is at least
        // 200 pixels wide and fills its cell.
        setLayout(new MigLayout("wrap 2, ins 15", "[][200::, fill]"));
        add(lblTitle, "span 2, gapbottom 10");
        add(new JLabel(langBundle.getString("ImportDraftsPopup.repository")));
        add(repositories);
        add(new JLabel(langBundle.getString("ImportDraftsPopup.maintainer")));
        add(maintainer);
        add(new JLabel(langBundle.getString("ImportDraftsPopup.reviewer")));
        add(reviewer);
        add(new JLabel(langBundle.getString("ImportDraftsPopup.approver")));
        add(approver);
        // Both buttons share the last row, right-aligned, after a 10-pixel gap.
        add(btnImport, "span 2, split 2, right, gaptop 10");
        add(btnCancel);
        pack();
    }

    /** A combo box of the items, showing the given text for each. */
    private static <T> JComboBox<T> comboOf(List<T> items, Function<T, String> text) {
        JComboBox<T> combo = new JComboBox<>(new Vector<>(items));
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        combo.setRenderer((list, item, index, selected, focus) ->
                renderer.getListCellRendererComponent(list, item == null ? " " : text.apply(item), index, selected, focus));
        return combo;
    }

    /**
     * No extra work is needed on confirm, cancel or hide, because UIPopup.close handles hiding and
     * disposal.
     */
    @Override
    protected void onConfirm() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onHide() {
    }
}
