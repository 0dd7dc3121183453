/*
 * Builds FIX 5.0 new-order messages and inherits FIX 4.2 replace and cancel. Both FIX.5.0 and
 * FIXT.1.1 are reported, FIXT.1.1 being the session-layer BeginString under FIX 5.0.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.ClOrdID;
import quickfix.field.TransactTime;
import quickfix.fix50.NewOrderSingle;

public class FixProtocol50 extends AbstractNewOrderOnlyFixProtocol {

    @Override
    public String[] getVersionStrings() {
        return new String[]{"FIX.5.0", "FIXT.1.1"};
    }

    @Override
    public Message newOrder(Order order) {
        NewOrderSingle newOrderSingle = new NewOrderSingle(
            new ClOrdID(order.getUserReference()),
            getSide(order),
            new TransactTime(),
            getOrdType(order)
        );

        newOrderSingle.set(getQuantity(order.getAmount()));
        newOrderSingle.set(getSymbol(order));
        // Unlike FIX 4.4, the public automated-execution handling instruction is added here after
        // construction.
        newOrderSingle.set(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC);

        return populateOrder(order, newOrderSingle);
    }
}
