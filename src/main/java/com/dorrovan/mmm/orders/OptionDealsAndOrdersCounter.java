/*
 * Keeps static tallies of new, updated and deleted orders and of option deals, shared by the whole
 * process. They are atomic counters, so any thread may advance them. Callers bump each tally
 * through its advance method, may overwrite it with a setter or zero all four with clear, and can
 * read a derived orders-per-deal ratio.
 */
package com.dorrovan.mmm.orders;

import java.util.concurrent.atomic.AtomicLong;

public class OptionDealsAndOrdersCounter
{

    private static final AtomicLong newOrdersCount = new AtomicLong();
    private static final AtomicLong updateOrdersCount = new AtomicLong();
    private static final AtomicLong deleteOrdersCount = new AtomicLong();
    private static final AtomicLong dealsInOptionsCount = new AtomicLong();

    public static long getNewOrdersCount()
    {
        return newOrdersCount.get();
    }

    public static void advanceNewOrdersCount()
    {
        newOrdersCount.incrementAndGet();
    }

    public static void setNewOrdersCount(long val)
    {
        newOrdersCount.set(val);
    }

    public static long getUpdateOrdersCount()
    {
        return updateOrdersCount.get();
    }

    public static void advanceUpdateOrdersCount()
    {
        updateOrdersCount.incrementAndGet();
    }

    public static void setUpdateOrdersCount(long val)
    {
        updateOrdersCount.set(val);
    }

    public static long getDeleteOrdersCount()
    {
        return deleteOrdersCount.get();
    }

    public static void advanceDeleteOrdersCount()
    {
        deleteOrdersCount.incrementAndGet();
    }

    public static void setDeleteOrdersCount(long val)
    {
        deleteOrdersCount.set(val);
    }

    /**
     * Sums the three order tallies; deals are not included.
     */
    public static long getTotalOrdersCount()
    {
        return newOrdersCount.get() + updateOrdersCount.get() + deleteOrdersCount.get();
    }

    public static long getDealsInOptionsCount()
    {
        return dealsInOptionsCount.get();
    }

    /**
     * Adds the given count rather than one, so a single call can record several deals.
     */
    public static void advanceDealsInOptionsCount(int inc)
    {
        dealsInOptionsCount.addAndGet(inc);
    }

    public static void setDealsInOptionsCount(long val)
    {
        dealsInOptionsCount.set(val);
    }

    public static float getDealToOrdersRatio()
    {
        long val = getDealsInOptionsCount();
        // Returns total orders divided by deals, or 0 when no deals are recorded. For example, 30
        // orders and 10 deals give 3.0.
        return (float) (val > 0 ? getTotalOrdersCount() / (double) val : 0);
    }

    public static void clear()
    {
        newOrdersCount.set(0);
        updateOrdersCount.set(0);
        deleteOrdersCount.set(0);
        dealsInOptionsCount.set(0);
    }
}
