/*
 * Builds the cancel-reject reason text from tag 5555, CxlRejReason and Text, each added only when
 * present. For example, 5555=3 with Text "X" gives "Return code: 3 X", and an empty string results
 * when all three are absent.
 */
package com.dorrovan.mmm.api.liffe.oms;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50OrderCancelRejectParser;

import quickfix.FieldNotFound;
import quickfix.fix50.OrderCancelReject;

public class LiffeOrderCancelRejectParser extends Fix50OrderCancelRejectParser {
	public LiffeOrderCancelRejectParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected String getRejectReason(OrderCancelReject message) throws FieldNotFound {
		String msg = "";
		if (message.isSetField(5555)) msg += "Return code: " + message.getInt(5555) + " ";
		if (message.isSetCxlRejReason())
			msg += "Reject reason: " + message.getCxlRejReason().getValue() + " ";
		if (message.isSetText()) msg += message.getText().getValue();
		return msg;
	}
}
