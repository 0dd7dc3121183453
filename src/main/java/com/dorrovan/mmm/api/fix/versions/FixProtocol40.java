/*
 * Builds FIX 4.0 new-order, cancel/replace and cancel messages from an Order with QuickFIX/J's
 * fix40 classes, whose constructors take every required field, including quantity. Field values
 * come from the inherited getSymbol, getSide, getQuantity and getOrdType helpers. New and replace
 * messages are then completed by populateOrder or populateCancelReplace, while cancel returns the
 * message as constructed. The order's user reference is the ClOrdID of the new order and the
 * OrigClOrdID of later replace and cancel requests, which is how those requests point back at it.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.ClOrdID;
import quickfix.field.CxlType;
import quickfix.field.OrigClOrdID;
import quickfix.fix40.NewOrderSingle;
import quickfix.fix40.OrderCancelReplaceRequest;
import quickfix.fix40.OrderCancelRequest;

public class FixProtocol40 extends AbstractFixProtocol {

    @Override
    public String[] getVersionStrings() {
        return new String[]{"FIX.4.0"};
    }

    @Override
    public Message newOrder(Order order) {
        // The second argument fills the handling-instruction slot with the public
        // automated-execution constant.
        NewOrderSingle newOrderSingle = new NewOrderSingle(
                new ClOrdID(order.getUserReference()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
                getSymbol(order),
                getSide(order),
                getQuantity(order.getAmount()),
                getOrdType(order));

        return populateOrder(order, newOrderSingle);
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        // Symbol, side and order type stay those of the existing order; only the new ClOrdID and
        // the quantity come from details.
        OrderCancelReplaceRequest message = new OrderCancelReplaceRequest(
                new OrigClOrdID(order.getUserReference()),
                new ClOrdID(details.getUserRef()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
                getSymbol(order),
                getSide(order),
                getQuantity(details.getAmount()),
                getOrdType(order));
        return populateCancelReplace(order, details, message);
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        String id = order.getId();
        // The ClOrdID of a cancel is the order's internal id, not a new user reference;
        // FULL_REMAINING_QUANTITY cancels whatever is still open.
        return new OrderCancelRequest(new OrigClOrdID(order.getUserReference()),
                new ClOrdID(id),
                new CxlType(CxlType.FULL_REMAINING_QUANTITY),
                getSymbol(order),
                getSide(order),
                getQuantity(order.getAmount()));
    }
}
