/*
 * Replays a recording while driving simulated time. Before each message is parsed, it waits while
 * playback is paused. It reads the millisecond-since-midnight timestamp of inside-market delta and
 * all-trade-price messages and advances the shared feed clock when that time is later. It then
 * counts the message. The recordings state passed to start is kept, because this hook needs it on
 * the parse thread.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.io.File;
import java.io.FileNotFoundException;

import org.openfast.Message;

public class XENBSTimeSimulatingPlayerFeed extends XENBSPlayerFeed {
    private RecordingsManagerState s;

    public XENBSTimeSimulatingPlayerFeed(XENBSTemplatesProvider templatesProvider, XENBSFeedType feedType, XENBSMessageParser messageParser) {
        super(templatesProvider, feedType, messageParser);
    }

    @Override
    public void start(String recDate, File recFile, RecordingsManagerState s, boolean startFeedParseTask) throws FileNotFoundException {
        // Stored before super.start, which may launch the parse thread that calls
        // handleMessagePreParse and reads s.
        this.s = s;
        super.start(recDate, recFile, s, startFeedParseTask);
    }

    @Override
    protected void handleMessagePreParse(Message message) {
        // wait while playback is paused
        while (s.feedState.paused == true) {
            // Re-checks the paused flag after each Stuff.zzz(100) call, which blocks the parse
            // thread.
            Stuff.zzz(100);
        }

        String msgTemplateName = message.getTemplate().getName();

        // Stays -1 for every other template, so those messages never move the clock.
        long nanosSinceMidnight = -1;

        // the timestamp field is in milliseconds since midnight
        if (XENBSMessageTemplate.InsideMarketDeltaInformation.name().equals(msgTemplateName) == true) {
            long milisSinceMidnight = message.getLong("timestamp");
            // Converts to nanoseconds, so 34200000 ms becomes 34200000000000 ns.
            nanosSinceMidnight = milisSinceMidnight * 1000000;
        } else if (XENBSMessageTemplate.AllTradePrice.name().equals(msgTemplateName) == true) {
            long milisSinceMidnight = message.getLong("timestamp");
            nanosSinceMidnight = milisSinceMidnight * 1000000;
        }

        // Only strictly later, positive times advance the clock. A zero, repeated or earlier
        // timestamp is skipped.
        if (nanosSinceMidnight > 0 && nanosSinceMidnight > s.feedState.lastTimeNano) {
            s.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
        }

        // Every message is counted, including those that carry no timestamp.
        s.msgCount += 1;
    }
}
