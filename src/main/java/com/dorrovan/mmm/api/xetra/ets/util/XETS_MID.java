/*
 * Message id numbers, numbered separately from XETS_EID. The same request or notification has
 * different values in the two enums: REQ_SessionLogon is 5 here against 5017 for
 * AM_REQ_SessionLogon. TraderLogout, which has -1 in XETS_EID, has 11 and 12 here.
 */
package com.dorrovan.mmm.api.xetra.ets.util;

public enum XETS_MID {
	REQ_SessionLogon(5),
	NOT_SessionLogon(6),
	
	REQ_SessionLogout(7),
	NOT_SessionLogout(8),
	
	REQ_TraderLogon(9),
	NOT_TraderLogon(10),
	
	REQ_TraderLogout(11),
	NOT_TraderLogout(12),
	
	REQ_InquireInstrumentSets(15),
	NOT_InstrumentSetData(127),
			
	REQ_InquireInstruments(121),
	NOT_InstrumentData(122),
	NOT_Trade(119),
			
	REQ_EnterOrder(109),
	REQ_DeleteOrder(107),
	REQ_ModifyOrder(111),
	NOT_OrderStatus(118),
	REQ_InquireOrderQuoteStatus(115),
	REQ_InquireSingleOrderStatus(113),
	
	REQ_EnterQuote(101),
	REQ_DeleteQuote(105),
	REQ_EnterMassQuote(102),
	NOT_EnterMassQuote(126),
			
	REQ_DeleteAllOrdersAndQuotes(103),
	NOT_DeleteAllOrdersAndQuotes(125),
	
	REQ_EnterHeartbeat(1),
	NOT_Heartbeat(2),
			
	REQ_EnterRetransmission(3),
	NOT_Error(13),
	NOT_SessionParameterUpdate(14);

	public final int id;
	
	XETS_MID(int id) {
		this.id = id;
	}
}
