package se.pelrabex.mt.workflow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.auth.Server;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.connection.MTServerConnection;

/** Test glue: logs in to the stand-in server as maria, as the program does, and finds its seed data. */
final class TestServer {
    static final MTStore STORE = ExtensionFramework.getStore();

    static {
        Server server = new Server("localhost");
        server.setUser("maria");
        server.setPassword("maria");
        MTServerConnection connection = STORE.createConnection(server);
        connection.open();
        STORE.setDataSourceConnection(connection);
    }

    /** Finds the model and makes its workspace the current one. */
    static MTModelHeader model(String title) {
        MTModelHeader model = STORE.getServer().getModels().stream().filter(m -> m.getTitle().equals(title)).findFirst().orElseThrow();
        MTRepository repository = STORE.getServer().getRepositories().stream()
                .filter(r -> r.getRepositoryID() == model.getRepositoryID()).findFirst().orElseThrow();
        repository.setWorkspaceID(model.getWorkspaceID());
        STORE.setCurrentRepository(repository);
        return model;
    }

    static MTUserHeader user(String id) {
        return STORE.getServer().getUsers().stream().filter(u -> u.getUserId().equals(id)).findFirst().orElseThrow();
    }

    /** The components of that type in the tree, in order. */
    static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found.addAll(find(child, type));
        }
        return found;
    }

    /** Waits for a visible window that matches; the newest if several do. */
    static Window window(Predicate<Window> match) throws InterruptedException {
        return await(() -> Stream.of(Window.getWindows()).filter(w -> w.isVisible() && match.test(w)).reduce((a, b) -> b).orElse(null));
    }

    /** Waits up to ten seconds for a value other than null or false. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        throw new AssertionError("timed out");
    }
}
