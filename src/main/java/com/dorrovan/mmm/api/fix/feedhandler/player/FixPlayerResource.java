/*
 * Feed resource that replays recorded FIX data instead of running a live session. The constructor
 * accepts only six protocol strings and loads both data dictionaries. Its override hooks create
 * the protocol's fix-data and market-data processors through FixProcessorFactory. start
 * initialises the processors from a recording and then sets started, and connect polls on the
 * global timer until started is true before reporting a successful login. disconnect is forwarded
 * to the processors, sending a message does nothing, and no active protocol is reported.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.MarketDataProcessor;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import quickfix.DataDictionary;
import quickfix.Message;

public class FixPlayerResource extends AbstractFixResource {

    protected DataDictionary dataDictionary;
    protected DataDictionary transportDictionary;
    protected FixPlayerFixDataProcessor playerFixDataProcessor;
    protected FixPlayerMarketDataProcessor playerMarketDataProcessor;
    /**
     * Written by start and read by the timer task scheduled in connect.
     */
    protected boolean started = false;

    public FixPlayerResource(FeedHandlerListeners listeners, FixApplicationLoginListener<AbstractFixResource> loginListener, MarketsManager marketsManager, FeedHandler fixFeedHandler, IndexesAndWeights indicesAndWeights, FixDataProcessListener fixDataProcessListener, String quickFixPathSettings, String propertiesFilePath, Predicate<TradableGroup> tradableGroupPredicate, Predicate<Tradable> tradablePredicate) {
        super(listeners, loginListener, marketsManager, fixFeedHandler, fixFeedHandler.getFeedHandlerType(), indicesAndWeights, fixDataProcessListener, quickFixPathSettings, propertiesFilePath, tradableGroupPredicate, tradablePredicate);
        // protocolString comes from the base class. Any value other than TT, NLX, MEFF, MEFF35,
        // BME or Client makes construction fail.
        if (!(protocolString.equals("TT") || protocolString.equals("NLX") || protocolString.equals("MEFF") || protocolString.equals("MEFF35") || protocolString.equals("BME") ||  protocolString.equals("Client"))) throw new PlatformException("Player not supported for fix protocol " + protocolString);

        try {
            // Any load failure is wrapped in a PlatformException, so no resource exists without
            // both dictionaries.
            dataDictionary = FixFeedHandler.loadDataDictionary(quickFixPathSettings);
            transportDictionary = FixFeedHandler.loadTransportDataDictionary(quickFixPathSettings);
        } catch (Exception e) {
            throw new PlatformException("Player could not load data dictionary", e);
        }
    }

    @Override
    protected FixDataProcessor initFixDataProcessor() {
        FixProcessorFactory factory = new FixProcessorFactory();
        // For each of the six accepted protocols, the factory returns a non-null fix-data
        // processor.
        playerFixDataProcessor = factory.createFixData(protocolString);
        return playerFixDataProcessor;
    }

    @Override
    protected MarketDataProcessor initMarketDataProcessor() {
        FixProcessorFactory factory = new FixProcessorFactory();
        // For Client the factory returns null, which is why start and disconnect check this field
        // for null.
        playerMarketDataProcessor = factory.createMarketData(protocolString);
        return playerMarketDataProcessor;
    }

    /**
     * The flag is cleared first, so connect's poll sees true only after the available processors have been
     * initialised from this recording. The fix data processor gets no recordings state; the market
     * data processor does.
     */
    public void start(FixRecording rec, RecordingsManagerState rms) {
        started = false;
        try {
            // initFixDataProcessor must have run first. A null processor here throws an exception
            // that the catch below wraps.
            playerFixDataProcessor.initWithRecording(rec, transportDictionary, dataDictionary, null);
            if (playerMarketDataProcessor != null) playerMarketDataProcessor.initWithRecording(rec, transportDictionary, dataDictionary, rms);
        } catch (Exception e) {
            // On failure started stays false, so connect keeps polling.
            throw new PlatformException("Fix player could not start from recording", e);
        }
        started = true;
    }

    @Override
    public void connect() {
        // poll until a recording has been started, then report a successful login
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
                // Each tick only checks the flag. The task releases itself from the global timer
                // before it notifies the login listener.
                if (started) {
                	GlobalTimer.getInstance().releaseIfTaskExist(this);
                	loginListener.loginSucceeded(FixPlayerResource.this);
                }

			}
		}, 100L, 100L);
       
    }

    @Override
    public void disconnect() {
        // The fix-data processor is always disconnected; the market-data processor only if it
        // exists.
        playerFixDataProcessor.disconnect();
        if (playerMarketDataProcessor != null) playerMarketDataProcessor.disconnect();
    }

    /**
     * Outgoing messages are dropped, because playback has no counterparty.
     */
    @Override
    public void sendMessage(Message message) {

    }

    /**
     * Callers must handle a null protocol.
     */
    @Override
    public FixProtocol getActiveProtocol() {
        return null;
    }
}
