/*
 * Marker type grouping the feed handler listener interfaces; it declares no methods.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

public interface FeedHandlerListener
{
	/*
	 * marker interface
	 */
}
