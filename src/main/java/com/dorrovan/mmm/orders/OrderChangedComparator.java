/*
 * Sorts orders by getOrderingValue, lowest first: no remaining amount, then live orders, then
 * canceled or rejected ones; equal ranks return 1 rather than 0.
 */
package com.dorrovan.mmm.orders;

import java.util.Comparator;

public class OrderChangedComparator implements Comparator<Order> {

    @Override
    public int compare(Order o1, Order o2) {
        int retVal;

        int orderingValue1 = o1.getOrderingValue();
        int orderingValue2 = o2.getOrderingValue();
        if (orderingValue1 == orderingValue2) {
            retVal = 1;
        } else if (orderingValue1 > orderingValue2) {
            retVal = 1;
        } else {
            retVal = -1;
        }
        return retVal;
    }
}
