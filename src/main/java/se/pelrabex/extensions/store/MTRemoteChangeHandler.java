/*
 * Callback for failures: remote changes arrive as typed exceptions, and any other error arrives as
 * a Throwable.
 */
package se.pelrabex.extensions.store;

public interface MTRemoteChangeHandler {
    void remoteChangeException(MTRemoteChangeException ex);

    void unknownError(Throwable t);
}
