/*
 * Decodes one fixed-width order-execution record from the Korea OMS into public fields, then
 * applies it as a fill to a known order. The constructor parses at once, so a built instance
 * always holds every field. process resolves the tradable by issue code and the account by the
 * unpadded account number, then looks up the order. It publishes an updated copy of the order,
 * carrying the cumulative fill, to oms.orderApproved. For a multi-leg tradable it also publishes
 * one pseudo order per leg, priced from the two spread prices in the record.
 */
package com.dorrovan.mmm.api.korea.oms.messages.incoming;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.korea.oms.KoreaOMS;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

public class KoreaOrderExecutionMessage extends KoreaOMSIncomingMessage {
    private static final Logger log = Logger.getLogger(KoreaOrderExecutionMessage.class);
    /**
     * The record is declared as 242 characters, but parseMessage reads only the first 154 of them.
     */
    public static int length = 242;

    public long sequenceNumber;                     //개별순서번호
    public String orderIdentification;              //정상주문번호
    public String originalOrderIdentification;      //원주문번호
    public String issueCode;                        //종목번호
    public long tradingNumber;
    public float tradingPrice;                      //체결가격
    public long tradingVolume;                      //체결수량
    public float theNearbyMonthTradingPrice;        //스프레드 _ 근월물 체결가격
    public float theFutureMonthTradingPrice;        //스프레드 _ 원월물 체결가격
    public String askBidTypeCode;                   //매도매수구분코드
    public String account;                          //계좌번호

    /**
     * Any parse failure escapes from here, so no instance is created for a malformed record.
     */
    public KoreaOrderExecutionMessage(String message) {
        parseMessage(message);
    }

    /**
     * Each field is cut with first as the start index and last as the exclusive end. Numeric
     * fields throw NumberFormatException on non-digit text, and an input shorter than 154
     * characters throws StringIndexOutOfBoundsException.
     */
    public void parseMessage(String message) {
        int last;
        int first = 0;
        last = first + 11; sequenceNumber = Long.parseLong(message.substring(first, last));
        // This skips 25 characters after the sequence number, which ends at 11, so the order
        // identification occupies 36 to 46.
        first = last + 25; last = first + 10; orderIdentification = message.substring(first, last);
        first = last; last = first + 10; originalOrderIdentification = message.substring(first, last);
        first = last; last = first + 12; issueCode = message.substring(first, last);
        first = last; last = first + 11; tradingNumber = Long.parseLong(message.substring(first, last));
        first = last; last = first + 11; tradingPrice = Float.parseFloat(message.substring(first, last));
        first = last; last = first + 10; tradingVolume = Long.parseLong(message.substring(first, last));
        // This skips 19 characters after the volume, which ends at 119, so the nearby-month price
        // occupies 119 to 130.
        first = last + 19; last = first + 11; theNearbyMonthTradingPrice = Float.parseFloat(message.substring(first, last));
        first = last; last = first + 11; theFutureMonthTradingPrice = Float.parseFloat(message.substring(first, last));
        first = last; last = first + 1; askBidTypeCode = message.substring(first, last);
        // The account occupies 142 to 154 and is kept with its zero padding; process strips the
        // padding before the lookup.
        first = last; last = first + 12; account = message.substring(first, last);
    }

    public void process(KoreaOMS oms) {
        Tradable tradable = oms.getMarketsManager().getTradable(issueCode);
        if (tradable == null) {
            log.error("%%%%%Received order execution for unknown tradable, issue code=" + issueCode);
            return;
        }
        OMSAccount omsAccount = null;
        try {
            // Parsing through long drops leading zeros, so "000012345678" becomes "12345678".
            // Non-numeric text throws, is swallowed, and ends in the unknown-account path below.
            String trimmedAccount = String.valueOf(Long.parseLong(account)); // remove zero padding from account
            omsAccount = oms.getAccount(trimmedAccount);
        } catch (Exception e) { // ignore, null checked below
        }
        if (omsAccount == null) {
            log.error("%%%%%Received order execution for unknown account " + account);
            return;
        }
        // Only "1" means sell; any other code, blank included, is taken as buy. This matches the
        // outgoing encoding, where buy is '2' and sell is '1'.
        BuySell buySell = askBidTypeCode.equals("1") ? BuySell.sell : BuySell.buy;
        // The execution carries only the order identification, so it serves as both the order ID
        // and the user reference.
        String userRef = orderIdentification; // user ref
        String orderId = userRef; // no order id
        Order order = omsAccount.getOrderRegistry().getOrderByID(orderId);
        // The lookup tries the live orders first, then orders awaiting cancel, then sent orders by
        // user reference. A fill that arrives while a cancel is pending is still matched.
        if (order == null) {
            order = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
        }
        if (order == null) {
            order = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
        }
        if (order != null) {
            // The remaining quantity is the order amount less this fill only: amount 10 with
            // volume 3 gives 7. The fill amount adds to the earlier fills.
            int orderQuantity = (int) (order.getAmount() - tradingVolume);
            int fillAmount = (int) (order.getFillAmount() + tradingVolume);
            // This is a volume-weighted average: 5 filled at 100 plus 3 at 102 gives (500+306)/8 =
            // 100.75.
            float avgFillPrice = ((order.getAverageFillPrice() * order.getFillAmount()) + (tradingVolume * tradingPrice)) / fillAmount;
            // A new Order is built rather than the found one changed. Its side comes from this
            // message, not from the stored order.
            Order orderWithDeal = new Order(orderId, tradable, System.currentTimeMillis(), orderQuantity, order.getPrice(), OrderStatus.Approved, buySell, omsAccount.getAccount(), order.getExecutionType(), userRef, order.getOrderType(), order.getOriginalAmount(), fillAmount, avgFillPrice);
            oms.orderApproved(orderWithDeal, omsAccount);
            // check if dealt spread, in which case create dummy pseudo orders for each leg
            if (tradable.isMultiLeg()) {
                MultiLeg multiLeg = (MultiLeg) tradable;
                for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
                    Future future = multiLeg.getFuture(i);
                    // A leg marked buy takes the spread's side, and any other leg takes the
                    // opposite side. For a spread sold, a buy leg becomes a sell.
                    BuySell futureAction = multiLeg.getAction(i).isBuy() ? buySell : buySell.getOpposite();
                    // Leg 0 gets the nearby-month price, and every later leg gets the far-month
                    // price.
                    float price = (0 == i) ? theNearbyMonthTradingPrice : theFutureMonthTradingPrice;
                    Order spreadLegOrder = new Order(orderId, future, System.currentTimeMillis(), orderQuantity, order.getPrice(), OrderStatus.Approved, futureAction, omsAccount.getAccount(), order.getExecutionType(), userRef, order.getOrderType(), order.getOriginalAmount(), fillAmount, price);
                    spreadLegOrder.setSingleLegOfSpread(true);
                    // The leg keeps this execution's volume as its last shares, while its fill
                    // amount stays cumulative.
                    spreadLegOrder.setSingleLegLastShares((int) tradingVolume);
                    oms.orderApproved(spreadLegOrder, omsAccount);
                }
            }
        } else {
            // An execution that matches no order is reported and dropped; nothing is published.
            PlatformUIUtils.reportFatalMsg("Execution for unknown order - ignoring, " + toString());
        }
    }

    public String toString() {
        return "KoreaOrderExecutionMessage{" +
            "sequenceNumber=" + sequenceNumber +
            ", orderIdentification='" + orderIdentification + '\'' +
            ", originalOrderIdentification='" + originalOrderIdentification + '\'' +
            ", issueCode='" + issueCode + '\'' +
            ", tradingNumber=" + tradingNumber +
            ", tradingPrice=" + tradingPrice +
            ", tradingVolume=" + tradingVolume +
            ", theNearbyMonthTradingPrice=" + theNearbyMonthTradingPrice +
            ", theFutureMonthTradingPrice=" + theFutureMonthTradingPrice +
            ", askBidTypeCode='" + askBidTypeCode + '\'' +
            ", account='" + account + '\'' +
            '}';
    }

    public String getName() {
        return "order execution";
    }
}
