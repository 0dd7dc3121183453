/*
 * Builds cancel requests: transaction code TCHODR10003, type '3', blanks in the new-order-only
 * fields and in the order and execution types, and a price forced to zero.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

public class KoreaCancelOrderMessage extends KoreaAbstractOrderMessage {

    public KoreaCancelOrderMessage(String messageId, String uid, long seq, char clientChar, String memberNum, String branchNum, String account) {
        // The blank country, investor and foreign-investor codes have the template widths of 3, 4
        // and 2.
        super(messageId, uid, seq, clientChar, memberNum, branchNum,
                account, "   ", "    ", "  ");
    }

    protected String getTransactionCode() {
        return "TCHODR10003";
    }

    protected byte getModifyOrCancelTypeCode() {
        return (byte)'3';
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
        return "  ";
    }

    protected String getAccountTypeCode() {
        return "  ";
    }

    protected String getAccountMarginTypeCode() {
        return "  ";
    }

    protected byte getOrderType(OrderType orderType) {
        return (byte) ' ';
    }

    protected byte getExecutionType(ExecutionType executionType) {
        return (byte) ' ';
    }

    /**
     * The price argument is ignored, so every cancel sends a formatted zero in the price slot.
     */
    @Override
    protected float getPriceToUse(float price) {
        return 0;
    }

    public String getName() {
        return "cancel order";
    }
}
