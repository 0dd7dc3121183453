/*
 * Routes each parsed message either to query-reply listeners matched by query tag or to the
 * subscription parser; subclasses decide which tags belong to subscriptions.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;

import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

public abstract class IDClientFeed<E extends ReadableByteChannel> extends IDAbstractFeed<E> {

	protected final IDSubscribedDataParser parser;

	public IDClientFeed(E channel, IDSubscribedDataParser parser) {
		super(channel);
		this.parser = parser;
	}

	/**
	 * If the first pair is a QueryTag, the message goes to every listener with that tag.
	 * Otherwise, a tag found anywhere routes it to listeners unless the subclass calls that tag a
	 * subscription response. Messages with no tag or a subscription tag go to the parser. A
	 * listener is removed once replyReceived returns true. For example, tag 42 in first place with
	 * no listener is dropped silently, but tag 42 later in the message with no listener is logged.
	 */
	@Override
	protected final void handleMsg(final IDMessage msg) {
		final Node<IDKeyVal> firstKeyVal = msg.keyvals.next();
		if (firstKeyVal.isNotHeader() && firstKeyVal.value.safeToken == IDToken.QueryTag) {
			/* this is a reply from an immediate query */
			int queryTag = TypeFormat.parseInt(firstKeyVal.value.value);
			for (Node<IDQueryReplyListenerMD> node = qrListeners.next(); node.isNotHeader(); node = node.next()) {
				if (node.value.queryTag == queryTag) {
					if ( node.value.listener.replyReceived(msg) ){
						node.remove();
					}
				}
			}
		} else {
			int queryTag = findQueryTag(msg);
			if (queryTag != -1 && !isSubscribeResponse(queryTag)) {
				boolean listenerFound = false;
				for (Node<IDQueryReplyListenerMD> node = qrListeners.next(); node.isNotHeader(); node = node.next()) {
					if (node.value.queryTag == queryTag) {
						listenerFound = true;
						if ( node.value.listener.replyReceived(msg) ){
							node.remove();
						}
					}
				}

				if (!listenerFound) {
					log.info("*** Unhandled message from ID: " + msg.keyvals.useManualString());
				}

			} else {
				parser.parse(msg);
			}
		}
	}

	/**
	 * Returns the value of the first QueryTag pair as an int, or -1 when there is none.
	 */
	private int findQueryTag(IDMessage msg) {
		int queryTag = -1;
		for (Node<IDKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
			if (node.value.safeToken == IDToken.QueryTag) {
				queryTag = TypeFormat.parseInt(node.value.value);
				break;
			}
		}
		return queryTag;
	}

	protected abstract boolean isSubscribeResponse(int queryTag);
}
