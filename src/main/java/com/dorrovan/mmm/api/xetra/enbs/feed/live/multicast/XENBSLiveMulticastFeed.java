/*
 * Receives a feed from a multicast group on a configured network interface. connect() binds a
 * socket to the group's port, joins the group and exposes it as channelIS for the base class's
 * parse task. disconnect() stops reading, leaves the group and closes the socket.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.live.multicast;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.multicast.PegasusMulticastInputStream;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSAbstractFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public class XENBSLiveMulticastFeed extends XENBSAbstractFeed {

	private final InetSocketAddress group ;
	private final NetworkInterface networkInterface;

	/**
	 * Passed unchanged to the input stream built in connect(); the address-and-port constructor
	 * sets it false.
	 */
	private final boolean special;
	
	private MulticastSocket socket = null;
	private boolean loggedIn = false;
	
	public XENBSLiveMulticastFeed(
			final XENBSTemplatesProvider templatesProvider,
			final XENBSFeedType feedType,
			final XENBSMessageParser fastMsgParser,
			final String groupAddress,
			final int groupPort) {
		this(templatesProvider, feedType, fastMsgParser, new InetSocketAddress(groupAddress, groupPort), false);
	}

	public XENBSLiveMulticastFeed(
			final XENBSTemplatesProvider templatesProvider,
			final XENBSFeedType feedType,
			final XENBSMessageParser fastMsgParser,
			final InetSocketAddress socketAddress,
			final boolean special) {
		super(templatesProvider, feedType, fastMsgParser);
		this.group = socketAddress;
		// Looked up once from the configured interface IP and reused for both joining and leaving
		// the group.
		this.networkInterface = SelectNetDriver.getInst(
				XENBSProperties.instance.getNetworkInterfaceIP())
				.getNetworkInterface();
		this.special = special;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void connect() throws IOException {
		// Cleared first, so a connect() that throws leaves the feed reported as not logged in.
		loggedIn = false;
		log.info("group: "+this.group.getHostName()+" / "+this.group.getPort());
		log.info("networkInterface: "+this.networkInterface.getName());
		log.info("network: "+XENBSProperties.instance.getNetworkInterfaceIP());
		// Binds to the wildcard address on the group's port; the join below then receives that
		// group's datagrams on the chosen interface.
		final InetSocketAddress bindAddr = new InetSocketAddress(group.getPort());
		socket = new MulticastSocket(bindAddr);
		socket.joinGroup(group, networkInterface);
		// Requests a 512 KiB receive buffer; the system may grant a different size.
		socket.setReceiveBufferSize(0x80000);
		channelIS = new PegasusMulticastInputStream(socket, 0x400000, special);
		loggedIn = true;
	}

	public void disconnect() throws IOException {
		loggedIn = false;
		try {
			super.disconnect();
		} finally {
			// super.disconnect() has already stopped the read loop; the finally ensures the socket
			// closes even if leaving the group fails.
			if (socket != null) {
				try {
					socket.leaveGroup(group, networkInterface);
				} finally {
					socket.close();
				}
			}
		}
	}

}
