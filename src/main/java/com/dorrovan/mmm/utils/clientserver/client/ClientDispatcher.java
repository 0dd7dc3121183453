/*
 * Sends client requests to the server over the live feed held by CSClientManager. Each request is
 * a topic plus CSKeyVal pairs, and each gets a new QueryReplyValidator to handle its reply. Every
 * method reads the current feed once into a local before using it. QueryReplyValidator scans the
 * reply for a QueryStatus of 0, prints a line when it finds one, and then asks to be detached
 * after that first reply.
 */
package com.dorrovan.mmm.utils.clientserver.client;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.CSToken;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.Type;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryReplyListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.live.CSClientManager;
import com.dorrovan.mmm.api.clientserver.protocol.feed.live.CSLiveFeed;

/**
 * Each request is silently dropped when no feed is connected, and request errors are swallowed, except a property
 * change's, which reach its caller.
 */
public class ClientDispatcher
{
	/**
	 * Sends the enabled flag as the text "true" or "false" under ModuleStatus on the
	 * ModuleActivationStatus topic.
	 */
	public static void requestModuleActivationChange(boolean enabled)
	{
		CSLiveFeed feed = CSClientManager.instance.feed;
		if (feed != null)
		{
			try
			{
				feed.request(CSTopic.ModuleActivationStatus, new QueryReplyValidator(), new CSKeyVal(CSToken.ModuleStatus, String.valueOf(enabled)));
			}
			catch (Exception ex) {} //TODO handle
		}
	}
	
	public static void requestGuardManagerActivationChange(boolean enabled)
	{
		CSLiveFeed feed = CSClientManager.instance.feed;
		if (feed != null)
		{
			try
			{
				feed.request(CSTopic.GuardManagerStatus, new QueryReplyValidator(), new CSKeyVal(CSToken.GuardManagerStatus, String.valueOf(enabled)));
			}
			catch (Exception ex) {} //TODO handle
		}
	}
	
	/**
	 * Uses the same GuardManagerStatus topic as the activation request. The two requests differ
	 * only in their token, which is GuardManagerGWStatus here.
	 */
	public static void requestGuardManagerGWStatusChange(boolean gwOpen)
	{
		CSLiveFeed feed = CSClientManager.instance.feed;
		if (feed != null)
		{
			try
			{
				feed.request(CSTopic.GuardManagerStatus, new QueryReplyValidator(), new CSKeyVal(CSToken.GuardManagerGWStatus, String.valueOf(gwOpen)));
			}
			catch (Exception ex) {} //TODO handle
		}
	}
	
	/**
	 * Sends four pairs: the path, the value as String.valueOf text (so a null value becomes
	 * "null"), the type name that Type.translate gives for valueClass, and the category.
	 */
	public static void requestPropertyChange(String path, Object value, Class valueClass, String category)
	{
		CSLiveFeed feed = CSClientManager.instance.feed;
		if (feed != null)
		{
			try
			{
				feed.request(CSTopic.PropertyChange, new QueryReplyValidator(), new CSKeyVal(CSToken.PropertyChangePath, path), new CSKeyVal(CSToken.PropertyChangeValue, String.valueOf(value)), new CSKeyVal(CSToken.PropertyChangeType, Type.translate(valueClass).name()), new CSKeyVal(CSToken.PropertyChangeCategory, category));
			}
			catch (Exception ex) { throw new RuntimeException(ex); } //the caller reports the failed change
		}
	}
	
	/**
	 * A call with only a topic resolves to this overload rather than the varargs one, so the
	 * request carries no payload pairs.
	 */
	public static void requestOperation(CSTopic topic)
	{
		CSLiveFeed feed = CSClientManager.instance.feed;
		if (feed != null)
		{
			try
			{
				feed.request(topic, new QueryReplyValidator());
			}
			catch (Exception ex) {} //TODO handle
		}
	}
	
	public static void requestOperation(CSTopic topic, CSKeyVal... data)
	{
		CSLiveFeed feed = CSClientManager.instance.feed;
		if (feed != null)
		{
			try
			{
				feed.request(topic, new QueryReplyValidator(), data);
			}
			catch (Exception ex) {} //TODO handle
		}
	}
	
	public static class QueryReplyValidator implements CSQueryReplyListener
	{
		@Override
		public boolean replyReceived(CSMessage msg)
		{
			//report a successful reply.
			if (checkReply(msg)) System.out.println("Request successful!");
			return true; //true means disconnect the CSQueryReplyListener. 
		}
		
		/**
		 * Walks the reply's key-value list from the node after the header until it comes back to a
		 * header node. It returns true at the first QueryStatus that parses to 0; any other
		 * status, or none at all, gives false. A status that is not an integer makes
		 * Integer.parseInt throw out of the listener.
		 */
		public boolean checkReply(CSMessage msg)
		{
			boolean success = false;
			
			Node<CSKeyVal> node = msg.keyvals.next();
			while (node.isNotHeader())
			{
				CSKeyVal kv = node.value;
				
				if (kv.safeToken == CSToken.QueryStatus)
				{
					int repliedStatus = Integer.parseInt(kv.value);
					if (repliedStatus == 0) //is change done.
				    {
						success = true;
						break;
				    }
				}
				
				node = node.next();
			}
			
			return success;
		}
	}
}
