/*
 * Mutable per-stock flags, all starting false, that the BME FIX processor attaches as each built
 * stock's ext.
 */
package com.dorrovan.mmm.api.bme;

import com.dalrolio.capital.model.entity.TradableExt;

public class BMETradableExt implements TradableExt {

    public boolean opened = false;
    public boolean closed = false;
    public boolean isClosedAfterAuction = false;
    public boolean isSessionContinuous = false;
}
