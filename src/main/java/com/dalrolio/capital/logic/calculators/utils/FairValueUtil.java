/*
 * Computes a mid price for a tradable from its bid and ask with implied prices included, and
 * returns null when either side is missing.
 */
package com.dalrolio.capital.logic.calculators.utils;

import com.dalrolio.capital.model.entity.Tradable;

public class FairValueUtil {
	
	public static Float calculateMid(Tradable tradable)
	{
        Float bid = tradable.getBidWithImplied();
        Float ask = tradable.getAskWithImplied();
        if(bid !=null && ask !=null)
        {
            // The spread is counted in price steps at the bid level. For example, bid 10.0, ask
            // 10.1 and step 0.1 round to 1 step.
            int spreadInSteps = (int)Math.round((ask - bid) / tradable.getStep(bid));
            // Worked case: bid 10, ask 10.1, bidAmount 3 and askAmount 1 give (1*10 + 3*10.1)/4 =
            // 10.075.
            if(spreadInSteps == 1)
            {
                int bidAmount = tradable.getBidAmountWithImplied();
                int askAmount = tradable.getAskAmountWithImplied();

                // With both amounts zero the float division would produce NaN, so null is returned
                // instead.
                if(bidAmount == 0 && askAmount == 0) return null;
                
                // one-step spread: each side is weighted by the amount on the opposite side
                return (askAmount * bid + bidAmount * ask) / (askAmount + bidAmount);
            }
            else
                return (ask + bid)/2f;
        }
        else
        {
        	return null;
        }
	}

}
