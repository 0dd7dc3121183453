/*
 * Holds the shared wire layout for single-order requests of kind G100: a header followed by a
 * 300-byte body in one byte array. The constructor writes every field that stays fixed for the
 * instance once, taking values from abstract getters that subclasses implement, such as the
 * transaction code and the credit and account codes. Before each send, updateMessage overwrites
 * the per-order slots: the sequence, the order identifications, the issue, side, quantity, price,
 * order and execution types, and the order time. createMessage then copies the current header into
 * the front of the same array and returns that array. The getters, getPriceToUse and the type
 * mappings are the only places where subclasses change the bytes.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.FormatUtils;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaBoardID;
import com.dorrovan.mmm.api.korea.oms.KoreaOMSLoginTest;
import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSHeaderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

import java.text.NumberFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class KoreaAbstractOrderMessage extends KoreaOMSOutgoingMessage {
    protected static final Logger log = Logger.getLogger(KoreaOMSLoginTest.class);
    /**
     * This is the body length after the header; it is passed to the superclass as the message
     * length and sizes the buffer.
     */
    private static final int messageLength = 300;
    private static final NumberFormat priceFormat = FormatUtils.createNumberFormat(8, 8, 2, 2, false);
    /**
     * There is one buffer per instance, reused for every send, and createMessage returns it
     * directly. Bytes never written stay zero from array creation.
     */
    private byte[] messageTemplate = new byte[KoreaOMSHeaderMessage.head_length + messageLength];

    /**
     * buildTemplate runs inside this constructor, so subclass overrides of the abstract getters
     * run before the subclass constructor body. Those overrides must not depend on subclass
     * instance fields.
     */
    protected KoreaAbstractOrderMessage(String messageId, String uid, long seq, char clientChar, String memberNum, String branchNum, String account, String countryCode, String investorTypeCode, String foreignInvestorTypeCode) {
        super(KoreaOMSMessageKind.G100, messageLength, 1, messageId, uid, seq, clientChar);
        buildTemplate(memberNum, branchNum, account, countryCode, investorTypeCode, foreignInvestorTypeCode);
    }

    /**
     * first advances by the previous field's width. Slots skipped here are filled by updateMessage
     * at the same offsets. Each copy takes exactly sizeString bytes: a longer source is cut off,
     * and a shorter one throws ArrayIndexOutOfBoundsException.
     */
    private void buildTemplate(String memberNum, String branchNum, String account, String countryCode, String investorTypeCode, String foreignInvestorTypeCode) {
        int sizeInitial = 0;
        int sizeString = 0;
        int first = KoreaOMSHeaderMessage.head_length + 0;            //start after header
        // The per-message sequence occupies body offsets 0 to 11.
        sizeString = 11; //개별순서번호 - set in updateMessage
        first += sizeString; sizeString = 11; System.arraycopy(getTransactionCode().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy(KoreaBoardID.Normal.id.getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 5; System.arraycopy(memberNum.getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 5; System.arraycopy(branchNum.getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 10; //정상주문번호 - set in updateMessage
        first += sizeString; sizeString = 10; //원주문번호 - set in updateMessage
        first += sizeString; sizeString = 12; //종목번호 - set in updateMessage
        first += sizeString; sizeString = 1; //매도매수구분코드 - set in updateMessage
        first += sizeString; sizeString = 1; messageTemplate[first] = getModifyOrCancelTypeCode();
        // The account occupies body offsets 68 to 80, padded through padWithZeros; only its first
        // 12 bytes are copied.
        first += sizeString; sizeString = 12; System.arraycopy(StringUtils.padWithZeros(account, 12).getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 10; //수량 - set in updateMessage
        first += sizeString; sizeString = 11; //가격 - set in updateMessage
        first += sizeString; sizeString = 1; //order type - set in updateMessage
        first += sizeString; sizeString = 1; //execution type - set in updateMessage
        // This is the first constant after the execution type, which sits at body offset 102.
        // These fields run from 103 up to the order time at 183.
        first += sizeString; sizeString = 11; System.arraycopy("00000000000".getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 5; System.arraycopy(getTreasuryStockStatementIdentifier().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 1; messageTemplate[first] = getTreasuryStockTradingMethodCode();
        first += sizeString; sizeString = 2; System.arraycopy(getAskTypeCode().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy(getCreditTypeCode().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy(getTrustPrincipalTypeCode().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 5; System.arraycopy("     ".getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy("00".getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 12; System.arraycopy("            ".getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy(getAccountTypeCode().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy(getAccountMarginTypeCode().getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 3; System.arraycopy(StringUtils.padWithZeros(countryCode, 3).getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 4; System.arraycopy(StringUtils.padWithZeros(investorTypeCode, 4).getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 2; System.arraycopy(StringUtils.padWithZeros(foreignInvestorTypeCode, 2).getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 1; messageTemplate[first] = (byte)'9';
        // This fixed 12-character literal is written unchanged into every message.
        first += sizeString; sizeString = 12; System.arraycopy("081218032200".getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 12; System.arraycopy("            ".getBytes(), sizeInitial, messageTemplate, first, sizeString);
        // The order time occupies body offsets 183 to 200.
        first += sizeString; sizeString = 17; //주문일시 - set in updateMessage
        first += sizeString; sizeString = 60; System.arraycopy(StringUtils.padWithSpaces("", 60).getBytes(), sizeInitial, messageTemplate, first, sizeString);
        // The last field is 40 bytes and ends the body at 300. Only its first byte is set to a
        // space; the other 39 stay zero.
        first += sizeString; sizeString = 40; messageTemplate[first] = (byte)' ';
    }

    protected abstract String getTransactionCode();

    protected abstract byte getModifyOrCancelTypeCode();

    protected abstract String getTreasuryStockStatementIdentifier();

    protected abstract byte getTreasuryStockTradingMethodCode();

    protected abstract String getAskTypeCode();

    protected abstract String getCreditTypeCode();

    protected abstract String getTrustPrincipalTypeCode();

    protected abstract String getAccountTypeCode();

    protected abstract String getAccountMarginTypeCode();

    /**
     * Call this before each createMessage. It writes only the per-order slots and leaves
     * everything buildTemplate wrote intact.
     */
    public void updateMessage(long sequence, long messageSeq, String orderIdentification, String originalOrderIdentification, String tradableId, BuySell buySell, int amount, float price, OrderType orderType, ExecutionType executionType, long orderTimeInMillis) {
        header.updateHeadMessage(sequence);
        // The message sequence is zero-padded to 11 digits: 42 becomes "00000000042".
        String format = String.format("%011d", messageSeq);
        int sizeInitial = 0;
        int sizeString = 0;
        int first = KoreaOMSHeaderMessage.head_length;            //start after header
        sizeString = 11; //개별순서번호
        System.arraycopy(format.getBytes(), sizeInitial, messageTemplate, first, sizeString);
        first += sizeString; sizeString = 11; //transaction code - set in template
        first += sizeString; sizeString = 2; //board id - set in template
        first += sizeString; sizeString = 5; //member number - set in template
        first += sizeString; sizeString = 5; //branch number - set in template
        // Both identifications must be at least 10 bytes, and tradableId at least 12; only that
        // many bytes are sent.
        first += sizeString; sizeString = 10; System.arraycopy(orderIdentification .getBytes(), sizeInitial, messageTemplate, first, sizeString);  //정상주문번호
        first += sizeString; sizeString = 10; System.arraycopy(originalOrderIdentification .getBytes(), sizeInitial, messageTemplate, first, sizeString);  //원주문번호
        first += sizeString; sizeString = 12; System.arraycopy(tradableId .getBytes(), sizeInitial, messageTemplate, first, sizeString);
        // Buy is encoded as '2' and sell as '1', the same codes the execution message decodes.
        first += sizeString; sizeString = 1; messageTemplate[first] = (byte) (buySell.isBuy() ? '2':'1');
        first += sizeString; sizeString = 1; //modify or cancel type code - set in template
        first += sizeString; sizeString = 12; //계좌번호 - set in template
        // The quantity is zero-padded to 10 digits: 25 becomes "0000000025".
        first += sizeString; sizeString = 10; System.arraycopy((String.format("%010d", amount)).getBytes(), sizeInitial, messageTemplate, first, sizeString);    //수량
        // The price passes through the getPriceToUse hook, then through the shared priceFormat;
        // the first 11 bytes of the result are copied.
        first += sizeString; sizeString = 11; String priceStr =  priceFormat.format(getPriceToUse(price)); System.arraycopy( priceStr.getBytes(), sizeInitial, messageTemplate, first, sizeString);   //가격
        first += sizeString; sizeString = 1; messageTemplate[first] = getOrderType(orderType);
        first += sizeString; sizeString = 1; messageTemplate[first] = getExecutionType(executionType);
        // This jumps 80 bytes, from body offset 103 to 183, over the constants buildTemplate
        // wrote.
        first += sizeString; sizeString = 80; //remaining fields - set in template
        // The date pattern has 17 characters, the exact width of the slot.
        first += sizeString; sizeString = 17; String dateStr = DateUtils.dateToString(new Date(orderTimeInMillis), "yyyyMMddHHmmssSSS");; System.arraycopy(dateStr.getBytes(), sizeInitial, messageTemplate, first, sizeString); //주문일시
    }

    protected abstract byte getOrderType(OrderType orderType);

    protected abstract byte getExecutionType(ExecutionType executionType);

    /**
     * By default the price is sent as given; cancel messages override this to send zero.
     */
    protected float getPriceToUse(float price) {
        return price;
    }

    /**
     * The header is copied last, so it carries the sequence from the latest updateMessage. The
     * returned array is the live buffer, and the next update overwrites its contents.
     */
    public byte[] createMessage() {
        System.arraycopy(header.getHeaderMessage().getBytes(), 0, messageTemplate, 0, KoreaOMSHeaderMessage.head_length);
        return messageTemplate;
    }
}
