/*
 * Message identifiers for requests (REQ_) and notifications (NOT_), each paired with its numeric
 * id. Declaration order doesn't follow the ids: REQ_InquireContracts (119) comes after
 * NOT_ProductData (122), so ordinal() can't stand in for id.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

public enum ETS_MID {
    REQ_SessionLogon(5) ,
    NOT_SessionLogon(6) ,
    REQ_SessionLogout(7) ,
    NOT_SessionLogout(8) ,
    REQ_TraderLogon(9) ,
    NOT_TraderLogon(10) ,
    REQ_TraderLogout(11) ,
    NOT_TraderLogout(12) ,
    
    REQ_InquireProducts(121) ,
    NOT_ProductData(122) ,
    REQ_InquireContracts(119) ,
    NOT_ContractData(120) ,
    REQ_InquireTrade(104) ,
    NOT_Trade(123) ,
    REQ_InquireUpdatedContractsInfo(116) ,
    NOT_UpdatedContractInfo(117) ,
    REQ_EnterOrder(109) ,
    REQ_DeleteOrder(107),
    REQ_ModifyOrder(111),
    NOT_OrderStatus(118),
    REQ_InquireOrderQuoteStatus(115),
    REQ_InquireSingleOrderStatus(113),
    REQ_EnterQuote(101),
    REQ_ModifyQuote(133),
    REQ_DeleteQuote(105),
    REQ_EnterMassQuote(102),
    REQ_ModifyMassQuote(132),
    NOT_MassQuote(134),
    REQ_DeleteAllOrdersAndQuotes(103),
    NOT_DeleteAllOrdersAndQuotes(125),
    REQ_EnterHeartbeat(1),
    NOT_Heartbeat(2),
    REQ_EnterRetransmission(3),
    NOT_Error(13),
    NOT_SessionParameterUpdate(14),
    REQ_EnterTradingInterest(110),
    NOT_EnterTradingInterest(127),
    REQ_ModifyMarketMakerQuoteLimits(128),
    NOT_ModifyMarketMakerQuoteLimits(129),
    REQ_InquireMarketMakerQuoteLimit(130),
    NOT_InquireMarketMakerQuoteLimitsStatus(131) ;
    
    /**
     * All ids are distinct, and the enum offers no lookup from an id back to its constant.
     */
    public final int id;
    
    private ETS_MID(int id) {
    	this.id = id;
    }
}
