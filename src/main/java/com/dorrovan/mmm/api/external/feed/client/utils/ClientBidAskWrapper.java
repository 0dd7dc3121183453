/*
 * Applies incremental bid or ask level changes to a price book held as a linked list of
 * NativeQuote nodes closed by a CHeader sentinel, where next() of the header is the top level and
 * prev() is the deepest. It also routes raw change events to the matching listener method. The two
 * shared instances, bidWrapper and askWrapper, differ only in their name and in whether
 * dispatchRawChange calls bidChanged or askChanged. assimilateOrder finds the 1-based layer by
 * walking from the header, then inserts, overwrites or removes a node. With tolerant set, gaps are
 * padded with zero levels and missing targets are ignored instead of being reported.
 */
package com.dorrovan.mmm.api.external.feed.client.utils;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIUpdateAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

@Deprecated
public abstract class ClientBidAskWrapper {
	
	public static final ClientBidWrapper bidWrapper = new ClientBidWrapper();
	public static final ClientAskWrapper askWrapper = new ClientAskWrapper();
	private final String name;
	private Logger log = Logger.getLogger(ClientBidAskWrapper.class);
	
	ClientBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() { return this.name; }

	/**
	 * Returns false only when tolerant is false and either the layer cannot be reached or the
	 * action is not New, Change or Delete; each of those failures is also reported through
	 * PlatformUIUtils. maxDepth trimming applies only to a New that lands on a reachable layer.
	 */
	public boolean assimilateOrder(String tradableName , MarketAPIUpdateAction action , int layer , int amount , float price , CHeader<NativeQuote> quotes,boolean tolerant , int maxDepth) {
		// The message is built only when debug logging is on, because it includes the text of the
		// whole book.
		if (log.isDebugEnabled()) {
			log.debug("Client " + tradableName + " assimilate " + (name + " order: ").concat("type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + "\nCurrent book " + quotes.toString()));
		}
		switch (action) {
			case New:
				CNode<NativeQuote> marker = quotes.next();
				int count = 1;
				// The walk stops at the target node or at the header, and count holds marker's
				// position. Example: in a 3-level book a walk to layer 6 stops at the header with
				// count 4.
				while (marker.isNotHeader() && layer > count) {
					marker = marker.next();
					count++;
				}
				// A match at the header appends: in a 3-level book, layer 4 becomes the new last
				// level. A layer of 0 or less never matches, because count starts at 1.
				if (layer == count) {
					marker.addBefore(new NativeQuote(amount , price));
					// The insert pushes deeper levels down one place, and the deepest level is
					// dropped once size exceeds maxDepth.
					if (quotes.size > maxDepth) {
						quotes.prev().remove();
					}
				}
				else {
					// In tolerant mode, a layer of 0 or less adds no padding and puts the quote on
					// top, because marker is still the first node.
					if (tolerant) {
						addLayerAfterEmptyLayers(layer , amount , price , marker , count);
					}
					else {
						PlatformUIUtils.reportErrorMsg("Client " + tradableName + " assimilate " + (name + " order: ").concat("type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count-1) + ")"));
						return false;
					}
				}
				break;
			case Change:
				marker = quotes.next();
				count = 1;
				while (marker.isNotHeader() && layer > count) {
					marker = marker.next();
					count++;
				}
				// Change needs a real node; reaching the header means the layer lies beyond the
				// book.
				if (marker.isNotHeader() && layer == count) {
					marker.value.price = price;
					marker.value.amount = amount;
					break;
				}
				else {
					if (tolerant) {
						// A Change beyond the book's depth is handled like a New at that layer,
						// with any gap padded.
						addLayerAfterEmptyLayers(layer , amount , price , marker , count);
						break;
					}
					else {
						PlatformUIUtils.reportErrorMsg("Client " + tradableName + " assimilate " + (name + " order: ").concat("type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count-1) + ")"));
						return false;
					}
				}
			case Delete:
				marker = quotes.next();
				count = 1;
				while (marker.isNotHeader() && layer > count) {
					marker = marker.next();
					count++;
				}
				// Removing the node shifts every deeper level up by one.
				if (marker.isNotHeader() && layer == count) {
					marker.remove();
					break;
				}
				else {
					if (tolerant) {
						// In tolerant mode, deleting a level that does not exist is silently
						// ignored.
						break;
					}
					else {
						PlatformUIUtils.reportErrorMsg("Client " + tradableName + " assimilate " + (name + " order: ").concat("type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count-1) + ")"));
						return false;
					}
				}
			default:
				// Any other action is ignored in tolerant mode and rejected otherwise.
				if (tolerant) {
					break;
				}
				else {
					PlatformUIUtils.reportErrorMsg("Client " + tradableName + " assimilate " + (name + " order: ").concat("illegal type " + action.name()));
					return false;
				}
		}
		return true;
	}

	/**
	 * marker is the header unless layer is 0 or less, so the padding and the new level are
	 * appended after the current last level; a layersToAdd of 0 or below adds no padding.
	 */
	private void addLayerAfterEmptyLayers(int layer , int amount , float price , CNode<NativeQuote> marker , int count) {
		// Example: layer 6 with count 4 after a 3-level book adds zero levels at layers 4 and 5,
		// then the real level at 6.
		int layersToAdd = layer-count;
		for (int i = 0 ; i < layersToAdd ; i ++) {
			marker.addBefore(new NativeQuote(0 , 0));
		}
		marker.addBefore(new NativeQuote(amount , price));
	}

	/**
	 * Each subclass forwards to its own side's listener method and passes the arguments through
	 * unchanged.
	 */
	public abstract void dispatchRawChange(RawBidAskChangeListeners listeners , Tradable tradable , BarakTimestamp quote_time , NativeQuote[] oldInnerNQuotes , NativeQuote[] newInnerNQuotes , boolean communicatedImpact , boolean isImplied);

	public static class ClientBidWrapper extends ClientBidAskWrapper {
		
		ClientBidWrapper() { super("Bid"); }

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners , Tradable tradable , BarakTimestamp quote_time , NativeQuote[] oldNQuotes , NativeQuote[] newNQuotes , boolean tickerDriven , boolean implied) {
			listeners.bidChanged(tradable , quote_time , oldNQuotes , newNQuotes , tickerDriven , implied);
		}
	}	
	public static class ClientAskWrapper extends ClientBidAskWrapper {
		
		ClientAskWrapper() { super("Ask"); }

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners , Tradable tradable , BarakTimestamp quote_time , NativeQuote[] oldNQuotes , NativeQuote[] newNQuotes , boolean tickerDriven , boolean implied) {
			listeners.askChanged(tradable , quote_time , oldNQuotes , newNQuotes , tickerDriven , implied);
		}
	}
}
