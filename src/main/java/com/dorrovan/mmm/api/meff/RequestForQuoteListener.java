/*
 * Keeps a shared list of request-for-quote handlers: each subclass instance adds itself on
 * construction, and resetQuotersForAll walks the list to reset every registered instance. The
 * static fields hold auto-quote flags, a maximum quote amount and a UI component that all handlers
 * share.
 */
package com.dorrovan.mmm.api.meff;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;

import java.awt.Component;

public abstract class RequestForQuoteListener implements QuoteChangeListener {
    /**
     * Indicates, per index, whether quotes should be sent automatically.
     */
    public static boolean[] sendAutoQuote = new boolean[10];
    public static int quoteMaxAmount = 0;

    public static Component uiComponent = null;

    private static Header<RequestForQuoteListener> listeners =
        new Header<RequestForQuoteListener>();

    protected RequestForQuoteListener() {
        // Registration runs before the subclass constructor body, and nothing here removes an
        // instance from the list.
        listeners.addLast(this);
    }

    public abstract void handleRequestForQuote(
            Tradable tradable, int expirySec);

    protected abstract void resetQuoters();

    public static void resetQuotersForAll() {
        Node<RequestForQuoteListener> node = listeners.next();
        while(node.isNotHeader()) {
            node.value.resetQuoters();
            node = node.next();
        }
    }
}
