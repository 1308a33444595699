package se.pelrabex.extensions.store.connection;

public interface MTServerRepositoryConnection extends MTRepositoryConnection {
    /** User ID of the repository's owner. */
    String getOwner();
}
