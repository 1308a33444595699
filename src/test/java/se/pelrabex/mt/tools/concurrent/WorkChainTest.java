/*
 * Checks that an exception thrown by the work in a WorkChain reaches the send receiver with a null
 * result, and that the receiver runs on the event dispatch thread. The work throws unless it runs
 * on that thread, so getting the error back also shows that the work ran elsewhere.
 */
package se.pelrabex.mt.tools.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WorkChainTest {
    @Test
    void errorOfTheWorkGoesToTheReceiverOnTheEventThread() throws Exception {
        IllegalStateException error = new IllegalStateException("refused");
        CompletableFuture<List<Object>> received = new CompletableFuture<>();
        WorkChain.start().make(() -> {
            if (!SwingUtilities.isEventDispatchThread()) {
                throw error;
            }
            return "on the event thread";
        }).send((result, err) -> received.complete(
                List.of(String.valueOf(result), err.get(), SwingUtilities.isEventDispatchThread()))).done();
        // The five-second limit makes a receiver that is never called fail the test instead of
        // hanging it.
        assertEquals(List.of("null", error, true), received.get(5, TimeUnit.SECONDS));
    }
}
