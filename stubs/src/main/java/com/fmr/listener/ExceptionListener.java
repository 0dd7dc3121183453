package com.fmr.listener;

/**
 * Stands in for the FMR API's ExceptionListener.
 */
public interface ExceptionListener {

	boolean exceptionOccured(Exception exception, long nanoTime);
}
