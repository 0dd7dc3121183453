/*
 * Connection callback that adds disconnect and reconnect-exhausted notifications to connected().
 */
package com.dorrovan.mmm.api.gen;

public interface ExtendedConnectionListener extends ConnectionListener {
    void disconnected();
    void reconnectExhausted();
}
