/*
 * Builds modify requests: transaction code TCHODR10002 and type '2'. It keeps the requested price,
 * sends trust principal code "11", blanks the other new-order-only fields, and maps the order and
 * execution types as new orders do.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

public class KoreaModifyOrderMessage extends KoreaAbstractOrderMessage {

    public KoreaModifyOrderMessage(String messageId, String uid, long seq, char clientChar, String memberNum, String branchNum, String account) {
        super(messageId, uid, seq, clientChar, memberNum, branchNum,
                account, "   ", "    ", "  ");
    }

    protected String getTransactionCode() {
        return "TCHODR10002";
    }

    protected byte getModifyOrCancelTypeCode() {
        return (byte)'2';
    }

    protected String getTreasuryStockStatementIdentifier() {
        return "     ";
    }

    protected byte getTreasuryStockTradingMethodCode() {
        return (byte)' ';
    }

    protected String getAskTypeCode() {
        return "  ";
    }

    protected String getCreditTypeCode() {
        return "  ";
    }

    protected String getTrustPrincipalTypeCode() {
        return "11";
    }

    protected String getAccountTypeCode() {
        return "  ";
    }

    protected String getAccountMarginTypeCode() {
        return "  ";
    }

    protected byte getOrderType(OrderType orderType) {
        // A market order is encoded as '1'; every other order type is encoded as '2'.
        return (byte) (orderType==OrderType.MARKET?'1':'2');
    }

    protected byte getExecutionType(ExecutionType executionType) {
        // IOC is encoded as '3' and FOK as '4'; any other execution type is sent as '0'.
        return (byte) (executionType==ExecutionType.IOC?'3':(executionType==ExecutionType.FOK?'4':'0'));
    }

    public String getName() {
        return "modify order";
    }

}
