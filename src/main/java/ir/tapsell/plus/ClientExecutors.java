/*
 * Holds two shared executors for client-side background work.
 */
package ir.tapsell.plus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ClientExecutors {
    /**
     * Keeps two core threads, and the SynchronousQueue holds no tasks, so each submit goes to an
     * idle thread or starts a new one. Extra threads exit after 10 idle seconds.
     */
    public static final ThreadPoolExecutor CLIENT_DEFAULT = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue(), new AdWorkerThreadFactory("ClientDefault"));
    public static final ExecutorService CLIENT_SINGLE = Executors.newSingleThreadExecutor(new AdWorkerThreadFactory("ClientSingle"));
}
