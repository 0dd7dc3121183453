/*
 * Contract for reconnect attempts and for tracking whether they are exhausted.
 */
package com.dorrovan.mmm.api.gen;

public interface ReconnectManager {
    boolean isReconnectExhausted();
    boolean reconnect();
    void resetReconnects();
}
