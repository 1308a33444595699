package se.pelrabex.mt.tools.concurrent;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import javax.swing.SwingWorker;

/**
 * Work done off the event thread, its result or error handed to a receiver on it:
 * {@code WorkChain.start().make(work).send(receiver).done()}.
 */
public final class WorkChain<T> {
    private final Callable<T> work;
    private BiConsumer<T, Optional<Throwable>> receiver;

    private WorkChain(Callable<T> work) {
        this.work = work;
    }

    public static WorkChain<Void> start() {
        return new WorkChain<>(null);
    }

    public <R> WorkChain<R> make(Callable<R> work) {
        return new WorkChain<>(work);
    }

    /** The receiver gets the result and no error, or null and the error. */
    public WorkChain<T> send(BiConsumer<T, Optional<Throwable>> receiver) {
        this.receiver = receiver;
        return this;
    }

    /** Starts the work. */
    public void done() {
        new SwingWorker<T, Void>() {
            @Override
            protected T doInBackground() throws Exception {
                return work.call();
            }

            @Override
            protected void done() {
                T result;
                try {
                    result = get();
                } catch (Exception ex) {
                    receiver.accept(null, Optional.of(ex.getCause()));
                    return;
                }
                receiver.accept(result, Optional.empty());
            }
        }.execute();
    }
}
