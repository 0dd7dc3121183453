/*
 * Callback that receives the gateway's new state, true meaning open.
 */
package com.dorrovan.mmm.utils.guards;

public interface GWStateChangeListener {
    void gatewayStateChanged(boolean open);
}
