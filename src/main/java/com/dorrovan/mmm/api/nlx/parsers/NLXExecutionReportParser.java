/*
 * Turns NLX FIX 5.0 execution reports into Order objects for the OMS. Rejections are handled
 * first: the sent order is found by ClOrdID in the account's registry, reported through
 * oms.orderRejected, and null is returned. Otherwise the symbol and the AllocID account are
 * resolved, quantities, price and id are derived, and an Order is built and returned. For a report
 * marked as a single-leg spread, each known leg also gets its own Order, passed to
 * oms.orderApproved.
 */
package com.dorrovan.mmm.api.nlx.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50ExecutionReportParser;
import com.dorrovan.mmm.api.fix.versions.FixProtocolNLX;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import quickfix.CharField;
import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.field.AllocID;
import quickfix.fix50.ExecutionReport;

public class NLXExecutionReportParser extends Fix50ExecutionReportParser {
    /**
     * AllocID carries the account of the order
     */
    private static final AllocID allocIdField = new AllocID();
    public NLXExecutionReportParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected Order parseOrder(ExecutionReport message) throws FieldNotFound {

        // Get basic information from the message
        OrderStatus orderStatus = getOrderStatus(message.getOrdStatus().getValue());

        // A null status from an unmapped OrdStatus skips this branch and takes the regular path.
        if (orderStatus != null && orderStatus.isRejected()) {
            OMSAccount actualPlatformAccount;

            if (message.isSetField(allocIdField)) {
                actualPlatformAccount = oms.getAccount(message.getField(allocIdField).getValue());
            }
            else {       // In this case assume the first account
                // This takes the first element of oms.getAccounts(), so at least one account must
                // exist, otherwise next() throws NoSuchElementException.
                actualPlatformAccount = oms.getAccounts().iterator().next();
            }

            if (actualPlatformAccount == null) {
                return null;
            }

            // Without ClOrdID an empty reference is looked up; when no sent order matches, the
            // reject is dropped and null is still returned.
            String userRef = message.isSetClOrdID() ? message.getClOrdID().getValue() : "";
            Order orderRejected = actualPlatformAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
            if (orderRejected != null) {
                String reason = message.isSetText() ? message.getText().getValue() : "No rejection reason";
                oms.orderRejected(orderRejected, actualPlatformAccount, reason);
            }
            return null;
        }

        String instName = message.getSymbol().getValue();
        Tradable tradable = oms.retrieveTradable(instName);
        if (tradable == null) {     // Unknown security, or the execution report arrived before the instruments were loaded
            if (!oms.isAnyTradableRegistered()) {       // Instruments are probably still being downloaded, so enqueue execution report
                tryToParseLater(message);
            }
            // A symbol that stays unknown while other instruments are loaded returns null without
            // being queued.
            return null;
        }
        // Quantities arrive as doubles and are rounded to int, e.g. OrderQty 9.6 becomes 10.
        int quantity = (int) Math.round(message.getOrderQty().getValue());

        // Here AllocID is required: getField throws FieldNotFound when it is absent, and the
        // exception leaves parseOrder.
        String account = message.getField(allocIdField).getValue();
        OMSAccount actualPlatformAccount = oms.getAccount(account);
        if (actualPlatformAccount == null) {
            return null;
        }

        int execQuantity = (int) Math.round(message.getCumQty().getValue());
        // Any Side value other than BUY maps to sell.
        BuySell buySell = message.getSide().getValue() == quickfix.field.Side.BUY ? BuySell.buy : BuySell.sell;
        String userReference = getUserRef(message, orderStatus);

        // Retrieve Order Price
        float decPrice = message.isSetPrice() ? tradable.getClosestPrice((float) message.getPrice().getValue()) : 0;

        ExecutionType orderType = ExecutionType.LMT;
        com.dorrovan.mmm.orders.OrderType ordOrderType = getOrderType(message);

        // The true order id is taken from OrderId tag
        int orderLeaves = quantity -  execQuantity;
        // orderLeaves is what remains open, e.g. OrderQty 10 with CumQty 4 gives 6; the id is
        // OrderID reformatted by FixProtocolNLX using the tradable and side.
        String orderId = FixProtocolNLX.getOrderIdPegasusFormat(message.getOrderID().getValue(), tradable, buySell);
        // Only a MultiLegReportingType of '3' triggers the per-leg orders built below.
        boolean isSingleLegSpread = message.isSetField(quickfix.field.MultiLegReportingType.FIELD) && message.getField(new CharField(quickfix.field.MultiLegReportingType.FIELD)).getValue() == '3';

        float lastQtyPerLeg = message.isSetLastQty() ? (float) message.getLastQty().getValue() : 0F;
        // Average price is computed only once something has executed; with CumQty 0 it stays 0.
        float avgPrice = execQuantity > 0 ? calcAvgPrice(message, actualPlatformAccount, orderId, lastQtyPerLeg, execQuantity, isSingleLegSpread) : 0F;
        Order order = new Order(orderId, tradable, System.currentTimeMillis(), orderLeaves, decPrice, orderStatus, buySell, actualPlatformAccount.getAccount(), orderType, userReference, ordOrderType, quantity, execQuantity, avgPrice);
        order.orderExt = actualPlatformAccount;     // Link back to account

        if (isSingleLegSpread) {
            int numberLegs = message.getNoLegs().getValue();
            ExecutionReport.NoLegs noLegs = new ExecutionReport.NoLegs();
            // quickfix repeating groups are 1-based, hence the loop from 1 to NoLegs inclusive;
            // the same group object is refilled on each pass.
            for (int i = 1; i <= numberLegs; i++) {
                message.getGroup(i, noLegs);

                String symbolLeg = noLegs.getLegSymbol().getValue();
                Tradable legSecurity = oms.retrieveTradable(symbolLeg);
                if (legSecurity == null) {
                    continue;
                }
                int lastQtyLeg = (int) Math.round(noLegs.getField(new DoubleField(quickfix.field.LegLastQty.FIELD)).getValue());
                float lastPriceLeg = (float) noLegs.getLegLastPx().getValue();

                // In case we have a spread -> check which side of the spread this is
                BuySell buySellSingleLeg = null;
                // A leg side is found only when the parent is a MultiLeg and the leg a Future; the
                // leg is matched to a spread leg by month and year, and the first match wins.
                if (tradable.isMultiLeg() && legSecurity.isFuture()) {
                    MultiLeg multiLeg = (MultiLeg) tradable;
                    Future future = (Future) legSecurity;
                    for (int j = 0; j < multiLeg.getNumberOfLegs(); j++) {
                        if (multiLeg.getMonthSettings(j).getMonth().equals(future.getMonthSettings().getMonth()) && multiLeg
                                .getMonthSettings(j).getYear().equals(future.getMonthSettings().getYear())) {
                            // A buy action on the matching spread leg keeps the order's side and a
                            // sell action flips it, e.g. selling a spread whose matching leg is a
                            // sell gives a buy order on that leg.
                            buySellSingleLeg = multiLeg.getAction(j).isBuy() ? buySell : buySell.getOpposite();
                            break;
                        }
                    }
                }
                // Legs with no matching month and year, or of other instrument kinds, get no
                // order.
                if (null == buySellSingleLeg) {
                    continue;
                }

                // Each leg order reuses the parent's id, quantities and status, and takes
                // LegLastPx as both its price and its average price.
                Order singleLegOrder = new Order(orderId, legSecurity, System.currentTimeMillis(), orderLeaves, lastPriceLeg,
                        orderStatus, buySellSingleLeg, actualPlatformAccount.getAccount(), orderType, userReference,
                        ordOrderType, quantity, execQuantity, lastPriceLeg);        // BUGBUG - the avgPrice
                singleLegOrder.setSingleLegOfSpread(true);
                singleLegOrder.setSingleLegLastShares(lastQtyLeg);
                oms.orderApproved(singleLegOrder, actualPlatformAccount);       // Simulate an order in that account
            }
        }
        return order;

    }

    /**
     * Builds the same NLX-formatted id that parseOrder derives inline from OrderID, tradable and
     * side.
     */
    protected String getOrderID(ExecutionReport message, Tradable tradable, BuySell buySell) throws FieldNotFound {
        String orderID = message.getOrderID().getValue();
        return FixProtocolNLX.getOrderIdPegasusFormat(orderID, tradable, buySell);
    }

    @Override
    protected OrderType getOrderType(ExecutionReport message) throws FieldNotFound {
        // Only a FIX OrdType of MARKET maps to a market order; any other value, or a missing
        // OrdType, is treated as a limit order.
        if (message.isSetOrdType()) {
            char ordTypeFix = message.getOrdType().getValue();
            return ordTypeFix == quickfix.field.OrdType.MARKET ? OrderType.MARKET : OrderType.LMT;
        }
        else {
            return OrderType.LMT;
        }
    }

}
