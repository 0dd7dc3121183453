/*
 * Builds playback feeds in place of live ones. Creating the reference info feed sets up the
 * recordings manager, loader and UI, and it stores the changer. The delta and trade factory
 * methods then dereference that changer, so the reference feed must be created first. Snapshots
 * get an empty feed that does nothing. Delta and trade requests both return the one multi-stream
 * feed held by the changer. Each call registers its address and port there.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.xetra.enbs.XENBSFeedHandler;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeedFactory;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.utils.GlobalProperties;

public class XENBSManagerFeedFactory extends XENBSFeedFactory {
    /**
     * Assigned by createReferenceInfoFeed. It stays null until that method has run.
     */
    public XENBSRecordingsChanger changer;

    public XENBSManagerFeedFactory() {
    }

    @Override
    public XENBSFeed createReferenceInfoFeed(XENBSTemplatesProvider templatesProvider, XENBSMessageParser fastMsgParser_, XENBSFeedHandler fh) {
        // Recordings Manager
        RecordingsManager recordingsManager = RecordingsManager.getInstance(fh.getFeedHandlerType());
        recordingsManager.initialize(new XENBSRecordingsLoader());
        this.changer = new XENBSRecordingsChanger(fh);
        // The player is given the changer, so starting or stopping a recording goes through
        // XENBSRecordingsChanger.
        recordingsManager.player.init(changer, fh.getModuleManager(), fh.getMarketsManager());
        // In simulation server mode the manager is hooked into SequentialPlayBack. Otherwise a
        // separate RecordingsUI is created with the "Xetra-" label.
        if (GlobalProperties.getInstance().isSimulationServerMode()) {
            SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
        } else {
            new RecordingsUI(recordingsManager, "Xetra-");
        }

        return changer.createReferenceInfoFeed(templatesProvider, fastMsgParser_);
    }

    @Override
    public XENBSFeed createSnapshotInfoFeed(XENBSTemplatesProvider templatesProvider, XENBSMessageParser fastMsgParser_, String address, int port) {
        return new XENBSEmptyPlayerFeed();
    }

    @Override
    public XENBSFeed createDeltaInfoFeed(XENBSTemplatesProvider templatesProvider, XENBSMessageParser fastMsgParser_, String address, int port) {
        // Trade info uses the same call with a different feed type, so both return the same shared
        // instance.
        return changer.createDeltaOrATPFeed(templatesProvider, XENBSFeedType.DeltaInfoFeed, fastMsgParser_, address, port);
    }

    @Override
    public XENBSFeed createTradeInfoFeed(XENBSTemplatesProvider templatesProvider, XENBSMessageParser fastMsgParser_, String address, int port) {
        return changer.createDeltaOrATPFeed(templatesProvider, XENBSFeedType.TradeInfoFeed, fastMsgParser_, address, port);
    }
}
