/*
 * Checks which next workflow state WorkflowTransitionModel picks for a model in a given state and
 * for a given user, and which actions it builds for a transition. The next helper sets the state
 * on a loaded copy and asks for each user's next state. The action helper runs the built action
 * once and records its name, which of the two runnables it called, and whether shouldAddTextBox
 * asks for a message box.
 */
package se.pelrabex.mt.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static se.pelrabex.extensions.store.WorkflowState.*;
import static se.pelrabex.mt.workflow.TestServer.*;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.WorkflowState;

class WorkflowTransitionModelTest {
    /** Order handling has maintainer maria, reviewer rolf and approver anna; Travel only maria. */
    private final MTCompleteModel full = model("Order handling").load();
    private final MTCompleteModel alone = model("Travel").load();

    /** The next state in that state for each of the users. */
    private static void next(MTCompleteModel model, WorkflowState state, String users, WorkflowState expected) {
        // The state is set on this loaded copy only and is never saved, so each row starts from
        // the state it names.
        model.setWorkflowState(state);
        for (String user : users.split(" ")) {
            // orElse(null) turns "no transition" into null for the comparison. The message names
            // the state and the user, so a failure shows which pair went wrong.
            assertEquals(expected, WorkflowTransitionModel.getNextState(model, user(user)).orElse(null), state + " " + user);
        }
    }

    /** The action's label, the runnable it runs and whether a message box goes with it. */
    private static void action(WorkflowState next, WorkflowState current, MTCompleteModel model, String expected) {
        StringBuilder ran = new StringBuilder();
        Action action = WorkflowTransitionModel.createWorkflowAction(next, current, model,
                () -> ran.append("set"), () -> ran.append("web"));
        // The action is fired with a null event, so it must not read the event.
        action.actionPerformed(null);
        assertEquals(expected, action.getValue(Action.NAME) + ", " + ran + ", box "
                + WorkflowTransitionModel.shouldAddTextBox(current, next, model));
    }

    @Test
    void nextStateByStateAndRole() {
        next(full, EDITABLE, "maria admin", UNDER_REVIEW);
        next(full, UNDER_REVISION, "rolf", null);
        // Same state and same user as the row above, yet alone gives APPROVED where full gives
        // none: the answer depends on who holds the roles in the model.
        next(alone, UNDER_REVISION, "rolf", APPROVED);
        // olle holds none of the roles listed for these models, yet still gets a next state from
        // NEW, APPROVED and DRAFT.
        next(full, NEW, "olle", UNDER_REVIEW);
        next(alone, NEW, "olle", APPROVED);
        next(full, UNDER_REVIEW, "rolf admin", UNDER_APPROVAL);
        next(full, UNDER_REVIEW, "maria anna", null);
        next(alone, UNDER_REVIEW, "olle", APPROVED);
        next(full, UNDER_APPROVAL, "anna admin", APPROVED);
        next(full, UNDER_APPROVAL, "maria rolf", null);
        next(alone, UNDER_APPROVAL, "olle", APPROVED);
        next(full, APPROVED, "olle", EDITABLE);
        next(full, ARCHIVED, "admin", null);
        next(full, DRAFT, "olle", NEW);
    }

    @Test
    void actionLabelRunnableAndMessageBox() {
        action(UNDER_REVIEW, EDITABLE, full, "Send for review, set, box true");
        // Both Approve transitions run the second runnable, the one that records web, and ask for
        // no message box; the other transitions run the first.
        action(UNDER_APPROVAL, UNDER_REVIEW, full, "Review in Approve, web, box false");
        action(APPROVED, UNDER_APPROVAL, full, "Approve in Approve, web, box false");
        action(APPROVED, EDITABLE, alone, "Approve, set, box true");
        action(EDITABLE, APPROVED, full, "Open for maintenance, set, box true");
        action(NEW, DRAFT, full, "Send for acceptance, set, box true");
    }
}
