/*
 * Live feed that receives FAST data from a UDP multicast group. connect() binds a multicast socket
 * to the group port, joins the group on the network interface picked from the configured IP, and
 * exposes the socket to the inherited parse task through channelIS. disconnect() stops that task,
 * then leaves the group and closes the socket. loggedIn tracks whether the last connect finished.
 * The static main opens one delta feed with a parser that drops every message, for a standalone
 * run.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.multicast;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSAbstractFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.feed.live.multicast.XENBSLiveMulticastFeed;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.openfast.Message;
import org.openfast.session.multicast.MulticastInputStream;

public class ENBSLiveMulticastFeed extends ENBSAbstractFeed {

	protected final static Logger log = Logger.getLogger(ENBSLiveMulticastFeed.class);
	private final InetSocketAddress group;
	private final NetworkInterface networkInterface;
	private MulticastSocket socket = null;
	private boolean loggedIn = false;
	private String feedId = "";

	public ENBSLiveMulticastFeed(
			ENBSTemplatesProvider templatesProvider,
			ENBSFeedType feedType,
			FASTMessageParser fastMsgParser,
			InetSocketAddress socketAddress) {
		this(templatesProvider, feedType, fastMsgParser, socketAddress.getHostName(), socketAddress.getPort());
	}
	public ENBSLiveMulticastFeed(
			ENBSTemplatesProvider templatesProvider,
			ENBSFeedType feedType,
			FASTMessageParser fastMsgParser,
			String groupAddress, 
			int groupPort) {
		super(templatesProvider, feedType, fastMsgParser);
		this.group = new InetSocketAddress(groupAddress, groupPort);
		// The interface is resolved once here and reused by every connect and disconnect.
		this.networkInterface = SelectNetDriver.getInst(ENBSProperties.instance.getNetworkInterfaceIP()).getNetworkInterface();
	}

	@Override
	public boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	public void connect() throws IOException {
		// Cleared first so that a connect which throws part way leaves the feed reported as not
		// logged in.
		loggedIn = false;
		// Binds the wildcard address on the group's port, so the socket receives datagrams sent to
		// that port.
		InetSocketAddress bindAddr = new InetSocketAddress(this.group.getPort());
		this.socket = new MulticastSocket(bindAddr);
		this.socket.joinGroup(this.group, this.networkInterface);
		// Requests a receive buffer of 0x80000 bytes (512 KiB).
		this.socket.setReceiveBufferSize(0x80000);
		this.feedId = group.getHostName() + " / " + group.getPort();
		log.info("group: "+ feedId);
		log.info("networkInterface: "+ networkInterface.getName());
		log.info("network: "+ ENBSProperties.instance.getNetworkInterfaceIP());
		// channelIS must be set before the parse task runs, because the task wraps this stream
		// when it starts.
		this.channelIS = new MulticastInputStream(this.socket);
		loggedIn = true;
	}
	
	@Override
	public void disconnect() throws IOException {
		// shouldReconnect() returns this flag, so it reads false once disconnect() has run, until
		// connect() succeeds again.
		loggedIn = false;
		try {
			super.disconnect();
		} finally {
			// socket is null only if connect() never created one.
			if (socket != null) {
				try {
					// Leaving the group is in its own try so the socket is closed even if leaving
					// fails.
					this.socket.leaveGroup(group, networkInterface);
				} finally {
					this.socket.close();
				}
			}
		}
	}
	
	public static void main(String[] args) throws IOException {
    	DOMConfigurator.configure("./log4j.xml");
		ENBSTemplatesProvider templatesProvider = new ENBSTemplatesProvider();
		
		String stage = "224.0.30.205";

		openENBSMCastFeed(templatesProvider, stage, 50000);
	}
	private static void openENBSMCastFeed(
			ENBSTemplatesProvider templatesProvider,
			String groupAddress, int groupPort)
			throws IOException {
		ENBSLiveMulticastFeed feed = new ENBSLiveMulticastFeed(templatesProvider, ENBSFeedType.DeltaInfoFeed,
				new FASTMessageParser() {
					@Override
					public void parse(Message message) {}
				}, 
				groupAddress,
				groupPort);
		
		feed.connect();
		// The parse thread starts only after connect() has set channelIS.
		Thread parseTask = new Thread(feed.getParseFeedTask(), "ENBS-Delta-Listener");
		parseTask.start();
	}
	private static void openXENBSMCastFeed(
			XENBSTemplatesProvider templatesProvider,
			String groupAddress, int groupPort)
			throws IOException {
		XENBSLiveMulticastFeed feed = new XENBSLiveMulticastFeed(templatesProvider, XENBSFeedType.DeltaInfoFeed,
				new XENBSMessageParser() {
					@Override
					public void parse(Message message) {}
				}, 
				groupAddress,
				groupPort);
		
		feed.connect();
		Thread parseTask = new Thread(feed.getParseFeedTask(), "XENBS-Delta-Listener");
		parseTask.start();
	}
}
