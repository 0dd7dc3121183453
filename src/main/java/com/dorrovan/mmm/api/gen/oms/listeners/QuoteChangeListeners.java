/*
 * Relays each quote callback to every registered listener, walking from the first node until the
 * walk returns to the header, so calls follow registration order. The class implements
 * QuoteChangeListener, so the list itself can be registered as a single listener. No exceptions
 * are caught, so a listener that throws stops delivery to the listeners after it.
 */
package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

public class QuoteChangeListeners extends Listeners<QuoteChangeListener> implements QuoteChangeListener {
	@Override
	public void quoteApproved(TwoSidedQuote quote) {
		for (Node<QuoteChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.quoteApproved(quote);
		}	
	}

	@Override
	public void quoteModified(TwoSidedQuote quote) {
		for (Node<QuoteChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.quoteModified(quote);
		}	
	}

	@Override
	public void quoteCancelled(TwoSidedQuote quote) {
		for (Node<QuoteChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.quoteCancelled(quote);
		}	
	}

	@Override
	public void quoteCancelledFailure(TwoSidedQuote quote) {
		for (Node<QuoteChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.quoteCancelledFailure(quote);
		}			
	}

	@Override
	public void quoteDealHappened(Deal deal) {
		// Quote fills are delivered here, in this list's own order, apart from the
		// DealHappenedListeners list.
		for (Node<QuoteChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.quoteDealHappened(deal);
		}	
	}
}
