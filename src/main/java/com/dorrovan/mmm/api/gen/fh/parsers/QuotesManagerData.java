/*
 * Pools quote nodes so book updates can reuse NativeQuote objects instead of allocating new ones:
 * recycleNode stores a node, and getNode hands back the oldest stored one before it allocates.
 */
package com.dorrovan.mmm.api.gen.fh.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.refactor.CNode;

import java.util.ArrayList;

public class QuotesManagerData {

	private final ArrayList<CNode<NativeQuote>> recycledNodeQuotes = new ArrayList<CNode<NativeQuote>>();

	public CNode<NativeQuote> getNode(int amount, float price, int orders) {
		if (!recycledNodeQuotes.isEmpty()) {
			// A reused node has amount, price and orders overwritten and mark and
			// externalQuotesData reset, so a caller must stop using a node once it is recycled.
			CNode<NativeQuote> node = recycledNodeQuotes.remove(0);
			if (node != null) {
				node.value.amount = amount;
				node.value.price = price;
				node.value.orders = orders;
				node.value.mark = 0.0f;
				node.value.externalQuotesData = null;
				return node;
			}
		}
		return new CNode<NativeQuote>(new NativeQuote(amount, price, orders));
	}

	public void recycleNode(CNode<NativeQuote> node2delete) {
		// Null is ignored, so the pool never holds null.
		if (node2delete == null) {
			return;
		}
		recycledNodeQuotes.add(node2delete);
	}
}
