package com.dorrovan.mmm.api.fmr.oms;

import com.fmr.dataObject.OrderMessage;
import com.dorrovan.mmm.orders.OrderStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mapping between FMR order status enum and platform order status
 */
public class FMROrderStatusMapping {

    /**
     * Statuses left out of this map, for example TS statuses that are not listed, map to null.
     */
    private static final Map<OrderMessage.Order.OrderStatus, OrderStatus> statusMapping =
            new HashMap<OrderMessage.Order.OrderStatus, OrderStatus>();

    /**
     * OR_ rejections are produced by HF rather than the exchange; only these OR_ statuses pass the
     * listener's filter.
     */
    private static final Set<OrderMessage.Order.OrderStatus> rejectedByHFStatus =
            new HashSet<OrderMessage.Order.OrderStatus>();

    /**
     * These statuses replace an earlier order, so the listener deletes the previous one before
     * approving.
     */
    private static final Set<OrderMessage.Order.OrderStatus> changedStatus =
            new HashSet<OrderMessage.Order.OrderStatus>();

    static {
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_RecievedNew, OrderStatus.Approved);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_Changed, OrderStatus.Approved);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_ChangedByTase, OrderStatus.Approved);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_Cancelled, OrderStatus.Canceled);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_CancelledByTase, OrderStatus.Canceled);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_PartialExec, OrderStatus.Approved);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_FullExec, OrderStatus.Approved);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_NewRejected, OrderStatus.Rejected);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_ChangeRejected, OrderStatus.Rejected);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_CancelRejected, OrderStatus.Rejected);
        // A suspended order is treated as canceled and removed from the platform.
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_Suspended, OrderStatus.Canceled);
        statusMapping.put(OrderMessage.Order.OrderStatus.TS_Active, OrderStatus.Approved);
        statusMapping.put(OrderMessage.Order.OrderStatus.OR_NewRejected, OrderStatus.Rejected);
        statusMapping.put(OrderMessage.Order.OrderStatus.OR_ChangeRejected, OrderStatus.Rejected);
        statusMapping.put(OrderMessage.Order.OrderStatus.OR_CancelRejected, OrderStatus.Rejected);

        rejectedByHFStatus.add(OrderMessage.Order.OrderStatus.OR_NewRejected);
        rejectedByHFStatus.add(OrderMessage.Order.OrderStatus.OR_ChangeRejected);
        rejectedByHFStatus.add(OrderMessage.Order.OrderStatus.OR_CancelRejected);

        changedStatus.add(OrderMessage.Order.OrderStatus.TS_Changed);
        changedStatus.add(OrderMessage.Order.OrderStatus.TS_ChangedByTase);
    }

    /**
     * Check if an order status is coming from exchange ("TS" prefix)
     * @param orderStatus status
     * @return true if status is coming from exchange, false otherwise
     */
    public static boolean fromExchange(OrderMessage.Order.OrderStatus orderStatus) {
        // Depends on the enum constant names; renaming a constant without the TS prefix would
        // silently drop its updates.
        return orderStatus.name().startsWith("TS");
    }

    /**
     * check if it's one of the statuses rejection are coming from HF
     * @param orderStatus order status
     * @return true if reject is from HF, false otherwise
     */
    public static boolean isRejectedByHF(OrderMessage.Order.OrderStatus orderStatus) {
        return rejectedByHFStatus.contains(orderStatus);
    }

    /**
     *
     * @param orderStatus order status
     * @return true if order is updating an existing order
     */
    public static boolean isOrderUpdated(OrderMessage.Order.OrderStatus orderStatus) {
        return changedStatus.contains(orderStatus);
    }

    /**
     * Get order status mappings
     * @param status original status
     * @return mapped status
     */
    public static OrderStatus getStatus(OrderMessage.Order.OrderStatus status) {
        // Returns null for unmapped statuses, and the caller does not check for it.
        return statusMapping.get(status);
    }

}
