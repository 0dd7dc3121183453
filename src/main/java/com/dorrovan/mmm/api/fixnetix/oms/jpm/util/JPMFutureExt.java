/*
 * Implements FutureExt by holding one NewOrder, one UpdateOrder and one CancelOrder, each set once
 * in the constructor and exposed as a final public field, with no null checks.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.util;

import com.dalrolio.capital.model.entity.FutureExt;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.CancelOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.NewOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.UpdateOrder;

public class JPMFutureExt implements FutureExt {
	
	public final NewOrder newOrder;
	public final UpdateOrder updateOrder;
	public final CancelOrder cancelOrder;
	
	public JPMFutureExt(NewOrder newOrder, UpdateOrder updateOrder, CancelOrder cancelOrder){
		this.newOrder = newOrder;
		this.updateOrder = updateOrder;
		this.cancelOrder = cancelOrder;
	}

}
