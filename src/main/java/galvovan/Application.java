package galvovan;

import galvovan.repository.manager.RepositoryManager;

import java.util.Optional;

import javax.swing.SwingUtilities;

import se.pelrabex.extensions.auth.Server;

/**
 * Starts the program: the main window with the repository manager of one server, named by the
 * first argument.
 */
public class Application {
    private static MainFrame shell;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            shell = new MainFrame();
            RepositoryManager manager = new RepositoryManager(new Server(args.length > 0 ? args[0] : "localhost"));
            shell.addRepositoryManager(manager);
            shell.setVisible(true);
            manager.activate();
        });
    }

    public static Optional<MainFrame> getShell() {
        return Optional.ofNullable(shell);
    }
}
