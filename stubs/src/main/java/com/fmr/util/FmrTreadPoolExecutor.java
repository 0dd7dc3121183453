package com.fmr.util;

/**
 * Stands in for the FMR API's shared thread pool, on which the connectors deliver their callbacks.
 * The stand-in connectors deliver none, so there is no pool to shut down.
 */
public class FmrTreadPoolExecutor {

	public static void shutdownPool() {
	}
}
