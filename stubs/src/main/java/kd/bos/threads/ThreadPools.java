package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in of the platform's thread pools for this project.
 */
public final class ThreadPools {

    private static final List<Future<?>> RUNNING = new ArrayList<>();

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(Executors.newFixedThreadPool(size, task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }));
    }

    static synchronized void track(Future<?> future) {
        RUNNING.add(future);
    }

    /** Waits for every task started so far; a task's failure is returned as a message, not thrown. */
    public static List<String> awaitAll() {
        List<Future<?>> running;
        synchronized (ThreadPools.class) {
            running = new ArrayList<>(RUNNING);
            RUNNING.clear();
        }
        List<String> failures = new ArrayList<>();
        for (Future<?> future : running) {
            try {
                future.get(60, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                failures.add(String.valueOf(e.getCause()));
            } catch (InterruptedException | TimeoutException e) {
                failures.add(e.toString());
            }
        }
        return failures;
    }
}
