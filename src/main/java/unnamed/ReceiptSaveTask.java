/*
 * start must come before waitForCompletion, which needs the thread that start creates; the failure
 * is stored before the thread ends, so the waiter sees it once join returns.
 */
package unnamed;

import java.util.concurrent.Callable;

/** Saves a receipt on its own thread; waitForCompletion waits for it and rethrows its failure. */
public class ReceiptSaveTask {

    private Thread thread;
    private volatile Exception error;

    void start(Callable<?> save) {
        thread = new Thread(() -> {
            try {
                save.call();
            } catch (Exception e) {
                error = e;
            }
        }, "ReceiptSaveTask");
        thread.start();
    }

    public void waitForCompletion() throws Exception {
        thread.join();
        if (error != null) {
            throw error;
        }
    }
}
