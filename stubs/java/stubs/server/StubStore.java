// Stand-in for the repository server: the store the program finds through ServiceLoader.
package stubs.server;

import static stubs.server.StubServer.SERVER;

import se.pelrabex.extensions.auth.Server;
import se.pelrabex.extensions.store.*;
import se.pelrabex.extensions.store.connection.*;

/** The store of the in-memory server. */
public class StubStore implements MTStore {
    private MTWorkspace workspace;

    @Override
    public MTServerConnection createConnection(Server server) {
        return new Connection(server);
    }

    @Override
    public MTServerConnection getConnection() {
        return SERVER.dataSource;
    }

    @Override
    public void setDataSourceConnection(MTServerConnection connection) {
        SERVER.dataSource = (Connection) connection;
    }

    @Override
    public MTUser getCurrentUser() {
        return SERVER.user();
    }

    @Override
    public MTServer getServer() {
        return SERVER.user() == null ? null : SERVER;
    }

    @Override
    public void setCurrentRepository(MTRepository repository) {
        workspace = ((Repo) repository).current();
    }

    @Override
    public MTWorkspace getCurrentWorkspace() {
        return workspace;
    }

    @Override
    public MTLanguage getCurrentLanguage() {
        return () -> "en";
    }

    /** A login with the Server's user and password (the password is the user ID); also its message service. */
    static class Connection implements MTServerConnection, MTMessageService {
        private final Server server;
        User user;

        Connection(Server server) {
            this.server = server;
        }

        @Override
        public boolean open() {
            user = SERVER.users.stream().filter(u -> u.isEnabled() && u.getUserId().equals(server.getUser())
                    && u.getUserId().equals(server.getPassword())).findAny().orElse(null);
            return user != null;
        }

        @Override
        public void close() {
            user = null;
        }

        @Override
        public boolean isOpen() {
            return user != null;
        }

        @Override
        public boolean isConnectionLost() {
            return false;
        }

        @Override
        public MTMessageService getMessageService() {
            return this;
        }

        @Override
        public MTRepositoryConnection connectTo(MTRepository repository) {
            return (Repo) repository;
        }
    }
}
