package se.pelrabex.extensions.ui;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTModelHeader;

/** The program's main window as the extensions see it. */
public interface Shell {
    JFrame getShellFrame();

    void setBusy(boolean busy);

    void addNotification(ShellNotification notification);

    /** Shows the message while the worker runs. */
    void showProgress(SwingWorker<?, ?> worker, String message);

    void open(MTModelHeader model);
}
