/*
 * Submits callables to one process-wide worker thread, so tasks run in submission order without
 * overlapping; the returned Future lets a caller wait for or cancel one.
 */
package app.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the album's background work, one task at a time.
 */
public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static Future<?> execute(Callable<?> task) {
        return EXECUTOR.submit(task);
    }
}
