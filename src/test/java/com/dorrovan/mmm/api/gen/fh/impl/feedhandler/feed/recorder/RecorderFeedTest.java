/*
 * Checks that a RecorderFeed that is connected, disconnected and connected again still writes into
 * its file. A free UDP port is taken for the feed description. After the second connect, three
 * bytes are written straight through the feed's writer, and once that disconnect completes the
 * file must be exactly three bytes long.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;

import org.junit.Test;

public class RecorderFeedTest {

	/** Waits until the delayed close of a disconnect is done and the recorder thread has ended. */
	private static void awaitDisconnected(RecorderFeed feed) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds at most, until the writer's file
		// channel reports closed.
		for (int i = 0; i < 500 && feed.bfw.fc.isOpen(); i++) {
			Thread.sleep(10);
		}
		// The recorder thread is found by its name, which equals the feed's, and joined so that
		// the next connect or the length check cannot overlap it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(feed.getName())) {
				t.join(5000);
			}
		}
	}

	@Test
	public void recordsIntoTheFileAgainAfterAReconnect() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		RecorderFeed feed = new RecorderFeed("recorderTest", new FeedProperties("recorderTest.properties") { },
				new FeedDesc(FeedType.FixedData, FeedService.ServiceA, "239.255.42.99", port, 0), "127.0.0.1");
		File file = new File(feed.filename);
		try {
			feed.connect();
			feed.disconnect();
			awaitDisconnected(feed);

			// the reconnect manager connects the same feed again
			feed.connect();
			feed.bfw.bc.write(ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
			feed.disconnect();
			awaitDisconnected(feed);

			assertEquals(3, file.length());
		} finally {
			// Deleting the parent directory afterwards succeeds only if it is empty once the
			// recording file is gone.
			file.delete();
			file.getParentFile().delete();
		}
	}
}
