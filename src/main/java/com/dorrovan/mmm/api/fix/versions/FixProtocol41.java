/*
 * Builds FIX 4.1 new-order, cancel/replace and cancel messages from an Order, following the FIX
 * 4.0 mapping with the fix41 message classes. In these constructors quantity is not an argument,
 * so newOrder and cancel set OrderQty on the message after building it. The order's user reference
 * becomes ClOrdID for the new order and OrigClOrdID for replace and cancel. New and replace
 * messages are finished by the inherited populate helpers, and cancel returns its message
 * directly.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.ClOrdID;
import quickfix.field.OrigClOrdID;
import quickfix.fix41.NewOrderSingle;
import quickfix.fix41.OrderCancelReplaceRequest;
import quickfix.fix41.OrderCancelRequest;

public class FixProtocol41 extends AbstractFixProtocol {

    @Override
    public String[] getVersionStrings() {
        return new String[]{"FIX.4.1"};
    }

    @Override
    public Message newOrder(Order order) {
        NewOrderSingle newOrderSingle = new NewOrderSingle(
                new ClOrdID(order.getUserReference()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
                getSymbol(order),
                getSide(order),
                getOrdType(order));

        // The fix41 constructor has no OrderQty argument, so the order amount is set through the
        // typed setter before populating.
        newOrderSingle.set(getQuantity(order.getAmount()));
        return populateOrder(order, newOrderSingle);
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        // Only the new ClOrdID comes from details here; this method sets no quantity on the
        // message itself.
        OrderCancelReplaceRequest message = new OrderCancelReplaceRequest(
                new OrigClOrdID(order.getUserReference()),
                new ClOrdID(details.getUserRef()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
                getSymbol(order),
                getSide(order),
                getOrdType(order));
        return populateCancelReplace(order, details, message);
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        String id = order.getId();
        // As in FIX 4.0, the order's internal id is used as ClOrdID; the fix41 cancel constructor
        // has no CxlType argument.
        OrderCancelRequest message = new OrderCancelRequest(new OrigClOrdID(order.getUserReference()),
                new ClOrdID(id),
                getSymbol(order),
                getSide(order));

        // Quantity is again set after construction, since the constructor omits it.
        message.set(getQuantity(order.getAmount()));
        return message;
    }
}
