package com.dorrovan.mmm.model;

/**
 * Price direction of a trade.
 */
public enum TickerType {
    Up, Down, Unchanged
}
