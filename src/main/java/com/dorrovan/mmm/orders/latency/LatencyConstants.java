/*
 * Shared string keys that name the stages of a deal's timing, from discovery to order approval.
 */
package com.dorrovan.mmm.orders.latency;

public class LatencyConstants {

    public static final String DealDiscoverTime = "DealDiscoverTime";
    public static final String DealInModuleTime = "DealInModuleTime";
    public static final String DealAfterControllerTime = "DealAfterControllerTime";
    public static final String OrderApprovedTime = "OrderApprovedTime";
}
