/*
 * Buffers sub-changes for one tradable into an AtomicChange and hands the group to the listeners
 * at a boundary or when a timer fires after the latest change. subAtomicChange first decides
 * whether the incoming change closes the pending group and dispatches it if so. It then appends
 * the change and re-arms the single pending timer. dispatchAtomicChange cancels that timer and
 * clears the pending tradable, timestamp and group whether or not anything was sent.
 */
package com.dorrovan.mmm.api.bookChange;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class AtomicChangeDispatcher {
	private static final Logger log = Logger.getLogger(AtomicChangeDispatcher.class);
    /**
     * Delay handed to GlobalTimer.scheduleTask after each sub-change; a quiet gap this long
     * flushes the group.
     */
    private static final long DISPATCH_WAITING_TIME = 50;

    private ScheduledTask timeDispatcher;
    private AtomicChange currentAtomicChange = null;
    private Tradable atomicChangeTradable = null;
    private BarakTimestamp atomicChangeTimestamp = null;
    private AtomicChangeListeners listeners;
    /**
     * Full-book size at which a non-trade change is allowed to close the pending group.
     */
    private int expectedLayers;

    public AtomicChangeDispatcher(AtomicChangeListeners listeners, int expectedLayers) {
        this.listeners = listeners;
        this.expectedLayers = expectedLayers;
    }

    public boolean isActive(){
        return !listeners.isEmpty();
    }

    public void subAtomicChange(Tradable tradable, SubAtomicChange subAtomicChange, BarakTimestamp timestamp) {
        if(!TradingPhase.Normal.equals(tradable.getTradingPhase())) {
            log.debug("Ignoring sub atomic change not in Normal trading phase");
            return;
        }

        if(log.isDebugEnabled()) {
        	log.debug(DateUtils.formatFullTime(timestamp.millis) + " - new subAtomicChange: " + subAtomicChange);
        }
        // A group must already be pending, and the new change must be a trade or its side's full
        // book must hold exactly expectedLayers entries. On top of that, the tradable must differ,
        // the millisecond time must differ, or shouldDispatch must report a conflict.
        if((subAtomicChange.isTrade() || (tradable.getQuotes(subAtomicChange.getAction()).auxFullBook.size == expectedLayers)) && atomicChangeTimestamp != null && (!tradable.equals(atomicChangeTradable) ||
                timestamp.millis != atomicChangeTimestamp.millis || shouldDispatch(subAtomicChange))) {
            dispatchAtomicChange();
        }

        // The group's sequence number comes from the first change that opens it.
        if(currentAtomicChange == null)
            currentAtomicChange = new AtomicChange(timestamp.exchangeTimestamp.getSequence());
        atomicChangeTradable = tradable;
        atomicChangeTimestamp = timestamp;
        currentAtomicChange.add(subAtomicChange);

        // Cancels the previous timer, so only the timer for the latest change can fire.
        GlobalTimer.getInstance().releaseIfTaskWithoutCycleExist(timeDispatcher);
        timeDispatcher = new ScheduledTask() {
            @Override
            public void onTimer() {
                log.debug("TIME DISPATCH: " + tradable.getNameForDisplay());
                dispatchAtomicChange();
            }
        };
        GlobalTimer.getInstance().scheduleTask(timeDispatcher, DISPATCH_WAITING_TIME, true);
    }

    /**
     * Trades never split a group. A non-trade splits it when a pending change on the same action
     * is not its exact reverse: pending +5 with new -5 stays, new -3 splits. It also splits when
     * any pending change is on the opposite action and the group holds no trades.
     */
    private boolean shouldDispatch(SubAtomicChange newSubAtomicChange) {
        if(newSubAtomicChange.isTrade()) {
        	return false;
        }
        for (Float subAtomicChangePrice : currentAtomicChange.getChangesByPrice().keySet()) {
            for (SubAtomicChange subAtomicChange : currentAtomicChange.getChangesByPrice(subAtomicChangePrice)) {
                if(newSubAtomicChange.getAction().equals(subAtomicChange.getAction()) && subAtomicChange.amount != -newSubAtomicChange.amount) {
                    return true;
                }
                if (newSubAtomicChange.getAction().getOpposite().equals(subAtomicChange.getAction()) && !currentAtomicChange.hasTrades()) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void dispatchAtomicChange() {
    	// Cancelling first stops a timed dispatch from firing again after this explicit one.
    	GlobalTimer.getInstance().releaseIfTaskWithoutCycleExist(timeDispatcher);
        if(currentAtomicChange != null && !currentAtomicChange.isEmpty()) {
            try {
                if(log.isDebugEnabled()) {
                    log.debug(DateUtils.formatFullTime(atomicChangeTimestamp.millis) + " - Dispatching " + atomicChangeTradable.getNameForDisplay() + " " + currentAtomicChange);
                }
            	// Flushes AtomicChangesProvider's own pending group before the listeners receive
            	// this one.
            	AtomicChangesProvider.getInstance().tryToDispatchAtomicChange();

                listeners.atomicChange(atomicChangeTradable, currentAtomicChange, atomicChangeTimestamp);
            } catch(Exception e) {
            }
        }
        // State is cleared even when nothing was sent, so the next sub-change always opens a fresh
        // group.
        currentAtomicChange = null;
        atomicChangeTradable = null;
        atomicChangeTimestamp = null;
    }

}
