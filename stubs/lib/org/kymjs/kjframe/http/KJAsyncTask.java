// Stand-in for KJFrame's KJAsyncTask: runs work on a shared thread pool.
package org.kymjs.kjframe.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJAsyncTask {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
