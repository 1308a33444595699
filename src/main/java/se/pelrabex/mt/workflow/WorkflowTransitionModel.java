/*
 * Decides which single next workflow state a user may move a model to, and builds the Swing action
 * that performs it. getNextState reads the model's current state and checks admin status and
 * membership in the maintainer, reviewer and approver lists. shouldAddTextBox and
 * createWorkflowAction then take that next state with the current one. They decide whether a
 * message box is shown, and pick the button's localized label and which of the two callbacks it
 * runs. Approving a model that has reviewers or approvers, and moving from review to approval, use
 * the approval-flow callback instead of setting the state directly.
 */
package se.pelrabex.mt.workflow;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.WorkflowState;

/**
 * Has only static methods and holds no state.
 */
public class WorkflowTransitionModel {
    /**
     * This can be seen as a finite state machine, where we do a transition from one state to another.
     *
     * @param model The model whose workflow state we want to change
     * @param user  The user who wants to change the state
     * @return the new state to be applied by this user
     */
    public static Optional<WorkflowState> getNextState(MTCompleteModel model, MTUserHeader user) {
        WorkflowState state = model.getWorkflowState();

        // The switch has no default branch, so a null state throws NullPointerException.
        return switch (state) {
            // Any user may reopen an approved model, since there is no role check here.
            case APPROVED -> Optional.of(WorkflowState.EDITABLE);
            case ARCHIVED -> Optional.empty();
            case DRAFT -> Optional.of(WorkflowState.NEW);
            // Example: a user who is neither admin nor maintainer, on a model with one reviewer,
            // gets empty. With no reviewers and no approvers, the same user gets APPROVED.
            case EDITABLE, UNDER_REVISION -> {
                // admins and maintainers follow the configured review/approval chain
                if (user.isAdmin() || model.getMaintainers().contains(user)) {
                    // Reviewers take priority: when both lists are non-empty, review comes before
                    // approval.
                    if (!model.getReviewers().isEmpty()) {
                        yield Optional.of(WorkflowState.UNDER_REVIEW);
                    } else if (!model.getApprovers().isEmpty()) {
                        yield Optional.of(WorkflowState.UNDER_APPROVAL);
                    } else {
                        yield Optional.of(WorkflowState.APPROVED);
                    }
                } else {
                    // user can only move UNDER_REVISION to UNDER_REVIEW/UNDER_APPROVAL/APPROVED if there are no reviewers nor
                    // approvers, otherwise, a user without MAINTAINER rights cannot reach an end state
                    if (model.getReviewers().isEmpty() && model.getApprovers().isEmpty()) {
                        yield Optional.of(WorkflowState.APPROVED);
                    } else {
                        // for any other action, does not render a behavior
                        yield Optional.empty();
                    }
                }
            }
            // Follows the same reviewer-then-approver-then-approved chain as maintainers, but
            // checks no user role.
            case NEW -> {
                if (!model.getReviewers().isEmpty()) {
                    yield Optional.of(WorkflowState.UNDER_REVIEW);
                } else if (!model.getApprovers().isEmpty()) {
                    yield Optional.of(WorkflowState.UNDER_APPROVAL);
                } else {
                    yield Optional.of(WorkflowState.APPROVED);
                }
            }
            case UNDER_APPROVAL -> {
                // With no reviewers and no approvers, any user approves. Otherwise only an admin
                // or a listed approver can.
                if (model.getReviewers().isEmpty() && model.getApprovers().isEmpty()) {
                    yield Optional.of(WorkflowState.APPROVED);
                } else if (user.isAdmin() || model.getApprovers().contains(user)) {
                    yield Optional.of(WorkflowState.APPROVED);
                } else {
                    yield Optional.empty();
                }
            }
            // doesn't render a behavior unless admin or reviewer
            case UNDER_REVIEW -> {
                if (model.getReviewers().isEmpty() && model.getApprovers().isEmpty()) {
                    yield Optional.of(WorkflowState.APPROVED);
                } else if (user.isAdmin() || model.getReviewers().contains(user)) {
                    yield Optional.of(WorkflowState.UNDER_APPROVAL);
                } else {
                    yield Optional.empty();
                }
            }
        };
    }

    /**
     * Uses actionTitle as the button label, and each click runs the given runnable.
     */
    private static Action createAction(String actionTitle, Runnable runnable){
        return new AbstractAction(actionTitle) {
            @Override
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        };
    }

    /**
     * Returns false in exactly the two cases where createWorkflowAction picks the approval-flow
     * callback, so a message box appears only when the state is set locally.
     */
    public static boolean shouldAddTextBox(WorkflowState currentState, WorkflowState nextState, MTCompleteModel model) {
        // Example: next state APPROVED with no reviewers and one approver gives !(true && false) =
        // true, so no box is shown.
        if (nextState == WorkflowState.APPROVED && !(model.getReviewers().isEmpty() && model.getApprovers().isEmpty())) {
            return false;
        } else if (nextState == WorkflowState.UNDER_APPROVAL && currentState == WorkflowState.UNDER_REVIEW) {
            return false;
        }
        return true;
    }

    /**
     * The parameter order is nextState, then currentState, which is the reverse of
     * shouldAddTextBox. The language bundle is fetched again on each call.
     */
    public static Action createWorkflowAction(WorkflowState nextState, WorkflowState currentState, MTCompleteModel model, Runnable setStateRunnable, Runnable openInApproveRunnable) {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        return switch (nextState) {
            case APPROVED -> {
                // Only a model without reviewers and approvers is approved directly. Any other
                // model is approved through the approval-flow callback.
                if (model.getReviewers().isEmpty() && model.getApprovers().isEmpty()) {
                    yield createAction(langBundle.getString("WorkflowTransitionPopup.approve"), setStateRunnable);
                } else {
                    yield createAction(langBundle.getString("WorkflowTransitionPopup.approveInApprove"), openInApproveRunnable);
                }
            }
            case ARCHIVED -> createAction(langBundle.getString("WorkflowState.archived"), setStateRunnable);
            case DRAFT -> createAction(langBundle.getString("WorkflowState.draft"), setStateRunnable);
            case UNDER_REVISION ->
                    createAction(langBundle.getString("WorkflowTransitionPopup.reject"), setStateRunnable);
            case EDITABLE ->
                    createAction(langBundle.getString("WorkflowTransitionPopup.openForMaintenance"), setStateRunnable);
            case NEW ->
                    createAction(langBundle.getString("WorkflowTransitionPopup.sendForAcceptance"), setStateRunnable);
            case UNDER_APPROVAL -> {
                // A reviewer's move to approval goes through the approval-flow callback. Sending
                // for approval from any other state sets the state directly.
                if (currentState == WorkflowState.UNDER_REVIEW) {
                    yield createAction(langBundle.getString("WorkflowTransitionPopup.reviewInApprove"), openInApproveRunnable);
                } else {
                    yield createAction(langBundle.getString("WorkflowTransitionPopup.sendForApproval"), setStateRunnable);
                }
            }
            case UNDER_REVIEW ->
                    createAction(langBundle.getString("WorkflowTransitionPopup.sendForReview"), setStateRunnable);
        };
    }
}
