/*
 * Marks an order message as new by fixing the action type to 'N' and the filler before the user
 * reference to "110". Every other field is passed straight through.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket.orders;

import com.dorrovan.mmm.modules.ui.LoginData;

public class NewOrderBytesWrapper extends SivronOrderBytesWrapper {

	public NewOrderBytesWrapper(String messageLen, String reqStr, String account, LoginData loginData, String sessionId, String bankId,
		String orderIdCleanStr, String fillAfterOrderId, String fillEndOfMessage) {
		
		super(messageLen, reqStr, account, loginData, sessionId, bankId, 'N', orderIdCleanStr, fillAfterOrderId, "110", fillEndOfMessage);
	}
	
}
