/*
 * Callbacks for a two-sided quote's lifecycle: approval, modification, cancellation and failed
 * cancellation, plus fills on quotes, which pass the Deal rather than the quote. OMSListeners
 * places implementers in its quoteChange list.
 */
package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

public interface QuoteChangeListener extends OMSListener {
   void quoteApproved(TwoSidedQuote quote);
   
   void quoteModified(TwoSidedQuote quote);
   
   void quoteCancelled(TwoSidedQuote quote);
   
   void quoteCancelledFailure(TwoSidedQuote quote);

   void quoteDealHappened(Deal deal);

}
