/*
 * Turns bid/ask book snapshots and ticker trades into AtomicChange groups and sends each group to
 * the registered listeners. The single shared instance holds one pending group plus its tradable,
 * timestamp and change type. Each side or trade event first calls prepareForChange, which flushes
 * the pending group when isAtomicChangeDone sees a boundary and then records the new context. Side
 * snapshots are diffed old against new into New, Change and Delete sub-changes, each with a
 * placing layer measured from the best price. The group is flushed unless the caller holds it. A
 * tradable's trading-phase change also flushes.
 */
package com.dorrovan.mmm.api.bookChange;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class AtomicChangesProvider implements TradingPhaseChangeListener, RawBidAskChangeListener, TickerChangeListener {
    private static final Logger log = Logger.getLogger(AtomicChangesProvider.class);
    private static AtomicChangesProvider instance = null;

    private AtomicChangeListeners atomicChangeListeners = new AtomicChangeListeners();
    private AtomicChange currentAtomicChange;
    private Tradable currentTradable = null;
    private BarakTimestamp currentChangeTimestamp = null;
    private ChangeType currentChangeType = null;
    
    /**
     * Re-checks null inside the lock on the logger, so callers reaching the lock together run the
     * constructor only once.
     */
    public static AtomicChangesProvider getInstance() {
    	if (instance == null) {
    		synchronized (log) {
    			if (instance == null) {
    				instance = new AtomicChangesProvider();
    				log.info("Created AtomicChangesProvider instance");
    			}
    		}
    	}
    	return instance;
    }

    public boolean register(RegisterLogic registerLogic, AtomicChangeListener atomicChangeListener) {
        // Walks from the header's next node until it returns to the header. It returns false
        // without registering if an equal listener is already present.
        for (Node<AtomicChangeListener> node = atomicChangeListeners.listeners.next(); node.isNotHeader(); node = node.next()) {
            if (node.value.equals(atomicChangeListener))
                return false;
        }

        registerLogic.register(atomicChangeListeners, atomicChangeListener);
        return true;
    }

    /**
     * The per-layer callbacks are ignored; only the snapshot overloads build groups.
     */
    @Override
    public void bidChanged(Tradable tradable, BarakTimestamp timeStamp, QuoteAction qAction, int layer, float price, int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
    }

    @Override
    public void askChanged(Tradable tradable, BarakTimestamp timeStamp, QuoteAction qAction, int layer, float price, int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
    }

    @Override
    public void bidChanged(Tradable tradable, BarakTimestamp timeStamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean holdDispatch, boolean implied) {
        prepareForChange(tradable, ChangeType.getType(BidAsk.bid,implied), timeStamp);
        sideChange(tradable, timeStamp, BidAsk.bid, oldQuotes, newQuotes, holdDispatch, implied);
    }

    @Override
    public void askChanged(Tradable tradable, BarakTimestamp timeStamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean holdDispatch, boolean implied) {
        prepareForChange(tradable, ChangeType.getType(BidAsk.ask,implied), timeStamp);
        sideChange(tradable, timeStamp, BidAsk.ask, oldQuotes, newQuotes, holdDispatch, implied);
    }

    private void prepareForChange(Tradable tradable, ChangeType changeType, BarakTimestamp timestamp) {
        // The flush must run before the fields below are overwritten, because
        // tryToDispatchAtomicChange sends whatever tradable and timestamp are current.
        if(isAtomicChangeDone(tradable, changeType, timestamp)) {
            tryToDispatchAtomicChange();
        }
        if(currentAtomicChange == null)
            currentAtomicChange = new AtomicChange(timestamp.exchangeTimestamp.getSequence());
        currentTradable = tradable;
        currentChangeTimestamp = timestamp;
        currentChangeType = changeType;
    }

    private boolean isAtomicChangeDone(Tradable tradable, ChangeType changeType, BarakTimestamp timestamp) {
        // A boundary occurs when nothing is pending or the tradable differs. It also occurs when
        // the pending group is quotes and the new event is a trade or a type already in the group,
        // such as a second bid snapshot. Otherwise exchange times decide: differing matching times
        // when both exist, else a differing sending time, including a null new one. Without either
        // time, a pending quote group breaks on differing milliseconds. A trade followed by quotes
        // with the same matching time therefore stays in one group.
        return currentTradable == null || !tradable.equals(currentTradable) ||
                currentChangeType == null ||
                (!currentChangeType.isTrade() &&
                		(changeType.isTrade() ||
                				currentAtomicChange.hasChangeType(changeType))) ||
                currentChangeTimestamp == null ||
                (currentChangeTimestamp.exchangeTimestamp.getMatchingTime() != null &&
                        timestamp.exchangeTimestamp.getMatchingTime() != null &&
                        !currentChangeTimestamp.exchangeTimestamp.getMatchingTime().equals(timestamp.exchangeTimestamp.getMatchingTime())) ||
                (currentChangeTimestamp.exchangeTimestamp.getMatchingTime() == null && currentChangeTimestamp.exchangeTimestamp.getSendingTime() != null &&
                        !currentChangeTimestamp.exchangeTimestamp.getSendingTime().equals(timestamp.exchangeTimestamp.getSendingTime())) ||
                (currentChangeTimestamp.exchangeTimestamp.getMatchingTime() == null && currentChangeTimestamp.exchangeTimestamp.getSendingTime() == null &&
                        !currentChangeType.isTrade() &&
                        currentChangeTimestamp.millis != timestamp.millis);
    }

    private void sideChange(Tradable tradable, BarakTimestamp timeStamp, BidAsk side, NativeQuote[] oldQuotes, NativeQuote[] newQuotes,
                            boolean holdDispatch, boolean implied) {
        if(log.isDebugEnabled()) {
            log.debug(tradable.getDisplayString() + " " + side.name() + " change at " +
                    DateUtils.formatFullTime(timeStamp.millis) +
                    "\nOld Quotes:" + Arrays.toString(oldQuotes) +
                    "\nNew Quotes:" + Arrays.toString(newQuotes));
        }

        for (SubAtomicChange subAtomicChange : getSubAtomicChanges(side, implied, oldQuotes, newQuotes)) {
            Integer layer = subAtomicChange.level;
            // removedLayers grows as this loop adds Deletes. With depth 5 and one Delete already
            // added, a level-4 change gives 5 ≥ 5 and is skipped. A null level is never skipped.
            if(layer != null && currentAtomicChange.removedLayers + layer >= tradable.getMarketDepth()) {
                continue;
            }
            currentAtomicChange.add(subAtomicChange);
        }
        // A held side still flushes when the pending type is a non-trade whose side differs from
        // this one.
        if(!holdDispatch ||
                (currentChangeType != null && !currentChangeType.isTrade() && !side.equals(currentChangeType.bidAsk))) {

            tryToDispatchAtomicChange();
        }
    }

    public synchronized void tryToDispatchAtomicChange() {
        // Nothing is sent without a timestamp or when the group is empty. The fields below are
        // reset in every case, and AtomicChangeDispatcher also calls this method to flush.
        if(currentAtomicChange != null && !currentAtomicChange.isEmpty() && currentChangeTimestamp != null) {
            if(log.isDebugEnabled()) {
                log.debug(DateUtils.formatFullTime(currentChangeTimestamp.millis) + " - " + currentTradable.getDisplayString() +
                        " Dispatching " + currentAtomicChange);
            }

            atomicChangeListeners.atomicChange(currentTradable, currentAtomicChange, currentChangeTimestamp);

        }
        currentAtomicChange = null;
        currentTradable = null;
        currentChangeTimestamp = null;
        currentChangeType = null;
    }

    /**
     * Uses currentTradable, so prepareForChange must run first. Levels are array indexes. Example
     * with old bids [10@100, 5@99] and new [10@100, 8@99, 3@98]: the result is Change +3 at 99 on
     * level 1 and New 3 at 98 on level 2, with no Delete.
     */
    private List<SubAtomicChange> getSubAtomicChanges(BidAsk side, boolean implied, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        List<SubAtomicChange> subAtomicChanges = new LinkedList<>();

        // Check for new layers
        int layer = 0;
        for (NativeQuote newQuote : newQuotes) {
            // A zero price marks the end of the filled part of the snapshot.
            if(newQuote.price == 0)
                break;
            boolean foundMatch = false;
            for (NativeQuote oldQuote : oldQuotes) {
                if(oldQuote.price == newQuote.price) {
                    foundMatch = true;
                    if(newQuote.amount != oldQuote.amount) {
                        // The reference is the old best price when its amount is positive,
                        // otherwise the new best price.
                        int placingLayer = getPlacingLayer(currentTradable, side,
                                (oldQuotes[0].amount > 0 ? oldQuotes[0].price : newQuotes[0].price),
                                newQuote.price, implied);
                        subAtomicChanges.add(new SubAtomicChange(UpdateAction.Change, ChangeType.getType(side, implied), newQuote.amount - oldQuote.amount,
                                newQuote.price, layer, placingLayer));
                    }
                    break;
                }
            }
            if(!foundMatch && !newQuote.isVoid()) {
                int placingLayer = getPlacingLayer(currentTradable, side,
                        (oldQuotes[0].amount > 0 ? oldQuotes[0].price : newQuotes[0].price),
                        newQuote.price, implied);
                subAtomicChanges.add(new SubAtomicChange(UpdateAction.New, ChangeType.getType(side, implied), newQuote.amount, newQuote.price,
                        layer, placingLayer));
            }
            layer++;
        }

        // Check for removed layers
        layer = 0;
        for (NativeQuote oldQuote : oldQuotes) {
            if(oldQuote.price == 0)
                break;
            boolean foundMatch = false;
            for (NativeQuote newQuote : newQuotes) {
                foundMatch = oldQuote.price == newQuote.price;
                if(foundMatch)
                    break;
            }
            if(!foundMatch && !oldQuote.isVoid() ) {
                int placingLayer = getPlacingLayer(currentTradable, side,
                        (oldQuotes[0].amount > 0 ? oldQuotes[0].price : newQuotes[0].price),
                        oldQuote.price, implied);
                // The amount is negated so a removal shows as a negative delta, matching the sign
                // of Change deltas.
                subAtomicChanges.add(new SubAtomicChange(UpdateAction.Delete, ChangeType.getType(side, implied), -oldQuote.amount, oldQuote.price,
                        layer, placingLayer));
            }
            layer++;
        }
        return subAtomicChanges;
    }

    /**
     * Returns the distance from referencePrice to price in steps, signed by the side's action
     * multiplier. The reference first moves toward the opposite book type's best price when that
     * book has amount: min for asks, max for bids. Example without base32: reference 100.0, price
     * 99.5, step 0.25 and multiplier 1 give round(2.0) = 2. Base32 scales the whole difference by
     * 0.32 and adds the difference of fractional parts.
     */
    private static Integer getPlacingLayer(Tradable tradable, BidAsk side, Float referencePrice, Float price, boolean implied) {
        if(referencePrice == null || price == null)
            return null;
        if(side.isAsk()) {
        	// Precedence makes this (implied and direct amount > 0) or (not implied and implied
        	// amount > 0).
        	if(implied && tradable.getAskAmount() > 0 || !implied && tradable.getImpliedAskAmount() > 0) {
        		referencePrice = Math.min(referencePrice, implied ? tradable.getAsk() : tradable.getImpliedAsk());
        	}
        } else if(side.isBid()) {
	        if(implied && tradable.getBidAmount() > 0 || !implied && tradable.getImpliedBidAmount() > 0){
	    		referencePrice = Math.max(referencePrice, implied ? tradable.getBid() : tradable.getImpliedBid());
	        }
        }
        return tradable.isBase32() ? Math.round(((referencePrice - price)*0.32f + (referencePrice%1f - price%1f))*side.getAction().getMult() / tradable.getStep()) :
                Math.round((referencePrice - price) * side.getAction().getMult() / tradable.getStep());
    }

    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
        // Zero-amount tickers neither flush nor join a group.
        if (ticker.getAmount() == 0) {
            return;
        }
        
        // Using Trade here closes any pending quote-only group. The trade itself waits for the
        // next boundary or flush before it is sent.
        prepareForChange(ticker.getTradable(), ChangeType.Trade, timestamp);

        if (log.isDebugEnabled()) {
            log.debug(ticker.getTradable().getDisplayString() + " / " + ticker.getTimeStr() + ": " + ticker + " / Agg: " + ticker.aggSide);
        }
        currentAtomicChange.add(new SubAtomicChange(ticker));
    }

    @Override
    public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {
        // Do nothing
    }

    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        // Pop a waiting dispatch before a phase change.
        tryToDispatchAtomicChange();
    }
}
