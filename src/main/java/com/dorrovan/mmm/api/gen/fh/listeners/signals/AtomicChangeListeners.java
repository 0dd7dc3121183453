/*
 * Forwards each atomic change, unchanged, to every registered listener in ring order, so the
 * collection itself works as a single listener.
 */
package com.dorrovan.mmm.api.gen.fh.listeners.signals;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

/*
 * This class contains listeners for atomic changes occurring in the market
 */
public class AtomicChangeListeners extends Listeners<AtomicChangeListener> implements AtomicChangeListener {

	@Override
	public void atomicChange(Tradable tradable, AtomicChange atomicChange, BarakTimestamp timestamp) {
		// Raw AtomicChangeListener types let one collection serve any tradable type. An exception
		// from a listener propagates and skips the remaining listeners.
		for (Node<AtomicChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next()) {
			node.value.atomicChange(tradable, atomicChange, timestamp);
		}
	}
}
