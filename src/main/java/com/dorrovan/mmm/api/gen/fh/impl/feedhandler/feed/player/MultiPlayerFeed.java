/*
 * Replays several recorded channels as one feed merged by time. registerFeed adds one PlayerFeed
 * per channel. start opens each channel's file, aligns the market clock to the recording date, and
 * launches a thread running ParseFeedTask. That task reads a first message from every channel. It
 * then either registers this feed with ParallelFeedManager or loops by itself: selectFeed picks
 * the open channel with the earliest timestamp, processMessage advances the shared
 * RecordingsManagerState time and parses, and that channel reads its next message.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public abstract class MultiPlayerFeed implements Feed, ParallelFeed {
    private final static Logger log = Logger.getLogger(MultiPlayerFeed.class);

    private final ParseFeedTask parseFeedTask = new ParseFeedTask();

    protected final FeedType feedType;
    protected final Header<PlayerFeed> feeds;

    /**
     * This is set in start and cleared by disconnect; clearing it stops the local playback loop
     * after the current message.
     */
    private boolean connected;
    /**
     * This is null until selectFeed first runs; readNextMsg, isOpen, getNanosSinceMidnight and
     * processMessage assume it is set.
     */
    private PlayerFeed selectedFeed;
    private RecordingsManagerState state;

    public MultiPlayerFeed(FeedType feedType) {
        this.feeds = new Header<PlayerFeed>();
        this.feedType = feedType;
    }

    protected abstract PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser);

    @Override
    public boolean shouldReconnect() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() throws IOException {
    }

    @Override
    public void readNextMsg() {
        selectedFeed.readNextMsg();
    }

    @Override
    public void disconnect() throws IOException {
        if (connected) {
            connected = false;
        }
    }

    @Override
    public boolean isOpen() {
        return selectedFeed.isOpen();
    }

    @Override
    public long getNanosSinceMidnight() {
        return selectedFeed.getNanosSinceMidnight();
    }

    @Override
    public void processMessage() {
        if (!selectedFeed.open) return;
        Object message = selectedFeed.message;
        // The shared clock moves to this message's time before the parser sees the message.
        skipToTime(selectedFeed.nanosSinceMidnight);
        selectedFeed.processMessageInner(message, selectedFeed.feedIPAndPort);
    }

    @Override
    public boolean selectFeed() {
        // A null value at the first node means there is nothing to select, and false is returned.
        PlayerFeed selectedFeed = feeds.next().value;
        if (null == selectedFeed) {
            return false;
        }
        boolean atLeastOneFeedOpen = selectedFeed.open;
        Node<PlayerFeed> node = feeds.next().next();

        while (node.isNotHeader()) {
            PlayerFeed feed = node.value;
            // An open channel replaces the current choice if the current one is closed, has time
            // -1, or is strictly later. Ties keep the earlier-registered channel. Example: A is
            // closed, B is at 500 and C at 300, so B replaces A and then C wins.
            if (feed.open && (!selectedFeed.open || selectedFeed.nanosSinceMidnight == -1
                || feed.nanosSinceMidnight < selectedFeed.nanosSinceMidnight)) {
                selectedFeed = feed;
                atLeastOneFeedOpen = true;
            }
            node = node.next();
        }
        this.selectedFeed = selectedFeed;
        // The result is true exactly when at least one channel is open, even if the choice stays
        // with the first channel.
        return atLeastOneFeedOpen;
    }

    @Override
    public void setLastMessageTime(long lastMessageTime) {
        state.feedState.lastTimeNano = lastMessageTime;
    }

    /**
     * Channels must be registered before start, which opens files only for feeds present at that
     * moment.
     */
    public synchronized void registerFeed(String feedIPAndPort, Parser parser) {
        PlayerFeed playerFeed = createPlayerFeed(feedIPAndPort, parser);
        if (playerFeed == null) {
            log.error("Missing feed for " + getName() + ", " + feedIPAndPort);
        } else {
            this.feeds.addLast(playerFeed);
            log.info(getName() + " :: Feed registered: " + feedIPAndPort + ", feeds size=" + feeds.size() + ", feedType=" + feedType);
        }
    }

    public void start(RecordingImpl recording, RecordingsManagerState state, MarketTimeManager mtm) throws FileNotFoundException {
        this.state = state;

        Node<PlayerFeed> node = feeds.next();
        while (node.isNotHeader()) {
            PlayerFeed feed = node.value;
            try {
                File recFile = recording.retrieveRecFile(feed.feedIPAndPort);
                // Each channel is read through a 500 KiB buffer. A file that cannot be opened
                // closes only that channel and leaves the others playing.
                feed.channelIS = new BufferedInputStream(new FileInputStream(recFile), (500 * 1024));
                feed.open = true;
            } catch (FileNotFoundException e) {
                log.error(e);
                feed.open = false;
            }
            node = node.next();
        }

        // The clock baseline is reset so that the first positive message timestamp advances it.
        state.feedState.lastTimeNano = 0;

        // The recording's date string is parsed as yyyyMMdd in GMT. The market time is reset only
        // if the manager is uninitialized or on a different day.
        Date recDate = DateUtils.stringToDate("yyyyMMdd", recording.recDate, TimeZone
            .getTimeZone("GMT"));
        DateMidnight recDateMidnight = new DateMidnight(recDate);
        DateMidnight marketDate = new DateMidnight(mtm.getMarketTime());

        if (!mtm.isInitialized() || !recDateMidnight.equals(marketDate)) {
            mtm.marketTimeChanged(recDate.getTime());
        }

        connected = true;
        (new Thread(parseFeedTask, getName() + "Player")).start();
    }

    private class ParseFeedTask implements Runnable {
        public void run() {
            log.info("Starting to listen to " + getName() + " player");
            initFeeds();
            // The delta player waits in 100 ms steps until the pre-bulk DB writer is connected,
            // but only when such a writer exists.
            if (feedType.equals(FeedType.Delta) && MarketDataDBPreBulkWriter.hasInstance()) {
                while(!MarketDataDBPreBulkWriter.getInstance().isConnected()) {
                    Stuff.zzz(100);
                }
            }

            // Each channel is read once so that selectFeed has a message and timestamp to compare
            // for every channel.
            Node<PlayerFeed> node = feeds.next();
            while (node.isNotHeader()) {
                node.value.readNextMsg();
                node = node.next();
            }

            // FixedData always plays on this thread. Other feed types hand their stepping to
            // ParallelFeedManager unless it is off.
            if (!ParallelFeedManager.instance().isOff() && !FeedType.FixedData.equals(feedType)) {
                ParallelFeedManager.instance().registerToParallelFeedManager(MultiPlayerFeed.this);
            } else {
                try {
                    // The loop ends when disconnect is called or every channel has reached its end
                    // or failed.
                    while (connected && selectFeed()) {
                        processMessage();
                        selectedFeed.readNextMsg();
                    }

                    node = feeds.next();
                    while (node.isNotHeader()) {
                        PlayerFeed feed = node.value;
                        if (feed.channelIS != null)
                            feed.channelIS.close();
                        node = node.next();
                    }

                    log.info("No more open " + feedType + " channels " + getName());

                    // With autoplay on, the delta player ends the whole process once its channels
                    // are exhausted. The first eight characters of the selected recording's text
                    // are used as the exit status.
                    if (ParallelFeedManager.instance().isOff() && FeedType.Delta.equals(feedType) && GlobalProperties.getInstance().autoPlay() && !feeds.isEmpty()) {
                        Integer date = new Integer(RecordingsManager.getDefaultInstance().s().selectedRecording.toString().substring(0, 8));
                        log.error("No more open channels. Exiting execution for date " + date);
                        RecordingsManager.getDefaultInstance().stopCSV();
                        System.exit(date);
                    }
                } catch (Exception e) {
                    log.error(e, e);
                    PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + "-" + feedType + " : Exception in parse caused it to disconnect. See log for details.");
                } finally {
                    try {
                        // This runs in finally so that connected is cleared after both normal ends
                        // and exceptions.
                        disconnect();
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                }
            }
        }
    }

    private void initFeeds() {
        Node<PlayerFeed> node = feeds.next();
        while (node.isNotHeader()) {
            node.value.init();
            node = node.next();
        }
    }

    private void skipToTime(long nanosSinceMidnight) {
        // The player thread blocks here in 100 ms steps while playback is paused.
        while (state.feedState.paused) {
            Stuff.zzz(100);
        }
        // The clock moves forward only for positive times later than the last one. Times of 0, -1
        // or earlier values never move it back, but every message still counts in msgCount.
        if (0 < nanosSinceMidnight && nanosSinceMidnight > state.feedState.lastTimeNano) {
            state.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
        }
        state.msgCount++;
    }

}
