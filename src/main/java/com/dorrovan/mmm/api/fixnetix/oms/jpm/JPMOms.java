/*
 * Connects an order-management session to the JPM FIX feed and reports itself connected only after
 * two separate events. One is the feed handler's connection, which prepares per-future order
 * templates and registers tradables by symbol; the other is this object's own connected callback.
 * Each event sets its flag and calls tryToInit, so notifyConnected runs once both flags are true,
 * whichever event comes first. connect opens the live feed and starts a listener thread when the
 * feed asks for auto-init. A single executor built in the constructor is returned for every
 * account.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.fix.symbology.FixnetixSymbolProvider;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMLiveFeed;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.CancelOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.NewOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.UpdateOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.oe.JPMOrdersExecutor;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.parsers.JPMPrivateFeedParser;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMFutureExt;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

import java.util.Collection;

import org.apache.log4j.Logger;

public class JPMOms extends OMS<FeedHandler> implements ConnectionListener {

    private static final Logger log = Logger.getLogger(JPMOms.class);

    private final JPMOrdersExecutor executor;
    public final JPMLiveFeed feed;

    /**
     * isConnected follows connect and disconnect alone; the other two flags only gate tryToInit.
     */
    private boolean feedHandlerConnected = false;
    private boolean omsConnected = false;
    private boolean isConnected = false;

    public JPMOms(FeedHandler feedHandler) {
        super(feedHandler);
        this.feed = new JPMLiveFeed(new JPMPrivateFeedParser(this));
        this.executor = new JPMOrdersExecutor(this);

        // Runs when the feed handler connects: each future of each future market gets new, update
        // and cancel message templates built from the live feed's account and IDs and the future's
        // maturity string, then every tradable with a symbol is registered.
        feedHandler.registerConnectionListener(new ConnectionListener() {
            @Override
            public void connected() {
                try {
                    Collection<FutureMarket> futMarkets = marketsManager.getFutureMarkets();
                    for (FutureMarket futMarket : futMarkets) {
                        Collection<Future> futures = futMarket.getFutures();
                        for (Future future : futures) {
                            MonthSettingsImpl monthSettings = future.getMonthSettings();
                            String mmy = JPMonthSettingsExt.getYYYYMMString(monthSettings);
                            NewOrder newOrder = new NewOrder(JPMLiveFeed.account, JPMLiveFeed.senderCompID, JPMLiveFeed.senderSubID, JPMLiveFeed.targetCompID, mmy);
                            UpdateOrder updateOrder = new UpdateOrder(JPMLiveFeed.account, JPMLiveFeed.senderCompID, JPMLiveFeed.senderSubID, JPMLiveFeed.targetCompID, mmy);
                            CancelOrder cancelOrder = new CancelOrder(JPMLiveFeed.senderCompID, JPMLiveFeed.senderSubID, JPMLiveFeed.targetCompID, mmy);
                            future.jpmExt = new JPMFutureExt(newOrder, updateOrder, cancelOrder);
                        }
                    }
                    FixnetixSymbolProvider symbolProvider = new FixnetixSymbolProvider();
                    for (Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
                        String symbol = symbolProvider.getSymbol(tradable);
                        // A tradable without a symbol is skipped with a warning, so it is not
                        // registered under any symbol.
                        if (symbol != null) {
                            registerTradable(symbol, tradable);
                        } else {
                            log.warn("No symbol for tradable: " + tradable.getId());
                        }
                    }
                } finally {
                    // Inside finally, so a failure while building templates or registering symbols
                    // still marks the feed handler connected and lets init go ahead; the exception
                    // itself still propagates.
                    feedHandlerConnected = true;
                    tryToInit();
                }
            }
        });
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.JPM;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        return executor;
    }


    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void connect() {
        try {
            feed.connect(this);
            // Set only after feed.connect returns; any exception leaves it false and is rethrown
            // as a fatal PlatformException.
            isConnected = true;

            // When the feed does not auto-init, listen must be called separately, or no thread
            // runs the parse task.
            if (feed.autoInit()) {
                listen();
            }

        } catch (Exception ex) {
            throw new PlatformException("Error trying to connect to JPM Conn.", ExceptionSeverity.fatal, ex);
        }
    }

    public void listen() {
        // Each call starts a new thread running the feed's parse task.
        Thread thread = new Thread(feed.getParseFeedTask(), "JPMListener");
        thread.start();
    }

    @Override
    public void disconnect() {
        try {
            // Disconnect failures are only logged, and isConnected then stays true because its
            // assignment is skipped.
            feed.disconnect();
            isConnected = false;
        } catch (Exception ex) {
            log.error("Error trying to disconnect JPMFeed.", ex);
        }
    }

   @Override
   public void connected() {
       // Marks the OMS side of the two conditions that tryToInit waits for.
       omsConnected = true;
       tryToInit();
   }

   private void tryToInit() {
       if (feedHandlerConnected && omsConnected) {
           notifyConnected();
       }
   }

}
