/*
 * Marks an order message as an update by fixing the action type to 'U' and the filler before the
 * user reference to "11I". Every other field is passed straight through.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket.orders;

import com.dorrovan.mmm.modules.ui.LoginData;

public class UpdateOrderBytesWrapper extends SivronOrderBytesWrapper {

	public UpdateOrderBytesWrapper(String messageLen, String reqStr, String account, LoginData loginData, String sessionId, String bankId,
		String orderIdCleanStr, String fillAfterOrderId, String fillEndOfMessage) {
		super(messageLen, reqStr, account, loginData, sessionId, bankId,
			'U', orderIdCleanStr, fillAfterOrderId, "11I", fillEndOfMessage);
	}
	
}
