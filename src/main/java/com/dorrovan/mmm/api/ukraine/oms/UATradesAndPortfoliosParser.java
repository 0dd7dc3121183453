/*
 * Turns the agent's trade, order-state, position and portfolio callbacks into order and position
 * events on UkraineOMS. Order-state messages go through handleOrderInfo, which rebuilds an Order
 * from the message, sets its status and amounts from the account's order registry, and then either
 * reports it through handleOrder or, for a stock fill, hands it to submitOrderForTrade. Stock
 * trades and stock fill updates can arrive in either order, so both sides are matched on one
 * worker thread through two caches keyed by order id and then by traded amount, and whichever
 * arrives first waits in its cache for the other. A stock fill update is reported to the OMS only
 * once its trade is found, because the trade supplies the price for the average fill price. An
 * entry still unmatched after ten seconds triggers an error message.
 */
package com.dorrovan.mmm.api.ukraine.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.ukraine.listeners.UATradesAndPortfolioListener;
import com.dorrovan.mmm.api.ukraine.model.UADSPortfolioInfo;
import com.dorrovan.mmm.api.ukraine.model.UADataInfo;
import com.dorrovan.mmm.api.ukraine.model.UAMyTradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderFailInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderStateInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderUpdate;
import com.dorrovan.mmm.api.ukraine.model.UAPositionInfo;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class UATradesAndPortfoliosParser implements UATradesAndPortfolioListener {

    private static final Logger log = Logger.getLogger(UATradesAndPortfoliosParser.class);

    private final MarketsManager marketsManager;
    private final UkraineOMS oms;

    /**
     * Trades that arrived before their fill update, keyed by order id and then by rounded trade
     * volume; submitOrderForTrade takes matching entries from the front of each list.
     */
    private Map<String, Map<Integer, List<UAMyTradeInfo>>> myTradesCache = new HashMap<String, Map<Integer, List<UAMyTradeInfo>>>();
    /**
     * Stock orders whose fill update arrived before the matching trade, keyed by order id and then
     * by the filled amount the trade must equal; myTradeInfo takes the first order from the
     * matching list.
     */
    private Map<String, Map<Integer, List<Order>>> myOrdersCache = new HashMap<String, Map<Integer, List<Order>>>();

    /**
     * A single worker thread, so the matching steps that read and change the two caches run one at
     * a time, in submission order.
     */
    private final ExecutorService dealsExecutor = Executors.newFixedThreadPool(1);

    public UATradesAndPortfoliosParser(MarketsManager marketsManager, UkraineOMS oms) {
        this.marketsManager = marketsManager;
        this.oms = oms;
    }

    @Override
    public void myTradeInfo(final UAMyTradeInfo myTradeInfo) {
        log.info("Received MyTradeInfo: " + myTradeInfo);

        // Non-stock trades are dropped here; for those orders handleOrderInfo prices the fill from
        // the message's dealPrice instead.
        Tradable tradable = getTradable(myTradeInfo.instrumentId);
        if (tradable == null || !tradable.isStock()) {
            return;
        }
        dealsExecutor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The cache key is the volume rounded to an int, so a trade of 9.6 is filed under
                // 10 and matches a fill update of 10.
                final int tradeAmount = Math.round(myTradeInfo.volume);
                boolean orderFound = false;
                // A waiting order with the same id and exactly this amount means the fill update
                // came first, so the oldest such order is completed with this trade's price and
                // reported with the status it already carries.
                Map<Integer, List<Order>> orders = myOrdersCache.get(myTradeInfo.orderId);
                if (orders != null) {
                    List<Order> ordersList = orders.get(tradeAmount);
                    if (ordersList != null && ordersList.size() > 0) {
                        Order order = ordersList.remove(0);
                        setOrderAvgPrice(tradeAmount, order, myTradeInfo.price, myTradeInfo.orderId);
                        handleOrder(order, null);

                        orderFound = true;
                    }
                }
                // With no waiting order, the trade is parked so that a later fill update can pick
                // it up in submitOrderForTrade.
                if (!orderFound) {
                    Map<Integer, List<UAMyTradeInfo>> map = myTradesCache.get(myTradeInfo.orderId);
                    if (map == null) {
                        map = new HashMap<Integer, List<UAMyTradeInfo>>();
                        myTradesCache.put(myTradeInfo.orderId, map);
                    }
                    List<UAMyTradeInfo> list = map.get(tradeAmount);
                    if (list == null) {
                        list = new ArrayList<UAMyTradeInfo>();
                        map.put(tradeAmount, list);
                    }
                    list.add(myTradeInfo);

                    // After 10000 ms the trade is looked up again by equality; if it is still
                    // cached, no fill update consumed it and the user sees an error. The timer
                    // only reports it and leaves the trade in the cache.
                    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                        @Override
                        public void onTimer() {
                            Map<Integer, List<UAMyTradeInfo>> map = myTradesCache.get(myTradeInfo.orderId);
                            if (map != null && map.containsKey(tradeAmount) && map.get(tradeAmount).contains(myTradeInfo)) {
                                PlatformUIUtils.reportErrorMsg("$$$$$ Received trade without order updated event. Order id = " + myTradeInfo.orderId + ". Report to a programmer!");
                            }
                        }
                    }, 10000);
                }

                return true;
            }
        });

    }

    /**
     * Folds one trade into the order's average fill price and expects getFillAmount to already
     * include tradeAmount. Example: fill amount 30, a trade of 10 at 101 and a current average of
     * 100 give an earlier fill of 20 and (20*100 + 10*101) / 30 = 100.33.
     */
    private void setOrderAvgPrice(int tradeAmount, Order order, float tradePrice, String orderId) {
        int origFillAmount = order.getFillAmount() - tradeAmount;
        float origFillPrice = order.getAverageFillPrice();
        int newFillAm = order.getFillAmount();
        float newAvgPrice = ((origFillPrice * origFillAmount) + (tradePrice * tradeAmount)) / newFillAm;
        // A zero average means no price could be derived from the trade, so after an error report
        // the tradable's last price is used instead.
        if (newAvgPrice == 0.0f) {
            PlatformUIUtils.reportErrorMsg("$$$$$ Could not find deal price, using last. Order id = " + orderId + ". Report to a programmer!");
            newAvgPrice = order.getTradable().getLastPrice();
        }

        order.setAverageFillPrice(newAvgPrice);
    }

    @Override
    public void orderInfo(final UAOrderInfo orderInfo) {
        log.info("Order info: " + orderInfo);
        handleOrderInfo(orderInfo, false);
    }

    /**
     * isOrderFailed separates a fail message, where orderInfo is a UAOrderFailInfo, from an
     * ordinary order message, and it changes the Done and Failed cases. Each path ends in one of
     * three ways: a return with no OMS call, a hand-off to submitOrderForTrade, or handleOrder at
     * the bottom.
     */
    private void handleOrderInfo(final UAOrderInfo orderInfo, boolean isOrderFailed) {
        Tradable tradable = getTradable(orderInfo.instrumentId);
        if (tradable == null) {
            return;
        }

        // The portfolio name in the message selects the OMS account, and messages for unknown
        // accounts are logged and dropped.
        String account = orderInfo.dsPortfolioName;

        OMSAccount omsAccount = oms.getAccount(account);
        if (omsAccount == null) {
            log.error("Empty account for order info event, account=" + account + ", " + orderInfo);
            return;
        }

        float price = orderInfo.price;
        float avgPrice = 0;

        BuySell buySell = orderInfo.orderDirection.isBuy() ? BuySell.buy : BuySell.sell;
        // balance is the quantity still open and volume is the order's full size, so volume 100
        // and balance 30 give an originalAmount of 100 and a cumulativeExecutedAmount of 70.
        int amount = orderInfo.balance;
        int originalAmount = Math.round(orderInfo.volume);
        int cumulativeExecutedAmount = originalAmount - amount;
        String rejectionReason = "None";
        String userRef = orderInfo.clientRef;
        ExecutionType executionType = ExecutionType.LMT;

        OrderType orderType = OrderType.LMT;
        // Only Market changes the type. Conditional and OptChangeExpiration are refused, and every
        // other type stays a limit order.
        switch (orderInfo.type) {
            case Market:
                orderType = OrderType.MARKET;
                break;
            case Conditional:
            case OptChangeExpiration:
                PlatformUIUtils.reportErrorMsg("Received unknown order type for order, orderInfo=" + orderInfo);
                return;
            default:
                break;
        }

        // The order starts as Approved with an average fill price of 0, and the switch below
        // replaces the status, amounts and average as the registry dictates.
        Order order = new Order(orderInfo.orderId, tradable, System.currentTimeMillis(),
                amount, price, OrderStatus.Approved, buySell, omsAccount.getAccount(), executionType, userRef,
                orderType, originalAmount, cumulativeExecutedAmount, avgPrice);
        // handleOrder reads the account back from orderExt, so orders passed to the worker thread
        // carry their account with them.
        order.orderExt = omsAccount;

        // for case where status is approve + OK
        boolean checkForDeal = true;

        // handleOrder and the deal check both key off the status chosen here. Branches that return
        // early set the status on the order themselves before handing it off.
        OrderStatus orderStatus;
        switch (orderInfo.state) {
            case Active:
                orderStatus = OrderStatus.Approved;

                if (tradable.isStock()) {
                    // send approve event only if this order replaced an existing order
                    Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
                    // A sent order with orderToReplace means this active order is the replacement
                    // from a modify, so the replaced order is reported deleted first.
                    if (sentOrder != null && sentOrder.orderToReplace != null) {
                        // notify that the order to replace was deleted
                        oms.orderDeleted(sentOrder.orderToReplace, omsAccount);

                        // notify that the replacing order was approved
                        int amountBeforeThisApprove = sentOrder.getAmount();
                        // Amounts come from the sent order: a sent amount of 50 and a balance of
                        // 40 mean 10 were filled while the replacement was pending, so the order
                        // waits for a 10-unit trade.
                        order.setOriginalAmount(amountBeforeThisApprove);
                        int amountForTrade = amountBeforeThisApprove - amount;
                        order.setFillAmount(amountForTrade);

                        if (amountForTrade > 0) {
                            order.setOrderStatus(orderStatus);
                            // this will also send the approve event after updating the avg price
                            submitOrderForTrade(order, amountForTrade);
                            return;
                        }

                        // nothing to trade for the replacing order - skip the deal check below
                        checkForDeal = false;
                    }
                }
                break;
            // Done and Cancelled share this case. A Done message counts as a cancel only when its
            // isCancelled flag is set; otherwise it continues below as a completed order.
            case Done:
            case Cancelled:
                //cancel accepted
                if (orderInfo.isCancelled || orderInfo.state == UAOrderStateInfo.Cancelled) {
                    orderStatus = OrderStatus.Canceled;
                    if (tradable.isStock()) {
                        // For stocks, the amount before the cancel, the original size and the
                        // average come from the pending-cancel entry, or else from the open order.
                        // A cancel for an order found in neither is ignored.
                        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderInfo.orderId);
                        int amountBeforeCancel;
                        if (deletePendingOrder != null) {
                            amountBeforeCancel = deletePendingOrder.getAmount();
                            order.setOriginalAmount(deletePendingOrder.getOriginalAmount());
                            order.setAverageFillPrice(deletePendingOrder.getAverageFillPrice());

                        } else {
                            //get delete amount
                            Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderInfo.orderId);
                            if (openOrder == null) {
                                log.info("Received cancel order event for an order that does not exist in delete pending and in open orders - ignoring, message is " + orderInfo);
                                return;
                            }
                            amountBeforeCancel = openOrder.getAmount();
                            order.setOriginalAmount(openOrder.getOriginalAmount());
                            order.setAverageFillPrice(openOrder.getAverageFillPrice());
                        }
                        // fill size from the size of the original order and the balance of the current order
                        order.setFillAmount(order.getOriginalAmount() - amount);
                        // Example: 25 open before the cancel and a balance of 5 mean 20 traded
                        // just before cancelling, so the cancel event is held until a 20-unit
                        // trade is matched. With nothing traded, the order goes straight to
                        // handleOrder.
                        int amountForTrade = amountBeforeCancel - amount;
                        if (amountForTrade > 0) {
                            order.setOrderStatus(orderStatus);
                            // this will also send the cancel event after updating the avg price
                            submitOrderForTrade(order, amountForTrade);
                            return;
                        }
                    } else {
                        //for future
                        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderInfo.orderId);
                        // Non-stock orders take the registry amount the same way, but they price
                        // the fill from orderInfo.dealPrice at once instead of waiting for a
                        // trade.
                        int amountFromOR = -1;
                        if (deletePendingOrder != null) {
                            amountFromOR = deletePendingOrder.getAmount();

                            if (amount == 0) {
                                order.setFillAmount(deletePendingOrder.getFillAmount());
                            }
                            order.setAverageFillPrice(deletePendingOrder.getAverageFillPrice());
                        } else {
                            //get delete amount
                            Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderInfo.orderId);
                            if (openOrder == null) {
                                log.info("Received cancel order event for an order that does not exist in delete pending and in open orders - ignoring, message is " + orderInfo);
                                return;
                            }
                            amountFromOR = openOrder.getAmount();

                            if (amount == 0) {
                                order.setFillAmount(openOrder.getFillAmount());
                            }
                            order.setAverageFillPrice(openOrder.getAverageFillPrice());
                        }
                        // With a zero balance, the order keeps the registry's amount and fill
                        // amount and no trade is folded in. Otherwise the difference between the
                        // registry amount and the balance is priced at dealPrice.
                        if (amount == 0) {
                            order.setAmount(amountFromOR);
                        } else {
                            int amountForTrade = amountFromOR - amount;
                            if (amountForTrade > 0) {
                                order.setOrderStatus(orderStatus);
                                handleTrade(order, amountForTrade, orderInfo.dealPrice);
                            }
                        }
                    }
                    break;
                }
                // A fail message with a Done state is dropped without any event.
                if (isOrderFailed) {
                    log.info("Received order failed + status done - ignoring");
                    return;
                }
                orderStatus = OrderStatus.Approved;
                if (tradable.isStock()) {
                    // a done replacing order with a larger original amount rejects the sent order
                    Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
                    // A finished replacement whose original size exceeds the sent order's original
                    // amount makes the OMS reject that sent order, while the done order itself
                    // still goes on as approved.
                    if (sentOrder != null && sentOrder.orderToReplace != null
                            && sentOrder.getOriginalAmount() < order.getOriginalAmount()) {
                        oms.orderRejected(sentOrder, omsAccount);
                    }
                }
                break;
            // A fail message becomes a rejection carrying the server's error text, but a Failed
            // state on an ordinary order message is only shown as information.
            case Failed:
                if (isOrderFailed) {
                    orderStatus = OrderStatus.Rejected;
                    rejectionReason = ((UAOrderFailInfo) orderInfo).error;

                    // with a real order id, a failure of a pending cancel is reported as approved

                    if (order.getId().isEmpty() || order.getId().equals("0")) {
                        // Without a real order id there is no pending cancel to look up, so the
                        // rejection stands.
                        break;
                    }

                    // A fail for an order with a pending cancel means the cancel failed while the
                    // order lives on, so the order is reported as approved again and goes through
                    // the deal check below.
                    Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderInfo.orderId);
                    if (deletePendingOrder != null) {
                        // delete pending failed, re-send approved to ui
                        log.info("Failed for delete pending order - will send approve instead of reject, orderId=" + orderInfo.orderId);
                        orderStatus = OrderStatus.Approved;
                    }
                } else {
                    // not relevant event for gui
                    PlatformUIUtils.reportInfoMsg("order cancel was rejected, id=" + orderInfo.orderId);
                    return;
                }
                break;
            default:
                PlatformUIUtils.reportErrorMsg("Received unknown state for order, orderInfo=" + orderInfo);
                return;

        }
        order.setOrderStatus(orderStatus);

        // update executions if new executions or deals have been detected
        if (orderStatus.isApproved()) {
            Order openOrder = null;
            Order sentOrder = null;
            Order deletePendingOrder = null;
            // The deal check compares the amount the registry last knew with the current balance
            // to detect fills made since then. checkForDeal is false only for a replacement with
            // nothing to trade.
            if (checkForDeal) {

                openOrder = omsAccount.getOrderRegistry().getOrderByID(orderInfo.orderId);
                sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(orderInfo.clientRef);
                deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderInfo.orderId);
                // The open order takes precedence over the sent order, and the sent order over the
                // pending cancel; only the first one found is used.
                if (openOrder != null) {

                    int amountBeforeThisApprove = openOrder.getAmount();
                    int amountForTrade = amountBeforeThisApprove - amount;

                    order.setAverageFillPrice(openOrder.getAverageFillPrice());

                    if (amountForTrade > 0) {

                        if (!tradable.isStock()) {
                            handleTrade(order, amountForTrade, orderInfo.dealPrice);
                        } else {
                            // For stocks the open order's original size is kept and the fill is
                            // recomputed from it: an original of 100 and a balance of 30 give a
                            // fill of 70, while amountForTrade covers only the new part.
                            int origAmountFromOpenOrder = openOrder.getOriginalAmount();
                            order.setOriginalAmount(origAmountFromOpenOrder);
                            order.setFillAmount(origAmountFromOpenOrder - amount);

                            // will send trade event after this is set
                            submitOrderForTrade(order, amountForTrade);
                            return;
                        }
                    }
                } else if ((sentOrder != null)) {

                    // A sent order that is not yet among the open orders is compared by its
                    // amount. Its average is not copied, so the order's average stays at 0 until
                    // the trade is folded in.
                    int amountBeforeThisApprove = sentOrder.getAmount();
                    int amountForTrade = amountBeforeThisApprove - amount;

                    if (amountForTrade > 0) {

                        if (!tradable.isStock()) {
                            handleTrade(order, amountForTrade, orderInfo.dealPrice);
                        } else {
                            submitOrderForTrade(order, amountForTrade);
                            return;
                        }
                    }
                } else if ((deletePendingOrder != null)) {
                    int amountBeforeThisApprove = deletePendingOrder.getAmount();
                    int amountForTrade = amountBeforeThisApprove - amount;

                    order.setAverageFillPrice(deletePendingOrder.getAverageFillPrice());

                    if (amountForTrade > 0) {

                        if (!tradable.isStock()) {
                            handleTrade(order, amountForTrade, orderInfo.dealPrice);
                        } else {
                            submitOrderForTrade(order, amountForTrade);
                            return;
                        }
                    }
                } else {
                    // An order unknown to the registry counts everything executed so far as the
                    // new trade.
                    int amountForTrade = originalAmount - amount;
                    if (amountForTrade > 0) {
                        if (!tradable.isStock()) {
                            handleTrade(order, amountForTrade, orderInfo.dealPrice);
                        } else {
                            submitOrderForTrade(order, amountForTrade);
                            return;
                        }
                    }
                }
            }
        }

        // do not trade - just handle change in order state
        handleOrder(order, rejectionReason);
    }

    /**
     * Non-stock counterpart of setOrderAvgPrice without the zero check: the same weighted formula
     * folds tradeAmount at tradePrice into the average, with getFillAmount taken as the total
     * after this trade.
     */
    private void handleTrade(Order order, int tradeAmount, float tradePrice) {
        int origFillAmount = order.getFillAmount() - tradeAmount;
        float origFillPrice = order.getAverageFillPrice();
        int newFillAm = order.getFillAmount();
        float newAvgPrice = ((origFillPrice * origFillAmount) + (tradePrice * tradeAmount)) / newFillAm;

        order.setAverageFillPrice(newAvgPrice);
    }

    /**
     * Sends the order's status to the OMS. Approved, canceled and rejected each map to one OMS
     * call, any other status sends nothing, and rejectionMsg is read only for rejections.
     */
    private void handleOrder(Order order, String rejectionMsg) {
        OrderStatus orderStatus = order.getOrderStatus();

        OMSAccount omsAccount = (OMSAccount) order.orderExt;
        if (orderStatus.isApproved()) {
            oms.orderApproved(order, omsAccount);
        } else if (orderStatus.isCanceled()) {
            oms.orderDeleted(order, omsAccount);
        } else if (orderStatus.isRejected()) {
            // TODO use server code?
            if (!ignoreRejection(rejectionMsg)) {
                oms.orderRejected(order, omsAccount, rejectionMsg);
            } else {
                oms.orderRejected(order, omsAccount);
            }
        }

    }

    /**
     * Stock counterpart of myTradeInfo. It matches a fill of amountForTrade against trades already
     * cached for the order id, or parks the order until the trade arrives, and it reports the
     * order through handleOrder only when a match is found.
     */
    private void submitOrderForTrade(final Order order, final int amountForTrade) {
        dealsExecutor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                boolean tradeFound = false;
                Map<Integer, List<UAMyTradeInfo>> tradesMap = myTradesCache.get(order.getId());
                if (tradesMap != null) {
                    List<UAMyTradeInfo> tradesForAmount = tradesMap.get(amountForTrade);
                    // An exact amount match takes the oldest trade with that volume.
                    if (tradesForAmount != null && tradesForAmount.size() > 0) {
                        UAMyTradeInfo trade = tradesForAmount.remove(0);
                        setOrderAvgPrice(amountForTrade, order, trade.price,
                                trade.orderId);
                        handleOrder(order, null);

                        tradeFound = true;

                    } else {
                        // Otherwise all cached trades for the id are summed, in case one update
                        // covers several trades. Example: trades of 3 at 10 and 7 at 12 against a
                        // fill of 10 total 10 units and 114 in price, so an average of 11.4 is
                        // used and those trades are cleared.
                        int totalAmount = 0;
                        float totalPrice = 0;
                        for (Integer tradeAmount : tradesMap.keySet()) {

                            List<UAMyTradeInfo> trades = tradesMap.get(tradeAmount);
                            if (trades != null) {
                                for (UAMyTradeInfo trade : trades) {
                                    totalAmount += tradeAmount;
                                    totalPrice += (trade.price * tradeAmount);
                                }
                            }
                        }
                        if (totalAmount == amountForTrade) {

                            log.info("Found one order updated event for multiple trades");

                            float avgPrice = totalPrice / totalAmount;
                            setOrderAvgPrice(amountForTrade, order, avgPrice, order.getId());
                            handleOrder(order, null);

                            tradeFound = true;

                            tradesMap.clear();

                        } else {
                            // When the cached trades add up to more than the fill, nothing is
                            // consumed and only a warning is logged, and the order is then parked
                            // like any unmatched one.
                            if (totalAmount > amountForTrade) {
                                log.warn("One order updated event for multiple trades, but not all trades - need to handle this case, amountForTrade=" + amountForTrade + ", totalAmount=" + totalAmount);
                            }
                        }
                    }
                }
                // Also reached when no trade is cached for the id at all.
                if (!tradeFound) {
                    Map<Integer, List<Order>> map = myOrdersCache.get(order.getId());
                    if (map == null) {
                        map = new HashMap<Integer, List<Order>>();
                        myOrdersCache.put(order.getId(), map);
                    }
                    List<Order> list = map.get(amountForTrade);
                    if (list == null) {
                        list = new ArrayList<Order>();
                        map.put(amountForTrade, list);
                    }
                    list.add(order);

                    // Same ten-second check as for trades: an order still in the cache is reported
                    // as an update without a trade, and it stays cached.
                    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                        @Override
                        public void onTimer() {
                            Map<Integer, List<Order>> map = myOrdersCache.get(order.getId());
                            if (map != null && map.containsKey(amountForTrade) && map.get(amountForTrade).contains(order)) {
                                PlatformUIUtils.reportErrorMsg("$$$$$ Received order updated without trade event. Order id = " + order.getId() + ". Report to a programmer!");
                            }
                        }
                    }, 10000);
                }

                return true;
            }
        });

    }

    /**
     * The leading space and trailing comma make each code match only as a whole number in the
     * text, so " 14," matches but " 140," and " 114," do not.
     */
    private boolean ignoreRejection(String rejectionMsg) {
        // rejections with these codes are reported without the message
        return rejectionMsg.contains(" 14,") || rejectionMsg.contains(" 50,");
    }

    /**
     * Portfolio summaries are accepted and ignored.
     */
    @Override
    public void dsPortfolioInfo(UADSPortfolioInfo portfolioInfo) {
    }

    @Override
    public void positionInfo(UAPositionInfo positionInfo) {
        // Unlike the order and trade handlers, this passes a position on even when the instrument
        // is unknown; the tradable is then null and only the instrument id identifies it.
        Tradable tradable = getTradable(positionInfo.instrumentId);
        oms.addPosition(positionInfo.instrumentId, tradable, positionInfo.beginValue, positionInfo.currentValue);
    }

    /**
     * Property names left out of the log in dataUpdatePortfolio: option greeks and quote fields,
     * then price and value fields. Names must match exactly, including case and spelling.
     */
    private static Set<String> propertiesToIgnore;

    static {
        propertiesToIgnore = new HashSet<String>();

        // options
        propertiesToIgnore.add("Delta");
        propertiesToIgnore.add("Gamma");
        propertiesToIgnore.add("Teta");
        propertiesToIgnore.add("Ro");
        propertiesToIgnore.add("Vega");
        propertiesToIgnore.add("BestAsk");
        propertiesToIgnore.add("BestAskVolume");
        propertiesToIgnore.add("BestBid");
        propertiesToIgnore.add("BestBidVolume");
        propertiesToIgnore.add("TheorPrice");
        propertiesToIgnore.add("Volatility");

        // others
        propertiesToIgnore.add("LastTradePrice");
        propertiesToIgnore.add("LastTradeDate");
        propertiesToIgnore.add("CurrentValue");
        propertiesToIgnore.add("AvarageBuyPrice");
        propertiesToIgnore.add("BeginValue");
        propertiesToIgnore.add("LastPrice");
        propertiesToIgnore.add("LastValue");
        propertiesToIgnore.add("VM");
        propertiesToIgnore.add("PnL");
    }

    @Override
    public void dataUpdatePortfolio(UADataInfo dataInfo) {
        // portfolio data updates are only logged
        if (!propertiesToIgnore.contains(dataInfo.propertyName)) {
            log.info("Portfolio data update: " + dataInfo.id + ", " + dataInfo.propertyName + "=" + dataInfo.value);
        }
    }

    /**
     * Free-text agent messages and connection faults are both shown to the user as errors, and
     * nothing is reconnected or reset here.
     */
    @Override
    public void agentMessage(String message) {
        PlatformUIUtils.reportErrorMsg("Error from agent: " + message);
    }

    /**
     * Fail messages take the same path as order messages, with isOrderFailed set, which affects
     * only the Done and Failed cases.
     */
    @Override
    public void orderFailInfo(UAOrderFailInfo orderFailInfo) {
        log.info("Order failed: " + orderFailInfo);
        handleOrderInfo(orderFailInfo, true);
    }

    @Override
    public void orderUpdate(UAOrderUpdate orderUpdate) {
    }

    @Override
    public void faulted(String reason) {
        PlatformUIUtils.reportErrorMsg("Disconnected from agent, reason=" + reason);
    }

    /**
     * Returns null, after logging, for instruments the markets manager does not know, and each
     * caller decides whether to drop the message.
     */
    private Tradable getTradable(String instrumentId) {
        Tradable tradable = marketsManager.getTradable(instrumentId);
        if (tradable == null) {
            log.info("Should not reach here... instrumentId=" + instrumentId);
            return null;
        }

        return tradable;
    }

}
