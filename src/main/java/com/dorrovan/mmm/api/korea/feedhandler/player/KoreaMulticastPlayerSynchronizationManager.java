/*
 * Merges several recorded market data feeds into one time-ordered multicast replay. start opens
 * every registered feed and schedules parse on the global timer. parse loads each feed's first
 * record, then repeatedly sends the open feed with the earliest pending timestamp and advances
 * only that feed. Before each send, handleSimFeedTasks waits out pauses and moves the shared
 * playback clock forward. disconnect, which also runs when parse ends, clears the reading flag and
 * closes every channel; reset does the same and then empties the list.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class KoreaMulticastPlayerSynchronizationManager {
	private static final Logger log = Logger.getLogger(KoreaMulticastPlayerSynchronizationManager.class);
	private final Header<KoreaMulticastPlayerSingleMarketFeed> feeds = new Header<KoreaMulticastPlayerSingleMarketFeed>();
	private boolean reading;
	private KoreaMulticastPlayerSingleMarketFeed activeFeed;
	private RecordingsManagerState state;

	/**
	 * An exception from any feed's start stops here, before parse is scheduled.
	 */
	public void start(RecordingsManagerState state) throws Exception {
		this.state = state;
		Node<KoreaMulticastPlayerSingleMarketFeed> node = feeds.next();
		while (node.isNotHeader()) {
			KoreaMulticastPlayerSingleMarketFeed feed = node.value;
			feed.start();
			node = node.next();
		}

		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				parse();
			}
		}, 0);
	}

	public void parse() {
		reading = true;
		log.info("Starting to listen to Korea-MarketPlayerFeed");
		Node<KoreaMulticastPlayerSingleMarketFeed> node = feeds.next();
		while (node.isNotHeader()) {
			node.value.readNextMsg();
			node = node.next();
		}
		try {
			// Loops until disconnect clears reading or every feed has closed.
			while (reading) {
				activeFeed = getSelectedFeed();
				// If no feed is open, selection returns a closed one and the loop stops.
				if (!activeFeed.open) break;
				processMessage();
				activeFeed.readNextMsg();
			}
		} catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("KoreaPlayerFeed: exception in parse caused it to disconnect", e);
		} finally {
			try {
				disconnect();
			} catch (Exception e) {
				log.error(e, e);
			}
		}

	}

	/**
	 * Acts only while reading is true, so a call made before parse sets the flag, or a repeat
	 * call, closes no channels.
	 */
	public void disconnect() throws IOException {
		if (reading) {
			reading = false;
			Node<KoreaMulticastPlayerSingleMarketFeed> node = feeds.next();
			while (node.isNotHeader()) {
				KoreaMulticastPlayerSingleMarketFeed feed = node.value;
				if (feed.channelIS != null)
					feed.channelIS.close();
				node = node.next();
			}
		}
	}

	public boolean isOpen() {
		return activeFeed.isOpen();
	}

	// picks the open feed whose pending message comes first
	private KoreaMulticastPlayerSingleMarketFeed getSelectedFeed() {
		// Example: pending times of A 500 and B 300, with C closed, give B. An open feed with
		// timestamp -1 replaces the current choice, and if no feed is open the first feed is
		// returned.
		KoreaMulticastPlayerSingleMarketFeed selectedFeed = feeds.next().value;
		Node<KoreaMulticastPlayerSingleMarketFeed> node = feeds.next().next();
		while (node.isNotHeader()) {
			KoreaMulticastPlayerSingleMarketFeed feed = node.value;
			if (feed.open && (!selectedFeed.open || feed.messageNanoseconds == -1 || feed.messageNanoseconds < selectedFeed.messageNanoseconds))
				selectedFeed = feed;
			node = node.next();
		}
		return selectedFeed;
	}

	public void registerFeed(File file, String origAddress, int origPort) {
		feeds.addLast(new KoreaMulticastPlayerSingleMarketFeed(file, origAddress, origPort));
	}
	
	
	public void processMessage() {
	if (! activeFeed.open)
		return;
		try {
			// A socket is opened, joined and closed for every message. An IOException prints a
			// stack trace and drops only that message, and parse carries on.
			MulticastSocket s = new MulticastSocket (activeFeed.origPort);
			InetSocketAddress multicastGroup = new InetSocketAddress(activeFeed.origAddress, activeFeed.origPort);
			NetworkInterface ni = SelectNetDriver.getInst(KoreaGlobalProperties.getInstance().getNetworkInterfaceIP()).getNetworkInterface();
			s.joinGroup(multicastGroup, ni);
			ByteBuffer rawMessage = activeFeed.getMsgForMulticast();
				DatagramPacket p = new DatagramPacket(rawMessage.array(), rawMessage.limit(), multicastGroup);
				handleSimFeedTasks(activeFeed.messageNanoseconds);
				s.send(p);
			s.leaveGroup(multicastGroup, ni);
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loops on Stuff.zzz(100) while paused. Timestamps of zero or less, or not above lastTimeNano,
	 * leave the clock unchanged but are still counted. On the first message, where lastTimeNano is
	 * -1, market time becomes the feed's millis plus the Seoul offset minus the local offset; for
	 * example, 32,400,000 ms are added when the local offset is zero.
	 */
	private void handleSimFeedTasks(long messageNanoseconds) {
		while (state.feedState.paused) {
			Stuff.zzz(100);
		}
		if (messageNanoseconds > 0) { 
			if (messageNanoseconds > state.feedState.lastTimeNano) {
				boolean first = (state.feedState.lastTimeNano == -1);
				if (first) { // if this is the first message
					state.feedState.lastTimeNano = activeFeed.nanos;
					TimeZone koreaTimeZone = TimeZone.getTimeZone("Asia/Seoul");
					TimeZone myTimeZone = TimeZone.getDefault();
					int millisToAdd = koreaTimeZone.getOffset(activeFeed.millis) - myTimeZone.getOffset(activeFeed.millis);
					MarketTimeManager.instance.marketTimeChanged(activeFeed.millis + millisToAdd);
					state.feedState.lastTimeNano = messageNanoseconds; 
				}
				state.feedState.advanceFeedTimeAndDispatchMatureEvents(messageNanoseconds);
			}
		}
		state.msgCount++;
	}
	
	public void reset() throws IOException {
		// Because disconnect acts only while reading is true, a reset after playback has ended
		// just empties the list.
		disconnect();
		feeds.clear();
	}
}
