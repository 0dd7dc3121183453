/*
 * Builds the feed for an India feed handler according to the configured K300 feed source. The
 * Manager source sets up the handler type's recordings manager with an India loader and gives its
 * player an IndiaRecordingsChanger. It then attaches either the simulation hook or a recordings
 * UI, and returns the changer's player feed. Every other source takes the live path.
 */
package com.dorrovan.mmm.api.india;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.india.player.IndiaRecordingsChanger;
import com.dorrovan.mmm.api.india.player.IndiaRecordingsLoader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.apache.log4j.Logger;

public class IndiaFeedFactory {

	private static final Logger log = Logger.getLogger(IndiaFeedFactory.class);

    public static IndiaFeed create(IndiaFeedHandler fh) {
        GlobalProperties gp = GlobalProperties.getInstance();
        K300FeedSource feedSource = gp.getK300FeedSource();
        log.error("Creating IndiaFeed. ");
        try {
            switch (feedSource) {
                case Live:
                    return createLiveFeed();
                case Manager:
                    return createManagerFeed(fh);
                default:
                    return createLiveFeed();
            }
        } catch (Exception e) {
            // Any failure from either path, checked or not, comes out as a fatal PlatformException
            // with the cause attached.
            throw new PlatformException("Error Setting up India Feed. ", ExceptionSeverity.fatal, e);
        }
    }

    private static IndiaFeed createLiveFeed() throws Exception {
    	throw new UnsupportedOperationException("India live feed not implemented");
    }

    private static IndiaFeed createManagerFeed(IndiaFeedHandler fh) {
        RecordingsManager manager = RecordingsManager.getInstance(fh.getFeedHandlerType());
        manager.initialize(new IndiaRecordingsLoader());

        IndiaRecordingsChanger changer = new IndiaRecordingsChanger(fh);
        // The player starts and stops recordings through this changer, which wraps the same feed
        // returned below, so the handler and the player drive one feed object.
        manager.player.init(changer, fh.getModuleManager(), fh.getMarketsManager());
        manager.player.initHistoryModel(fh);
        if (GlobalProperties.getInstance().isSimulationServerMode()) {
            SequentialPlayBack.instance().createRecordingUIHook(manager);
        } else {
            RecordingsUI ui = new RecordingsUI(manager);
        }
        return changer.initialFeed();
    }
}
