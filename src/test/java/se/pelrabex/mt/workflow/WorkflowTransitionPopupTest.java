/*
 * Drives WorkflowTransitionPopup inside a real MainFrame against the seed server, logged in as
 * maria through TestServer. It opens models and presses their workflow button, reads the popup's
 * texts, and presses transition buttons. It then checks the result through fresh loads of the
 * model, labels in the frame, or the Error and Approve dialogs that appear. The window, find,
 * await and edt helpers come from TestWindows. Later steps rely on earlier ones, because each save
 * and transition changes the shared seed models.
 */
package se.pelrabex.mt.workflow;

import static javax.swing.SwingUtilities.invokeAndWait;
import static javax.swing.SwingUtilities.invokeLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.pelrabex.extensions.store.WorkflowState.*;
import static galvovan.TestWindows.*;
import static se.pelrabex.mt.workflow.TestServer.*;

import galvovan.MainFrame;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRevisionLogEntry;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.ui.text.UITextArea;

class WorkflowTransitionPopupTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own main
     * window.
     */
    private final MainFrame frame = new MainFrame();

    /** Opens the model in the main window and presses its workflow button; the popup opens just below it. */
    private WorkflowTransitionPopup open(MTModelHeader header) throws Exception {
        JButton button = edt(() -> {
            frame.open(header);
            frame.setVisible(true);
            // Takes the first button that is showing in the frame's component order as the model's
            // workflow button.
            return find(frame, JButton.class).stream().filter(JButton::isShowing).findFirst().orElseThrow();
        });
        invokeAndWait(button::doClick);
        WorkflowTransitionPopup popup = (WorkflowTransitionPopup) window(w -> w instanceof WorkflowTransitionPopup);
        // The popup's top edge must equal the bottom edge of the button on screen.
        assertEquals(edt(() -> button.getLocationOnScreen().y + button.getHeight()), popup.getY());
        return popup;
    }

    /** Opens the model while another workspace is current, and reads the popup. */
    private String popup(String title) throws Exception {
        MTModelHeader header = model(title);
        // model makes the workspace of the model it finds current. This second call therefore
        // switches to another model's workspace (Hiring's for Archive list, Archive list's for the
        // rest), so the popup has to work for a model outside the current workspace.
        model(title.equals("Archive list") ? "Hiring" : "Archive list");
        WorkflowTransitionPopup popup = open(header);
        // The log takes at most a third of the screen height.
        assertTrue(find(popup, JScrollPane.class).get(0).getHeight() <= popup.getGraphicsConfiguration().getBounds().height / 3);
        // The popup is closed before it is read, and its components can still be read afterwards.
        invokeAndWait(() -> popup.close(false));
        // Labels give their text, text areas their text in quotes, buttons their text in brackets,
        // and other components "[]", which is dropped. A button with empty text also maps to "[]"
        // and is dropped. Timestamps of the form yyyy-MM-dd HH:mm become "date" so the expected
        // strings do not depend on when the test runs.
        return find(popup, JComponent.class).stream()
                .map(c -> c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextArea ? "\"" + ((JTextArea) c).getText() + "\""
                        : c instanceof JButton ? "[" + ((JButton) c).getText() + "]" : "[]")
                .filter(t -> !t.equals("[]"))
                .collect(Collectors.joining(" | ")).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "date");
    }

    /** Shows the popup for this copy of the model and returns its transition button, found by its label. */
    private JButton show(MTCompleteModel model, String user, String label) throws Exception {
        // Built directly from the given copy and user rather than through the frame's button, so a
        // test can hand it a copy that is already out of date.
        WorkflowTransitionPopup popup = new WorkflowTransitionPopup(frame, new ModelingModel(model), user(user));
        invokeAndWait(() -> popup.setVisible(true));
        return find(popup, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
    }

    /** Presses the transition button in the model's tab as maria, after clicking the message box and typing. */
    private void press(MTModelHeader header, String label) throws Exception {
        WorkflowTransitionPopup popup = open(header);
        invokeAndWait(() -> {
            UITextArea box = find(popup, UITextArea.class).get(0);
            // The log entry checked later reads exactly "Done", so the press and the focus event
            // come before typing and leave none of the area's initial text in it.
            box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            box.dispatchEvent(new FocusEvent(box, FocusEvent.FOCUS_GAINED));
            box.replaceSelection("Done");
            find(popup, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow().doClick();
        });
    }

    /** Reads the message of the dialog with that title and closes it. */
    private static Object message(String title) throws Exception {
        JDialog dialog = (JDialog) window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
        // Takes the first JOptionPane in the dialog. Its message can be a plain string or, for the
        // Approve dialog, an Object[].
        Object message = find(dialog, JOptionPane.class).get(0).getMessage();
        // The dialog is disposed so that a later lookup by the same title finds the next dialog,
        // not this one.
        invokeAndWait(dialog::dispose);
        return message;
    }

    @Test
    void popupShowsStateLogAndTransition() throws Exception {
        assertEquals("Approved | Rolf Reviewer | \"Reviewed\" | Sent for approval | date | Anna Approver | \"Approved\""
                + " | Approved | date | \"Optional message\" | [Open for maintenance]", popup("Hiring"));
        // maria does not review; the Frozen workspace is locked.
        assertEquals("Under review | Maria Modeler | \"Ready for review\" | Sent for review | date",
                popup("Complaints"));
        assertEquals("Under maintenance | Maria Modeler | \"Frozen copy\" | Created a new version | date",
                popup("Archive list"));
    }

    @Test
    void buttonMovesTheModelOnTheServer() throws Exception {
        MTModelHeader order = model("Order handling");
        // A copy loaded before the last save is out of date.
        JButton late = show(order.load(), "maria", "Send for review");
        order.load().save();
        invokeAndWait(late::doClick);
        assertEquals("Order handling has been changed by Maria Modeler. Reload it and try again.", message("Error"));

        press(order, "Send for review");
        // The third revision log entry is the one this press adds after the model's two existing
        // entries; it stays null until that entry is there.
        MTRevisionLogEntry last = await(() -> order.load().getRevisionLog().stream().skip(2).findFirst().orElse(null));
        assertEquals("maria Done UNDER_REVIEW", last.getUser().getUserId() + " " + last.getMessage() + " " + last.getWorkflowState());
        // The model's tab shows its new state.
        await(() -> find(frame, JLabel.class).stream().anyMatch(l -> l.isShowing() && l.getText().equals("Under review")));

        MTModelHeader recruiting = model("Recruiting");
        press(recruiting, "Approve");
        // Approving also locks the revision, and opening for maintenance in the next step unlocks
        // it again.
        await(() -> recruiting.load().getWorkflowState() == APPROVED && recruiting.load().isRevisionLocked());

        MTModelHeader travel = model("Travel");
        press(travel, "Open for maintenance");
        await(() -> travel.load().getWorkflowState() == EDITABLE && !travel.load().isRevisionLocked());

        press(model("Hiring"), "Open for maintenance");
        // This refusal appears as a label in the frame rather than as a dialog.
        await(() -> find(frame, JLabel.class).stream().anyMatch(l -> l.getText().equals(
                "The model is locked: Another user is working on the model. Try again later.")));

        // Purchasing is held by another user, so the press ends in an Error dialog that names the
        // holder.
        press(model("Purchasing"), "Send for review");
        assertEquals("Purchasing is locked by Rolf Reviewer.", message("Error"));
    }

    @Test
    void approveButtonsShowTheApprovePage() throws Exception {
        // Each row holds the model title, the user who opens the popup, and the label of the
        // button to press.
        for (String[] c : new String[][]{{"Complaints", "rolf", "Review in Approve"}, {"Payroll", "anna", "Approve in Approve"}}) {
            MTModelHeader h = model(c[0]);
            // invokeLater, not invokeAndWait, because the click opens a modal dialog that would
            // keep invokeAndWait from returning until message closes it on this thread.
            invokeLater(show(h.load(), c[1], c[2])::doClick);
            // The Approve dialog's message is an array whose second element is a text field
            // holding the page address: the server address, then the repository, model and
            // workspace ids of the header.
            assertEquals("http://" + STORE.getServer().getAddress() + "/approve/?repository=" + h.getRepositoryID()
                    + "&model=" + h.getID() + "&workspace=" + h.getWorkspaceID(), ((JTextField) ((Object[]) message("Approve"))[1]).getText());
        }
    }
}
