/*
 * Keeps one side of an order book, a linked list of NativeQuote nodes behind a CHeader, where
 * next() of the header is layer 1 and prev() is the deepest layer. updateQuotes applies CME New,
 * Change, Overlay and Delete actions at a 1-based layer by walking from the first node. When the
 * book is too short, it reports through the UI or, in tolerant mode, logs a warning, then pads
 * with empty levels within maxDepth. bidWrapper and askWrapper differ only in name and in which
 * raw-listener callback dispatchRawChange calls.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEUpdateType;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

public abstract class CMEBidAskWrapper {

	/**
	 * Both singletons hold only a name and a logger, so they are shared across all tradables.
	 */
	public static final CMEBidAskWrapper bidWrapper = new CMEBidWrapper();
	public static final CMEBidAskWrapper askWrapper = new CMEAskWrapper();

	private final String name;
	
	private Logger log = Logger.getLogger(CMEBidAskWrapper.class);
			
	CMEBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}

	public void updateQuotes(String tradableName, CMEUpdateType action, int layer, float price, int amount,
			CHeader<NativeQuote> quotes, int maxDepth, boolean tolerantParsing)
	{
		if (log.isDebugEnabled()) {
			log.debug("CME " + tradableName + " assimilate " + name
					+ " order: type " + action.name() + " layer " + layer
					+ " price " + price + " amount " + amount
					+ "\nCurrent book " + quotes.toString());
		}

		String msg;
		// FIXME: what about the size of the queue (does it proliferate)?
		// this seriously needs optimization...
		CNode<NativeQuote> marker;
		switch (action) {
		case New:
			marker = quotes.next();
			int count = 1;
			// The walk stops at the requested layer or at the header. For example, with a
			// two-level book and layer 4, the marker ends at the header with count 3, so layer !=
			// count.
			while (marker.isNotHeader() && layer > count) {
				marker = marker.next();
				count++;
			}

			// Appending directly after the last layer (marker at header, layer = count) is
			// allowed; any deeper layer is filled with empty levels instead.
			if (layer != count) {
				msg = "CME " + tradableName + " assimilate " + name
						+ " order: type " + action.name() + " layer " + layer
						+ " price " + price + " amount " + amount
						+ ", book is not deep enough (" + (count - 1) + ")";
				if (!tolerantParsing) {
					PlatformUIUtils.reportErrorMsg(msg);
				} else {
					log.warn(msg);
				}
				
				addLayerWithinDepth(quotes, maxDepth, layer, amount, price, marker, count);
			} else {
				// Inserting before the current node pushes existing layers down. For example,
				// layer 2 in a three-level book moves the old layers 2 and 3 to 3 and 4; with
				// maxDepth 3, the new fourth layer is removed.
				marker.addBefore(new NativeQuote(amount, price)); // insert before the quote currently at this layer
				if (quotes.size > maxDepth) { // trim the book to the maximum depth
					quotes.prev().remove();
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

			// Change needs an existing node exactly at the layer; otherwise it reports and pads as
			// New does.
			if (!marker.isNotHeader() || layer != count) {
				msg = "CME " + tradableName + " assimilate " + name
						+ " order: type " + action.name() + " layer " + layer
						+ " price " + price + " amount " + amount
						+ ", book is not deep enough (" + (count - 1) + ")";
				if (!tolerantParsing) {
					PlatformUIUtils.reportErrorMsg(msg);
				} else {
					log.warn(msg);
				}
				
				addLayerWithinDepth(quotes, maxDepth, layer, amount, price, marker, count);
			} else {
				// If the price matches, only the amount is updated; otherwise it warns and
				// overwrites both.
				if (marker.value.price == price) {
					marker.value.amount = amount;
				} else {
					msg = "CME " + tradableName + " assimilate " + name
							+ " order: type " + action.name() + " layer "
							+ layer + " price " + price + " amount " + amount
							+ ", price " + marker.value.price
							+ " is different from expected " + price;
					if (!tolerantParsing) {
						PlatformUIUtils.reportErrorMsg(msg);
					} else {
						log.warn(msg);
					}
					
					marker.value.price = price;
					marker.value.amount = amount;
				}
			}
			break;
		case Overlay:
			marker = quotes.next();
			count = 1;
			while (marker.isNotHeader() && layer > count) {
				marker = marker.next();
				count++;
			}

			if (!marker.isNotHeader() || layer != count) {
				msg = "CME " + tradableName + " assimilate " + name
						+ " order: type " + action.name() + " layer " + layer
						+ " price " + price + " amount " + amount
						+ ", book is not deep enough (" + (count - 1) + ")";
				if (!tolerantParsing) {
					PlatformUIUtils.reportErrorMsg(msg);
				} else {
					log.warn(msg);
				}
				
				addLayerWithinDepth(quotes, maxDepth, layer, amount, price, marker, count);
			} else {
				// Overlay overwrites price and amount without comparing the price.
				marker.value.price = price;
				marker.value.amount = amount;
			}
			break;
		case Delete:
			marker = quotes.next();
			count = 1;
			while (marker.isNotHeader() && layer > count) {
				marker = marker.next();
				count++;
			}

			// Deleting a layer that does not exist is only reported; nothing is padded.
			if (!marker.isNotHeader() || layer != count) {
				msg = "CME " + tradableName + " assimilate " + name
						+ " order: type " + action.name() + " layer " + layer
						+ " price " + price + " amount " + amount
						+ ", book is not deep enough (" + (count - 1) + ")";
				if (!tolerantParsing) {
					PlatformUIUtils.reportErrorMsg(msg);
				} else {
					log.warn(msg);
				}
			} else {
				// Removes the node only on a price match, and the deeper layers shift up by one;
				// on a mismatch, the book is left unchanged.
				if (marker.value.price == price) {
					marker.remove();
				} else {
					msg = "CME " + tradableName + " assimilate " + name
							+ " order: type " + action.name() + " layer "
							+ layer + " price " + price + " amount " + amount
							+ ", price to delete " + marker.value.price
							+ " is different from expected " + price;
					if (!tolerantParsing) {
						PlatformUIUtils.reportErrorMsg(msg);
					} else {
						log.warn(msg);
					}
				}
			}
			break;
		// XXX: what about delete thru and delete from?
		default:
			// Any other action is only reported and leaves the book unchanged.
			msg = "CME " + tradableName + " assimilate " + name
					+ " order: illegal type " + action.name();
			if (!tolerantParsing) {
				PlatformUIUtils.reportErrorMsg(msg);
			} else {
				log.warn(msg);
			}
		}
	}

	private void addLayerAfterEmptyLayers(int layer, int amount, float price, CNode<NativeQuote> marker, int count) {
		// For example, with two levels present (marker at the header, count 3) and layer 5, two
		// empty (0, 0) levels fill layers 3 and 4, then the quote goes at layer 5. When layer
		// equals count, it simply appends.
		int layersToAdd = layer - count;
		for (int i = 0; i < layersToAdd; i++) {
			marker.addBefore(new NativeQuote(0, 0.0F));
		}
		marker.addBefore(new NativeQuote(amount, price)); 
	}

	private void addLayerWithinDepth(CHeader<NativeQuote> quotes, int maxDepth, int layer, int amount, float price,
			CNode<NativeQuote> marker, int count)
	{
		// A layer beyond maxDepth is dropped rather than padded.
		if (layer > maxDepth) {
			return;
		}
		addLayerAfterEmptyLayers(layer, amount, price, marker, count);
		// Removes from the deepest layer until the size is within maxDepth.
		while (quotes.size > maxDepth) { // trim the book to the maximum depth
			quotes.prev().remove();
		}
	}

	public static class CMEBidWrapper extends CMEBidAskWrapper {
		CMEBidWrapper() {
			super("Bid");
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp time,
				NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
			listeners.bidChanged(tradable, time, oldNQuotes, newNQuotes, tickerDriven, implied);
		}
	}

	public static class CMEAskWrapper extends CMEBidAskWrapper {
		CMEAskWrapper() {
			super("Ask");
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp time,
				NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
			listeners.askChanged(tradable, time, oldNQuotes, newNQuotes, tickerDriven, implied);
		}
	}

	/**
	 * Passes the old and new quote arrays to the bid or ask callback of the raw listeners,
	 * depending on the subclass.
	 */
	public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp time,
			NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied);
}
