package galvovan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.auth.Server;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTServerConnection;

/**
 * Test glue: logs in to the stand-in server, finds components and windows, waits for them, and runs
 * code on the event thread.
 */
public final class TestWindows {
    private TestWindows() {
    }

    /** Logs in as the user (password = user ID) the way the program does, and returns the store. */
    public static MTStore login(String user) {
        MTStore store = ExtensionFramework.getStore();
        Server server = new Server("localhost");
        server.setUser(user);
        server.setPassword(user);
        MTServerConnection connection = store.createConnection(server);
        connection.open();
        store.setDataSourceConnection(connection);
        return store;
    }

    /** The components of that type in the tree, in order. */
    public static <T> List<T> find(Component c, Class<T> type) {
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
    public static Window window(Predicate<Window> match) throws InterruptedException {
        return await(() -> Stream.of(Window.getWindows()).filter(w -> w.isVisible() && match.test(w)).reduce((a, b) -> b).orElse(null));
    }

    /** Waits up to ten seconds for a value other than null or false. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            T v = edt(value::get);
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the code on the event thread. */
    public static void edt(Runnable code) {
        edt(() -> {
            code.run();
            return null;
        });
    }

    /** Runs the code on the event thread and returns its value. */
    public static <T> T edt(Callable<T> code) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(code.call());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result.get();
    }
}
