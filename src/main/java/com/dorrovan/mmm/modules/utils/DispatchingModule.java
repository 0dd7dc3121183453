/*
 * Fans market-data, order, quote, deal, options-market, ticker and shutdown callbacks out to
 * listeners, keeping one Header list for each kind of event. Each add method returns the Node that
 * holds the listener, and the matching remove method takes that node as its handle. Every dispatch
 * walks its list from header.next() until it reaches the header again, calling listeners in list
 * order on the caller's thread. After super.connected(), connected() runs the module-initialized
 * fan-out.
 */
package com.dorrovan.mmm.modules.utils;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarketEventsListener;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Set;

public class DispatchingModule<T extends Tradable, Y extends ModuleContext> extends ModuleImpl<T, Y> implements
        ModuleInitializedListener, OptionsMarketEventsListener {

    /**
     * Each Header is the start of a list. next() gives the first listener node, and reaching a
     * node whose isNotHeader() is false ends a walk.
     */
    private final Header<ModuleInitializedListener> onModuleInitialized = new Header<>();

    private final Header<ModuleStateListener> onModuleStateChange = new Header<>();

    private final Header<TradableChangeListener<T>> onTradableChange = new Header<>();

    private final Header<ImpliedChangeListener<T>> onImpliedChange = new Header<>();

    private final Header<OrderChangeListener> onOrderChange = new Header<>();

    private final Header<QuoteChangeListener> onQuoteChange = new Header<>();

    private final Header<DealHappenedListener> onDealHappened = new Header<>();

    private final Header<OptionsMarketEventsListener> onOptionsMarketChange = new Header<>();

    private final Header<TickerChangeListener> onTickerChange = new Header<>();

    /**
     * Shutdown listeners reuse ValueChangeListener and are always called with null, so the call
     * itself is the signal.
     */
    private final Header<ValueChangeListener<Object>> onAppShutdown = new Header<>();

    private final Header<AtomicChangeListener<T>> onAtomicChange = new Header<>();

    public DispatchingModule(Y context) {
        super(context);

    }

    /**
     * super.connected() finishes before any moduleInitialized listener is called.
     */
    @Override
    public void connected()
    {
        super.connected();
        moduleInitialized();
    }

    /**
     * This dispatcher creates no tradable groups; calling this without an override throws
     * UnsupportedOperationException.
     */
    @Override
    public Set<TradableGroup> createTradableGroups()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Final, like the tradable, implied, atomic, order, deal, state and options-market
     * dispatchers, so subclasses cannot change how those events fan out. The quote, ticker and
     * shutdown dispatchers can still be overridden.
     */
    @Override
    public final void moduleInitialized()
    {
        for (Node<ModuleInitializedListener> n = onModuleInitialized.next(); n.isNotHeader(); n = n.next()) {
            n.value.moduleInitialized();
        }
    }

    /**
     * Passes the same on flag to every state listener in list order.
     */
    public final void moduleStateChanged(boolean on)
    {
        for (Node<ModuleStateListener> n = onModuleStateChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.moduleStateChanged(on);
        }
    }

    /**
     * Appends, so this listener runs after every listener already registered. Keep the returned
     * node to unregister it later.
     */
    public Node<TradableChangeListener<T>> addTradableChangedListener(TradableChangeListener<T> listener)
    {
        return onTradableChange.addLast(listener);
    }

    /**
     * Prepends. For example, if A and B are added last and then C is added first, a dispatch calls
     * C, then A, then B.
     */
    public Node<TradableChangeListener<T>> addTradableChangedListenerFirst(TradableChangeListener<T> listener)
    {
        return onTradableChange.addFirst(listener);
    }

    /**
     * Only calls remove() on the node; nothing checks that the node came from onTradableChange.
     */
    public void removeTradableChangedListener(Node<TradableChangeListener<T>> listener)
    {
        listener.remove();
    }

    /**
     * Passes the same tradable, change and timestamp to each listener. An exception from one
     * listener stops the walk and reaches the caller, so later listeners miss the event.
     */
    @Override
    public final void tradableChanged(T tradable, BidAskChange bidAskChange, BarakTimestamp timestamp)
    {
        for (Node<TradableChangeListener<T>> n = onTradableChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.tradableChanged(tradable, bidAskChange, timestamp);
        }
    }

    /**
     * Implied changes keep their own list, separate from tradable changes, and follow the same
     * append and prepend ordering.
     */
    public Node<ImpliedChangeListener<T>> addImpliedChangedListener(ImpliedChangeListener<T> listener)
    {
        return onImpliedChange.addLast(listener);
    }

    public Node<ImpliedChangeListener<T>> addImpliedChangedListenerFirst(ImpliedChangeListener<T> listener)
    {
        return onImpliedChange.addFirst(listener);
    }

    public void removeImpliedChangedListener(Node<ImpliedChangeListener<T>> listener)
    {
        listener.remove();
    }

    @Override
    public final void impliedChanged(T tradable, BidAskChange bidAskChange, BarakTimestamp timestamp)
    {
        for (Node<ImpliedChangeListener<T>> n = onImpliedChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.impliedChanged(tradable, bidAskChange, timestamp);
        }
    }

    public Node<AtomicChangeListener<T>> addAtomicChangeListener(AtomicChangeListener<T> listener)
    {
        return onAtomicChange.addLast(listener);
    }

    public Node<AtomicChangeListener<T>> addAtomicChangeListenerFirst(AtomicChangeListener<T> listener)
    {
        return onAtomicChange.addFirst(listener);
    }

    /**
     * Takes a node of any AtomicChangeListener type, raw or parameterised, and only calls remove()
     * on it.
     */
    public void removeAtomicChangedListener(Node<? extends AtomicChangeListener> listener)
    {
        listener.remove();
    }

    /**
     * Atomic changes carry an AtomicChange instead of a BidAskChange but are dispatched the same
     * way.
     */
    @Override
    public final void atomicChange(T tradable, AtomicChange atomicChange, BarakTimestamp timestamp)
    {
        for (Node<AtomicChangeListener<T>> n = onAtomicChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.atomicChange(tradable, atomicChange, timestamp);
        }
    }

    /**
     * One list serves all three order callbacks below, and each callback walks it in the same
     * order.
     */
    public Node<OrderChangeListener> addOrderChangedListener(OrderChangeListener listener)
    {
        return onOrderChange.addLast(listener);
    }

    public void removeOrderChangedListener(Node<OrderChangeListener> listener)
    {
        listener.remove();
    }

    @Override
    public final void orderApproved(Order order)
    {
        for (Node<OrderChangeListener> n = onOrderChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.orderApproved(order);
        }
    }

    @Override
    public final void orderDeleted(Order order)
    {
        for (Node<OrderChangeListener> n = onOrderChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.orderDeleted(order);
        }
    }

    @Override
    public final void orderCancledFailure(Order order)
    {
        for (Node<OrderChangeListener> n = onOrderChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.orderCancledFailure(order);
        }
    }

    /**
     * Deals reported here use onDealHappened, which is separate from the quoteDealHappened
     * callbacks of quote listeners.
     */
    public Node<DealHappenedListener> addDealHappenedListener(DealHappenedListener listener)
    {
        return onDealHappened.addLast(listener);
    }

    public void removeDealHappenedListener(Node<DealHappenedListener> listener)
    {
        listener.remove();
    }

    @Override
    public final void dealHappened(Deal deal)
    {
        for (Node<DealHappenedListener> n = onDealHappened.next(); n.isNotHeader(); n = n.next()) {
            n.value.dealHappened(deal);
        }
    }

    public Node<QuoteChangeListener> addQuoteChangedListener(QuoteChangeListener listener)
    {
        return onQuoteChange.addLast(listener);
    }

    public void removeQuoteChangedListener(Node<QuoteChangeListener> listener)
    {
        listener.remove();
    }

    /**
     * Not final, unlike the order dispatchers, so a subclass may override quote dispatch. An
     * override that does not call super leaves the quote listeners uncalled.
     */
    @Override
    public void quoteApproved(TwoSidedQuote quote)
    {
        for (Node<QuoteChangeListener> n = onQuoteChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.quoteApproved(quote);
        }
    }

    @Override
    public void quoteModified(TwoSidedQuote quote)
    {
        for (Node<QuoteChangeListener> n = onQuoteChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.quoteModified(quote);
        }
    }

    @Override
    public void quoteCancelled(TwoSidedQuote quote)
    {
        for (Node<QuoteChangeListener> n = onQuoteChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.quoteCancelled(quote);
        }
    }

    @Override
    public void quoteCancelledFailure(TwoSidedQuote quote)
    {
        for (Node<QuoteChangeListener> n = onQuoteChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.quoteCancelledFailure(quote);
        }
    }

    /**
     * A deal reported through a quote goes to quote listeners only, not to onDealHappened.
     */
    @Override
    public void quoteDealHappened(Deal deal)
    {
        for (Node<QuoteChangeListener> n = onQuoteChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.quoteDealHappened(deal);
        }
    }

    /**
     * This module implements OptionsMarketEventsListener itself, and its two callbacks relay to
     * the listeners added here.
     */
    public Node<OptionsMarketEventsListener> addOptionsMarketEventsListener(OptionsMarketEventsListener listener)
    {
        return onOptionsMarketChange.addLast(listener);
    }

    public void removeOptionsMarketEventsListener(Node<OptionsMarketEventsListener> listener)
    {
        listener.remove();
    }

    @Override
    public final void marketAndBSCalculated(OptionsMarket optionsMarket)
    {
        for (Node<OptionsMarketEventsListener> n = onOptionsMarketChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.marketAndBSCalculated(optionsMarket);
        }
    }

    @Override
    public final void skewReloaded(OptionsMarket optionsMarket)
    {
        for (Node<OptionsMarketEventsListener> n = onOptionsMarketChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.skewReloaded(optionsMarket);
        }
    }

    public Node<TickerChangeListener> addTickerChangedListener(TickerChangeListener listener)
    {
        return onTickerChange.addLast(listener);
    }

    public void removeTickerChangedListener(Node<TickerChangeListener> listener)
    {
        listener.remove();
    }

    /**
     * Overridable like the quote dispatchers; each listener gets the same ticker and timestamp.
     */
    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp timestamp)
    {
        for (Node<TickerChangeListener> n = onTickerChange.next(); n.isNotHeader(); n = n.next()) {
            n.value.tickerChanged(ticker, timestamp);
        }
    }

    /**
     * Returns the node like the other add methods; shutdown listeners run in the order they were
     * added.
     */
    public Node<ValueChangeListener<Object>> addAppShutdownListener(ValueChangeListener<Object> listener)
    {
        return onAppShutdown.addLast(listener);
    }

    /**
     * Every listener's valueChanged receives null, so a listener that reads the argument must
     * expect null.
     */
    @Override
    public void onAppShutdown()
    {
        for (Node<ValueChangeListener<Object>> n = onAppShutdown.next(); n.isNotHeader(); n = n.next()) {
            n.value.valueChanged(null);
        }
    }

}
