/*
 * Builds thread pools whose workers run at maximum priority and are renamed before every task from
 * a fixed prefix, a running counter and the task's identity. The nested factory only sets priority
 * and daemon status, and beforeExecute does the naming, so a reused thread takes a new name for
 * each task. newNamedExecutor combines both with a hand-off queue and wraps the pool so callers
 * cannot reconfigure it.
 */
package com.dallevex.mcfloat.screenshot;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadPoolExecutor extends ThreadPoolExecutor {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final class PriorityThreadFactory implements ThreadFactory {
        private final boolean daemon;

        public PriorityThreadFactory(boolean daemon) {
            this.daemon = daemon;
        }

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // 默认为5，范围是1-10
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setDaemon(daemon);
            return thread;
        }
    }

    /**
     * Counts tasks run, not threads created, so the numbers in names keep rising as threads are
     * reused.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public NamedThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, BlockingQueue<Runnable> workQueue, boolean daemon) {
        super(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, workQueue, new PriorityThreadFactory(daemon));
        namePrefix = name;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        String taskName = null;
        if (r instanceof Thread) {
            Thread th = (Thread) r;
            taskName = th.getName();
        }

        // Example: prefix "shot", counter 3 and a plain Runnable with hash 1234 give
        // "shot-thread-3-@1234"; a Thread passed as the task supplies its own name instead of the
        // hash.
        t.setName(namePrefix + "-thread-" + threadNumber.getAndIncrement() + "-" + (taskName == null ? "@" + r.hashCode() : taskName));
    }

    public static ExecutorService newNamedExecutor(String name, boolean daemon) {
        // A SynchronousQueue buffers nothing, so a new thread starts whenever no idle one is free;
        // the core size is twice the CPU count capped at 6 (4 CPUs give 6), and idle threads
        // beyond that end after 60 seconds.
        return Executors.unconfigurableExecutorService(
                new NamedThreadPoolExecutor(name, Math.min(CPU_COUNT * 2, 6), Integer.MAX_VALUE,
                        new SynchronousQueue<Runnable>(), daemon));
    }
}
