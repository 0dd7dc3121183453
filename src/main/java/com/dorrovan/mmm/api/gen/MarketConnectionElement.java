/*
 * Base for a connectable, recoverable market component whose subclasses supply connect, disconnect
 * and cleanUp. Listeners are appended, so notifyConnected calls them in registration order.
 */
package com.dorrovan.mmm.api.gen;

import com.dorrovan.mmm.modules.Recoverable;

public abstract class MarketConnectionElement implements Recoverable {
    private final ConnectionListeners connectionListeners = new ConnectionListeners();
    
    public abstract void connect();
    public abstract void disconnect();
    
    @Override
    public abstract void cleanUp();
    
    public void registerConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.registerLast(connectionListener);
    }
    
    public void notifyConnected() {
        connectionListeners.connected();
    }
}
