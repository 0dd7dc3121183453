/*
 * Builds the text for an order cancel reject from up to three optional parts in fixed order: tag
 * 5555 labelled as a return code, then CxlRejReason, then Text.
 */
package com.dorrovan.mmm.api.nfx.oms.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50OrderCancelRejectParser;

import quickfix.FieldNotFound;
import quickfix.fix50.OrderCancelReject;

public class NFXOrderCancelRejectParser extends Fix50OrderCancelRejectParser {

	public NFXOrderCancelRejectParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected String getRejectReason(OrderCancelReject message) throws FieldNotFound {
		// With no part set, the result is empty. Parts before Text end in a space, e.g. "Reject
		// reason: 1 Too late".
		String msg = "";
		
		if(message.isSetField(5555)){
			msg += "Return code: " + message.getInt(5555) + " ";
		}
			
		if(message.isSetCxlRejReason()){
			msg += "Reject reason: " + message.getCxlRejReason().getValue() + " ";
		}
		if(message.isSetText()){
			msg += message.getText().getValue();
		}
		
		return msg;
	}

}
