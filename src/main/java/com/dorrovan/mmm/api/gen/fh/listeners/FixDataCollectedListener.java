/*
 * A single no-argument callback; it does not extend FeedHandlerListener.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

public interface FixDataCollectedListener
{
	void fixDataCollected();
}
