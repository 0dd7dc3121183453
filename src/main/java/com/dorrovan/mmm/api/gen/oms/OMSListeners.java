/*
 * Holds one fan-out list for each listener kind and routes each registered listener into every
 * list whose interface it implements. A single object implementing several interfaces therefore
 * receives all of those event kinds. The fields are public, so OMS code fires an event by calling
 * the list directly, for example dealHappened.dealHappened(deal).
 */
package com.dorrovan.mmm.api.gen.oms;

import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListeners;
import com.dorrovan.mmm.api.gen.oms.listeners.OMSListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListeners;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListeners;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListeners;

public class OMSListeners{
	public final DealHappenedListeners dealHappened = new DealHappenedListeners();
	public final OrderChangeListeners orderChange = new OrderChangeListeners();
	public final PositionChangeListeners positionChange = new PositionChangeListeners();
	public final QuoteChangeListeners quoteChange = new QuoteChangeListeners();


	/**
	 * Listeners are handled in argument order and each is appended last, so notification order
	 * follows registration order.
	 */
	public final void register(OMSListener ... omsls){
		for (OMSListener omsl : omsls){
			tryToAssignListener(omsl);
		}
	}

	/**
	 * The checks are independent ifs rather than else-ifs, so one object can join several lists; a
	 * listener matching none of the four, or a null, is ignored.
	 */
	protected void tryToAssignListener(OMSListener omsl){
		if (omsl instanceof DealHappenedListener)
			dealHappened.registerLast((DealHappenedListener)omsl);
		if (omsl instanceof OrderChangeListener)
			orderChange.registerLast((OrderChangeListener)omsl);
		if (omsl instanceof PositionChangeListener)
			positionChange.registerLast((PositionChangeListener)omsl);
		if (omsl instanceof QuoteChangeListener)
			quoteChange.registerLast((QuoteChangeListener)omsl);
	}
}
