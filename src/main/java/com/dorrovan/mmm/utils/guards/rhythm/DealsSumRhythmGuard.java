/*
 * Keeps a circular doubly linked list of recent deals, ordered oldest to newest around a sentinel
 * header. For each relevant deal it sums the values that fall inside a sliding time window and
 * reports a violation when the sum is above the configured maximum. Subclasses decide which deals
 * count, what value each adds and how a violation is reported. Orders and two-sided quotes always
 * pass.
 */
package com.dorrovan.mmm.utils.guards.rhythm;

import com.dalrolio.capital.settings.OrderRhythm;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;

/**
 * General code for the StockDealsRhythmGuard and OptionDealsRhythmGuard.
 */
public abstract class DealsSumRhythmGuard extends Guard {

	private final long windowNanos;
	private final long maxDealSum;
	private final DealsSumOverTime header;
	
	public DealsSumRhythmGuard (GWKeeper gwKeeper, OrderRhythm rhythmSettings) {
		super(gwKeeper);
		// Converts seconds to nanoseconds for comparison with System.nanoTime; for example, 5
		// seconds becomes 5,000,000,000.
		this.windowNanos = rhythmSettings.getSeconds().intValue() * 1000L /* millis */ * 1000000L; // nano
		this.maxDealSum = Math.round(rhythmSettings.getMax().floatValue());
		this.header = new DealsSumOverTime(0, 0);
		// The header links to itself, so in an empty list header.next and header.prev are both the
		// header.
		this.header.setNext(header);
		this.header.setPrevious(header);
	}
	
	@Override
	public boolean checkDeal(Deal deal) {
		if (!isRelevant(deal)) {
			return true;
		}
		
		long nanoTime = System.nanoTime();
		long marker = nanoTime - windowNanos;
		DealsSumOverTime newDeal = new DealsSumOverTime(extractSumValue(deal), nanoTime);
		
		// append the object as the newest item, right before the header
		newDeal.setNext(header);
		newDeal.setPrevious(header.prev());
		newDeal.prev().setNext(newDeal);
		newDeal.next().setPrevious(newDeal);

		// walk the list to calculate the sum, starting from the new deal on the right.
		long sum = 0;
		DealsSumOverTime curr = header.prev();
		DealsSumOverTime windowBottom = null;
		// Walks from newest to oldest. The first entry older than marker ends the walk, becomes
		// windowBottom, and its value is not added.
		while (curr != header) {
			if (curr.getTimestamp() < marker) {
				windowBottom = curr;
				break;
			}
			
			sum += curr.getSum();
			curr = curr.prev();
		}
		
		// Drops every entry older than windowBottom by making windowBottom the oldest entry.
		// windowBottom stays in the list and is the first entry the next walk reaches past the
		// window.
		if (windowBottom != null) {
			header.setNext(windowBottom);
			header.next().setPrevious(header);
		}
		
		// calc the violations
		if (sum > maxDealSum) {
			// The new deal is already linked in, so it still counts in later windows even when
			// this check rejects it.
			guardViolationDetected (sum, maxDealSum);
			return false;
		}
		
		return true;
	}

	protected abstract boolean isRelevant(final Deal deal);
	
	protected abstract long extractSumValue(final Deal deal);
	
	protected abstract void guardViolationDetected (final long sum, final long maxDealSum);
	
	@Override
	public final boolean checkOrder(Order order) {
		return true;
	}

	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		return true;
	}
}
