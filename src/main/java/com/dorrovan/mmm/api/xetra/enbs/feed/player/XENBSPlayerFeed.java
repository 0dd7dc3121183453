/*
 * Replays one recorded stream from a file. connect does nothing, and all of the work happens in
 * start. start opens the file as the inherited channelIS, resets the feed clock and moves market
 * time to the recording's date. It can also launch a thread running the parse task, and it then
 * reports logged in. Auto-initialisation and reconnection are both off, so the feed runs only when
 * started explicitly.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSAbstractFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class XENBSPlayerFeed extends XENBSAbstractFeed {

    private boolean loggedIn = false;

    public XENBSPlayerFeed(XENBSTemplatesProvider templatesProvider, XENBSFeedType feedType, XENBSMessageParser fastMsgParser) {
        super(templatesProvider, feedType, fastMsgParser);
    }

    @Override
    public boolean autoInit() {
        return false;
    }

    @Override
    public boolean shouldReconnect() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void connect() throws IOException {
    }

    public void start(String recDate, File recFile, RecordingsManagerState s, boolean startFeedParseTask) throws FileNotFoundException {
        // The file is read through a 512000-byte buffer.
        channelIS = new BufferedInputStream(new FileInputStream(recFile), 512000);

        // Reset so the first timestamp of the new recording counts as later than the clock.
        s.feedState.lastTimeNano = 0;
        // recDate must be in yyyyMMdd form; it is the recording directory's name.
        Date recDateDate = DateUtils.stringToDate("yyyyMMdd", recDate);
        MarketTimeManager.instance.marketTimeChanged(recDateDate.getTime());

        if (startFeedParseTask) {
            // The thread name carries the feed type, which tells the listener threads apart.
            Thread thread = new Thread(getParseFeedTask(), "XENBS-" + feedType + "-Listener");
            thread.start();
        }

        // Reached only if the file opened, because a FileNotFoundException leaves the flag false.
        loggedIn = true;
    }
}
