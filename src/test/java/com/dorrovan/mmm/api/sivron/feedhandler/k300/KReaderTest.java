/*
 * Checks that one feed failing does not stop the reader's other feeds. The reader is configured to
 * read an empty recording file, so that feed fails. A second feed, on a pipe with no data, is put
 * first in the reader's private feed list. After listening starts, the test waits for the failing
 * feed's channel to close and then requires the waiting feed's channel to still be open.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300;

import static org.junit.Assert.assertTrue;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.file.K300FileV1Feed;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.Pipe;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	@Test(timeout = 20000)
	public void aFailingFeedLeavesTheOtherFeedsReading() throws Exception {
		// The configured feed is an empty recording, so its first header read fails.
		File recording = tmp.newFile("k300.rec");
		GlobalProperties.getInstance().setProperty("K300FeedSource", "File");
		GlobalProperties.getInstance().setProperty("K300RecordingFile", recording.getPath());
		KReader kReader = new KReader();
		K300Feed failingFeed = kReader.getFeed();
		// A second feed that waits for data, listed first.
		Pipe pipe = Pipe.open();
		K300Feed waitingFeed = new K300FileV1Feed(null, pipe.source());
		Field feeds = KReader.class.getDeclaredField("feeds");
		feeds.setAccessible(true);
		((List<K300Feed>) feeds.get(kReader)).add(0, waitingFeed);
		try {
			kReader.listen();
			while (failingFeed.getChannel().isOpen()) {
				Thread.sleep(10);
			}

			assertTrue(waitingFeed.getChannel().isOpen());
		} finally {
			// Disconnecting and closing the pipe's sink end all reading, even when the assertion
			// fails.
			kReader.disconnect();
			pipe.sink().close();
		}
	}
}
