package se.pelrabex.extensions.store;

import se.pelrabex.extensions.auth.Server;
import se.pelrabex.extensions.store.connection.MTServerConnection;

public interface MTStore {
    MTServerConnection createConnection(Server server);

    MTServerConnection getConnection();

    void setDataSourceConnection(MTServerConnection connection);

    /** The user of the open data-source connection, else null. */
    MTUser getCurrentUser();

    /** The server of the open data-source connection, else null. */
    MTServer getServer();

    /** Makes the repository's chosen workspace, else its first, the current workspace. */
    void setCurrentRepository(MTRepository repository);

    MTWorkspace getCurrentWorkspace();

    MTLanguage getCurrentLanguage();
}
