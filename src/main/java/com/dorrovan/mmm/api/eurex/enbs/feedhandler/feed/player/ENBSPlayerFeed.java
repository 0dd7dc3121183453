/*
 * Replays a recorded file rather than a live source. connect does nothing, so no data flows and
 * isLoggedIn stays false until start runs. start opens the file as the base class's channelIS,
 * resets the shared feed time, moves market time to the recording's date, and can run the parse
 * task on its own thread.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSAbstractFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * This is a concrete implementation of {@link ENBSFeed} that replays a recording file.<br>
 * On start, the market time is set to the recording's date.
 */
public class ENBSPlayerFeed extends ENBSAbstractFeed {
    private boolean loggedIn = false;
    
    public ENBSPlayerFeed(ENBSTemplatesProvider templatesProvider, ENBSFeedType feedType, FASTMessageParser fastMsgParser) {
        super(templatesProvider, feedType, fastMsgParser);
    }
    public boolean autoInit() {return false;}
    public boolean shouldReconnect() {return false;}
    public boolean isLoggedIn() {return loggedIn;}
    public void connect() throws IOException {}

    public void start(String dateStr, File recFile, RecordingsManagerState s, boolean thread) throws FileNotFoundException {
        // A 500 KB buffer in front of the file stream.
        channelIS = new BufferedInputStream(new FileInputStream(recFile), 500*1024);
        // Reset so time tracking in the shared state begins afresh for this file.
        s.feedState.lastTimeNano = 0L;
        Date recDate = DateUtils.stringToDate("yyyyMMdd", dateStr);
        MarketTimeManager.instance.marketTimeChanged(recDate.getTime());
        // When thread is false, the caller must run getParseFeedTask itself.
        if (thread) {
            new Thread(getParseFeedTask(), "ENBS-"+feedType+"-Listener").start();
        }
        // Set last, after the stream is open and market time is moved.
        loggedIn = true;
    }
}
