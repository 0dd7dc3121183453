/*
 * Reports to the OMS that an order filled by a simulated deal is approved, as a task run through a
 * Callable. call checks the order against the deal order's sim extension. For a multi-leg tradable
 * it first approves one synthetic single-leg order per leg, then approves the order itself with
 * its fill aggressor set.
 */
package com.dorrovan.mmm.api.simlight.light.orders;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class OrderApproved4DealNotification implements Callable<Object>{
    private static final Logger log = Logger.getLogger(OrderApproved4DealNotification.class);

    private final OMS oms;
    private final OMSAccount omsAccount;
    private final Order dealOrder;
    private final Order order;
    private final BuySell aggressor;

    public OrderApproved4DealNotification(OMS oms, OMSAccount omsAccount, Order dealOrder, Order order) {
        // Leaves the aggressor null, so call sets a null fill aggressor on the order.
        this(oms, omsAccount, dealOrder, order, null);
    }
    public OrderApproved4DealNotification(OMS oms, OMSAccount omsAccount, Order dealOrder, Order order, BuySell aggressor) {
        this.oms = oms;
        this.omsAccount = omsAccount;
        this.dealOrder = dealOrder;
        this.order = order;
        this.aggressor = aggressor;
    }

    /**
     * Does nothing when the order's amount no longer equals the amount held in the deal order's
     * sim extension, for example after an update changed it, as well as when that extension is
     * marked deleted.
     */
    public Object call() throws Exception {
        // refuse to execute if the deal has already been canceled
        if(order.getAmount() == dealOrder.simExt.amount && !dealOrder.simExt.deleted){
            try {
                if(order.getTradable().isMultiLeg()){
                    MultiLeg multiLeg = (MultiLeg) order.getTradable();
                    float[] prices = new float[multiLeg.getLegs().length];

                    for (int i = 0; i < multiLeg.getLegs().length; i++) {
                        Future future = multiLeg.getLegs()[i];
                        // A sell of the combination reverses each leg's own action.
                        BuySell action = order.getBuySell().isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(i).getOpposite();
                        // Each leg amount is the order amount scaled by the leg quantity and
                        // rounded, e.g. amount 3 with quantity 2 gives 6.
                        int amount = Math.round(order.getAmount() * multiLeg.getQuantity(i));
                        int originalAmount = Math.round(order.getOriginalAmount() * multiLeg.getQuantity(i));
                        int fillAmount = Math.round(order.getFillAmount() * multiLeg.getQuantity(i));
                        float price = action.tw.getOppositeActionQuotes(future).getPrice();
                        // The last leg's price comes from the earlier legs' prices and the order
                        // price rather than from quotes. For a spread with prices[0]=100, order
                        // price 2 and multiplier 1 it is 98. For a butterfly with leg prices 100
                        // and 101 and order price 0.5 it is 0.5+202-100=102.5. Other types keep
                        // the quoted price.
                        if(i == multiLeg.getLegs().length-1){
                            switch (multiLeg.getMultiLegType()){
                                case Spread:
                                    price = multiLeg.getAction(0).getMult() * (prices[0] - order.getPrice());
                                    break;
                                case Butterfly:
                                    price = order.getPrice() + 2*prices[1] - prices[0];
                                    break;
                            }
                        }

                        prices[i] = price;

                        Order legOrder = new Order(order.getId(), future, order.getTimeInMillis(), amount, price, order.getOrderStatus(), action,
                                order.getAccount(), order.getExecutionType(), order.getUserReference(), order.getOrderType(),
                                originalAmount, fillAmount, price);
                        // The leg order keeps the parent's id, status, account and types; only
                        // instrument, side, amounts and price are per leg.
                        legOrder.setSingleLegOfSpread(true);
                        // Shares for this leg are the leg's scaled fill minus the deal order's
                        // scaled fill.
                        legOrder.setSingleLegLastShares(fillAmount - Math.round(dealOrder.getFillAmount() * multiLeg.getQuantity(i)));

                        oms.orderApproved(legOrder, omsAccount);
                    }
                }
                order.setFillAggressor(aggressor);
                oms.orderApproved(order, omsAccount);
            } catch (Exception ex) {
                // A failure in any leg or in the final approval stops the remaining approvals and
                // is only logged; call returns null either way.
                log.error(ex,ex);
            }
        }
        return null;
    }
}
