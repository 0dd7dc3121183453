/*
 * Builds FIX 4.2 new-order, cancel/replace and cancel messages, and is also the delegate that
 * AbstractNewOrderOnlyFixProtocol uses for replace and cancel. Each message gets a TransactTime
 * stamped when it is built. Cancel differs from the older versions: it takes a fresh user
 * reference from the account's orders executor as ClOrdID. For futures it adds the maturity field
 * from the contract's month settings, and it adds DeliverToCompID when that field is set.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.ClOrdID;
import quickfix.field.OrigClOrdID;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;

public class FixProtocol42 extends AbstractFixProtocol {

    @Override
    public String[] getVersionStrings() {
        return new String[]{"FIX.4.2"};
    }

    @Override
    public Message newOrder(Order order) {
        // The no-argument TransactTime holds the current UTC time at construction.
        NewOrderSingle message = new NewOrderSingle(new ClOrdID(order.getUserReference()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC, getSymbol(order), getSide(order),
                new TransactTime(), getOrdType(order));
        message.set(getQuantity(order.getAmount()));
        return populateOrder(order, message);
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        // Replace uses the private automated-execution handling constant, whereas newOrder uses
        // the public one.
        OrderCancelReplaceRequest message = new OrderCancelReplaceRequest(
                new OrigClOrdID(order.getUserReference()),
                new ClOrdID(details.getUserRef()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE,
                getSymbol(order),
                getSide(order),
                new TransactTime(),
                getOrdType(order));
        return populateCancelReplace(order, details, message);
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        // Each cancel consumes the executor's next user reference, so account must be non-null
        // here.
        String id = account.getOrdersExecutor().getNextUserRef();//Order id
        OrderCancelRequest message = new OrderCancelRequest(new OrigClOrdID(order.getUserReference()),
                new ClOrdID(id), getSymbol(order),
                getSide(order), new TransactTime());

        message.setField(getQuantity(order.getAmount()));

        // The casts require a future tradable to be a Future whose month settings carry a
        // JPMonthSettingsExt; otherwise they throw ClassCastException.
        if(order.getTradable().isFuture()){
            Tradable futTradable =order.getTradable();
            Future future=(Future) futTradable;
            MonthSettingsImpl monthSettings = future.getMonthSettings();
            JPMonthSettingsExt monthSettingsExt = (JPMonthSettingsExt) monthSettings.ext;
            message.setField(monthSettingsExt.mmy);
        }

        // The inherited DeliverToCompID is added only when one has been configured.
        if (deliverToCompID != null) {
            message.setField(deliverToCompID);
        }

        return message;
    }

}
