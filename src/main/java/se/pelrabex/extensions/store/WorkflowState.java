package se.pelrabex.extensions.store;

public enum WorkflowState {
    DRAFT, NEW, EDITABLE, UNDER_REVIEW, UNDER_APPROVAL, APPROVED, UNDER_REVISION, ARCHIVED;

    /** Name of the state's t24 icon file. */
    public String getLargeIconName() {
        return "workflow_" + name().toLowerCase() + ".png";
    }
}
