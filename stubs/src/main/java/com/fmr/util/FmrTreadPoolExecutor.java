package com.fmr.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the FMR API's shared thread pool, on which the connectors deliver their callbacks.
 */
public class FmrTreadPoolExecutor {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		pool.execute(task);
	}

	public static void shutdownPool() {
		pool.shutdown();
	}
}
