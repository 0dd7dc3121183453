/*
 * Wraps one feed's playback. It owns the state object handed to the changer and registers the CSV
 * writer as a module, plus the market database writer when that is enabled. It also builds a
 * history model once an interactive-data feed connects. init must be called before start or stop,
 * since both use the changer. Starting stops any running playback, resets modules, prices and
 * optionally positions, clears the private feed queue and the feed state, then hands the recording
 * to the changer. The module lock and the market events player are static and shared by all
 * players.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dalrolio.capital.util.popup.SwingClientMessageHandler;
import com.dorrovan.mmm.api.bookChange.AtomicChangesProvider;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player.IDPlayerFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.history.MarketHistoryTool;
import com.dorrovan.mmm.model.markets.history.MarketsHistoryManager;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.research.MarketEventsPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class RecordingsManagerPlayer {

    private static final Logger log = Logger.getLogger(RecordingsManagerPlayer.class);

    /**
     * Exposed as RecordingsManager.s() and passed to changer.start, so playback and settings work
     * on the same object.
     */
    public final RecordingsManagerState s = new RecordingsManagerState();
    private RecordingsChanger changer;
    private ModuleManager moduleManager;
    private MarketsManager marketsManager;
    /**
     * True from a successful changer start until the next stop; resume paths and togglePause
     * require it.
     */
    protected boolean feedActive = false;
    /**
     * Set only by the connected callback in initHistoryModel.
     */
    MarketsHistoryManager marketsHistoryManager;

    /**
     * Cleared by the first start, so every later start asks the user before restarting.
     */
    private boolean firstPlay = true;
    /**
     * Static, so slow and regular mode calls on any player reach the most recently created events
     * player.
     */
    private static MarketEventsPlayer eventsPlayer = null;
    /**
     * Shared by all players so that two feeds initializing at once cannot both register the same
     * module.
     */
    private static ReentrantLock lock = new ReentrantLock();

    RecordingsManagerPlayer() { }

    /**
     * Registers this feed handler with the singleton CSV writer on every call, but registers the
     * writer as a module only once.
     */
    public void init(RecordingsChanger changer, ModuleManager moduleManager, MarketsManager marketsManager) {
        this.changer = changer;
        this.moduleManager = moduleManager;
        this.marketsManager = marketsManager;
        RecordingsCSVWriter recordingsCSVWriter = RecordingsCSVWriter.getInstance();
        FeedHandler feedHandler = marketsManager.getFeedHandler();
        recordingsCSVWriter.registerFeedHandler(feedHandler);
        // The unlocked check skips locking in the usual case; the check inside the lock stops two
        // threads from both registering.
        if (null == moduleManager.getModule(recordingsCSVWriter.getName())) {
            try {
                lock.lock();
                if (null == moduleManager.getModule(recordingsCSVWriter.getName())) {
                    moduleManager.registerModule(recordingsCSVWriter);
                    log.info("Registered RecordingsCSVWriter");
                }
            } finally {
                lock.unlock();
            }
        }
        if (GlobalProperties.getInstance().isWriteToMarketDatabase()) {
            MarketDataDBPreBulkWriter recordingsDBWriter = MarketDataDBPreBulkWriter.getInstance();
            if (null == moduleManager.getModule(recordingsDBWriter.getName())) {
                try {
                    lock.lock();
                    if (null == moduleManager.getModule(recordingsDBWriter.getName())) {
                        moduleManager.registerModule(recordingsDBWriter);
                        log.warn("Registered MarketDataDBPreBulkWriter");
                    }
                } finally {
                    lock.unlock();
                }
            }
            log.error("Registering AtomicChangesProvider to feed handler " + feedHandler.getFeedHandlerType().name());
            // Added with registerFirst before the database writer registers with the same feed
            // handler.
            feedHandler.registerFirst(AtomicChangesProvider.getInstance());
            recordingsDBWriter.registerFeedHandler(feedHandler);
        }
    }

    /**
     * Only interactive-data feed handlers get a history model. It is rebuilt on each connect,
     * replacing the previous manager and registering another history tool.
     */
    public void initHistoryModel(final FeedHandler feedHandler) {
        if (feedHandler instanceof IDFeedHandler) {
            feedHandler.registerConnectionListener(new ConnectionListener() {
                
                @Override
                public void connected() {
                    IDPlayerFeed feed = (IDPlayerFeed) ((IDFeedHandler)feedHandler).getFeed();
                    marketsHistoryManager = new MarketsHistoryManager();
                    marketsHistoryManager.init(marketsManager.getMasterOfTradables(), feed);
                    MarketHistoryTool marketHistoryTool = new MarketHistoryTool(marketsHistoryManager);
                    moduleManager.registerTool(marketHistoryTool);
                }
            });
        }
    }


    /**
     * Starts playing the given recording, or resumes it if it is paused.
     * A restart after the first play asks the user for confirmation.
     *
     * @throws java.io.FileNotFoundException
     */
    public void start(Recording recording, MarketTimeManager mtm) throws FileNotFoundException {
        PlayerFeedState feedState = s.feedState;
        if (feedActive && feedState.paused && !feedState.stopped) {
            togglePause();
        } else {

            // First time through, or confirmed that they wish to continue, so
            // invoke the start
            if (!firstPlay) {
                if (!SwingClientMessageHandler.askPermission("Are you sure you want to restart the recording?", null)) {
                    return;
                }
            }
            firstPlay = false;
            // Stops the changer and waits 100 ms, so playback is halted before modules and bid/ask
            // data are reset.
            stop();
            Stuff.zzz(100);
            resetApplicationStateBeforeSimulationStart();
            feedState.clear();
            // The market time manager takes this feed state as rtp only when parallel feeds are
            // off.
            if (ParallelFeedManager.instance().isOff()) {
                mtm.rtp = feedState;
            }
            // feedActive is set only after changer.start returns, so it stays false if the start
            // throws.
            changer.start(recording, s, mtm);
            feedActive = true;
        }
    }

    public void createMarketEventPlayer(Recording recording, RecordingsManager recordingsManager){
        // Replaces the static events player and adds it last on this player's feed handler.
        eventsPlayer = new MarketEventsPlayer(recording.getDate(), recordingsManager);
        getMarketManager().getFeedHandler().registerLast(eventsPlayer);
    }

    public void togglePause() {
        PlayerFeedState feedState = PlayerFeedState.getInstance();
        // Pause flips only while a feed is active and not stopped.
        if (feedActive && !feedState.stopped) {
            feedState.paused = !feedState.paused;
        }
    }

    /**
     * This method is used to stop the simulation process.
     */
    public void stop() {
        changer.stop();
        feedActive = false;
    }

    /**
     * Closes all modules, waits 300 ms, resets bid/ask, and resets positions only when clearPos is
     * set.
     */
    private void resetApplicationStateBeforeSimulationStart() {
        moduleManager.closeAllModules("", false);
        Stuff.zzz(300);
        marketsManager.getMasterOfTradables().initBidAsk();
        if (s.clearPos) {
            marketsManager.getMasterOfTradables().initPositions();
        }
        moduleManager.cleanUp();
        PrivateFeedQueue.getInstance().clear();
    }

    public void rewind() {
        try {
            // The static flag is raised even when the early return skips the rewind. Rewinding
            // runs only with a non-empty history queue and the Manager K300 source.
            RecordingsManagerState.changedFilePosition = true;
            if (marketsHistoryManager.getQsize() == 0 || GlobalProperties.getInstance().getK300FeedSource() != K300FeedSource.Manager) {
                return;
            }
            marketsHistoryManager.rewind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public MarketsManager getMarketManager() {
        return marketsManager;
    }

    public void startCSV(File selectedFile) {
       RecordingsCSVWriter.getInstance().start(selectedFile);
    }

    public void stopCSV() {
        RecordingsCSVWriter.getInstance().end();
    }

    public void playRecordingSlowMode() {
        // Both mode switches do nothing until createMarketEventPlayer has run.
        if (eventsPlayer != null) {
            eventsPlayer.playRecordingSlowMode();
        }
    }

    public void playRecordingRegularMode() {
        if (eventsPlayer != null) {
            eventsPlayer.playRecordingRegularMode();
        }
    }
}
