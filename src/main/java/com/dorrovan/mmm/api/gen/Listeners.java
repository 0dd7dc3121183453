/*
 * Base for composite listeners: it keeps listeners in a Header list that subclasses walk to
 * dispatch calls. registerFirst puts a listener ahead of all others and registerLast puts it
 * behind them; each returns the new node.
 */
package com.dorrovan.mmm.api.gen;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;

public abstract class Listeners<E> {
    public final Header<E> listeners = new Header<E>();
    
    public final Node<E> registerLast(E listener) {
        return listeners.addLast(listener);
    }
    
    public final Node<E> registerFirst(E listener) {
        return listeners.addFirst(listener);
    }
    
    public final boolean isEmpty() {
        return listeners.isEmpty();
    }
}
