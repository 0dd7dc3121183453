/*
 * Declares the two read accessors that ICETradableExt implements.
 */
package com.dorrovan.mmm.api.ice.feedhandler.util;

public interface ICETradableExtIfc {
    int getOrderPriceDenominator();

    int getMarketId();
}
