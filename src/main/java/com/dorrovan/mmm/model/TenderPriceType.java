/*
 * Kinds of price a TenderTicker can carry.
 */
package com.dorrovan.mmm.model;

public enum TenderPriceType {
    Theoretic,
    Opening,
    Closing,
    Final,
}
