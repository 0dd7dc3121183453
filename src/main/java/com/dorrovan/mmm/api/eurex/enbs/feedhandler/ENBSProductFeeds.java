/*
 * Holds the snapshot and delta stream addresses of one product and opens a FAST feed for each on
 * request. Each connect method builds a parser wired to the shared listeners and creates the feed
 * through ENBSFeedFactory with the given port mask. It then connects and, if the feed reports
 * autoInit, starts a named thread running its parse task. disconnect closes whichever feeds were
 * created.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeedFactory;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers.ENBSDeltaIncrementalParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers.ENBSSnapshotParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams.ENBSStream;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ENBSProductFeeds {
	
    private static final Logger log = Logger.getLogger(ENBSProductFeeds.class);
	
	private final ENBSStream snapshotStream;
	private final ENBSStream deltaStream;

	/**
	 * Null until the matching connect method runs; disconnect skips feeds still null.
	 */
	private ENBSFeed snapshotFeed = null;
	private ENBSFeed deltaFeed = null;

	public ENBSProductFeeds(ENBSStream snapshotStream, ENBSStream deltaStream) {
		this.snapshotStream = snapshotStream;
		this.deltaStream = deltaStream;
	}

	public void connectToSnapshotStream(ENBSTemplatesProvider templatesProvider,
			MarketsManager marketsManager, ENBSFeedHandlerListeners listeners, int portMask) {
		final ENBSSnapshotParser snapshotParser = new ENBSSnapshotParser(
				marketsManager, listeners.tradableChange,
				listeners.rawBidAskChange);
		snapshotFeed = ENBSFeedFactory.factory.createSnapshotInfoFeed(
				templatesProvider, snapshotParser,
				snapshotStream.streamAddress, snapshotStream.streamPort,portMask);
		// Only the snapshot parser is handed a reference to its own feed.
		snapshotParser.feed = snapshotFeed;
		try {
			snapshotFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, "SnapshotFeed");
		}
		if (snapshotFeed.autoInit()) {
			new Thread(snapshotFeed.getParseFeedTask(), "ENBS-Snapshot-Listener")
					.start();
		}
	}

	public void connectToDeltaStream(ENBSTemplatesProvider templatesProvider,
			MarketsManager marketsManager, ENBSFeedHandlerListeners listeners, int portMask) {
		final ENBSDeltaIncrementalParser deltaParser = new ENBSDeltaIncrementalParser(
				marketsManager, listeners.tradableChange,
				listeners.tickerChange, listeners.rawBidAskChange);
		deltaFeed = ENBSFeedFactory.factory.createDeltaInfoFeed(
				templatesProvider, deltaParser, deltaStream.streamAddress,
				deltaStream.streamPort,portMask);
		try {
			deltaFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, "DeltaFeed");
		}
		if (deltaFeed.autoInit()) {
			new Thread(deltaFeed.getParseFeedTask(), "ENBS-Delta-Listener")
					.start();
		}
	}

	/**
	 * Each feed is closed separately with its errors logged, so a failure on the snapshot feed
	 * does not keep the delta feed open.
	 */
	public void disconnect() {
		if (snapshotFeed != null) {
			try {
				snapshotFeed.disconnect();
			} catch (Exception ex) {
				log.error(ex, ex);
			}
		}
		if (deltaFeed != null) {
			try {
				deltaFeed.disconnect();
			} catch (Exception ex) {
				log.error(ex, ex);
			}
		}
	}

}
