/*
 * Receives one AtomicChange for a tradable with its timestamp; AtomicChangeListeners broadcasts
 * each to registered listeners.
 */
package com.dorrovan.mmm.api.gen.fh.listeners.signals;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.utils.BarakTimestamp;

public interface AtomicChangeListener<T extends Tradable> extends FeedHandlerListener {

	void atomicChange(T tradable, AtomicChange change, BarakTimestamp timestamp);

}
