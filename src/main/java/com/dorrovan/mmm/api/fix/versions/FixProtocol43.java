/*
 * Builds FIX 4.3 new-order messages, with replace and cancel inherited as FIX 4.2 messages. The
 * fix43 constructor has no symbol argument, so symbol and quantity are set afterwards.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.ClOrdID;
import quickfix.field.TransactTime;
import quickfix.fix43.NewOrderSingle;

public class FixProtocol43 extends AbstractNewOrderOnlyFixProtocol {

    @Override
    public String[] getVersionStrings() {
        return new String[]{"FIX.4.3",};
    }

    @Override
    public Message newOrder(Order order) {
        NewOrderSingle newOrderSingle = new NewOrderSingle(
                new ClOrdID(order.getUserReference()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
                getSide(order),
                new TransactTime(),
                getOrdType(order));

        newOrderSingle.set(getQuantity(order.getAmount()));
        // Symbol must be set explicitly here, because it is not part of the constructor.
        newOrderSingle.set(getSymbol(order));
        return populateOrder(order, newOrderSingle);
    }
}
