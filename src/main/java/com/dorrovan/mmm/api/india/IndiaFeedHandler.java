/*
 * Feed handler for India that hands all feed work to an IndiaFeed made by the factory, and acts as
 * that feed's connection listener. connect passes itself to the feed; when the feed reports
 * connected, fixed data is loaded. The completion callback then runs login, removes strikes
 * lacking a call or put, initializes markets, subscribes every registered tradable and schedules
 * notifyConnected on the global timer. Listeners registered first or last are kept in the public
 * listeners holder, which the feed reads when dispatching quotes.
 */
package com.dorrovan.mmm.api.india;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFixedDataProcessor;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

public class IndiaFeedHandler extends FeedHandler implements ConnectionListener {
	
	private static final Logger log = Logger.getLogger(IndiaFeedHandler.class);
	
	private final LoginHelper loginHelper;
    private final IndiaFeed feed;

    public final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
    
    public IndiaFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
        super(tradingConnection, moduleManager, tradableGroups);
        // Obtains the India recordings manager before the factory runs; the factory looks up the
        // manager for this handler's type.
        RecordingsManager.getInstance(FeedHandlerType.FeedHandlerTypeEnum.India);

        loginHelper = new LoginHelper(loginData, true);
        // The factory receives this handler while it is still being built, so it can use what
        // super and loginHelper set up, but the feed field is still null during this call.
        feed = IndiaFeedFactory.create(this);

    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.India;
    }

    @Override
    public void connect() {
        try {
            feed.connect(this);
            if (feed.autoInit()) {
                listen();
            }
        } catch (Exception ex) {
            // A failure in connecting, or in starting the listener thread, is fatal.
            throw new PlatformException("Error trying to connect to India.", ExceptionSeverity.fatal, ex);
        }
    }

    public void listen() {
        // Each call starts a new thread running whatever task the feed returns now; the player
        // feed swaps in a fresh task before calling this on a restart.
        new Thread(feed.getParseFeedTask(), "IndiaListener").start();
    }

    @Override
    public void disconnect() {
        try {
            feed.disconnect();
        } catch (Exception ex) {
            // Disconnect errors are only logged, so callers such as the recordings changer's stop
            // carry on.
            log.error("Error trying to disconnect IndiaFeedHandler.", ex);
        }
    }

    @Override
    public void connected() {
        try {
            processFixedData();
        } catch (IOException ex) {
            throw new PlatformException("Error processing India fix data", ExceptionSeverity.fatal, ex);
        }
    }

    private void processFixedData() throws IOException {
        feed.processFixedData(marketsManager, indicesAndWeights, new IDFixedDataProcessor.Listener() {
            @Override
            public void fixDataProcessed() {
                postFixDataProcessing();
            }
        });
    }

    private void postFixDataProcessing() {
        loginHelper.showUI();

        // A true result ends processing here: markets are not initialized, nothing is subscribed
        // and connected listeners are not notified.
        if (loginHelper.start(marketsManager.getTradableGroups()))
            return;

        /**
         * Remove strikes for which we have call or put with missing opposite one.
         */
        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);

        marketsManager.initializeMarkets(this);

        subscribe();

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                // Notification runs from the global timer with zero delay rather than on the
                // fixed-data callback's thread.
                notifyConnected();
            }
        }, 0);
    }

    private void subscribe() {
        Collection<? extends Tradable> registeredTradables = marketsManager.getMasterOfTradables().getAllTradables();

        for (Tradable tradable : registeredTradables) {
            try {
                feed.snapAndSubscribe(tradable.getId());
            } catch (IOException ex) {
                // A failed subscription is reported and the loop goes on with the remaining
                // tradables.
                PlatformUIUtils.reportException(ex, "Subscribe");
            }
        }
    }
}
