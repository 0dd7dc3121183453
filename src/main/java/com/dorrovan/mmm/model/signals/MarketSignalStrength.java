/*
 * A signal's strength source: it gives the current value and absorbs impulses stamped with a
 * market time.
 */
package com.dorrovan.mmm.model.signals;

public interface MarketSignalStrength {

    double getStrength();

    double receiveImpulse(Double impulse, long impulseTime);
}
