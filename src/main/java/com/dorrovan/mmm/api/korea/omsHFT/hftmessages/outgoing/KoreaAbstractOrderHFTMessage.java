/*
 * Builds the fixed-width application message for order entry. The constructor sets the header, the
 * account and the ip field once, updateMessage fills the per-order fields and the header sequence,
 * and createMessage joins header and body into bytes. Subclasses choose only the order kind
 * character and may replace the price sent. The body's fourteen fields total 104 characters, the
 * value written as the body length, so with the 20-character header each message is 124
 * characters.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.FormatUtils;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums.KoreaOMSMessageTypeHFT;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

import java.text.NumberFormat;

public abstract class KoreaAbstractOrderHFTMessage extends KoreaOMSOutgoingHFTMessage {
    /**
     * Derived from the body widths: 1+2+10+10+12+1+1+12+10+11+1+1+12+20 = 104.
     */
    public static int length = 104;
    public static String lengthStr = String.valueOf(KoreaAbstractOrderHFTMessage.length);
    private static final NumberFormat priceFormat = FormatUtils.createNumberFormat(8, 8, 2, 2, false);

    private char transactionCode = 'S';
    private String boardId = "G1";
    private String orderId;
    private String origOrderId;
    private String issueCode;
    private char action;
    private char orderKind;
    private String account;
    private String quantity;
    private String price;
    private char orderType;
    private char orderCondition;
    private String ipInfo;
    private String  clientRef;

    public KoreaAbstractOrderHFTMessage(String accountNum) {
        // The arguments follow the header's field order: body length "104", type 'D', empty
        // response code and sequence, count '1'.
        super(lengthStr, KoreaOMSMessageTypeHFT.Application.getId(), "", "", '1');

        // The account is fixed per instance, so one instance serves one account while
        // updateMessage refills everything else for each order.
        account = StringUtils.padWithSpaces(accountNum, 12);
        ipInfo = StringUtils.padWithSpaces("081218032200", 12);
    }

    /**
     * Must run before createMessage; otherwise the string fields print as "null" and the char
     * fields as the zero character.
     */
    public void updateMessage(
            String sequence,
            String orderIdentification,
            String originalOrderIdentification,
            String tradableId,
            BuySell buySell,
            int amount,
            float price,
            OrderType orderType,
            ExecutionType executionType,
            String clientReference) {

        // Only the header's sequence changes; length, type and count stay as the constructor set
        // them.
        header.updateHeadMessage(sequence);

        orderId = StringUtils.padWithSpaces(orderIdentification, 10);
        origOrderId = StringUtils.padWithSpaces(originalOrderIdentification, 10);
        issueCode = StringUtils.padWithSpaces(tradableId, 12);
        // Buy sends '2', any other side '1'.
        action = buySell.isBuy()?'2':'1';
        orderKind = getOrderKind();
        // Zero-padded to ten digits, e.g. 250 becomes "0000000250"; the largest int has ten
        // digits, so any non-negative amount fits.
        quantity = String.format("%010d", amount);
        // getPriceToUse runs first so subclasses can replace the price; the formatted text then
        // goes through addLeadingZeros to width 11.
        this.price = StringUtils.addLeadingZeros(priceFormat.format(getPriceToUse(price)), 11);
        this.orderType = getOrderType(orderType);
        orderCondition = getOrderCondition(executionType);
        clientRef = StringUtils.padWithSpaces(clientReference, 20);
    }

    /**
     * LMT maps to '0', IOC to '3' and FOK to '4', and any other type falls back to '0'; a null
     * argument throws NullPointerException at the switch.
     */
    private char getOrderCondition(ExecutionType executionType) {
        switch (executionType) {
            case LMT:
                return '0';
            case IOC:
                return '3';
            case FOK:
                return '4';
            default:
                return '0';
        }
    }

    /**
     * LMT sends '2' and MARKET '1', and any other type is sent as '2', the same as a limit.
     */
    private char getOrderType(OrderType orderType) {
        switch (orderType) {
            case LMT:
                return '2';
            case MARKET:
                return '1';
            default:
                return '2';
        }
    }

    protected abstract char getOrderKind();

    /**
     * Hook for subclasses; by default the caller's price is sent unchanged.
     */
    protected float getPriceToUse(float price) {
        return price;
    }

    @Override
    public byte[] createMessage() {
        // The order of concatenation is the wire layout, so reordering these terms moves fields
        // within the 104-character body; getBytes uses the platform default charset.
        return (header.getHeaderMessage() + transactionCode + boardId + orderId
                + origOrderId + issueCode + action + orderKind + account
                + quantity + price + orderType + orderCondition + ipInfo + clientRef).getBytes();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields are compared through super.equals before the order fields.
        if (!super.equals(o)) return false;

        KoreaAbstractOrderHFTMessage that = (KoreaAbstractOrderHFTMessage) o;

        if (transactionCode != that.transactionCode) return false;
        if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
        if (orderId != null ? !orderId.equals(that.orderId) : that.orderId != null) return false;
        if (origOrderId != null ? !origOrderId.equals(that.origOrderId) : that.origOrderId != null) return false;
        if (issueCode != null ? !issueCode.equals(that.issueCode) : that.issueCode != null) return false;
        if (action != that.action) return false;
        if (orderKind != that.orderKind) return false;
        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (quantity != null ? !quantity.equals(that.quantity) : that.quantity != null) return false;
        if (price != null ? !price.equals(that.price) : that.price != null) return false;
        if (orderType != that.orderType) return false;
        if (orderCondition != that.orderCondition) return false;
        if (ipInfo != null ? !ipInfo.equals(that.ipInfo) : that.ipInfo != null) return false;
        if (clientRef != null ? !clientRef.equals(that.clientRef) : that.clientRef != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash so it stays consistent with equals, which also defers to
        // the superclass.
        int result = super.hashCode();
        result = 31 * result + (int) transactionCode;
        result = 31 * result + (boardId != null ? boardId.hashCode() : 0);
        result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
        result = 31 * result + (origOrderId != null ? origOrderId.hashCode() : 0);
        result = 31 * result + (issueCode != null ? issueCode.hashCode() : 0);
        result = 31 * result + (int) action;
        result = 31 * result + (int) orderKind;
        result = 31 * result + (account != null ? account.hashCode() : 0);
        result = 31 * result + (quantity != null ? quantity.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (int) orderType;
        result = 31 * result + (int) orderCondition;
        result = 31 * result + (ipInfo != null ? ipInfo.hashCode() : 0);
        result = 31 * result + (clientRef != null ? clientRef.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getName() + ":" +
                "transactionCode='" + transactionCode + '\'' +
                ", boardId='" + boardId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", origOrderId='" + origOrderId + '\'' +
                ", issueCode='" + issueCode + '\'' +
                ", action='" + action + '\'' +
                ", orderKind='" + orderKind + '\'' +
                ", account='" + account + '\'' +
                ", quantity='" + quantity + '\'' +
                ", price='" + price + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderCondition='" + orderCondition + '\'' +
                ", ipInfo='" + ipInfo + '\'' +
                ", clientRef='" + clientRef + '\'' +
                '}';
    }
}
