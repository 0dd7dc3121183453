/*
 * Chooses once, when the class loads, how ENBS feeds are built, based on the configured feed
 * source, and exposes that choice as factory. The multicast variant joins the given address and
 * port and ignores portMask; it takes the reference feed's address and port from properties. The
 * unicast variant connects every feed to the configured reference-info address, ignores the
 * address argument and adds portMask to the port. A Manager source delegates to
 * ENBSManagerFeedFactory, and any other value falls back to multicast.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandler;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.multicast.ENBSLiveMulticastFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.unicast.ENBSLiveUnicastFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player.ENBSManagerFeedFactory;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedSource;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;

public abstract class ENBSFeedFactory {

	public static final ENBSFeedFactory liveMulticast = new ENBSFeedFactory() {
		@Override
		public ENBSFeed createReferenceInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, ENBSFeedHandler feedHandler) {
			return new ENBSLiveMulticastFeed(
					templatesProvider,
					ENBSFeedType.ReferenceInfoFeed,
					fastMsgParser,
					ENBSProperties.instance.getServiceBRefInfoStreamAddress(),
					ENBSProperties.instance.getServiceBRefInfoStreamPort());
		}
		
		@Override
		public ENBSFeed createSnapshotInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask) {
			return new ENBSLiveMulticastFeed(
					templatesProvider,
					ENBSFeedType.SnapshotInfoFeed,
					fastMsgParser,
					address,
					port);
		}
		@Override
		public ENBSFeed createDeltaInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask) {
			return new ENBSLiveMulticastFeed(
					templatesProvider,
					ENBSFeedType.DeltaInfoFeed,
					fastMsgParser,
					address,
					port);
		}
	};
	
	public static final ENBSFeedFactory liveUnicast = new ENBSFeedFactory() {
		@Override
		public ENBSFeed createReferenceInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, ENBSFeedHandler feedHandler) {
			return new ENBSLiveUnicastFeed(
					templatesProvider,
					ENBSFeedType.ReferenceInfoFeed,
					fastMsgParser,
					ENBSProperties.instance.getServiceBRefInfoStreamAddress(),
					ENBSProperties.instance.getServiceBRefInfoStreamPort());
		}
		
		@Override
		public ENBSFeed createSnapshotInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask) {
			// The port is offset by the mask; for example, port 59000 with portMask 100 gives
			// 59100. The passed address is not used.
			int portToUse = port + portMask;
			return new ENBSLiveUnicastFeed(
					templatesProvider,
					ENBSFeedType.SnapshotInfoFeed,
					fastMsgParser,
					ENBSProperties.instance.getServiceBRefInfoStreamAddress(),
					portToUse);
		}
		@Override
		public ENBSFeed createDeltaInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask) {
			int portToUse = port + portMask;
			return new ENBSLiveUnicastFeed(
					templatesProvider,
					ENBSFeedType.DeltaInfoFeed,
					fastMsgParser,
					ENBSProperties.instance.getServiceBRefInfoStreamAddress(),
					portToUse);
		}
	};
	
	/**
	 * Public and mutable. The static block below assigns it, so it is null only while the class
	 * initializes.
	 */
	public static ENBSFeedFactory factory = null;
	static {
		ENBSFeedSource feedSource = ENBSProperties.instance.getENBSFeedSource();
		// A null feed source makes this switch throw, which fails initialization of the class.
		switch (feedSource) {
		case LiveMulticast:
			factory = liveMulticast;
			break;
		case LiveUnicast:
			factory = liveUnicast;
			break;
		case Manager:
			factory = new ENBSManagerFeedFactory();
			break;
		// Any source not listed above uses the live multicast factory.
		default:
			factory = liveMulticast;
			break;
		}
	}

	/**
	 * In both live factories the address comes from properties and feedHandler is not used.
	 */
	public abstract ENBSFeed createReferenceInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, ENBSFeedHandler feedHandler);
	public abstract ENBSFeed createSnapshotInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask);
	public abstract ENBSFeed createDeltaInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask);
}
