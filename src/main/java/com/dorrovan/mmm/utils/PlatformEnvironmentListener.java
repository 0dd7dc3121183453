package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.orders.Order;

import java.util.List;

/**
 * The module manager side of the platform environment: what the environment asks of it on
 * recover and on close.
 */
public interface PlatformEnvironmentListener {

    /**
     * Returns the orders it deleted; the environment does not use the list.
     */
    List<Order> deleteAllOpenOrders();

    void closeAllModules(String errorMsg, boolean isShutdownApp);

    void disconnectAllConnections();

    void recover();

    void cleanUp();
}
