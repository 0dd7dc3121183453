/*
 * Holds one process-wide, in-memory registry of OTC option adapters keyed by String id. initMarket
 * takes the adapters from the helper's database load and registers only those that have an options
 * market, have a forex base asset, or have a stock or index base asset that the markets know.
 * register stores an adapter when its id is new, or when it upgrades an entry that lacks an
 * options market, and notifies new-tradable listeners on each store. The first initMarket call
 * also creates the skew updater by reflection. Lookups and registration by int id throw, so
 * callers must use the String-id forms.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.modules.ui.NewSpecialTradableListener;
import com.dorrovan.mmm.modules.ui.OtcDealsChangedListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BTSOtcRegistry implements TradableRegistry<OtcStockOptionAdapter> {

	private static final String otcSkewUpdaterClassPath = "com.dorrovan.mmm.modules.skew.util.OTCSkewUpdater";
	private static final BTSOtcRegistry instance = new BTSOtcRegistry();
	
	private BTSOtcRegistry() {
	}

	public static BTSOtcRegistry getInstance() {
		return instance;
	}
	
	/**
	 * Guards the reflective creation in initMarket, so later initMarket calls reload tradables
	 * without creating another skew updater.
	 */
	private boolean skewUpdaterInitiated = false;
	private Set<NewSpecialTradableListener> newSpecialTradableListeners = new HashSet<NewSpecialTradableListener>();
	private Set<OtcDealsChangedListener> dealsChangedListeners = new HashSet<OtcDealsChangedListener>();
	
	public void initMarket(MarketsManager marketsManager, IndexesAndWeights indicesAndWeights) {
		Collection<OtcStockOptionAdapter> otcStockOptionAdapters = BTSOtcTradableHelper.loadAllSpecialTradables(marketsManager).values();
		for (OtcStockOptionAdapter tradable : otcStockOptionAdapters) {
			// An adapter qualifies when any one of the four checks holds, and the checks run left
			// to right, so a forex asset never reaches the stock or index lookups.
			if (tradable.getOptionsMarket() != null ||
				tradable.getBaseAsset().getBaseAssetType().isForex() ||
				isOtcForStockWithoutOptions(tradable, marketsManager) ||
				isOtcForIndexWithoutOptions(tradable, indicesAndWeights)) {
				register(tradable.getId(), tradable);
			}
		}
		if (!skewUpdaterInitiated) {
			skewUpdaterInitiated = true;
			// Loads the class by its fully qualified name and instantiates it; this registry keeps
			// no reference to the instance.
			ReflectionUtil.create(ReflectionUtil.getClassForName(otcSkewUpdaterClassPath));
		}
	}
	
	/**
	 * True only for a stock base asset whose underlying stock id resolves in the current stock
	 * market; a missing stock market gives false.
	 */
	private boolean isOtcForStockWithoutOptions(OtcStockOptionAdapter tradable, MarketsManager marketsManager) {
		if (tradable.getBaseAsset().isStock()) {
			StockMarket stockMarket = marketsManager.getStockMarket();
			if (stockMarket != null) {
				Stock stock = stockMarket.getById(tradable.getBaseAsset().getUnderlyingStockId());
				return stock != null;
			}
		}
		return false;
	}
	
	private boolean isOtcForIndexWithoutOptions(OtcStockOptionAdapter tradable, IndexesAndWeights indicesAndWeights) {
		// A null indices argument makes index-based adapters fail this check rather than throw.
		if (tradable.getBaseAsset().isIndex() && indicesAndWeights != null) {
			Index index = indicesAndWeights.getIndex(tradable.getBaseAsset());
			return index != null;
		}
		return false;
	}
	
	/**
	 * A concurrent map, so iterating values or ids while register writes does not throw
	 * ConcurrentModificationException.
	 */
	private final Map<String, OtcStockOptionAdapter> optionsMap = new ConcurrentHashMap<String, OtcStockOptionAdapter>();
	
	@Override
	public OtcStockOptionAdapter getById(int id) {
		throw new UnsupportedOperationException("ids are Strings");
	}

	@Override
	public OtcStockOptionAdapter getById(String id) {
		return  optionsMap.get(id);
	}

	@Override
	public void register(int id, OtcStockOptionAdapter tradable) {
		throw new UnsupportedOperationException("ids are Strings");
	}

	@Override
	public void register(String id, OtcStockOptionAdapter tradable) {
		// Stores when the id is new, or replaces an entry that has no options market with one that
		// has. Example: an id first registered with a null market is overwritten once the same id
		// arrives with a market, but a second adapter that has a market never replaces the first.
		if (!optionsMap.containsKey(id) ||
			(tradable.getOptionsMarket() != null && optionsMap.get(id).getOptionsMarket() == null)) {
			optionsMap.put(id, tradable);
			// Runs for first-time stores and for upgrades alike, so a listener can be told about
			// the same id twice.
			notifyListeners(tradable);
		}
	}

	@Override
	public Iterator<OtcStockOptionAdapter> getAll() {
		return getAllTradables().iterator();
	}

	@Override
	public int getTradableCount() {
		return optionsMap.size();
	}

	@Override
	public void initBidAsk() {
		for (OtcStockOptionAdapter t : getAllTradables()) {
			t.initBidAsk();
		}
	}

	@Override
	public void initPositions() {
		for (OtcStockOptionAdapter t : getAllTradables()) {
			// Clears each registered adapter's position in place; the adapters themselves stay
			// registered.
			t.getPosition().clear();
		}
	}

	@Override
	public TradableRegistry<Tradable> getMasterOfTradables() {
		throw new UnsupportedOperationException("is needed?");
	}

	@Override
	public boolean isStockMarket() {
		return false;
	}

	@Override
	public boolean isOptionMarket() {
		return true;
	}

	@Override
	public Collection<OtcStockOptionAdapter> getAllTradables() {
		// A live view of the map's values, so later register or clearAll calls show through to
		// anyone holding it.
		return optionsMap.values();
	}

	@Override
	public void remove(OtcStockOptionAdapter tradable) {
		throw new UnsupportedOperationException("is needed?");
	}

	@Override
	public Set<String> getAllTradableIds() {
		// Also a live view; removing an id from this set removes the adapter from the registry.
		return optionsMap.keySet();
	}

	public void clearAll() {
		// Drops every adapter without notifying listeners; skewUpdaterInitiated stays set, so the
		// updater is not created again.
		optionsMap.clear();
	}
	
	public void registerListener(NewSpecialTradableListener listener) {
		newSpecialTradableListeners.add(listener);
	}
	
	public boolean unregisterListener(NewSpecialTradableListener listener) {
		return newSpecialTradableListeners.remove(listener);
	}
	/**
	 * Called by register after each store; listeners run on the caller's thread, in an order that
	 * HashSet leaves unspecified.
	 */
	public void notifyListeners(OtcStockOptionAdapter tradable) {
		for (NewSpecialTradableListener stl : newSpecialTradableListeners) {
			stl.specialTradableAdded(tradable);
		}
	}
	
	public void registerDealsChangedListener(OtcDealsChangedListener listener) {
		dealsChangedListeners.add(listener);
	}
	
	public boolean unregisterDealsChangedListener(OtcDealsChangedListener listener) {
		return dealsChangedListeners.remove(listener);
	}
	
	/**
	 * Nothing in this class calls this, so code that changes deals must call it to reach the deal
	 * listeners.
	 */
	public void notifyDealsChanged() {
		for (OtcDealsChangedListener dcl : dealsChangedListeners) {
			dcl.dealsChanged();
		}
	}
}
