// Stand-in for the host app's shared background executor.
package com.taobao.trip.common.util.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One cached pool of daemon threads named GlobalExecutor; they never block JVM exit.
 */
public class GlobalExecutorService {

    private static final GlobalExecutorService sInstance = new GlobalExecutorService();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GlobalExecutor");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static GlobalExecutorService getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
