/*
 * Fans each FeedErrorsListener call out to every listener in the inherited list, walking from the
 * header's successor until the walk returns to the header and passing the arguments through
 * unchanged. Because it implements the same interface, one instance can stand in wherever a single
 * listener is expected. An empty list makes every call a no-op.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;

public class FeedErrorsListeners extends Listeners<FeedErrorsListener> implements FeedErrorsListener {
	@Override
	public void feedErrorOccurred(String feedName, int errorNumber, String errorText)
	{
		// A listener that throws ends the walk, so listeners after it miss that event.
		for (Node<FeedErrorsListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.feedErrorOccurred(feedName, errorNumber, errorText);
		}
	}
	
	@Override
	public void feedErrorResolved(int errorNumber, String errorText)
	{
		for (Node<FeedErrorsListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.feedErrorResolved(errorNumber, errorText);
		}
	}
	
	@Override
	public void highLatencyReached(FeedHandlerType feedHandlerType, double latencyMillis)
	{
		// latencyMillis is forwarded as given; from FeedLatencyDetector it is the excess over the
		// window minimum, in milliseconds.
		for (Node<FeedErrorsListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.highLatencyReached(feedHandlerType, latencyMillis);
		}
	}
	
	@Override
	public void highLatencyEnded(FeedHandlerType feedHandlerType)
	{
		for (Node<FeedErrorsListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.highLatencyEnded(feedHandlerType);
		}
	}
	
	@Override
	public void persistentHighLatencyReached(FeedHandlerType feedHandlerType)
	{
		for (Node<FeedErrorsListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.persistentHighLatencyReached(feedHandlerType);
		}
	}
}
