/*
 * Base K300Feed that holds a readable channel, the markets manager and a linked list of K300
 * listeners. Subclasses inherit these defaults: auto-init on, no reconnect wanted, and reconnect
 * only calls beforeReconnect on listeners when the distributor flag is set. readNextMsgHeader
 * fills a caller-supplied buffer with an 11-byte header, retrying partial reads, and reports and
 * throws otherwise.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.server.K300Listener;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.apache.log4j.Logger;

public abstract class K300AbstractFeed implements K300Feed{
	protected static final Logger log = Logger.getLogger(K300AbstractFeed.class); 
	public final MarketsManager marketsManager;

	public ReadableByteChannel channel;
	
	/**
	 * Listeners are kept in registration order; addK300Listener appends and reconnect walks from
	 * the first node.
	 */
	private Header<K300Listener> k300Listeners = new Header<K300Listener>();
	
	public K300AbstractFeed(MarketsManager marketsManager, ReadableByteChannel channel) {
		this.channel = channel;
		this.marketsManager = marketsManager;
	}

	@Override
	public void addK300Listener(K300Listener listener) {
		k300Listeners.addLast(listener);
	}

	@Override
	public Header<K300Listener> getK300Listeners() {
		return k300Listeners;
	}

	@Override
	public ReadableByteChannel getChannel() {
		return channel;
	}
	
	@Override
	public boolean autoInit() {
		return true;
	}
	
	@Override
	public boolean shouldReconnect() {
		return false;
	}
	
	@Override
	public void reconnect() throws IOException {
		// notify the registered listeners before reconnecting
		if (KReader.isK300DataDistributor){
			for (Node<K300Listener> _node=getK300Listeners().next(); _node.isNotHeader() ; _node=_node.next()){
				K300Listener listener = _node.value;
				listener.beforeReconnect();
			}
		}
	}
	
	@Override
	public void readNextMsgHeader(ByteBuffer msgHeaderBB) throws IOException {

		// clear resets position and limit, so a reused buffer is refilled from the start.
		msgHeaderBB.clear();
		int headerActualSize = 0;
		int trys=0;
		// Reads repeat while the running total is between 1 and 10, for at most five tries; e.g.
		// reads of 4 and 7 bytes total 11 and stop after two tries, while a first read of -1 ends
		// at once.
		do{
			headerActualSize+=channel.read(msgHeaderBB);
			trys++;
		}while(headerActualSize<11 && headerActualSize > 0 && trys < 5);
		
		// Any total other than exactly 11 is logged, dispatched as a recoverable message, then
		// thrown. This covers EOF, a short total after five tries, and more than 11 when the
		// buffer is larger.
		if (headerActualSize != 11){
			reportErrorOnHeaderSize(headerActualSize,11);
			throw new PlatformException("K300 Header smaller than expected headerActualSize. See log.");
		}
		
	}

	private void reportErrorOnHeaderSize(int headerActualSize, int headerExpectedSize) {
		// Only a total of exactly -1 is reported as EOF; any other size gets the size message.
		final String errMsg = headerActualSize == -1 ? "K300 : EOF - Disconnected" : "K300 : Header is less than expected SIZE. Size was : " + headerActualSize + ", Expected : " + headerExpectedSize + '.';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}
	
	@Override
	public void close() throws IOException {
		// A feed without a channel closes as a no-op.
		if (channel != null){
			channel.close();
		}
	}
}
