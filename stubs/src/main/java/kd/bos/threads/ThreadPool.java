package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Stand-in of the platform's thread pool for this project: tasks run on a real pool, and the
 * runner waits for them before it answers, so what they did shows in its output.
 */
public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        Future<?> future = executor.submit(task);
        ThreadPools.track(future);
    }
}
