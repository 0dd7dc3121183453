/*
 * Matches exchange approval and rejection reports against orders the platform sent. An approval is
 * looked up first by user reference in sentOrders, then by exchange id among approved orders, then
 * among deletedPendingOrders. An unmatched approval gets a fallback portfolio and is tracked only
 * when the platform is in social mode. Each path returns an OrderDealData that carries either a
 * discovered deal or the updated order. A rejection removes the sent order, marks it rejected and
 * releases the order it was meant to replace.
 */
package com.dorrovan.mmm.api.ukraine.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderDealData;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;

import org.apache.log4j.Logger;

public class UkraineOrderRegistry extends OrderRegistry {

    private static final Logger log = Logger.getLogger(UkraineOrderRegistry.class);

    public UkraineOrderRegistry(OMS parentOMS, Account account,
                                MarketsManager marketsManager) {
        super(parentOMS, account, marketsManager);
    }

    @Override
    public OrderDealData orderApproved(Order order) {

        // Starts with neither a deal nor an order set; an unmatched approval outside social mode
        // returns it like this.
        OrderDealData data = new OrderDealData((Deal) null, null);
        if (log.isInfoEnabled()) {
            log.info("Order Approved : " + parentOMS.getOMSType() + " " + order);
        }

        // The entry is removed before inspection, so the replacement branch below must put it back
        // when the report concerns the old order.
        Order orderFromRegistry = sentOrders.remove(order.getUserReference());

        // if it is approvement of the normal order - process it, otherwise return it to the bucket
        if (orderFromRegistry != null) {
            // When the report's id equals the id of the order being replaced, the report describes
            // the old order, not the replacement. For non-stock tradables the replacement goes
            // back under its user reference, and the report then falls through to the id lookup
            // below, which finds the old order.
            if (orderFromRegistry.orderToReplace != null && orderFromRegistry.orderToReplace.getId().equals(order.getId())
                    && !orderFromRegistry.getTradable().isStock()) {
                // returning update order to the bucket with original userRef
                sentOrders.put(orderFromRegistry.getUserReference(), orderFromRegistry);
            }
            else {
                // The report takes the portfolio the platform assigned, since exchange reports do
                // not carry one.
                order.setPortfolio(orderFromRegistry.getPortfolio());
                Deal possibleDeal = orderFromRegistry.fillFromSelectively(order);
                // From here on the order is keyed by its exchange id, which is how later reports
                // for it reach the approved-orders branch.
                orders.put(order.getId(), orderFromRegistry);

                deleteIfMarkedForDeletion(order);
                // fillFromSelectively returns a deal when the report shows a new fill; otherwise
                // the updated order itself is reported.
                if (possibleDeal != null) {
                    data.setDeal (possibleDeal);
                }
                else {
                    data.setOrder(orderFromRegistry);
                }

                if (dumpOrderRegistryToFile) {
                    saveRegistryToFile();
                }

                if (log.isInfoEnabled()) {
                    printSentOrdersToLog();
                }

                return data;
            }

        }

        // An already approved order receiving another report, for example a further fill.
        Order approvedOrder = orders.get(order.getId());
        if (approvedOrder != null) {
            order.setPortfolio(approvedOrder.getPortfolio());
            Deal possibleDeal = approvedOrder.fillFromSelectively(order);
            if (possibleDeal != null) {
                possibleDeal.setCrossOverFromCCToApproved(approvedOrder.isConditionallyCancelled());
                data.setDeal (possibleDeal);
            }
            else {
                data.setOrder(approvedOrder);
            }
            // An approval means the order is live. Before the conditionally-cancelled flag is
            // cleared, its old value is recorded as a crossover on both the deal and the order.
            approvedOrder.setCrossOverFromCCToApproved(approvedOrder.isConditionallyCancelled());
            approvedOrder.setConditionallyCancelled(false);

            return data;
        }
        // An order with a delete request outstanding that is reported as approved again moves back
        // into the approved orders.
        Order deletePendingOrder = deletedPendingOrders.get(order.getId());
        if (deletePendingOrder != null) {
            order.setPortfolio(deletePendingOrder.getPortfolio());
            deletedPendingOrders.remove(order.getId());
            orders.put(order.getId(), deletePendingOrder);
            Deal possibleDeal = deletePendingOrder.fillFromSelectively(order);
            if (possibleDeal != null) {
                possibleDeal.setCrossOverFromCCToApproved(deletePendingOrder.isConditionallyCancelled());
                data.setDeal (possibleDeal);
            }
            else {
                data.setOrder(deletePendingOrder);
            }
            deletePendingOrder.setCrossOverFromCCToApproved(deletePendingOrder.isConditionallyCancelled());
            deletePendingOrder.setConditionallyCancelled(false);

            if (dumpOrderRegistryToFile) {
                saveRegistryToFile();
            }

            return data;
        }
        // The order is unknown to this registry. It is given the active positions-server portfolio
        // when reporting is on, and the literal fallback name otherwise.
        String portfolioName = "PortfolioForLostDeals";
        if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
            portfolioName = PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName();
        }

        order.setPortfolio(portfolioName);
        // In social mode, orders placed outside the platform are tracked as external orders while
        // they have a remaining amount.
        if (platformInSocialMode) {
            if (order.getAmount() > 0) {
                // no cover info is relevant
                order.setCoverInformation(null);
                orders.put(order.getId(), order);
                order.setExternalOrder(true);
                data.setOrder(order);
            }
            // Old fill amount and price default to zero, so the first fill seen for an order is
            // compared against nothing and reported in full.
            if (order.getFillAmount() > 0) {

                Order orderInSocialMode = ordersInSocialMode.get(order.getId());
                int oldFillAmount = 0;
                float oldAverageFillPrice = 0f;
                if (orderInSocialMode != null) {
                    oldFillAmount = orderInSocialMode.getFillAmount();
                    oldAverageFillPrice = orderInSocialMode.getAverageFillPrice();
                    log.info("Found an old order in social mode map, oldFillAmount=" + oldFillAmount + ", oldAverageFillPrice=" + oldAverageFillPrice);
                }
                Deal deal = Order.tryToDiscoverDeal(order, order, order.getFillAmount(), order.getAverageFillPrice(), oldFillAmount, oldAverageFillPrice);
                data.setDeal(deal);
                // An order with zero amount was not put into orders above, so its fill snapshot is
                // kept here for comparison with its next report.
                if (order.getAmount() == 0) {
                    ordersInSocialMode.put(order.getId(), order);
                    log.info("Adding order to social mode map, order=" + order);
                }
            }
            if (dumpOrderRegistryToFile) {
                saveRegistryToFile();
            }

            return data;
        }
        // don't process foreign orders
        return data;
    }

    @Override
    public Order orderRejected(Order order, String rejectionMessage) {

        if (log.isInfoEnabled()) {
            log.info("orderRejected= " + order.toString());
        }

        // Runs before the lookup, so it happens even when no sent order matches the rejection.
        removeOrderFromQuotesTradingExt(order);

        Order sentOrder = sentOrders.remove(order.getUserReference());

        if (sentOrder != null) {
            // Same replacement check as in approval: the entry is put back and returned without
            // being marked rejected.
            if (sentOrder.orderToReplace != null && sentOrder.orderToReplace.getId().equals(order.getId())
                    && !sentOrder.getTradable().isStock()) {
                // returning update order to the bucket with original userRef
                sentOrders.put(sentOrder.getUserReference(), sentOrder);
            }
            else {
                sentOrder.setOrderStatus(OrderStatus.Rejected);

                // Clearing updatePending on the replaced order allows it to be updated again.
                Order orderToReplace = sentOrder.orderToReplace;
                if (orderToReplace != null) {
                    orderToReplace.setUpdatePending(false);
                    orderToReplace.orderToBeReplacedWith = null; // no use for a reference to any orders
                }

                // Drops any pending deletion request keyed by this user reference, since the order
                // will never be approved.
                markedForDeletion.remove(order.getUserReference());

                if (dumpOrderRegistryToFile) {
                    saveRegistryToFile();
                }

                if (log.isInfoEnabled()) {
                    printSentOrdersToLog();
                }
            }
        }

        // Returns null when no sent order has this user reference.
        return sentOrder;
    }

}
