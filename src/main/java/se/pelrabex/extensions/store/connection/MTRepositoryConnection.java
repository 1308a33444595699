/*
 * A repository that can also be opened and closed as a connection.
 */
package se.pelrabex.extensions.store.connection;

import se.pelrabex.extensions.store.MTRepository;

public interface MTRepositoryConnection extends MTRepository {
    void open();

    void close();
}
