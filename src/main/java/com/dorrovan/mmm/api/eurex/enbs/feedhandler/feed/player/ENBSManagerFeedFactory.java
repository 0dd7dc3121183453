package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandler;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeedFactory;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * This is an implementation of {@link ENBSFeedFactory} that allows to replay the Full-Depth data feed based on recorded files.<br>
 * The delta feeds are switched between recordings through an {@link ENBSRecordingsChanger}.
 *
 */
public class ENBSManagerFeedFactory extends ENBSFeedFactory {
    public ENBSRecordingsChanger changer;
    
    /**
     * This must be called before createDeltaInfoFeed, since it creates the changer that the delta
     * feeds are built from.
     */
    @Override
    public ENBSFeed createReferenceInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, ENBSFeedHandler fh) {
        // Set up the RecordingsManager...
        RecordingsManager recordingsManager = RecordingsManager.getInstance(fh.getFeedHandlerType());
        recordingsManager.initialize(new ENBSRecordingsLoader());
        changer = new ENBSRecordingsChanger(fh);
        recordingsManager.player.init(changer, fh.getModuleManager(), fh.getMarketsManager());
        // In simulation server mode playback is driven through the sequential playback hook;
        // otherwise a recordings window is opened.
        if (GlobalProperties.getInstance().isSimulationServerMode()) { // Simulation mode
            SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
        } else {
            new RecordingsUI(recordingsManager, "ENBS-");
        }
        return changer.createReferenceInfoFeed(templatesProvider, fastMsgParser);
    }
    
    public ENBSFeed createSnapshotInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask) {
        // A new no-op feed is returned on every call, and the address, port and mask are ignored.
        return new ENBSEmptyPlayerFeed(); // SnapshotInfoFeed is not available when replaying recorded files
    }
    
    public ENBSFeed createDeltaInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port, int portMask) {
        // Every delta feed returned here is the same multi-player instance; the port mask is not
        // passed on.
        return changer.createDeltaInfoFeed(templatesProvider, fastMsgParser, address, port);
    }
}
