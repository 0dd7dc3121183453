/*
 * Holds one side of a price ladder, buy or sell and optionally implied, as fixed-size arrays of
 * NativeQuote layers with layer 0 the best, plus two linked full books, price-level and
 * order-based, that reflectFullBookToNQuotes flattens into those arrays. Lookup methods walk the
 * layers from 0 and use the side to decide when a price has been passed: lower prices lie beyond
 * it for buy, higher for sell. merge combines a book with up to maxExternalSources external quotes
 * by adding their amounts as external data on matching or new layers, and the clearExternal
 * methods strip that data again. A change flag records the pending change kind until resetChange.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.api.QuotesChange;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Quotes implements Serializable {
	private static final Logger log = Logger.getLogger(Quotes.class);
	private Tradable tradable;
	public final BuySell action;
	private final boolean isImplied;
	/**
	 * Length of nQuotes and both aux copy arrays; resetNQuotes loops up to it, so any array passed
	 * there needs at least count entries or it throws ArrayIndexOutOfBoundsException.
	 */
	private final int count;
	/**
	 * Pending change kind since the last resetChange; setChange decides when a new kind may
	 * overwrite it.
	 */
	private QuotesChange qChange = QuotesChange.none;

	
	/**
	 * quotes currently shown to the user
	 */
	public final NativeQuote[] nQuotes;
	/**
	 * aux to allow flip current quotes
	 */
	public final NativeQuote[] auxQuotesCopy;
	
	/**
	 * aux full book
	 */
	public final CHeader<NativeQuote> auxFullBook = new CHeader<NativeQuote>();
	
	/**
	 * Full order book. Identical to fullBook but it contain order based quotes.
	 */
	public final CHeader<OrderBasedNativeQuote<Long>> auxFullOrderBook = new CHeader<OrderBasedNativeQuote<Long>>();
	public final Map<Long, NativeQuote> allOrders = new HashMap<Long, NativeQuote>();
	/**
	 * Maps a Long id to its node in auxFullOrderBook; reset clears it together with that book and
	 * allOrders.
	 */
	public final Map<Long, CNode<OrderBasedNativeQuote<Long>>> bookLayerByStringID = new HashMap<Long, CNode<OrderBasedNativeQuote<Long>>>();
	/**
	 * used to read external linked quotes upon their arrival without flipping the entire nQuotes array
	 * in memory. only the needed layers at the end are flipped into the nQuotes array. 
	 */
	public final NativeQuote[] auxQuotesCopyForExternalQuotes;
	/**
	 * max number of external sources this quotes structure can support.
	 */
	public static final int maxExternalSources = 3;
	/**
	 * Information of external quotes, one per external source.
	 */
	public final NativeQuote[] externalQuotesBySource;
	/**
	 * Set through setQuotesExt, which also links the extension back to this object as its parent.
	 */
	private QuotesExt quotesExt;
	/**
	 * Built once in the constructor: "Implied " followed by the bid/ask enum name when implied, or
	 * just that name otherwise.
	 */
	private String quotesName;

	/**
	 * tradable is needed by the tolerant dummy-layer path of reflectFullBookToNQuotes; the
	 * three-argument constructor leaves it null.
	 */
	public Quotes(final int count, final BuySell action, final boolean implied, final Tradable tradable) {
		this(count, action, implied);
		this.tradable = tradable;
	}

	/**
	 * Pre-fills every array with fresh NativeQuote objects so later code writes fields in place
	 * without null checks; externalQuotesBySource always has maxExternalSources slots whatever
	 * count is.
	 */
	public Quotes(final int count, final BuySell action, final boolean implied) {
		this.count = count;
		this.action = action;
		nQuotes = createNQuotes(count);
		auxQuotesCopy = createNQuotes(count);
		auxQuotesCopyForExternalQuotes = createNQuotes(count);
		externalQuotesBySource = createNQuotes(maxExternalSources);
		isImplied = implied;
		quotesName = (isImplied() ? "Implied " : "") + action.getBidAsk().name();
	}

	private NativeQuote[] createNQuotes(final int count) {
		final NativeQuote[] nQuotesNew = new NativeQuote[count];
		for (int index = 0; index < count; index++) {
			nQuotesNew[index] = new NativeQuote();
		}
		return nQuotesNew;
	}

	public void resetNQuotes(final NativeQuote[] nQuotes) {
		for (int index = 0; index < count; index++) {
			nQuotes[index].reset();
		}
	}

	/**
	 * Clears both books and both maps and resets nQuotes and auxQuotesCopy, but leaves
	 * auxQuotesCopyForExternalQuotes and externalQuotesBySource untouched; then flags a
	 * quote-level change.
	 */
	public void reset() {
		auxFullBook.clear();
		auxFullOrderBook.clear();
		resetNQuotes(nQuotes);
		resetNQuotes(auxQuotesCopy);
		allOrders.clear();
		bookLayerByStringID.clear();
		setChange(QuotesChange.quote);
	}

	@SuppressWarnings("deprecation")
	public boolean hasPrice() {
		return nQuotes[0].isValid();
	}

	@Deprecated
	public float getPrice() {
		return nQuotes[0].price;
	}

	@Deprecated
	public float getPrice(final int index) {
		return nQuotes[index].price;
	}

	public Float getNullablePrice() {
		return getNullablePrice(0);
	}

	/**
	 * An invalid layer yields null instead of whatever price field it holds.
	 */
	public Float getNullablePrice(final int index) {
		return nQuotes[index].isValid() ? Float.valueOf(nQuotes[index].price) : null;
	}

	public int getAmount() {
		return nQuotes[0].amount;
	}

	public int getOrders() {
		return nQuotes[0].orders;
	}

	/**
	 * 0 for best, 1 for second and so on
	 */
	public int getAmount(final int index) {
		return nQuotes[index].amount;
	}

	public int getOrdersNum(final int index) {
		return nQuotes[index].orders;
	}

	public int getAmount(final float price) {
		// getCurrentLayer also returns the index of the first invalid layer, so this returns that
		// layer's amount rather than 0 when the price is not shown.
		final Integer layer = getCurrentLayer(price);
		return layer != null ? getAmount(layer) : 0;
	}

	/**
	 * Returns the index holding exactly this price or the first invalid layer; returns null once a
	 * layer is already past the price, or after all count layers. Example, buy 10.0, 9.5, 9.0:
	 * price 9.5 gives 1, price 9.7 gives null at layer 1 because 9.5 < 9.7.
	 */
	public Integer getCurrentLayer(final float price) {
		for (int layer = 0; layer < getCount(); layer++) {
			final Float layerPrice = getNullablePrice(layer);
			if (null == layerPrice || price == layerPrice) {
				return layer;
			}
			if (action.isBuy() && layerPrice < price || action.isSell() && layerPrice > price) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Unlike getCurrentLayer, returns the insertion index: the first layer that matches, is
	 * invalid, or is already past price. Buy 10.0, 9.5, 9.0 with price 9.7 gives 1; null only when
	 * every layer is better than price.
	 */
	public Integer getLayer(final float price) {
		for (int layer = 0; layer < getCount(); layer++) {
			final Float layerPrice = getNullablePrice(layer);
			if (null == layerPrice || price == layerPrice || action.isBuy() && layerPrice < price || action.isSell()
					&& layerPrice > price) {

				return layer;
			}
		}
		return null;
	}

	/**
	 * Returns the amount at an exact price, 0 once a zero-amount layer or a layer past the price
	 * is reached, and null only if the whole array is scanned without either.
	 */
	public Integer getAmountForPrice(final float price) {
		for (final NativeQuote nQuote : nQuotes) {
			if (nQuote.price == price) {
				return nQuote.amount;
			}
			if (nQuote.amount == 0 || action.isBuy() && nQuote.price < price || action.isSell() && nQuote.price > price) {
				return 0;
			}
		}
		return null;
	}

	public boolean setAmount(final int index, final int amount) {
		return setAmountInner(nQuotes, index, amount);
	}
	
	/**
	 * Writes into the side array used for external quotes, leaving nQuotes as shown.
	 */
	public boolean setAmountCopyForExternalQuotes(final int index, final int amount) {
		return setAmountInner(auxQuotesCopyForExternalQuotes, index, amount);
	}
	
	/**
	 * Returns whether the stored amount actually differed; the new value is written either way.
	 */
	private boolean setAmountInner(final NativeQuote[] nQuotes, final int index, final int amount) {
		final NativeQuote quote = nQuotes[index];
		final boolean realChange = amount != quote.amount;
		quote.amount = amount;
		return realChange;
	}

	public boolean setPrice(final int index, final float price) {
		return setPriceInner(nQuotes, index, price);
	}
	
	public boolean setPriceCopyForExternalQuotes(final int index, final float price) {
		return setPriceInner(auxQuotesCopyForExternalQuotes, index, price);
	}
	
	private boolean setPriceInner(final NativeQuote[] nQuotes, final int index, final float price) {
		final NativeQuote quote = nQuotes[index];
		// Exact float comparison, so any difference in the stored value counts as a change.
		final boolean realChange = price != quote.price;
		quote.price = price;
		return realChange;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Takes min(layer amount, remaining) from layer 0 until filled, a zero price is met, or layers
	 * run out. Example: layers 10.0x5 and 9.0x10, amount 8: 5*10 + 3*9 = 77, average 9.625, last
	 * price 9.0, filled 8.
	 */
	public PriceAndAmount getAveragePrice(final int amount) {
		int amountLeft = amount;
		int totalAmount = 0;
		float totalPrice = 0;
		float price = 0f;
		for (int layer = 0; amountLeft > 0 && layer < getCount(); layer++) {
			final float layerPrice = getPrice(layer);
			if (layerPrice == 0f) {
				break;
			}
			price = layerPrice;
			final int amountToDeal = Math.min(getAmount(layer), amountLeft);
			totalPrice += amountToDeal * price;
			amountLeft -= amountToDeal;
			totalAmount += amountToDeal;
		}
		final float averagePrice = totalAmount > 0 ? totalPrice / totalAmount : 0f;
		// When no layer was touched, price stays 0 and the average, also 0, is returned in its
		// place.
		return new PriceAndAmount(averagePrice, price <= 0 ? averagePrice : price, totalAmount);
	}

	@Deprecated
	public QuotesExt getQuotesExt() {
		return quotesExt;
	}

	/**
	 * A null argument throws NullPointerException, since setParent is called on it.
	 */
	public void setQuotesExt(final QuotesExt quotesExt) {
		this.quotesExt = quotesExt;
		this.quotesExt.setParent(this);
	}

	/**
	 * Exact float match against every entry of nQuotes, empty layers included.
	 */
	public boolean exists(final float price) {
		for (final NativeQuote nQuote : nQuotes) {
			if (price == nQuote.price) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies price, amount and orders field by field into the preallocated auxQuotesCopy and
	 * returns that same array, so each call overwrites what earlier callers hold;
	 * externalQuotesData is not copied.
	 */
	public NativeQuote[] copyNQuotes() {
		for (int i = 0; i < nQuotes.length; i++) {
			final NativeQuote nQuote = nQuotes[i];
			final NativeQuote nQuoteCopy = auxQuotesCopy[i];
			nQuoteCopy.price = nQuote.price;
			nQuoteCopy.amount = nQuote.amount;
			nQuoteCopy.orders = nQuote.orders;
		}
		return auxQuotesCopy;
	}

	/**
	 * Reverse of copyNQuotes: restores nQuotes from auxQuotesCopy, again without
	 * externalQuotesData.
	 */
	public NativeQuote[] copyAuxQuotes() {
		for (int i = 0; i < auxQuotesCopy.length; i++) {
			final NativeQuote nQuoteCopy = auxQuotesCopy[i];
			final NativeQuote nQuote = nQuotes[i];
			nQuote.price = nQuoteCopy.price;
			nQuote.amount = nQuoteCopy.amount;
			nQuote.orders = nQuoteCopy.orders;
		}
		return nQuotes;
	}


	
	/**
	 * This one flips the fullbook into NQuotes.
	 * @return the first layer where a change occurred, -1 if none
	 */
	public int reflectFullBookToNQuotes() {
		return reflectFullBookToNQuotes(nQuotes);
	}

	public int reflectFullBookToNQuotes(final NativeQuote[] nQuotes) {
		return reflectFullBookToNQuotes(nQuotes, auxFullBook);
	}

	public int reflectFullOrderBookToNQuotes(final NativeQuote[] nQuotes) {
		return reflectFullBookToNQuotes(nQuotes, auxFullOrderBook);
	}

	/**
	 * Fills nQuotes slot by slot from the book's valid nodes and resets remaining slots once the
	 * book ends. Invalid nodes are skipped unless tolerance allows a dummy. Only amount or price
	 * differences set the returned index; dummy layers never set it.
	 */
	public int reflectFullBookToNQuotes(final NativeQuote[] nQuotes, final CHeader<? extends NativeQuote> fullBook) {
		int i = 0;
		int firstLayerWhereChangeOccurred = -1;
		CNode<? extends NativeQuote> marker = fullBook.next();
		final int count = nQuotes.length;
		while (i < count) {
			if (marker.isNotHeader()) {
				final NativeQuote currFBQuote = marker.value;// fb header has no quote content
				if (currFBQuote.isValid()) {
					final int newAmount;
					final NativeQuote currQuote = nQuotes[i];
					// Example: node amount 100 with external additionalAmount 30 gives a slot
					// amount of 130.
					newAmount = currFBQuote.amount + (currFBQuote.externalQuotesData != null? currFBQuote.externalQuotesData.additionalAmount : 0);
					final float newPrice = currFBQuote.price;
					if (firstLayerWhereChangeOccurred == -1
							&& (newAmount != currQuote.amount || (newPrice != currQuote.price))) {
						firstLayerWhereChangeOccurred = i;
					}
					currQuote.amount = newAmount;
					currQuote.price = newPrice;
					currQuote.orders = currFBQuote.orders;
					// The slot refers to the same externalQuotesData object as the node.
					currQuote.externalQuotesData = currFBQuote.externalQuotesData;
					i++;
				}
				else if (QuotesManager.isTolerant() && i > 0 && nQuotes[i - 1].amount > 0) {
					/*
					 * guess a dummy layer from the previous one, one price step further
					 */
					final NativeQuote currQuote = nQuotes[i];
					currQuote.amount = ((int) Math.ceil(nQuotes[i - 1].amount / 2));
					currQuote.price =  action.isBuy() ? tradable.decreasePriceByStep(nQuotes[i - 1].price) : tradable.increasePriceByStep(nQuotes[i - 1].price); 
					// validate skips layers whose orders is -1.
					currQuote.orders = -1; // dummy
					currQuote.externalQuotesData = null;
					i++;
				}
				// Advances past invalid nodes too; a skipped node leaves i unchanged, so the next
				// valid node fills the same slot.
				marker = marker.next();
			} else { // we ran out of real quotes, anything else is void
				final NativeQuote currQuote = nQuotes[i];
				// Emptying a previously filled slot also counts as a change.
				if (firstLayerWhereChangeOccurred == -1
						&& (0 != currQuote.amount || 0f != currQuote.price)) {
					firstLayerWhereChangeOccurred = i;
				}
				currQuote.reset();
				i++;
			}
		}
		return firstLayerWhereChangeOccurred;
	}

	public Tradable getTradable() {
		return tradable;
	}

	public String getName() {
		return quotesName;
	}
	
	/**
	 * Clears externalQuotesData on each book quote itself before adding it, so earlier external
	 * contributions are dropped, then folds in the external quotes.
	 */
	public CHeader<NativeQuote> merge(final CHeader<? extends NativeQuote> fullBook, final NativeQuote[] externalQuotes) {
		final CHeader<NativeQuote> mergedHeader = new CHeader<NativeQuote>();  
		//Add our best quotes
		for (CNode<? extends NativeQuote> node = fullBook.next(); node.isNotHeader(); node = node.next()) {
			final NativeQuote nativeQuote = node.value;
			addToMergedAndReset(mergedHeader, nativeQuote);
		}
		mergeWithExternal(externalQuotes, mergedHeader);
		return mergedHeader;
	}

	public CHeader<NativeQuote> merge(final NativeQuote[] fullBook, final NativeQuote[] externalQuotes) {
		final CHeader<NativeQuote> mergedHeader = new CHeader<NativeQuote>();
		//Add our best quotes
		for (final NativeQuote nativeQuote : fullBook) {
			// The array form treats the first layer without a positive amount as the end of the
			// book.
			if (nativeQuote.amount <= 0) { break; }
			addToMergedAndReset(mergedHeader, nativeQuote);
		}
		mergeWithExternal(externalQuotes, mergedHeader);
		return mergedHeader;
	}
	
	private void addToMergedAndReset(final CHeader<NativeQuote> mergedHeader,	final NativeQuote nativeQuote) {
		mergedHeader.addLast(nativeQuote);
		nativeQuote.externalQuotesData = null;
	}

	/**
	 * First we check where to insert the external quotes
	 * we insert only if the corresponding price doesn't exist. otherwise, merge the external quote's amount.
	 */
	private void mergeWithExternal(final NativeQuote[] externalQuotes, final CHeader<NativeQuote> mergedHeader) {
		// Sources are visited in index order; externalQuotes must hold at least maxExternalSources
		// entries.
		for (int i = 0; i < maxExternalSources; i++) {
			final NativeQuote externalQuote = externalQuotes[i];
			if (externalQuote.amount > 0) {
				CNode<NativeQuote> marker = mergedHeader.next();
				// Stops at the first layer for which isWorse with the true flag holds, or at the
				// header when none does.
				while(marker.isNotHeader() && ! action.isWorse(marker.value.price, externalQuote.price, true)){
					marker = marker.next();
				}
				// Example: external 9.5x20 matching a 9.5 layer adds 20 to its additionalAmount; a
				// new layer starts with own amount 0, so only external parts count there.
				if (marker.isNotHeader() && marker.value.price == externalQuote.price) {
					//we already have this price in our quotes. merge with original quotes data
					updateNativeQuoteWithExternalQuote(i, externalQuote, marker.value);
				} else {
					//price not in our quotes yet, insert a new layer for it
					final NativeQuote newQuote = new NativeQuote(0, externalQuote.price);
					updateNativeQuoteWithExternalQuote(i, externalQuote, newQuote);
					marker.addBefore(newQuote);
				}
			}
		}
	}

	/**
	 * Accumulates across sources: two sources at one price with 20 and 30 give additionalAmount
	 * 50, sources count 2, and each amount kept in its slot by source index.
	 */
	private void updateNativeQuoteWithExternalQuote(final int externalSourceId, final NativeQuote externalQuote,
			final NativeQuote nativeQuote) {
		if (nativeQuote.externalQuotesData == null) {
			nativeQuote.externalQuotesData = new NativeQuote.ExternalQuotesData();
		}
		nativeQuote.externalQuotesData.additionalAmount += externalQuote.amount;
		nativeQuote.externalQuotesData.additionalAmountSourcesCount++;
		nativeQuote.externalQuotesData.amountPerExternalSource[externalSourceId] = externalQuote.amount;
	}

	/**
	 * Removes the external layers' data from nQuotes
	 */
	public void clearExternalLayers() {
		// Subtracts each layer's external additionalAmount from its amount; example: 130 with 30
		// external leaves 100.
		for (int i= 0; i < nQuotes.length; i++) {
			final NativeQuote nQuote = nQuotes[i];
			if (nQuote.externalQuotesData != null && nQuote.externalQuotesData.additionalAmount > 0) {
				nQuote.amount -= nQuote.externalQuotesData.additionalAmount;
				if (nQuote.amount <= 0) {
					// Shifts the later layers left over the emptied one, and i-- revisits the
					// index. The emptied object is reset and moved into the last slot.
					System.arraycopy(nQuotes, i + 1, nQuotes, i, nQuotes.length - i - 1);
					nQuote.reset();
					nQuotes[nQuotes.length - 1] = nQuote;
					i--;
				}
			}
			// Also runs when additionalAmount is 0, so no visited layer keeps external data after
			// this call.
			nQuote.externalQuotesData = null;
		}
	}

	
	/**
	 * Removes the external layers' data from the full order book
	 */

	public void clearExternalLayersFromFullBook() {
		// Besides clearing external data, removes nodes whose own amount is not positive, such as
		// layers that carried only external amounts.
		for (CNode<OrderBasedNativeQuote<Long>> node = auxFullOrderBook.next(); node.isNotHeader(); node = node.next()) {
			final OrderBasedNativeQuote<Long> nQuote = node.value;
			nQuote.externalQuotesData = null;
			if (nQuote.amount <= 0) {
				node.remove();
			}
		}
	}

	@Override
	public String toString() {
		return Arrays.toString(nQuotes);
	}

	public boolean isImplied() {
		return isImplied;
	}

	public int getLength() {
		return nQuotes.length;
	}

	/**
	 * null and none never overwrite; an amount change cannot replace a pending quote change, while
	 * any other kind replaces the current one. Example: after quote, setChange(amount) still
	 * returns quote until resetChange.
	 */
	public QuotesChange setChange(final QuotesChange newChange) {
		if (newChange!=null && (!newChange.isNone() && (!newChange.isAmount() || (newChange.isAmount() && !qChange.isQuote()))))
			qChange = newChange;
		return qChange;
	}

	public QuotesChange getQuoteChange() {
		return qChange;
	}

	public void resetChange() {
		qChange = QuotesChange.none;
	}

	/**
	 * Sums amounts from layer 0 while isWorse(layer price, limit, true) holds, stopping at the
	 * first layer where it fails.
	 */
	public int getQuotesAmountUntilPrice(final float limit) {
		int cumAmount = 0;
		for (int i = 0; i < nQuotes.length; i++) {
			if (action.isWorse(nQuotes[i].price, limit, true)){	
				cumAmount += nQuotes[i].amount;
			} else break;
		}
		return cumAmount;
	}

	/**
	 * if i had a long position, what is the amount that I can get to sell immediately until limit price.
	 */
	
	public int getAmountUntilPrice(final float limit) {
		int totalAmount = 0;
		for (int layer = 0; layer < getCount(); layer++) {
			final Float price = getNullablePrice(layer);
			if (null == price || (action.isBuy() && price < limit || (action.isSell() && price > limit))) {
				break;
			}
			final Integer layerAmount = getAmount(layer);
			totalAmount += layerAmount;
		}
		return totalAmount;
	}
	
	/**
	 * Could return null only if no valid quotes are found
	 */
	public Float getDirtyPrice() {
		final NativeQuote bestQuote = getDirtyBestQuote();
		return bestQuote == null ? null : bestQuote.price;
	}

	/**
	 * Skips void nodes of whichever book getFullBook picks; if every node is void the loop ends on
	 * the header and returns its value, which getDirtyPrice maps to null when null.
	 */
	public NativeQuote getDirtyBestQuote() {
		CNode<? extends NativeQuote> marker = getFullBook().next();
		while (marker.isNotHeader() && marker.value.isVoid()) {
			marker = marker.next();
		}
		return marker.value;
	}
	
	
	
	public boolean validate() {
		return validate(null);
	}

	/**
	 * Checks that real layers move strictly in one direction: previous price minus current price
	 * times getMult must be positive. Dummy layers are skipped as subject and reference; with
	 * price given, only layers where isWorse holds are checked. Negative amounts are logged, not
	 * failed, and the first real layer's amount is never checked.
	 */
	public boolean validate(final Float price) {
		boolean isValid = true;
		final CHeader<? extends NativeQuote> fullBook = getFullBook();
		CNode<? extends NativeQuote> validator = fullBook.next(); 
		NativeQuote lastRealQuote = null;
		while (
				isValid 
				&& validator.isNotHeader()
				&& (price == null || action.isWorse(validator.value.price, price))
		) {
			if (validator.value.orders != -1) { // dummy layers are skipped
				if (lastRealQuote != null) {
					isValid = (lastRealQuote.price - validator.value.price) * action.getMult() > 0;
					if (validator.value.amount < 0) {
						log.error("Negative quote amount! " + fullBook);
					}
				}
				lastRealQuote = validator.value;
			}
			validator = validator.next();
		}
		return isValid;
	}

	
	
	
	
	/**
	 * marks every layer of the full book as dummy
	 */
	public void setDummies() {
		// Only auxFullBook is marked, not auxFullOrderBook.
		for (final NativeQuote quote : auxFullBook) {
			quote.orders = -1;
		}
		setChange(QuotesChange.quote);
	}

	/**
	 * The order-based book is used only while auxFullBook is empty.
	 */
	public CHeader<? extends NativeQuote> getFullBook() {
		return auxFullBook.isEmpty()? auxFullOrderBook : auxFullBook;
	}
}
