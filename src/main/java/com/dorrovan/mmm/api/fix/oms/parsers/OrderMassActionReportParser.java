/*
 * On a FIX 4.2 order mass action report, gathers the AffectedOrderID of each NoAffectedOrders
 * entry. Each open order of the named account whose ID is in that set is reported deleted through
 * the OMS. The message is always logged afterwards. Messages without the group, with a zero count,
 * or without Account change nothing.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.field.Account;
import quickfix.fix42.Message;

public class OrderMassActionReportParser {
    protected final JpOms oms;
    private static final Logger log = Logger.getLogger(OrderMassActionReportParser.class);

    public OrderMassActionReportParser(JpOms oms) {
        this.oms = oms;
    }

    public void parse(Message message) throws FieldNotFound {

        if (message.isSetField(quickfix.field.NoAffectedOrders.FIELD)) {
            // Group entries are numbered from 1 up to this count.
            Integer numAffectedOrders = message.getInt(quickfix.field.NoAffectedOrders.FIELD);
            if (numAffectedOrders != 0) {
                // A set makes each open-order check a single lookup, and duplicate IDs collapse.
                Set<String> affectedOrders = new HashSet<>();
                for (int i = 1; i <= numAffectedOrders; ++i) {
                    Group affectedOrder = message.getGroup(i, quickfix.field.NoAffectedOrders.FIELD);
                    affectedOrders.add(affectedOrder.getString(quickfix.field.AffectedOrderID.FIELD));
                }
                if (message.isSetField(Account.FIELD)) {
                    String account = message.getString(Account.FIELD);
                    // Uses the account lookup result directly, so the account named in the message
                    // must be known to the OMS.
                    OrderRegistry orderRegistry = oms.getAccount(account).getOrderRegistry();
                    // Open orders absent from the report are left untouched.
                    Collection<Order> openOrders = orderRegistry.getOpenOrders();
                    for (Order order : openOrders) {
                        if (affectedOrders.contains(order.getId())) {
                            oms.orderDeleted(order, oms.getAccount(account));
                        }
                    }
                }
            }
        }
        log.info("OMS Received OrderMassActionReport: " + message);
    }
}
