package com.dorrovan.mmm.api.ib.api;

/**
 * A market scanner request: how many rows, on which instrument type and location, by which scan.
 */
public class ScannerSubscription {
    /**
     * Stays -1 until the caller sets a row count.
     */
    public int m_numberOfRows = -1;
    public String m_instrument;
    public String m_locationCode;
    public String m_scanCode;
}
