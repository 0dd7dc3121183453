/*
 * Builds the reference, snapshot, delta and trade feeds, choosing at class load between a
 * multicast factory, a unicast factory and a manager-backed factory according to the configured
 * feed source. Callers normally go through the static factory field, though both live variants are
 * public too. The reference feed always takes its address and port from properties. The other
 * three take them from the caller, used directly as a multicast group, or for unicast only as a
 * port offset.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed;

import com.dorrovan.mmm.api.xetra.enbs.XENBSFeedHandler;
import com.dorrovan.mmm.api.xetra.enbs.feed.live.multicast.XENBSLiveMulticastFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.live.unicast.XENBSLiveUnicastFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.player.XENBSManagerFeedFactory;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedSource;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;

public abstract class XENBSFeedFactory {
    /**
     * Each feed joins exactly the group address and port it is given, tagged with its feed type.
     */
    public static final XENBSFeedFactory liveMulticast = new XENBSFeedFactory() {
        @Override
        public XENBSFeed createReferenceInfoFeed(
        		final XENBSTemplatesProvider templatesProvider, 
        		final XENBSMessageParser fastMsgParser,
        		final XENBSFeedHandler fh) {
            // Address and port come from the reference info stream properties rather than from the
            // caller.
            return new XENBSLiveMulticastFeed
            		(templatesProvider, XENBSFeedType.ReferenceInfoFeed, fastMsgParser,
            		XENBSProperties.instance.getServiceBRefInfoStreamAddress(),
            		XENBSProperties.instance.getServiceBRefInfoStreamPort());
        }
        @Override
        public XENBSFeed createSnapshotInfoFeed(
        		final XENBSTemplatesProvider templatesProvider,
        		final XENBSMessageParser fastMsgParser,
        		final String address,
        		final int port) {
            return new XENBSLiveMulticastFeed
            		(templatesProvider, XENBSFeedType.SnapshotInfoFeed, fastMsgParser, address, port);
        }

        @Override
        public XENBSFeed createDeltaInfoFeed(
        		final XENBSTemplatesProvider templatesProvider,
        		final XENBSMessageParser fastMsgParser,
        		final String address,
        		final int port) {
            return new XENBSLiveMulticastFeed
            		(templatesProvider, XENBSFeedType.DeltaInfoFeed, fastMsgParser, address, port);
        }

        @Override
        public XENBSFeed createTradeInfoFeed(
        		final XENBSTemplatesProvider templatesProvider,
        		final XENBSMessageParser fastMsgParser,
        		final String address,
        		final int port) {
            return new XENBSLiveMulticastFeed
            		(templatesProvider, XENBSFeedType.TradeInfoFeed, fastMsgParser, address, port);
        }
    };
    
    /**
     * Every unicast feed connects to the reference info stream address; the caller's address only
     * shifts the port.
     */
    public static final XENBSFeedFactory liveUnicast = new XENBSFeedFactory() {
        @Override
        public XENBSFeed createReferenceInfoFeed(
        		final XENBSTemplatesProvider templatesProvider, 
        		final XENBSMessageParser fastMsgParser,
        		final XENBSFeedHandler fh) {
            return new XENBSLiveUnicastFeed
            		(templatesProvider, XENBSFeedType.ReferenceInfoFeed, fastMsgParser,
            		XENBSProperties.instance.getServiceBRefInfoStreamAddress(),
            		XENBSProperties.instance.getServiceBRefInfoStreamPort());
        }
        @Override
        public XENBSFeed createSnapshotInfoFeed(
        		final XENBSTemplatesProvider templatesProvider,
        		final XENBSMessageParser fastMsgParser,
        		final String address,
        		final int port) {
            // The last dot-separated part of the address is added to the base port, so an address
            // ending in .7 with port 50000 gives 50007; an address with fewer than four parts or a
            // non-numeric last part throws before any feed is built.
            final int portToUse = port + Integer.parseInt(address.split("\\.")[3]);
            return new XENBSLiveUnicastFeed
            		(templatesProvider, XENBSFeedType.SnapshotInfoFeed, fastMsgParser,
            		XENBSProperties.instance.getServiceBRefInfoStreamAddress(), portToUse);
        }

        @Override
        public XENBSFeed createDeltaInfoFeed(
        		final XENBSTemplatesProvider templatesProvider,
        		final XENBSMessageParser fastMsgParser,
        		final String address,
        		final int port) {
            // Same port offset rule as the snapshot feed.
            final int portToUse = port + Integer.parseInt(address.split("\\.")[3]);
            return new XENBSLiveUnicastFeed
            		(templatesProvider, XENBSFeedType.DeltaInfoFeed, fastMsgParser,
            		XENBSProperties.instance.getServiceBRefInfoStreamAddress(), portToUse);
        }

        @Override
        public XENBSFeed createTradeInfoFeed(
        		final XENBSTemplatesProvider templatesProvider,
        		final XENBSMessageParser fastMsgParser,
        		final String address,
        		final int port) {
            // Same port offset rule as the snapshot feed.
            final int portToUse = port + Integer.parseInt(address.split("\\.")[3]);
            return new XENBSLiveUnicastFeed
            		(templatesProvider, XENBSFeedType.TradeInfoFeed, fastMsgParser,
            		XENBSProperties.instance.getServiceBRefInfoStreamAddress(), portToUse);
        }
   };    

    /**
     * Set once when the class loads, from the configured feed source; callers read it to build
     * feeds.
     */
    public static XENBSFeedFactory factory;    
    static {
        XENBSFeedSource feedSource = XENBSProperties.instance.getENBSFeedSource();
		switch (feedSource) {
            case LiveMulticast: factory = liveMulticast; break;
            case LiveUnicast: factory = liveUnicast; break;
            case Manager: factory = new XENBSManagerFeedFactory(); break;
            // A source value not matched above falls back to the multicast factory.
            default: factory = liveMulticast;
		}
    }

    public abstract XENBSFeed createReferenceInfoFeed(
    		XENBSTemplatesProvider templatesProvider,
    		XENBSMessageParser fastMsgParser,
    		XENBSFeedHandler fh);
    /**
     * For the live variants, address and port name the stream; unicast adds the address's last
     * part to the port.
     */
    public abstract XENBSFeed createSnapshotInfoFeed(
    		XENBSTemplatesProvider templatesProvider,
    		XENBSMessageParser fastMsgParser,
    		String address,
    		int port);
    public abstract XENBSFeed createDeltaInfoFeed(
    		XENBSTemplatesProvider templatesProvider,
    		XENBSMessageParser fastMsgParser,
    		String address,
    		int port);
    public abstract XENBSFeed createTradeInfoFeed(
    		XENBSTemplatesProvider templatesProvider,
    		XENBSMessageParser fastMsgParser,
    		String address,
    		int port);
}
