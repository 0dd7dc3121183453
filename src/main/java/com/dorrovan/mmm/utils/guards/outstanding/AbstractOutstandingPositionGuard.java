/*
 * Base for outstanding-position guards that record the changes they make to
 * RealTimeOutstandingPosition objects so those changes can be undone. start empties the record and
 * addOSPDelta appends to it. revert applies every recorded contribution, negated, to the same
 * position and side.
 */
package com.dorrovan.mmm.utils.guards.outstanding;

import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOutstandingPositionGuard extends Guard {
	private List<OSPDelta> ospDeltas = new ArrayList<OSPDelta>();
	
	protected AbstractOutstandingPositionGuard(GWKeeper gwKeeper){
		super(gwKeeper);
	}	
	
	@Override
	public void start() {
		ospDeltas.clear();
	}

	@Override
	public void revert() {		
		for (OSPDelta ospDelta : ospDeltas) {
			// Negating contrib cancels the earlier increment; the list stays filled until the next
			// start.
			ospDelta.osp.increment(ospDelta.isLong, ospDelta.contrib*-1);
		}
	}

	protected void addOSPDelta(RealTimeOutstandingPosition osp, boolean isLong, float contrib) {
		this.ospDeltas.add(new OSPDelta(osp, isLong, contrib));
	}
	
	static public class OSPDelta{
	private final RealTimeOutstandingPosition osp;
	private final boolean isLong;
	private final float contrib;
	public OSPDelta(RealTimeOutstandingPosition osp, boolean isLong,
			float contrib) {
		super();
		this.osp = osp;
		this.isLong = isLong;
		this.contrib = contrib;
	}
	}

	//side.origOSPAmountContribution its amount of quote minus the amount of the quote it replaces
	protected int updateAmountContributionSideQuote(TwoSidedQuote.QuoteSide side, TwoSidedQuote quoteToReplace) {
		// Example: a new side of 10 replacing a quote whose same side was 4 contributes 6, while
		// with no quote to replace it contributes the full 10. OptionOutStandingPositionGuard
		// later subtracts this stored value when a quote is rejected.
		int amountContribution = side.amount;
		
		if (quoteToReplace != null) {
			int quoteToReplaceAmount = quoteToReplace.getSide(side.side).amount;
			amountContribution = amountContribution - quoteToReplaceAmount;
		}
		
		side.origOSPAmountContribution = amountContribution;
		return amountContribution;
	}

}
