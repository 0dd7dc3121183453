/*
 * Routes each parsed message by its first pair: a query-tag reply goes to the matching pending
 * listeners, and anything else goes to the push parser.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXToken;

import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

public abstract class FNXClientFeed<E extends ReadableByteChannel> extends FNXAbstractFeed<E> {

	protected final FNXSubscribedDataParser parser;
	
	public FNXClientFeed(E channel, FNXSubscribedDataParser parser) {
		super(channel);
		this.parser = parser;
	}
	
	@Override
	protected final void handleMsg(FNXMessage msg) {
		Node<FNXKeyVal> firstKeyVal = msg.keyvals.next(); 
		// A message with no pairs yields the header node, so it is treated as push data.
		if (firstKeyVal.isNotHeader() && firstKeyVal.value.safeToken == FNXToken.QueryTag) {
			// a Reply to a specific Query
			int queryTag = TypeFormat.parseInt(firstKeyVal.value.value);
			for (Node<FNXQueryReplyListenerMD> node = qrListeners.next(); node.isNotHeader(); node = node.next()) {
				// A listener is removed only when its tag matches and replyReceived returns true,
				// so it can take several replies first; a reply that matches no listener is
				// dropped.
				if (node.value.queryTag == queryTag && node.value.listener.replyReceived(msg)) {
					node.remove();
				}
			}
		}
		else {
			// a standard NON-Query data (push)
			parser.parse(msg);
		}		
	}

}
