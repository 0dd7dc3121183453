/*
 * Builds new-order requests: transaction code TCHODR10001 and type '1'. It fills the treasury,
 * ask, credit and trust codes with fixed values and takes the account type and account margin type
 * from the global properties. The country and investor codes passed in by the caller reach the
 * template unchanged through the superclass constructor.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

public class KoreaNewOrderMessage extends KoreaAbstractOrderMessage {
    /**
     * These are read once, when the class loads. Because they are static, they are already set
     * when the superclass constructor calls the getters below; instance fields would still be null
     * at that point.
     */
    private static final String accountTypeCode = KoreaGlobalProperties.getInstance().getOMSAccountTypeCode();
    private static final String accountMarginTypeCode = KoreaGlobalProperties.getInstance().getOMSAccountMarginTypeCode();

    public KoreaNewOrderMessage(String messageId, String uid, long seq, char clientChar, String memberNum, String branchNum, String account, String countryCode, String investorTypeCode, String foreignInvestorTypeCode) {
        super(messageId, uid, seq, clientChar, memberNum, branchNum,
                account, countryCode, investorTypeCode, foreignInvestorTypeCode);
    }

    protected String getTransactionCode() {
        return "TCHODR10001";
    }

    protected byte getModifyOrCancelTypeCode() {
        return (byte)'1';
    }

    protected String getTreasuryStockStatementIdentifier() {
        return "0    ";
    }

    protected byte getTreasuryStockTradingMethodCode() {
        return (byte)'0';
    }

    protected String getAskTypeCode() {
        return "00";
    }

    protected String getCreditTypeCode() {
        return "10";
    }

    protected String getTrustPrincipalTypeCode() {
        return "11";
    }

    protected String getAccountTypeCode() {
        // The configured code is zero-padded to the 2-byte slot width.
        return StringUtils.padWithZeros(accountTypeCode, 2);
    }

    protected String getAccountMarginTypeCode() {
        return StringUtils.padWithZeros(accountMarginTypeCode, 2);
    }

    protected byte getOrderType(OrderType orderType) {
        return (byte) (orderType==OrderType.MARKET?'1':'2');
    }

    protected byte getExecutionType(ExecutionType executionType) {
        return (byte) (executionType==ExecutionType.IOC?'3':(executionType==ExecutionType.FOK?'4':'0'));
    }

    public String getName() {
        return "new order";
    }

}
