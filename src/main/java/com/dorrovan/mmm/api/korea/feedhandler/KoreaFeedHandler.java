/*
 * Drives the KRX market feed through a chain of callbacks. The feed is chosen from the configured
 * K300 feed source, and connecting it leads to connected, which runs fixed-data processing. When
 * that finishes, fixDataCollected runs login, drops strikes that lack a call or a put, initializes
 * the markets, starts listening and schedules the connected notification. Connect and fixed-data
 * failures are raised as fatal PlatformExceptions, while disconnect failures are only logged.
 */
package com.dorrovan.mmm.api.korea.feedhandler;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.korea.feedhandler.live.KoreaLiveFeed;
import com.dorrovan.mmm.api.korea.feedhandler.player.KoreaPlayerFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;

import org.apache.log4j.Logger;

public class KoreaFeedHandler extends FeedHandler implements ConnectionListener, FixDataCollectedListener 
{
    private static final Logger log = Logger.getLogger(KoreaFeedHandler.class);
    /**
     * Read once at class load, so every instance in the process builds the same kind of feed.
     */
    private static final K300FeedSource feedSource = GlobalProperties.getInstance().getK300FeedSource();

    /**
     * Downstream listeners, ordered by registerFirst and registerLast.
     */
    public final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();

    private final KoreaFeed feed;
    private final LoginHelper loginHelper;

    public KoreaFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData)
    {
        super(tradingConnection, moduleManager, tradableGroups);
        // The feed receives this handler so it can call back into connected and fixDataCollected.
        this.feed = createFeed();
        this.loginHelper = new LoginHelper(loginData,true);
    }

    private KoreaFeed createFeed()
    {
        // Only the Manager source selects the player feed; any other value falls through to the
        // live feed.
        switch (feedSource)
        {
            case Manager:
                return KoreaPlayerFeed.createManagerFeed(this);
            default:
                return new KoreaLiveFeed(this);
        }
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls)
    {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls)
    {
        listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.KRX;
    }

    @Override
    public void connect() {
        try
        {
            feed.connect(this);
        } catch (Exception e) {
            // Any failure while connecting, checked or not, becomes a fatal platform exception.
            throw new PlatformException("Error trying to connect to KRX.", ExceptionSeverity.fatal, e);
        }
    }

    @Override
    public void disconnect() {
        try {
            feed.disconnect();
        } catch (Exception e) {
            // Disconnect errors are logged and swallowed, so the caller's shutdown continues.
            log.error("Error trying to disconnect KRX.", e);
        }
    }

    @Override
    public void connected() {
        try {
            processFixedData();
        } catch (IOException e) {
            throw new PlatformException("Error processing Korea fix data",ExceptionSeverity.fatal, e);
        }
    }

    private void processFixedData() throws IOException {
        // The handler passes itself as the FixDataCollectedListener, so the feed reports
        // completion through fixDataCollected.
        feed.processFixData(this);
    }

    @Override
    public void fixDataCollected() {
        loginHelper.showUI();
        // When login start returns true, the method returns here: markets are not initialized,
        // listening does not start and connected is not notified.
        if (loginHelper.start(marketsManager.getTradableGroups())) return;

        // Pruning runs before initializeMarkets, so markets are built only from strikes that have
        // both a call and a put.
        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);
        marketsManager.initializeMarkets(this);
        feed.startListen();
        // notifyConnected is handed to the global timer with zero delay rather than being run on
        // the calling thread.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        notifyConnected();
                    }
                },0);
    }

}
