/*
 * Reports whether the message service is open and whether its connection has been lost.
 */
package se.pelrabex.extensions.store.connection;

public interface MTMessageService {
    boolean isOpen();

    boolean isConnectionLost();
}
