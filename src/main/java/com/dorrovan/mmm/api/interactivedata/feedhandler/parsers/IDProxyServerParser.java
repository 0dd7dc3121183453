/*
 * Forwards each subscribed feed message, unchanged, to every connected client registered for its
 * source and symbol. The key is built with IDServerFeed.generateKey from the message's SrcID and
 * Symbol pairs and looked up in a shared map of client lists.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDSubscribedDataParser;
import com.dorrovan.mmm.api.interactivedata.server.feed.IDServerFeed;

import java.util.Map;

import org.apache.log4j.Logger;

public class IDProxyServerParser implements IDSubscribedDataParser {

	private final static Logger log = Logger.getLogger(IDProxyServerParser.class);
	private final Map<String,Header<IDServerFeed>> symbolsToClients;


	public IDProxyServerParser(Map<String, Header<IDServerFeed>> symbolsToClients) {
		this.symbolsToClients = symbolsToClients;
	}

	@Override
	public void parse(IDMessage msg) {
		distributeMsgToClients(msg);
	}

	public void distributeMsgToClients(IDMessage msg) {
		MessageData data = getDataFromMessage(msg.keyvals);
		// A missing Symbol or SrcID stays "", and a key is still built from it.
		final String key = IDServerFeed.generateKey(data.srcID, data.symbol);
		Header<IDServerFeed> clients = symbolsToClients.get(key);
		if (clients != null) {
			for (Node<IDServerFeed> node = clients.next(); node.isNotHeader(); node = node.next()) {
				IDServerFeed client = node.value;    
				// Clients whose channel is not connected are skipped, not removed from the list.
				if (client.channel.isConnected())
					client.sendMsgToClientWithThread(new String(msg.body, 0, msg.size - 1), true);
			}
		}
	}

	/**
	 * If a token repeats, the last value wins.
	 */
	private MessageData getDataFromMessage(Header<IDKeyVal> msgData) {
		MessageData data = new MessageData();
		for(Node<IDKeyVal> node = msgData.next(); node.isNotHeader(); node = node.next()) {
			IDKeyVal kv = node.value;
			if(kv.safeToken != null) {
				switch(kv.safeToken) {
				case Symbol:
					data.symbol = kv.value;
					break;
				case SrcID:
					data.srcID = kv.value;
					break;
				default: break;
				}
			}
		}
		return data;
	}

	private class MessageData {

		public String symbol;
		public String srcID;
		private MessageData() {
			this.symbol = "";
			this.srcID = "";
		}

		private MessageData(String symbol, String srcID) {
			this.symbol = symbol;
			this.srcID = srcID;
		}
	}
}
