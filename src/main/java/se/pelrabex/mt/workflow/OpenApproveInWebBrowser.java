package se.pelrabex.mt.workflow;

import galvovan.language.Babel;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import se.pelrabex.extensions.store.MTServer;

/** Opens a model's page in the server's web Approve. */
public final class OpenApproveInWebBrowser {
    private OpenApproveInWebBrowser() {
    }

    /** Where the desktop cannot browse, the address is shown for the user to open by hand. */
    public static void open(long repositoryID, long modelID, long workspaceID, MTServer server) {
        URI uri = URI.create("http://" + server.getAddress() + "/approve/?repository=" + repositoryID
                + "&model=" + modelID + "&workspace=" + workspaceID);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return;
            }
        } catch (Exception ex) {
            // Shown by hand below.
        }
        JTextField address = new JTextField(uri.toString());
        address.setEditable(false);
        JOptionPane.showMessageDialog(null, new Object[]{
                Babel.getInstance().getLanguageBundle().getString("OpenApproveInWebBrowser.openByHand"), address},
                "Approve", JOptionPane.INFORMATION_MESSAGE);
    }
}
