package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's AbstractSession, for its stop options.
 */
public abstract class AbstractSession {

	public enum StopOption { SYNC, ASYNC }

	public abstract void stop(StopOption option) throws InterruptedException;
}
