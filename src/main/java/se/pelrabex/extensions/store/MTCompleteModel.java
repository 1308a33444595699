package se.pelrabex.extensions.store;

import java.util.List;

public interface MTCompleteModel extends MTModelHeader {
    String getTitle(MTLanguage language);

    WorkflowState getWorkflowState();

    /** Changes the state of this copy until it is saved. */
    void setWorkflowState(WorkflowState state);

    List<MTUserHeader> getMaintainers();

    List<MTUserHeader> getReviewers();

    List<MTUserHeader> getApprovers();

    List<MTRevisionLogEntry> getRevisionLog();

    boolean isRevisionLocked();

    /**
     * Stores the state. Throws a RuntimeException caused by a LockException when another user
     * holds the lock, or by an OutOfDateException when the model was saved since this copy was
     * loaded.
     */
    void save();

    MTRevisionOperation createRevision();

    MTRevisionOperation lockRevision();

    MTRevisionOperation changeRevision();

    void releaseLock();
}
