package com.dorrovan.mmm.api.gen;

/**
 * Callback for being told that a connection has come up.
 */
public interface ConnectionListener {
    void connected();
}
