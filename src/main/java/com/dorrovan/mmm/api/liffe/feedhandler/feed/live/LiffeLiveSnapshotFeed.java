/*
 * Connects a live snapshot channel in two phases. First the LiveHelper starts the main listener
 * thread, plus a backup listener unless single-feed mode is on. Then a TCP management connection
 * requests a refresh for this stream and polls until the management listener reports success or
 * failure. A failed refresh tears the listeners down again, except when the parser is a
 * LiffeHighLowSnapshotParser. The static lock is shared by every instance, so only one feed runs
 * the management phase at a time.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeAbstractFeed;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeManagementFeed;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.LiffeHighLowSnapshotParser;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class LiffeLiveSnapshotFeed extends LiffeAbstractFeed {
	protected final static Logger log = Logger.getLogger(LiffeLiveSnapshotFeed.class);
	
	private final LiveHelper liveHelper;
	protected final InetSocketAddress mgmt;
	private final int streamId;
	protected final String name;
	protected boolean connected = false;

	public final LiffeFeedDesc feedA, feedB;
	
	/**
	 * Passed through to LiffeManagementFeed, which decides what a refresh error does.
	 */
	private final boolean shouldCloseTraderOnRefreshError;

	public LiffeLiveSnapshotFeed(String name, LiffeTemplatesProvider templatesProvider, Parser msgParser, LiffeFeedDesc feedDescA, LiffeFeedDesc feedDescB, 
			boolean shouldCloseTraderOnRefreshError, AbstractFeedHandler feedHandler) {
		super(templatesProvider, FeedType.Snapshot, msgParser, feedHandler);
		
		this.name = name;
		this.feedA = feedDescA;
		this.feedB = feedDescB;
		this.shouldCloseTraderOnRefreshError = shouldCloseTraderOnRefreshError;
		
		liveHelper = new LiveHelper(this, LiffeProperties.instance, feedDescA, feedDescB);
		// Only the exact value "A" selects feed A. Any other main-feed value, including null,
		// selects feed B for the management address and stream id.
		LiffeFeedDesc mgmtDesc = "A".equals(LiffeProperties.instance.getMainFeed()) ? feedDescA : feedDescB;
		mgmt = new InetSocketAddress(mgmtDesc.mgmtAddress, mgmtDesc.mgmtPort);
		streamId = mgmtDesc.streamId;
		
		// The parse tasks come from LiffeAbstractFeed; their addresses must be set here, before
		// connect() starts threads that run them.
		parseMainFeedTask.ipAndPort = liveHelper.getMainIpAndPort();
		parseBackupFeedTask.ipAndPort = liveHelper.getBackupIpAndPort();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void connect() throws IOException {
		// Cleared first so the feed does not report connected while the listeners are still
		// starting.
		connected = false;
		
		liveHelper.connect();
		
		if (!LiffeProperties.instance.isSingleFeed())
			new Thread(parseBackupFeedTask, getName() + " backup listener").start();
		
		new Thread(parseMainFeedTask, getName() + " main listener").start();
		
		// Set before the refresh, so isConnected() already returns true while the management
		// handshake is still pending.
		connected = true;
		
		lock.lock();
		
		try {
			SocketChannel mgmtSocket = SocketChannel.open();
			mgmtSocket.connect(mgmt);
			
			log.info("Connecting " + getName() + " management feed");
			log.info("remote: " + mgmt.getHostName() + " / " + mgmt.getPort());	
			
			// This local shadows the mgmt address field; from here on, mgmt means the management
			// feed.
			LiffeManagementFeed mgmt = new LiffeManagementFeed(mgmtSocket, streamId, getName(), shouldCloseTraderOnRefreshError);
			
			new Thread(mgmt.getParseFeedTask(), "ManagementListener").start();
			
			// Wait for management listener to start
			while (!mgmt.started) {
				// Polls every millisecond and swallows interrupts, so an interrupt does not end
				// the wait.
				try { Thread.sleep(1); } catch (InterruptedException e) {}
			}
			
			// Request refresh
			mgmt.sendRefreshRequest(streamId);
			
			// Wait for refresh
			while (null == mgmt.ok) {
				// ok is tri-state: null while the refresh reply is pending, then true or false.
				try { Thread.sleep(1); } catch (InterruptedException e) {}
			}
		
			// A failed refresh drops the listeners, except with the high/low snapshot parser,
			// which keeps them running.
			if (!mgmt.ok && !(parser instanceof LiffeHighLowSnapshotParser)) {
				connected = false;
				liveHelper.disconnect();
			}
			
			// Reached on both refresh outcomes; an exception thrown earlier skips the close but
			// still releases the lock.
			mgmtSocket.close();
			log.info("Closed " + getName() + " management feed");
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean shouldReconnect() {
		return true;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() throws IOException {
		// Makes repeated disconnects, or a disconnect after a failed refresh, a no-op.
		if (!isConnected())
			return;
		
		connected = false;
		
		liveHelper.disconnect();
	}
	
	public LiveHelper getLiveHelper() {
		return liveHelper;
	}
	
	/**
	 * Static, so it serialises management handshakes across all instances of this class.
	 */
	public static ReentrantLock lock = new ReentrantLock();
}
