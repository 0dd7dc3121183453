package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIUpdateAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

/**
 * EMDI depth increment handling that tolerates inconsistent book updates, filling in missing levels where needed.
 */
@Deprecated
public abstract class EMDITolerantBidAskWrapper extends EMDIBidAskWrapper {
	private Logger log = Logger.getLogger(EMDITolerantBidAskWrapper.class);

	EMDITolerantBidAskWrapper(String name) {
		super(name);
	}

	@Override
	public boolean assimilateOrder(Tradable tradable, EMDIUpdateAction action, int layer, int amount, float price, int orders, CHeader<NativeQuote> quotes, boolean tolerant, int maxDepth) {
		String msg = "";
		final String tradableName = tradable.getName();
		CNode<NativeQuote> marker = quotes.next();
		int count = 1;
		switch (action) {
			case New:
				// getMult() orients the comparison for the side, so a negative product means the
				// incoming price is worse than marker's. For example, a bid at 99 against a level
				// at 100 walks on.
				while (marker.isNotHeader() && (price - marker.value.price) * getAction().getMult() < 0) { //not reached the right slot yet
					marker = marker.next();
					count++;
				}
				if (marker.isHeader()) {
					// The price is worse than every level, so layer - count filler levels are
					// inserted before it. For example, layer 5 with count 3 adds 2 fillers.
					if (layer >= count) { //all others are better, so they must all be deeper levels
						addEmptyLayers(tradable, marker, layer - count, price);
						marker.addBefore(new NativeQuote(amount, price, orders));
					} else { //has to go to an upper level, so need to delete some existing levels
						// Drops levels from the best end until the new quote lands at the reported
						// layer.
						while (count > layer) {
							marker.next().remove();
							count--;
						}
						marker.addBefore(new NativeQuote(amount, price, orders));
					}
				} else { //hit an existing level
					if (marker.value.price != price) {
						marker.addBefore(new NativeQuote(amount, price, orders)); //do our best
						// Inserting in the middle can push the book past maxDepth, so the worst
						// level is trimmed.
						if (quotes.size > maxDepth) {
							quotes.prev().remove();
						}
					} else {
						marker.value.amount = amount; //overwrite previous price
						marker.value.orders = orders;
					}
				}
				break;
			case Change:
				//search for price
				while (marker.isNotHeader() && (price - marker.value.price) * getAction().getMult() < 0) { //not reached the right slot yet
					marker = marker.next();
					count++;
				}
				//remove "invalid" top levels in case they need to be removed
				while (count > layer && quotes.next().isNotHeader()) {
					quotes.next().remove();
					count--;
				}
				if (marker.isNotHeader()) { //if not already at the end, pop a new level there.
					if (marker.value.price != price) {
						marker.addBefore(new NativeQuote(amount, price, orders));
						// Leaves marker on the inserted quote, so the later checks see the
						// matching price.
						marker = marker.prev();
					}
				}
				//create missing inner levels
				CNode<NativeQuote> myMarker;
				// Walks the levels better than price and inserts one tick-step filler wherever the
				// next level is not exactly one step away. Each filler moves the target one layer
				// deeper.
				for (myMarker = quotes.next(); count < layer && myMarker.isNotHeader() && (myMarker.value.price - price) * getAction().getMult() > 0; myMarker = myMarker.next()) {
					final float expectedNextPrice = getAction().isSell() ? tradable.increasePriceByStep(myMarker.value.price) : tradable.decreasePriceByStep(myMarker.value.price);
					if (myMarker.next().isNotHeader() && myMarker.next().value.price != expectedNextPrice) {
						log.warn(tradableName + " Adding missing " + getName() + " inner quote layer at " + expectedNextPrice);
						myMarker.addAfter(new NativeQuote(Math.max(1, myMarker.value.amount), expectedNextPrice, -1));
						count++;
					}
				}
				myMarker = quotes.next();
				// The price is known but sits too shallow, so better levels are synthesized above
				// the top, each one step better with half the amount, at least 1.
				if ((marker.isNotHeader() && (price == marker.value.price || myMarker.value.price == marker.value.price)) && count < layer) { //need to complete the top levels
					while (myMarker.isNotHeader() && count < layer) {
						final float expectedNextPrice = getAction().isBuy() ? tradable.increasePriceByStep(myMarker.value.price) : tradable.decreasePriceByStep(myMarker.value.price);
						myMarker.addBefore(new NativeQuote(Math.max(1, myMarker.value.amount / 2), expectedNextPrice, -1));
						log.warn("Adding missing " + getName() + " top quote " + expectedNextPrice);
						myMarker = myMarker.prev();
						if (myMarker.value.price == price) {
							marker = myMarker;
							// When a synthesized level matches price, counting restarts so that
							// count is that level's layer.
							count = 0;
						}
						count++;
					}
				}
				if (marker.isNotHeader() && layer == count) { //we found where it goes
					if (marker.value.price != price) { //wrong top level reported
						msg = "EMDI " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", price " + marker.value.price + " is different from expected " + price;
						if (tolerant) {
							marker.value.price = price;
							marker.value.amount = amount;
							marker.value.orders = orders;
						} else {
							PlatformUIUtils.reportErrorMsg(msg);
							return false;
						}
					} else {
						marker.value.amount = amount;
						marker.value.orders = orders;
					}
				} else {
					msg = "EMDI " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
					if (!tolerant) {
						PlatformUIUtils.reportErrorMsg(msg);
						return false;
					}
					// Fills down to the reported layer. When the price lies beyond the book, the
					// update's own quote is added after the fillers.
					addEmptyLayers(tradable, marker, layer - count, price);
					if (marker.isHeader()) {
						marker.addBefore(new NativeQuote(amount, price, orders));
					}
				}
				break;
			case Overlay:
				// Stops either at the reported layer or at an equal price, whichever comes first.
				while (marker.isNotHeader() && count < layer && (price - marker.value.price) * getAction().getMult() != 0) { //not reached the right slot yet
					marker = marker.next();
					count++;
				}
				if (marker.isNotHeader()) {
					if (layer == count) {
						marker.value.price = price;
						marker.value.amount = amount;
						marker.value.orders = orders;
						//delete the deeper levels that were "overlaid"
						while (marker.next().isNotHeader() && (price - marker.next().value.price) * getAction().getMult() <= 0) { //next is better or equal
							marker.next().remove();
						}
					}
				} else { //went all levels and didn't find a match
					addEmptyLayers(tradable, marker, layer - count, price);
					marker.addBefore(new NativeQuote(amount, price, orders));
					msg = "EMDI " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
				}
				break;
			case Delete:
				while (marker.isNotHeader() && layer > count) { //not reached the right slot yet
					marker = marker.next();
					count++;
				}
				if (marker.isNotHeader() && layer == count) {
					marker.remove();
				} else {
					msg = "EMDI " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
					if (!tolerant) {
						PlatformUIUtils.reportErrorMsg(msg);
						return false;
					}
				}
				break;
			case DeleteFrom:
				while (marker.isNotHeader() && layer > count) { //not reached the right slot yet
					marker = marker.next();
					count++;
				}
				if (marker.isNotHeader() && layer == count) {
					//remove all levels at same price or worse
					while (marker.isNotHeader()) {
						marker.remove();
						marker = marker.next();
					}
				} else {
					msg = "EMDI " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
				}
				break;
			// The layer only feeds the warning. Every level at price or better is removed.
			case DeleteThru: //no layers involved here, only price
				//move up until price is found
				while (marker.isNotHeader() && (marker.value.price - price) * getAction().getMult() >= 0) { //not reached the right slot yet
					marker.remove();
					marker = marker.next();
					count++;
				}
				if (layer >= count) {
					msg = "EMDI " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
				}
				break;
			default:
				msg = "EMDI " + tradableName + " assimilate " + this.name + " order: illegal type " + action.name();
		}
		if (!msg.isEmpty()) {
			log.warn(msg);
		}
		return true;
	}

	/**
	 * Inserts layersToAdd levels before marker, each i steps beyond price on the side's worse end.
	 * The amount is copied from the previous level, or 1 when there is none, and orders are -1.
	 */
	private void addEmptyLayers(Tradable tradable, CNode<NativeQuote> marker, int layersToAdd, float price) {
		for (int i = layersToAdd; i > 0; i--) {
			float nextPrice = getAction().isBuy() ? tradable.increasePrice(price, i) : tradable.decreasePrice(price, i);
			marker.addBefore(new NativeQuote(Math.max(1, marker.prev().isHeader() ? 1 : marker.prev().value.amount), nextPrice, -1));
		}
	}

	@Override
	public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied);

	/**
	 * Gives the side; buy or sell decides the price direction and getMult() the comparison sign.
	 */
	abstract public BuySell getAction();

	//----------------------------------------------
	//	SUB-CLASSES
	//----------------------------------------------

	public static class EMDITolerantBidWrapper extends EMDITolerantBidAskWrapper {
		EMDITolerantBidWrapper() {
			super("Bid");
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
			listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
		}

		@Override
		public BuySell getAction() {
			return BuySell.buy;
		}
	}

	public static class EMDITolerantAskWrapper extends EMDITolerantBidAskWrapper {
		EMDITolerantAskWrapper() {
			super("Ask");
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
			listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
		}

		@Override
		public BuySell getAction() {
			return BuySell.sell;
		}
	}
}
