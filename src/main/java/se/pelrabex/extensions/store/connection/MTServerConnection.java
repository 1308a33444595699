package se.pelrabex.extensions.store.connection;

import se.pelrabex.extensions.store.MTRepository;

public interface MTServerConnection {
    /** Logs in with the Server's user and password; false when refused. */
    boolean open();

    void close();

    boolean isOpen();

    MTMessageService getMessageService();

    MTRepositoryConnection connectTo(MTRepository repository);
}
