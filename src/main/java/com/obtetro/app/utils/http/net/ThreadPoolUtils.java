package com.obtetro.app.utils.http.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's plain HTTP jobs on a shared pool of background threads.
 */
public class ThreadPoolUtils {

	private static final ExecutorService sPool = Executors.newFixedThreadPool(4);

	public static void execute(Runnable runnable) {
		sPool.execute(runnable);
	}
}
