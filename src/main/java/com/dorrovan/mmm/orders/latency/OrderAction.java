/*
 * The operation being timed: NEW and UPDATE match book additions, DELETE matches removals.
 */
package com.dorrovan.mmm.orders.latency;

public enum OrderAction {
    NEW,
    UPDATE,
    DELETE;
}
