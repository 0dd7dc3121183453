/*
 * Health levels a feed reports, from valid to increasingly long silence.
 */
package com.dorrovan.mmm.api.connectionmonitor.model;

public enum ConnectionStatus {
    valid,
    delay,
    long_delay
}
