package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.io.File;
import java.io.FileNotFoundException;

import org.openfast.Message;

/**
 * This is an implementation of {@link ENBSFeed} that replays recordings on the basis of market-time.<br>
 * Before each message is parsed, playback waits while paused, and the feed time is advanced to the message's
 * timestamp (taken from OrderBookDeltaInformation and TradeInformation messages) when it moves forward.
 * 
 */
public class ENBSTimeSimulatingPlayerFeed extends ENBSPlayerFeed {
    private RecordingsManagerState s;
    
    public ENBSTimeSimulatingPlayerFeed(ENBSTemplatesProvider templatesProvider, ENBSFeedType feedType, FASTMessageParser fastMsgParser) {
        super(templatesProvider, feedType, fastMsgParser);
    }
    
    public void start(String dateStr, File recFile, RecordingsManagerState s, boolean thread) throws FileNotFoundException {
        this.s = s;
        super.start(dateStr, recFile, s, thread);
    }

    @Override
    protected void handleMessagePreParse(Message message) {
        // The parse thread busy-waits in 100 ms steps while playback is paused.
        while (s.feedState.paused) {
            Stuff.zzz(100L);
        }
        long nanosSinceMidnight = -1L;

        String msgTemplateName = message.getTemplate().getName();
        if (ENBSMessageTemplate.OrderBookDeltaInformation.name().equals(msgTemplateName)) {
            // The timestamp is in microseconds since midnight, for example 3,600,000,000 µs
            // (01:00) becomes 3,600,000,000,000 ns.
            long microsSinceMidnight = message.getLong("hiResTimestamp");
            nanosSinceMidnight = microsSinceMidnight * 1000L;
        } else if (ENBSMessageTemplate.TradeInformation.name().equals(msgTemplateName)) {
            long microsSinceMidnight = message.getLong("entryTim");
            nanosSinceMidnight = microsSinceMidnight * 1000L;
        }

        // Other templates keep -1 and never move time; the time only moves forward and never goes
        // back.
        if (nanosSinceMidnight > 0L && nanosSinceMidnight > s.feedState.lastTimeNano) {
            s.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
        }
        // Every message is counted, whether or not it carries a timestamp.
        s.msgCount++;
    }
}
