package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dorrovan.mmm.orders.Deal;

/**
 * used for update dealHappened comes from the OMS.
 *
 */
public interface DealHappenedListener extends OMSListener {

	   /**
	    * Called once per deal reported by the OMS.
	    */
	   void dealHappened(Deal deal);
}
