/*
 * Routes each parsed message either to the query-reply listeners waiting on its query tag or, when
 * it carries no tag, to the subscribed-data parser given at construction.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.CSToken;

import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

public abstract class CSClientFeed<E extends ReadableByteChannel> extends CSAbstractFeed<E> {

    protected CSSubscribedDataParser parser;
    
	public CSClientFeed(E channel, CSSubscribedDataParser parser) {
		super(channel);
		this.parser = parser;
	}
	
    @Override
    protected final void handleMsg (CSMessage msg) {
		Node<CSKeyVal> firstTokenKV = msg.keyvals.next();
        // Only the first key/value decides the route; the isNotHeader check sends an empty list to
        // the parser.
        if(firstTokenKV.isNotHeader() && firstTokenKV.value.safeToken == CSToken.QueryTag) {
            int qTag = TypeFormat.parseInt(firstTokenKV.value.value);
            for(Node<CSQueryReplyListenerMD> n = qrListeners.next(); n.isNotHeader(); n=n.next()) {
                // Every listener with a matching tag gets the message, and it is removed when it
                // returns true; a tagged reply with no matching listener reaches no one.
                if(n.value.queryTag == qTag && n.value.listener.replyReceived(msg))
                    n.remove();
            }
        } else {
            parser.parse(msg);
        }
	}
}
