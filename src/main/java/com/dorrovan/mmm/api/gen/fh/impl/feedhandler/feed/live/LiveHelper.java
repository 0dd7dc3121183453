/*
 * Joins and leaves the multicast groups behind a feed's A and B channels and installs
 * MulticastInputStream wrappers on the feed. The constructor resolves group addresses from the
 * descriptors and network interfaces from the properties; each may be null. connect opens the
 * backup channel first when running dual-feed, then the main channel. disconnect is deferred on
 * the global timer and steered by a DisconnectionListener. The main and backup getters map to A or
 * B using the main-feed property.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.utils.GlobalTimer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

import org.apache.log4j.Logger;
import org.openfast.session.multicast.MulticastInputStream;

public class LiveHelper   {
	protected static final Logger log = Logger.getLogger(LiveHelper.class);

	private AbstractFeed feed;
	private final FeedProperties prop;
	private final InetSocketAddress groupA;
	private final InetSocketAddress groupB;
	private MulticastSocket socketA;
	private MulticastSocket socketB;
	private final NetworkInterface networkInterfaceA;
	private final NetworkInterface networkInterfaceB;
	/**
	 * Applied to each socket before it joins its group.
	 */
	private final int RECEIVE_BUFFER_SIZE;


	public LiveHelper(AbstractFeed feed, FeedProperties prop, FeedDesc feedDescA, FeedDesc feedDescB){
		this.feed = feed;
		this.prop = prop;		
		// A null descriptor leaves the group null. Calling connectA or connectB for that side then
		// throws NullPointerException on getPort.
		this.groupA = (null != feedDescA ) ? new InetSocketAddress(feedDescA.address, feedDescA.port) : null;
		this.groupB = (null != feedDescB ) ? new InetSocketAddress(feedDescB.address, feedDescB.port) : null;		
		this.networkInterfaceA = (null != prop.getNetworkInterfaceA()) ? SelectNetDriver.getInst(prop.getNetworkInterfaceA()).getNetworkInterface() : null;
		this.networkInterfaceB = (null != prop.getNetworkInterfaceB()) ? SelectNetDriver.getInst(prop.getNetworkInterfaceB()).getNetworkInterface() : null;
		this.RECEIVE_BUFFER_SIZE = prop.getBufferSize();
	}
	
	public void connect() throws IOException {
		// Only the exact string "A" makes A the main channel; any other value, null included,
		// makes B main. The backup joins only when dual-feed and both its group and its interface
		// are present. For example, with main "A", dual-feed and networkInterfaceB null, only A is
		// joined.
		if ("A".equals(prop.getMainFeed())) {
			if (!prop.isSingleFeed() && null != groupB && null != networkInterfaceB) {
				connectB();
			}
			connectA();
		} else {
			if (!prop.isSingleFeed() && null != groupA && null != networkInterfaceA) {
				connectA();
			}
			connectB();
		}
	}

	public void connectA() throws IOException {
		// The socket binds to the group's port. networkInterfaceA must be non-null here, since its
		// display name is read for the log line.
		socketA = new MulticastSocket(groupA.getPort());
		socketA.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
		socketA.joinGroup(groupA, networkInterfaceA);
		final String feedId = groupA.getHostName() + " / " + groupA.getPort();
		log.info(feed.getName() + " 'A' multicast group: " + feedId + ", local ip: " + networkInterfaceA.getDisplayName());
		// The stream is written straight into the feed's field, which is how the feed obtains its
		// input.
		feed.channelAStream = new MulticastInputStream(socketA);
	}

	public void connectB() throws IOException {
		socketB = new MulticastSocket(groupB.getPort());
		socketB.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
		socketB.joinGroup(groupB, networkInterfaceB);
		final String feedId = groupB.getHostName() + " / " + groupB.getPort();
		log.info(feed.getName() + " 'B' multicast group: " + feedId + ", local ip: " + networkInterfaceB.getDisplayName());
		feed.channelBStream = new MulticastInputStream(socketB);
	}

	public void disconnect() throws IOException {
		// The default listener always agrees to disconnect and ignores every callback.
		disconnect(emptyListener);
	}

	public void disconnect(final DisconnectionListener disconnectionListener) throws IOException {
		log.warn(feed.getName() + " - request for disconnect from feed");
		// The teardown runs 500 later on the timer thread, so this method returns before any
		// socket is closed.
		GlobalTimer.getInstance().scheduleTask(() -> {
				// Whether to proceed is decided when the task runs, not when the disconnect is
				// requested.
				if (disconnectionListener.shouldDisconnect()) {
					disconnectionListener.disconnectionStart();
					try {
						if (socketA != null) {
							// finally closes the socket even if leaveGroup throws. In that case
							// the exception skips clearing channelAStream.
							try {
								socketA.leaveGroup(groupA, networkInterfaceA);	
							} finally {
								socketA.close();								
							}
							feed.channelAStream = null;
						}
						if (socketB != null) {
							try {
								socketB.leaveGroup(groupB, networkInterfaceB);					
							} finally {
								socketB.close();								
							}
							feed.channelBStream = null;
						}
					} catch (IOException e) {
						// An IOException on side A skips B's teardown entirely; the outer finally
						// still reports disconnected.
						return;
					} finally {
						disconnectionListener.disconnected();
					}

				} else {
					disconnectionListener.disconnectionAborted();
				}
		}, 500);

	}
	

	public MulticastSocket getSocketA() {
		return socketA;
	}

	public MulticastSocket getSocketB() {
		return socketB;
	}
	
	public MulticastSocket getMainSocket() {
		if ("A".equals(prop.getMainFeed())) {
			return socketA;
		} else {
			return socketB;
		}
	}
	
	public MulticastSocket getBackupSocket() {
		// In dual-feed mode this can still be null if connect skipped the backup for lack of a
		// group or interface.
		if (prop.isSingleFeed()) {
			return null;
		} else if ("A".equals(prop.getMainFeed())) {
			return socketB;
		} else {
			return socketA;
		}
	}
	
	public String getMainIpAndPort() {
		if ("A".equals(prop.getMainFeed())) {
			return getIpAndPort(groupA);
		} else {
			return getIpAndPort(groupB);
		}
	}
	
	public String getBackupIpAndPort() {
		if (prop.isSingleFeed()) {
			return null;
		} else if ("A".equals(prop.getMainFeed())) {
			return getIpAndPort(groupB);
		} else {
			return getIpAndPort(groupA);
		}
	}
	
	public String getAIpAndPort() {
		return getIpAndPort(groupA);
	}

	public String getBIpAndPort() {
		return getIpAndPort(groupB);
	}

	/**
	 * The group must be non-null. InetSocketAddress.getHostName may perform a reverse lookup.
	 */
	private static String getIpAndPort(InetSocketAddress group) {
		return group.getHostName() + " / " + group.getPort();
	}
	
	/**
	 * Call order: shouldDisconnect first, then either disconnectionStart followed by disconnected,
	 * or disconnectionAborted alone.
	 */
	public interface DisconnectionListener {
		void disconnectionStart();
		void disconnected();
		boolean shouldDisconnect();
		void disconnectionAborted();
	}


	/**
	 * Shared static default used by the no-argument disconnect.
	 */
	private static DisconnectionListener emptyListener = new DisconnectionListener() {
		@Override
		public void disconnectionStart() {}
		
		@Override
		public void disconnected() {}
		
		@Override
		public boolean shouldDisconnect() {
			return true;
		}
		
		@Override
		public void disconnectionAborted() {}
	};
}
