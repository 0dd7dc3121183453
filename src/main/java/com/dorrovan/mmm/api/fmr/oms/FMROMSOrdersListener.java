/*
 * Turns FMR order updates into platform Order objects and reports each one to the owning FMROMS as
 * approved, deleted or rejected. FMROrderStatusMapping filters each update first, passing only
 * statuses from the exchange or rejections by HF. The FMR fields are mapped into an Order whose id
 * is the last exchange sequence and whose user reference is the client sequence. The mapped status
 * then chooses which OMS callback runs, and a change to an existing order first deletes the stored
 * version under that user reference. Any exception while handling an update goes to the platform
 * exception handler instead of reaching the FMR library.
 */
package com.dorrovan.mmm.api.fmr.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.fmr.dataObject.OrderMessage;
import com.fmr.dataObject.OrderWrapper;
import com.fmr.listener.OrderListener;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import org.apache.log4j.Logger;

/**
 * Listener for new order/existing order updates
 */
public class FMROMSOrdersListener implements OrderListener {

    private static final Logger log = Logger.getLogger(FMROMSOrdersListener.class);

    private final FMROMS oms;

    /**
     * Constructor
     * @param oms oms
     */
    public FMROMSOrdersListener(FMROMS oms) {
        this.oms = oms;
    }

    @Override
    public void orderReceived(OrderWrapper order, long seq) {
        try {
            if (log.isInfoEnabled()) {
                log.info("Received " + toString(order));
            }

            // ignore statuses that are neither from the exchange nor rejections by HF
            if (!FMROrderStatusMapping.fromExchange(order.getOrderStatus()) && !FMROrderStatusMapping.isRejectedByHF(order.getOrderStatus())) {
                return;
            }

            // The order id and the tradable id are the decimal strings of the last exchange
            // sequence and the bno; the bno must match a tradable the markets manager knows.
            String orderId = String.valueOf(order.getLastTaseSeq());
            String tradableId = String.valueOf(order.getBno());
            Tradable tradable = oms.getMarketsManager().getTradable(tradableId);
            if (tradable == null) {
                log.error("Received order from FMR with unknown tradable, ignoring");
                return;
            }
            // Amounts are cast to int, and the remaining amount is the original minus the filled
            // amount. For example, 100 ordered with 30 executed gives an Order with amount 70,
            // originalAmount 100 and fillAmount 30.
            int originalAmount = (int) order.getAmount();
            int fillAmount = (int) order.getTotalExecAmount();
            int amount = originalAmount - fillAmount;
            float price = (float) order.getPrice();
            float avgFillPrice = (float) order.getAvgExecPrice();
            OrderStatus status = FMROrderStatusMapping.getStatus(order.getOrderStatus());
            BuySell buySell = getBuySell(order.getOperation());
            // Takes the first account of the OMS. If the OMS has no accounts, next() throws and
            // the catch block reports the failure.
            OMSAccount omsAccount = oms.getAccounts().iterator().next(); // TODO take correct account
            ExecutionType executionType = ExecutionType.LMT; // TODO - do we use/need this in FMR?
            String userRef = String.valueOf(order.getClientSeq());
            OrderType orderType = getOrderType(order.getOrderType());

            // The order time is the local clock when the update is processed, not a time taken
            // from the FMR message.
            Order platformOrder = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status,
                    buySell, omsAccount.getAccount(), executionType, userRef, orderType, originalAmount, fillAmount, avgFillPrice);
            // Besides the constructor fields, the order carries its OMS account and the FMR
            // sequence in public fields.
            platformOrder.orderExt = omsAccount;
            platformOrder.fmrSeq = order.getFmrSeq();
            if (platformOrder.getOrderStatus().isApproved()) {
                // Only TS_Changed and TS_ChangedByTase count as updates. The order stored under
                // the same userRef is removed from the OMS and reported deleted before the new
                // version is approved. If the OMS no longer holds it and the platform is in social
                // mode, the account's order registry is searched by userRef instead; if neither
                // finds it, the new order is approved on its own.
                if (FMROrderStatusMapping.isOrderUpdated(order.getOrderStatus())) {
                    // remove old order
                    Order origOrder = oms.removeOrder(userRef);
                    if (origOrder != null) {
                        oms.orderDeleted(origOrder, omsAccount);
                    } else if (GlobalProperties.getInstance().isPlatformInSocialMode()) {
                        Order orderFromReg = omsAccount.getOrderRegistry().getOrderByURef(userRef);
                        if (orderFromReg != null) {
                            oms.orderDeleted(orderFromReg, omsAccount);
                        }
                    } /* order update, but can't find the order we should cancel */
                }
                // approved order
                oms.orderApproved(platformOrder, omsAccount);
            } else if (platformOrder.getOrderStatus().isCanceled()) {
                // order cancel
                oms.orderDeleted(platformOrder, omsAccount);
            } else if (platformOrder.getOrderStatus().isRejected()) {
                // Rejected covers both exchange rejections and the three OR_ statuses from HF. The
                // error code is used when the error text is empty.
                String errorStr = order.getErrorStr();
                if (errorStr.isEmpty()) {
                    errorStr = order.getErrorCode();
                }
                oms.orderRejected(platformOrder, omsAccount, errorStr);
            }
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(
                    new PlatformException("Could not parse order from FMR OMS", ExceptionSeverity.error, e)
            );
        }
    }

    /**
     * Convert BuySell
     * @param operation operation
     * @return buy-sell
     */
    private BuySell getBuySell(OrderMessage.Order.Operation operation) {
        // Any operation other than Buy, null included, maps to sell.
        return operation == OrderMessage.Order.Operation.Buy ? BuySell.buy : BuySell.sell;
    }

    private OrderType getOrderType(OrderMessage.Order.OrderTypeEnum orderType) {
        // Unknown order types fall back to LMT; a null type makes the switch throw, which ends in
        // the caller's catch block.
        switch (orderType) {
            case LMT:
                return OrderType.LMT;
            case LMO:
                return OrderType.LMO;
            case MKT:
                return OrderType.MARKET;
            default:
                return OrderType.LMT;
        }
    }

    /**
     * Builds the one-line dump of FMR order fields that the info log writes for each received
     * update.
     */
    public static String toString(OrderWrapper order) {
        return new StringBuffer("FMROrder{ ClientSeq=").append(order.getClientSeq())
                .append(", FmrSeq=").append(order.getFmrSeq())
                .append(", OrderMessageType=").append(order.getOrderMessageType())
                .append(", OrderTradeType=").append(order.getOrderTradeType())
                .append(", Operation=").append(order.getOperation())
                .append(", BNO=").append(order.getBno())
                .append(", Amount=").append(order.getAmount())
                .append(", AccountId=").append(order.getAccountID())
                .append(", SugId=").append(order.getSugID())
                .append(", OrderType=").append(order.getOrderType())
                .append(", OrderStatus=").append(order.getOrderStatus())
                .append(", Price=").append(order.getPrice())
                .append(", LastExecPrice=").append(order.getLastExecPrice())
                .append(", TotalExecAmount=").append(order.getTotalExecAmount())
                .append(", TotalExecValue=").append(order.getTotalExecValue())
                .append(", NumOfExec=").append(order.getNumOfExec())
                .append(", LastTaseSeq=").append(order.getLastTaseSeq())
                .append(", LastOMSSeq=").append(order.getLastOMSeq())
                .append(", ChangeAmount=").append(order.getChangeAmount())
                .append(", ErrorCode=").append(order.getErrorCode())
                .append(", ErrorStr=").append(order.getErrorStr())
                .append(", AvgExecPrice=").append(order.getAvgExecPrice())
                .append(", ExecCondition=").append(order.getExecCondition())
                .append(" }")
                .toString();
    }

}
