/*
 * Sets up a K300 feed for an FMR connection without a channel. The constructor passes null to the
 * base feed, sets channel to null again, and calls login. login only logs the attempt and wraps
 * any exception in a PlatformException.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300AbstractFeed;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.io.IOException;

public class K300FMRFeed extends K300AbstractFeed{

	private static final String IP = "172.25.151.11";
	private static final int PORT = 19100;

	protected static final String USER_NAME = "<USER_NAME>";
	private static final String PASSWORD = "<PASSWORD>";

	private static final int START_SPIDER_ID = 0;

	public K300FMRFeed(KReader kreader, MarketsManager marketsManager) throws IOException {
		super(marketsManager, null);
		channel = null;
		login(kreader);
	}

	private void login(KReader kReader) throws IOException{
		try {
			// only logs the connection attempt; no login message is sent yet
			log.info("Connecting to FMR, ip="+IP+", port="+PORT);

		} catch (Exception e){
			throw new PlatformException("Could not connect to FMR Feed", e);
		}
	}
}
