/*
 * Turns tradable and ticker updates into lists of DictionaryEvent values for the instruments and
 * fields named in playback metadata, and fans them out to registered DictionaryListeners.
 * loadMetaData must run first: it builds an index from each EventType to the instrument and field
 * pairs that subscribe to it, and keeps the metadata whose feed type getTradableId reads. On each
 * update, every event type whose filter accepts the update contributes one event per matching
 * registered instrument. Listeners are called only when at least one event was produced, and
 * EventType.update then receives the update object.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Dictionary implements TradableChangeListener, TickerChangeListener{

	private Logger log = Logger.getLogger(Dictionary.class);
	/**
	 * After loadMetaData every EventType has a list here, possibly empty, so the get calls in
	 * fillEvents and tickerChanged never return null.
	 */
	private Map<EventType, List<Pair<InstrumentMetaData, FieldType>>> eventMap = new HashMap<>();
	private List<DictionaryListener> listeners = new ArrayList<>();
	/**
	 * Incremented on every update before listeners run, even when no events result, so the first
	 * update carries 1 and numbers can skip.
	 */
	private long uniqueEvent = 0;
	private PlayBackMetaData playBackMetaData;

	public void loadMetaData(final PlayBackMetaData playBackMetaData) {
		// Cleared first so reloading replaces the previous instruments instead of adding to them.
		this.eventMap.clear();
		this.playBackMetaData = playBackMetaData;
		final List<InstrumentMetaData> instruments = playBackMetaData.getInstruments();
		for (EventType eventType : EventType.values()) {
			this.eventMap.put(eventType, new ArrayList<Pair<InstrumentMetaData, FieldType>>());
		}

		for (final InstrumentMetaData instrument : instruments) {
			
			List<EventMetaData> instrumentEvents = instrument.getEvents();
			for (final EventMetaData eventMetaData : instrumentEvents) {
				// An instrument listing several fields for one event type adds one pair per field,
				// and each pair later yields its own event.
				this.eventMap.get(eventMetaData.getEventType()).add(new Pair<InstrumentMetaData, FieldType>(instrument, eventMetaData.getFieldType()));
			}

		}
	}

	/**
	 * forceSend is passed to each event type's filter; the timestamp is market time read here, not
	 * a time carried by the tradable.
	 */
	public void tradableChanged(final Tradable tradbale, final boolean forceSend) {

		this.uniqueEvent++;
		final String tradableId = getTradableId(tradbale);

		final long timeStamp = MarketTimeManager.instance.getMarketTime();

		final List<DictionaryEvent> events = new ArrayList<>();;
		this.fillEvents(tradbale, tradableId, this.eventMap, events, forceSend);

		if (events.size() > 0) {
			for (final DictionaryListener listener : this.listeners) {
				listener.valueChanged(events, tradableId, tradbale, timeStamp, this.uniqueEvent);
			}
		}
		// Runs after listeners are notified and whether or not any event was produced.
		EventType.update(tradbale);
	}
	@Override
	public void tradableChanged(final Tradable tradable, final BidAskChange bidAskChange, final BarakTimestamp timestamp) {
		// Bid/ask change and timestamp are ignored; this path never forces sending.
		this.tradableChanged(tradable, false);
	}
	



	/**
	 * Appends to the caller's list, so tickerChanged can add its ticker-driven events to the same
	 * batch afterwards.
	 */
	private void fillEvents(final Tradable tradbale, final String tradbaleId, final Map<EventType, List<Pair<InstrumentMetaData, FieldType>>> eventTypeListMap,
			final List<DictionaryEvent> events, final boolean forceSend) {

		for (EventType eventType : eventTypeListMap.keySet()) {
			final boolean needToHandle = eventType.filter(tradbale, forceSend);
			if (needToHandle) {
				final List<Pair<InstrumentMetaData, FieldType>> pairs = eventTypeListMap.get(eventType);
				for (final Pair<InstrumentMetaData, FieldType> pair : pairs) {		
					if (this.isRegisterdInstrument(tradbale, pair)) {
						final Object value = pair.getSecond().resolve(tradbale);
						final DictionaryEvent dictionaryEvent = new DictionaryEvent(eventType, tradbaleId, pair.getSecond(), value);
						events.add(dictionaryEvent);
					}
				}	
			}
		}
	}

	

	/**
	 * Options match on base asset and strike group index, stocks on local id, futures on base
	 * asset and month index; any other type never matches.
	 */
	private boolean isRegisterdInstrument(final Tradable tradbale, final Pair<InstrumentMetaData, FieldType> pair) {
		switch (tradbale.getType()) {
			case option: return  ((StockOption)tradbale).getBaseAsset().equals(pair.getFirst().getBaseAsset()) && ((StockOption)tradbale).getStrikeGroupIndex() == pair.getFirst().getIndex();
			case stock: return tradbale.getId().equals(pair.getFirst().getLocalId());
			case future: return ((Future)tradbale).getBaseAsset().equals(pair.getFirst().getBaseAsset()) && ((Future)tradbale).getMonthSettings().getIndex() == pair.getFirst().getIndex();
			default : return false;
		}
	}
	
	/**
	 * Reads the loaded metadata's feed type, so loadMetaData must have run before any update.
	 * Options always use their own id; after the exchange-specific branches, stocks use their id
	 * and futures their base asset name; anything else throws PlatformException.
	 */
	private String getTradableId(final Tradable tradable) {

		final FeedHandlerType feedType = this.playBackMetaData.getFeedType();
		if (tradable.isOption()) {
			return tradable.getId();
		} else if (Exchange.FrankfurtXetra.name().equals(feedType)) {
			return ((Stock)tradable).getIsin();
		} else if (Exchange.Eurex.name().equals(feedType)) {
			return ((Future)tradable).getBaseAsset().getName();
		} else if (tradable.isStock()) {
			return tradable.getId();
		} else if (tradable.isFuture()) {
			return ((Future)tradable).getBaseAsset().getName();
		}else{
			throw new PlatformException("unsupported feed : " + feedType);
		}

	}

	/**
	 * Builds one batch from two passes: first tradable-driven event types with forceSend false and
	 * values resolved from the tradable, then ticker-driven types with values resolved from the
	 * ticker. Listeners receive the ticker, not the tradable, as the source object.
	 */
	@Override
	public void tickerChanged(final Ticker ticker, final BarakTimestamp timestamp) {

		final Tradable tradbale = ticker.getTradable();

		this.uniqueEvent++;
		String tradableId = getTradableId(ticker.getTradable());
		// Strips a leading "E:" prefix, so "E:ABC" becomes "ABC"; the stripped id is used in every
		// event of this batch.
		if(tradableId.startsWith("E:")) {
			tradableId = tradableId.substring(2);
		}
		final List<DictionaryEvent> events = new ArrayList<>();
		this.fillEvents(tradbale, tradableId, this.eventMap, events, false);

		final long timeStamp = MarketTimeManager.instance.getMarketTime();

		for (EventType eventType : this.eventMap.keySet()) {
			final boolean needToHandle = eventType.filter(ticker);
			if (needToHandle) {
				final List<Pair<InstrumentMetaData, FieldType>> pairs = this.eventMap.get(eventType);
				for (final Pair<InstrumentMetaData, FieldType> pair : pairs) {

					if (this.isRegisterdInstrument(tradbale, pair)) {
						final Object value = pair.getSecond().resolve(ticker);
						final DictionaryEvent dictionaryEvent = new DictionaryEvent(eventType, tradableId, pair.getSecond(), value);
						events.add(dictionaryEvent);
					}
				}	
			}
		}

		if (events.size() > 0) {
			for (DictionaryListener listener : this.listeners) {
				listener.valueChanged(events, tradableId, ticker, timeStamp, this.uniqueEvent);
			}
		}
		EventType.update(ticker);
	}

	/**
	 * Listeners are called in the order added; adding one twice makes it receive every call twice.
	 */
	public void addDictionaryListener(final DictionaryListener dictionaryListener) {
		this.listeners.add(dictionaryListener);
	}

	/**
	 * Forwards the completion message to every listener's finished.
	 */
	public void finish(final String message) {

		for (final DictionaryListener listener : this.listeners) {
			listener.finished(message);
		}

	}

	/**
	 * Forwards the day change to every listener.
	 */
	public void dayChanged(final ArrayList<Tradable> masterOfTradables) {

		for (final DictionaryListener listener : this.listeners) {
			listener.dayChanged(masterOfTradables);
		}
	}


	public void dealHappened(Deal deal) {
		for (final DictionaryListener listener : this.listeners) {
			listener.dealHappened(deal);
		}		
	}
	public void orderApproved(Order order) {
		for (final DictionaryListener listener : this.listeners) {
			listener.orderApproved(order);
		}		
	}
	public void orderDeleted(Order order) {
		for (final DictionaryListener listener : this.listeners) {
			listener.orderDeleted(order);
		}			
	}
}
