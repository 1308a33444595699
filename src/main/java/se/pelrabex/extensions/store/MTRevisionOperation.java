package se.pelrabex.extensions.store;

public interface MTRevisionOperation {
    /** False when another user holds the model's lock. */
    boolean hasLocks();

    void performOperation(String message);
}
