/*
 * Bundles the mutable state for one mass quote: its header, the tradables it covers, and a lock
 * for edits.
 */
package com.dorrovan.mmm.orders.twosided;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class MassQuoteData {
    public Header<MassQuote> massQuoteHeader = new Header<MassQuote>();
    public Set<Tradable> tradablesInMassQuote = new HashSet<Tradable>();
    /**
     * Nothing here takes this lock; callers must acquire it around edits themselves.
     */
    public ReentrantLock lockForEdit = new ReentrantLock();
}
