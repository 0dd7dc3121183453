/*
 * Marks an order message as a delete by fixing the action type to 'D'. Unlike the new and update
 * wrappers, the caller supplies the filler written before the user reference.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket.orders;

import com.dorrovan.mmm.modules.ui.LoginData;

public class DeleteOrderBytesWrapper extends SivronOrderBytesWrapper {

	public DeleteOrderBytesWrapper(String messageLen, String reqStr, String account, LoginData loginData, String sessionId, String bankId,
		String orderIdCleanStr, String fillAfterOrderId, String beforeUserRef, String fillEndOfMessage) {
		super(messageLen, reqStr, account, loginData, sessionId, bankId, 'D', orderIdCleanStr, fillAfterOrderId, beforeUserRef, fillEndOfMessage);
	}
	
}
