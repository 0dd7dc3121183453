/*
 * Receives what Dictionary publishes during playback: batches of resolved values per update, with
 * tradable id, source object, market time and sequence number, plus day changes, completion, deals
 * and order changes.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;

import java.util.ArrayList;
import java.util.List;

public interface DictionaryListener {

	void valueChanged(List<DictionaryEvent> value, String tradableId, Object object, long timeStamp, long uniqueEvent);

	void dayChanged(ArrayList<Tradable> masterOfTradables);

	void finished(String message);

	void dealHappened(Deal deal);

	void orderApproved(Order order);

	void orderDeleted(Order order);
}
