package se.pelrabex.extensions.store;

import java.util.Date;

public interface MTRevisionLogEntry {
    MTUserHeader getUser();

    String getMessage();

    /** Name of the workflow state the entry was written with. */
    String getWorkflowState();

    Date getTimestamp();
}
