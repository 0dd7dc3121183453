/*
 * Builds a new order request. The constructor fixes the array widths and the account, fillMessage
 * copies the core order terms from an Order, and serialize writes the header and every field, in a
 * fixed order, into a 114-byte buffer. Fields that fillMessage leaves alone, such as stopPx,
 * expireDate, minQty and the session, party and posting values, go out as the caller set them,
 * zero by default.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.Order;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextNewOrderSingle extends EuronextRequest {

    /**
     * The fields come to 106 bytes: six 4-byte ints make 24, the char arrays make 16 + 15 + 14 + 3
     * + 14 + 4 + 4 = 70, clearingInstruction makes 2 and the ten single-byte fields make 10. That
     * leaves 8 of the 114 bytes for the header.
     */
    public static final short BODY_LENGTH = 114;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.NewOrderSingle;

    public int clOrdID;
    public int price;
    public int stopPx;
    public int expireDate;
    public int orderQty;
    public int minQty;
    public byte tradingSessionId;
    public char[] secondaryClOrdID;
    public char securityIDSource;
    public char[] securityId;
    public char[] account;
    public char tradeInputSource;
    public char[] tradeInputDevice;
    public char ordType;
    public char side;
    public char timeInForce;
    public char orderOrigin;
    public short clearingInstruction;
    public char accountCode;
    public byte custOrderCapacity;
    public char[] clientInfo;
    public char[] partyId;
    public byte partyRole;
    public char[] postingAction;

    public EuronextNewOrderSingle(String account) {
        super();
        this.secondaryClOrdID = new char[16];
        this.securityId = new char[15];
        this.account = new char[14];
        this.clientInfo = new char[14];
        this.tradeInputDevice = new char[3];
        this.partyId = new char[4];
        this.postingAction = new char[4];
        header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        // toRawChars takes its width from the 14-char array allocated just above, so the
        // allocation has to come first.
        this.account = EuronextMessageUtil.toRawChars(account, this.account.length);
        securityIDSource = '8';
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        // Sized from the constant, so every array must keep its constructor width for the writes
        // below to fill exactly 114 bytes.
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(clOrdID);
        serializedContent.putInt(price);
        serializedContent.putInt(stopPx);
        serializedContent.putInt(expireDate);
        serializedContent.putInt(orderQty);
        serializedContent.putInt(minQty);
        serializedContent.put(tradingSessionId);
        // Each char is written as its low byte, with no terminator, so each array's length is that
        // field's width on the wire.
        for (char aSecondaryClOrdID : secondaryClOrdID) {
            serializedContent.put((byte) aSecondaryClOrdID);
        }
        serializedContent.put((byte) securityIDSource);
        for (char aSecurityId : securityId) {
            serializedContent.put((byte) aSecurityId);
        }
        for (char aAccount : account) {
            serializedContent.put((byte) aAccount);
        }
        serializedContent.put((byte) tradeInputSource);
        for (char aTradeInputDevice : tradeInputDevice) {
            serializedContent.put((byte) aTradeInputDevice);
        }
        serializedContent.put((byte) ordType);
        serializedContent.put((byte) side);
        serializedContent.put((byte) timeInForce);
        serializedContent.put((byte) orderOrigin);
        serializedContent.putShort(clearingInstruction);
        serializedContent.put((byte) accountCode);
        serializedContent.put(custOrderCapacity);
        for (char aClientInfo : clientInfo) {
            serializedContent.put((byte) aClientInfo);
        }
        for (char aPartyId : partyId) {
            serializedContent.put((byte) aPartyId);
        }
        serializedContent.put(partyRole);
        for (char aPostingAction : postingAction) {
            serializedContent.put((byte) aPostingAction);
        }
        // Returned without flip, so the position sits at the end of the written bytes.
        return serializedContent;
    }

    /**
     * Sets client order id (the numeric user reference), price, quantity, security, type, side
     * and time in force; the other fields keep whatever was assigned before.
     */
    public void fillMessage(Order order) {
        // parseInt throws NumberFormatException unless the user reference is a plain decimal that
        // fits an int; for example, "1042" becomes 1042.
        this.clOrdID = Integer.parseInt(order.getUserReference());
        // The cast to int drops any fractional part or high bits of the price.
        this.price = (int) order.getPrice();
        this.orderQty = order.getAmount();
        this.securityId = EuronextMessageUtil.toRawChars(order.getTradableId(), this.securityId.length);
        // Type, side and time in force are each mapped to a single code char by
        // EuronextMessageUtil.
        this.ordType = EuronextMessageUtil.getOrderType(order.getOrderType());
        this.side = EuronextMessageUtil.getSide(order.getBuySell());
        this.timeInForce = EuronextMessageUtil.getTimeInForce(order.getExecutionType());
    }

    @Override
    public String toString() {
        return "EuronextNewOrderSingle{" +
                "clOrdID=" + clOrdID +
                ", price=" + price +
                ", stopPx=" + stopPx +
                ", expireDate=" + expireDate +
                ", orderQty=" + orderQty +
                ", minQty=" + minQty +
                ", tradingSessionId=" + tradingSessionId +
                ", secondaryClOrdID=" + Arrays.toString(secondaryClOrdID) +
                ", securityIDSource=" + securityIDSource +
                ", securityId=" + Arrays.toString(securityId) +
                ", account=" + Arrays.toString(account) +
                ", tradeInputSource=" + tradeInputSource +
                ", tradeInputDevice=" + Arrays.toString(tradeInputDevice) +
                ", ordType=" + ordType +
                ", side=" + side +
                ", timeInForce=" + timeInForce +
                ", orderOrigin=" + orderOrigin +
                ", clearingInstruction=" + clearingInstruction +
                ", accountCode=" + accountCode +
                ", custOrderCapacity=" + custOrderCapacity +
                ", clientInfo=" + Arrays.toString(clientInfo) +
                ", partyId=" + Arrays.toString(partyId) +
                ", partyRole=" + partyRole +
                ", postingAction=" + Arrays.toString(postingAction) +
                '}';
    }
}
