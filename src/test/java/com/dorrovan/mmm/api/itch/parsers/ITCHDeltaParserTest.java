/*
 * Checks that in strict mode a gap among deltas stored while a snapshot is pending makes the
 * parser ask for a new snapshot. The deltas past the gap are not handled. The market feeds object
 * is a subclass that counts snapshot refreshes and stubs out the stream connections. The parser is
 * a subclass that records the sequence number of each message it handles.
 */
package com.dorrovan.mmm.api.itch.parsers;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.ITCHMarketFeeds;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHSecondsMessage;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ITCHDeltaParserTest {

    /**
     * Only the sequence number matters to the parser here, so any message type will do.
     */
    private static ITCHMessage message(int sequenceNum) {
        ITCHMessage message = new ITCHSecondsMessage();
        message.sequenceNum = sequenceNum;
        return message;
    }

    @Test
    public void holeBetweenStoredDeltasRequestsANewSnapshotInStrictMode() {
        // A one-element array lets the anonymous subclass count into it.
        final int[] refreshes = new int[1];
        FeedDesc desc = new FeedDesc(FeedType.Delta, FeedService.ServiceA, "127.0.0.1", 0, 1);
        ITCHMarketFeeds feeds = new ITCHMarketFeeds(null, 1, desc, desc, desc, desc, desc, desc) {
            @Override public void refreshFromSnapshot() { refreshes[0]++; }
            @Override public void connectToRetransmitStream() { }
            @Override public void connectToAMDStream() { }
            @Override public int getLayersForTC() { return 0; }
            @Override public int getLayersForIC() { return 0; }
        };
        final List<Integer> handled = new ArrayList<Integer>();
        ITCHDeltaParser parser = new ITCHDeltaParser(feeds, null, null, false, FeedType.Delta) {
            @Override
            protected void handleMessage(ITCHMessage message, BarakTimestamp timestamp) {
                handled.add(message.sequenceNum);
            }
        };

        // 12 is lost while the snapshot, which ends at 10, is processed
        parser.parse(message(11));
        // Messages 11 and 13 arrive before the snapshot is done, with 12 missing.
        parser.parse(message(13));
        // The snapshot ends at 10, so the stored 11 follows it directly; 13 does not follow 11.
        parser.snapshotProcessed(10, 1);
        parser.parse(message(14));

        // Only 11 is handled, since neither 13 nor 14 gets past the gap, and exactly one refresh
        // is asked for.
        assertEquals(Arrays.asList(11), handled);
        assertEquals(1, refreshes[0]);
    }
}
