package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300AbstractFeed;
import com.dorrovan.mmm.api.sivron.spider.SpiderAgent;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Connects to the multicast and pulls market-data from it
 */
public class K300LiveMulticastFeed extends K300AbstractFeed {

	private final SpiderAgent spiderAgent;

	// This queue is filled once a packet arrives.
	// The messages from different packets are filled by the order of the packets
	private final static BlockingQueue<String> pendingMessages = new LinkedBlockingQueue<String>(){};

	public K300LiveMulticastFeed(MarketsManager marketsManager) throws IOException {
		super(marketsManager, null);
		spiderAgent = new SpiderAgent();
		connect();
	}

	public boolean shouldReconnect() {
		return true;
	}

	public void reconnect() throws IOException {
		super.reconnect();
		connect();
	}

	/**
	 * Starts the spider agent, which delivers packets through addToPendingMessages.
	 */
	public void connect(){
		spiderAgent.connectAndListen();
	}

	public void close() throws IOException {
		spiderAgent.stopListening();
	}

	/**
	 * If interrupted while queuing, the message is dropped and only logged.
	 */
	public static void addToPendingMessages(String message){
		try {
			pendingMessages.put(message);
		} catch (InterruptedException e) {
			log.error("Exception in add new message to pending messages: " + e);
		}
	}

	/**
	 * Blocks until a message is available. Returns null only if the thread is interrupted.
	 */
	public byte[] getNextMessage(){
		try {
			// getBytes uses the platform default charset.
			return pendingMessages.take().getBytes();
		} catch (InterruptedException e) {
			log.error("Exception in add new message to pending messages: " + e);
		}
		return null;
	}
}
