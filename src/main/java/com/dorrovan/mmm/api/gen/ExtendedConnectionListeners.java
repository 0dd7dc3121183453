/*
 * Composite ExtendedConnectionListener that forwards each of its three callbacks to every
 * registered listener, in list order. Each loop runs from the node after the header until a header
 * node is reached, so listeners added with registerFirst are called before those added earlier.
 */
package com.dorrovan.mmm.api.gen;

import com.dalrolio.capital.util.header.Node;

public class ExtendedConnectionListeners extends Listeners<ExtendedConnectionListener> implements ExtendedConnectionListener {
    @Override
    public void connected() {
        for (Node<ExtendedConnectionListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.connected();
        }
    }

    @Override
    public void disconnected() {
        for (Node<ExtendedConnectionListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.disconnected();
        }
    }

    @Override
    public void reconnectExhausted() {
        for (Node<ExtendedConnectionListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.reconnectExhausted();
        }
    }
}
