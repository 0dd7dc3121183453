/*
 * Contract that lets a manager poll several feeds, compare their current message times, and step
 * forward only the feed it picks.
 */
package com.dorrovan.mmm.api.parallel;

import java.io.IOException;

public interface ParallelFeed {

	public abstract boolean selectFeed();

	public abstract void processMessage();

	public abstract void readNextMsg();

	public abstract void disconnect() throws IOException;

	public abstract boolean isOpen();

	public abstract long getNanosSinceMidnight();

	public abstract void setLastMessageTime(long time);
}
