/*
 * Fans out connected() to every registered ConnectionListener, in list order.
 */
package com.dorrovan.mmm.api.gen;

import com.dalrolio.capital.util.header.Node;

public class ConnectionListeners extends Listeners<ConnectionListener> implements ConnectionListener {
    @Override
    public void connected() {
        // Starts at the node after the header and stops when it reaches a header node.
        for (Node<ConnectionListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.connected();
        }
    }
}
