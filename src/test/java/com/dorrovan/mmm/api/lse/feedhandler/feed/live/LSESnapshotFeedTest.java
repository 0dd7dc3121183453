/*
 * Checks that connecting the snapshot feed sends a request naming the future group it serves. A
 * feed handler holding one TA25 future group backs a feed pointed at a loopback server. The test
 * reads the first line the feed writes.
 */
package com.dorrovan.mmm.api.lse.feedhandler.feed.live;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.Test;

public class LSESnapshotFeedTest {

	@Test(timeout = 20000)
	public void connectRequestsSnapshotOfTheFutureGroups() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			LSEFeedHandler feedHandler = new LSEFeedHandler(null, null,
					Collections.<TradableGroup>singletonList(new FutureGroup(TABaseAsset.TA25, new MonthSettingsImpl(1))), null);
			LSESnapshotFeed feed = new LSESnapshotFeed(feedHandler, new FeedDesc(null, null, "127.0.0.1", server.getLocalPort(), 0), null);

			feed.connect();

			// accept is called after connect; the backlog of 1 holds the feed's pending connection
			// until then.
			try (Socket client = server.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// The expected request is the group kind and base asset name, ended by a
				// semicolon, on one line.
				assertEquals("Future:TA25;", reader.readLine());
			}
		}
	}
}
