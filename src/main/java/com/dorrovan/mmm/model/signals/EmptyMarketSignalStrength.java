/*
 * A null-object strength: it always reports zero and ignores every impulse.
 */
package com.dorrovan.mmm.model.signals;

public class EmptyMarketSignalStrength implements MarketSignalStrength {

    @Override
    public double getStrength() {
        return 0d;
    }

    @Override
    public double receiveImpulse(Double impulse, long impulseTime) {
        return 0;
    }
}
