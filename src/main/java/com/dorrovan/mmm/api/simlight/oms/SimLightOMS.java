/*
 * Simulated OMS that keeps one SimLightQuotesBook per tradable in its simExt field and routes feed
 * and order events to it. The constructor merges the feed handlers into one, picks the private
 * feed connector from a global property, and registers listeners that forward tickers, per-level
 * bid/ask changes and closing trading phases to the affected tradable's book. Books are created
 * for every tradable in connected() and, in feedSubscriptionChanged(), only for tradables still
 * without one. Feed listeners skip tradables with no book, so feed events arriving before a book
 * exists are dropped. Order approvals, deletions and rejections go to the order's book, and
 * cleanUp() clears every book.
 */
package com.dorrovan.mmm.api.simlight.oms;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.MultipleFeedHandlers;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.simlight.light.SimLightOrdersExecutor;
import com.dorrovan.mmm.api.simlight.light.privatefeed.MarketPlayerThreadPFD;
import com.dorrovan.mmm.api.simlight.light.privatefeed.PrivateFeedConnector;
import com.dorrovan.mmm.api.simlight.light.privatefeed.SingleIndependentThreadPFD;
import com.dorrovan.mmm.api.simlight.light.util.SimLightQuotesBook;
import com.dorrovan.mmm.api.simlight.light.util.SimLightSimulationBehaviorParams;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Collection;

/**
 * Simulated OMS.<br>
 * A {@link SimLightQuotesBook} is attached to each {@link Tradable} on {@link #connected()} and
 * {@link #feedSubscriptionChanged()}; ticker, bid/ask, trading phase and order approval events are forwarded to it.<br>
 * {@link #connect()} and {@link #disconnect()} only toggle the connected flag.
 */
public class SimLightOMS extends OMS<FeedHandler> implements ConnectionListener {

    /**
     * parameters overriding API behavior.<br>
     */
    private final SimLightSimulationBehaviorParams simParams = new SimLightSimulationBehaviorParams();

    private PrivateFeedConnector connector;

    public SimLightOMS(FeedHandler... feedHandlers) {

        // One handler is used as is; two or more are combined into a MultipleFeedHandlers so the
        // listeners below need registering only once.
        super(feedHandlers.length == 1 ? feedHandlers[0] :
                new MultipleFeedHandlers(feedHandlers));

        // This connector is shared: every orders executor from createRealOrdersExecutor gets it,
        // and getConnector() hands it to the deals generator for deal notifications.
        this.connector = GlobalProperties.getInstance().isSimLightSingleIndependentThreadPFD() ?
                new SingleIndependentThreadPFD() :
                new MarketPlayerThreadPFD();

        // Registers this OMS as the feed's ConnectionListener, the interface whose connected()
        // builds the quote books.
        feedHandler.registerConnectionListener(this);
        feedHandler.registerLast(new TickerChangeListener() {

            @Override
            public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
                // simExt stays null until connected() or feedSubscriptionChanged() attaches a
                // book, so tickers for such tradables are ignored.
                if (ticker.getTradable().simExt != null) {
                    SimLightQuotesBook simLightQuotesBook = (SimLightQuotesBook) ticker.getTradable().simExt;
                    simLightQuotesBook.tickerChanged(ticker, timestamp);
                }
            }
        });
        feedHandler.registerLast(new RawBidAskChangeListener() {

            // Only the per-level overloads below feed the book; these whole-array overloads are
            // intentionally left empty.
            @Override
            public void bidChanged(Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes,
                                   boolean tickerDriven, boolean implied) {
                // N/A
            }

            @Override
            public void askChanged(Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes,
                                   boolean tickerDriven, boolean implied) {
                // N/A
            }

            @Override
            public void bidChanged(Tradable tradable, BarakTimestamp timestamp, QuoteAction qAction, int layer, float price,
                                   int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes,
                                   NativeQuote[] newQuotes) {
                // The book is always called with layer 0, whatever layer the feed reports.
                if (tradable.simExt != null) {
                    SimLightQuotesBook simLightQuotesBook = (SimLightQuotesBook) tradable.simExt;
                    simLightQuotesBook.bidChanged(tradable, timestamp, qAction, 0, price, amountDelta, newAmount, tickerDriven,
                            oldQuotes, newQuotes);
                }
            }

            @Override
            public void askChanged(Tradable tradable, BarakTimestamp timestamp, QuoteAction qAction, int layer, float price,
                                   int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
                if (tradable.simExt != null) {
                    SimLightQuotesBook simLightQuotesBook = (SimLightQuotesBook) tradable.simExt;
                    simLightQuotesBook.askChanged(tradable, timestamp, qAction, 0, price, amountDelta, newAmount, tickerDriven,
                            oldQuotes, newQuotes);
                }
            }
        });
        feedHandler.registerLast(new TradingPhaseChangeListener() {
            @Override
            public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {
                // Only a stock market whose changed type is stock and whose new phase is Closed or
                // Birurim triggers the closing run, which then covers every stock in that market;
                // for example a Birurim change on such a market runs it once per stock.
                if (market.isStockMarket()) {
                    if (TradableType.stock.equals(marketType) && (TradingPhase.Closed.equals(newTradingPhase)
                            || TradingPhase.Birurim.equals(newTradingPhase))) {
                        executeTradesOnBasketAuctionClose((StockMarket) market);
                    }
                }
            }

            @Override
            public void tradingPhaseChanged(Tradable tradable) {
                // The per-tradable variant reads the phase from the tradable itself and reacts to
                // Closed only, not to Birurim.
                if (tradable.isStock() && TradingPhase.Closed.equals(tradable.getTradingPhase())/*this is a Closed notification*/) {
                    executeTradesOnBasketAuctionClose((Stock) tradable);
                }
            }

        });
        // Listens to this OMS's own order events; of these, only approvals reach the book.
        this.register(new OrderChangeListener() {
            @Override
            public void orderApproved(Order order) {
                // Relies on the order's tradable already having a book, that is, on connected() or
                // feedSubscriptionChanged() having run for it.
                SimLightQuotesBook simQuotesBook = (SimLightQuotesBook) order.getTradable().simExt;
                simQuotesBook.orderApproved(order);
            }

            @Override
            public void orderModified(Order order) {
            }

            @Override
            public void orderDeleted(Order order) {
            }

            @Override
            public void orderCancledFailure(Order order) {
            }
        });

        isSim = true;

    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.SimLight;
    }

    /**
     * @return reference to API behavior preferences
     */
    public SimLightSimulationBehaviorParams getSimParams() {
        return simParams;
    }

	@Override
	protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
		// Each account gets its own executor, but all of them share this OMS and its single
		// connector.
		return new SimLightOrdersExecutor(this, connector);
	}

    /**
     * connect() and disconnect() only flip this flag; no link is opened or closed.
     */
    public boolean isConnected = false;
    @Override
    public void connect() {
    	isConnected = true;
    }
    
    @Override
    public void disconnect() {
    	isConnected = false;
    }

    @Override
    public void connected() {
    	// init tradables
    	Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
        // One deals generator is shared by every book created in this pass.
        SimLightDealsGenerator simLightDealsGenerator = new SimLightDealsGenerator(this);
    	for (Tradable tradable : allTradables) {
            // Any existing book is replaced, so a repeated connected() discards the previous
            // books' state.
            tradable.simExt = new SimLightQuotesBook(tradable, simParams, simLightDealsGenerator, this);
    	}
        
    	// Listeners are notified only after every tradable has a book, so event handling that
    	// starts on connection finds one.
    	notifyConnected();
    }
    
    @Override
    public void orderDeleted(Order order, OMSAccount omsAccount) {
        // The base OMS handles the deletion first; the book then drops the order, and the order's
        // sim extension is marked deleted.
        super.orderDeleted(order, omsAccount);
    	SimLightQuotesBook simQuotesBook = (SimLightQuotesBook) order.getTradable().simExt;
    	simQuotesBook.orderDeleted(order);    	
        order.simExt.deleted = true;
    }
    
    @Override
    public void orderRejected(Order order, OMSAccount omsAccount) {
        super.orderRejected(order, omsAccount);
        // A rejection is removed from the book the same way as a deletion, but the order's sim
        // extension is not marked deleted.
        SimLightQuotesBook simQuotesBook = (SimLightQuotesBook) order.getTradable().simExt;
        simQuotesBook.orderDeleted(order);
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }
    
    @Override
    public void cleanUp() {
    	super.cleanUp();
    	Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
    	for (Tradable tradable : allTradables) {
    		// Tradables that never got a book are skipped.
    		if (tradable.simExt != null) {
    		    ((SimLightQuotesBook) tradable.simExt).clear();
    		}
    	}
    }

    /**
     * @return {@link #connector}
     */
    public PrivateFeedConnector getConnector() {
        return connector;
    }

    @Override
    public void feedSubscriptionChanged() {
        super.feedSubscriptionChanged();
        Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
        SimLightDealsGenerator simLightDealsGenerator = new SimLightDealsGenerator(this);
        for (Tradable tradable : allTradables) {
        	// Unlike connected(), existing books are kept with their state; only newly subscribed
        	// tradables get a fresh book.
        	if (tradable.simExt == null) {
                tradable.simExt = new SimLightQuotesBook(tradable, simParams, simLightDealsGenerator, this);
        	}
        }
    }

    private void executeTradesOnBasketAuctionClose(StockMarket market) {
        for (Stock stock : market.getAllTradables()) {
            // Each stock's own book executes its pending trades at that stock's closing price.
            executeTradesOnBasketAuctionClose(stock);
        }
    }

    private void executeTradesOnBasketAuctionClose(Stock stock) {
        // A stock without a book has nothing to execute and is skipped.
        if (stock.simExt != null) {
            ((SimLightQuotesBook) stock.simExt).executeTradesOnBasketAuctionClose(stock.getClosingPrice());
        }
    }

}
