/*
 * Collects futures contracts from fix data per base asset and, once collection is done, turns them
 * into Future tradables on the matching markets. The constructor prepares one slot per future
 * market that the MarketsManager knows. addContract filters each contract and stores it by days to
 * expiry. processCollectedFixData then walks each asset's contracts from nearest to furthest
 * expiry, maps their order to month indexes and creates futures for empty slots. Processing clears
 * the collected slots, so every contract must be added before it; any added afterward find no slot
 * and are dropped.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FuturesFixDataManager {
	public final MarketsManager marketsManager;
	public final BaseAssetMultiplierCalculator baMultCalculator;
	/**
	 * Only assets with a future market get an entry, and contracts of any other asset are dropped
	 * in addContract.
	 */
	private final Map<BaseAsset, BaseAssetContracts> baseAssets = new HashMap<BaseAsset, BaseAssetContracts>();

	public FuturesFixDataManager(MarketsManager marketsManager, BaseAssetMultiplierCalculator baMultCalculator) {
		this.marketsManager = marketsManager;
		this.baMultCalculator = baMultCalculator;

		final Collection<FutureMarket> futureMarkets = marketsManager.getFutureMarkets();

		for (FutureMarket futureMarket : futureMarkets) {
			baseAssets.put(futureMarket.getBaseAsset(), new BaseAssetContracts(futureMarket));
		}
	}

	public final void addContract(Contract contract) {
		if (!shouldAddContract(contract)) {
			return;
		}

		// keep only the first contract per days-to-expiry of a known base asset
		if (contract.daysToExpiry >= 0) {
			final BaseAssetContracts baseAssetContracts = baseAssets.get(contract.baseAsset);
			if (baseAssetContracts != null) {
				final Contract existingContract = baseAssetContracts.months.get(contract.daysToExpiry);
				if (existingContract == null) {
					baseAssetContracts.months.put(contract.daysToExpiry, contract);
				}
			}
		}
	}

	private final static Set<BaseAsset> baseAssetsForQuarterly = GlobalProperties.getInstance().getBaseAssetForQuarterly();

	/**
	 * Quarterly-listed assets accept only quarter months. Otherwise every month is accepted while
	 * BTS for interest is off. When it is on, a non-quarter month passes only if the forex or oil
	 * BTS flag is on or the asset is REPO_EUREX.
	 */
	private boolean shouldAddContract(Contract contract) {
		if (baseAssetsForQuarterly.contains(contract.baseAsset)) {
			return Month.isQuarterMonth(contract.month);
		} else if (!GlobalProperties.getInstance().isBTSForInterest()) {
			return true;
		} else if (GlobalProperties.getInstance().isBTSForForex() ||
				GlobalProperties.getInstance().isBTSForOil() ||
				contract.baseAsset == TABaseAsset.REPO_EUREX ||
				Month.isQuarterMonth(contract.month)) {
			return true;
		}
		return false;
	}

	public final void processCollectedFixData() {
		processCollectedFixData(TradableExtExtractor.empty);
	}

	public final void processCollectedFixData(TradableExtExtractor tradableExtExtractor) {
		for (BaseAssetContracts baseAssetContracts : baseAssets.values()) {
			final FutureMarket futureMarket = baseAssetContracts.futureMarket;
			// contracts are ordered by days to expiry, so their position is the month index
			int monthIndex = 0;
			// Contracts with 12, 40 and 75 days to expiry get indexes 0, 1 and 2; the index
			// advances even when a slot is skipped, so later contracts keep their positions.
			for (Contract contract : baseAssetContracts.months.values()) {
				if (futureMarket.containsFutureForMonth(monthIndex)) {
					Future future = futureMarket.getFuture(monthIndex);
					// Only empty slots are filled; a future already at this index is left as it
					// is.
					if (future == null) {
						createFuture(tradableExtExtractor, futureMarket, monthIndex, contract, baMultCalculator);
					}
				}

				monthIndex++;
			}
		}
		// Removes every slot along with its market reference, so a second call creates nothing.
		baseAssets.clear();
	}

	public static void createFuture(TradableExtExtractor tradableExtExtractor, FutureMarket futureMarket, int monthIndex, Contract contract, BaseAssetMultiplierCalculator baMultCalculator) {
		// The market's month settings for this index are overwritten with the contract's month,
		// year and expiry before the future is built from them.
		MonthSettingsImpl monthSettings = futureMarket.getMonthSettings(monthIndex);
		monthSettings.setMonth(contract.month);
		monthSettings.setYear(contract.year);
		monthSettings.setExpirationDate(contract.expiryDate);
		monthSettings.setDaysToExpiration(contract.daysToExpiry);

		Future future = TradableFactory.createTradable(contract.id,
				contract.exchange, monthSettings, contract.baseAsset, futureMarket);

		future.ext = tradableExtExtractor.extractFutExt(contract);

		future.setBloombergSymbol(BloombergSymbolGenerator.generateFutureSymbol(future));
		future.setBasePrice(contract.basePrice);
		future.setLastDealPrice(contract.basePrice);
		future.setHighDailyPrice(contract.tradeHighPrice);
		future.setLowDailyPrice(contract.tradeLowPrice);
		future.setVolume(contract.volume);
		future.setTradingPhase(contract.tradingPhase);
		future.setTradingStatus(contract.tradingStatus);
		future.setMinimumAmount(1);

		// The contract's multiplier passes through the calculator given to this manager, e.g. the
		// K300 one scales TA stocks by 100.
		future.setBaseAssetMultiplier(baMultCalculator.calc(contract.baseAssetMult, contract.baseAsset));

		// Settlement fills only prices that are still zero: with base price 0 and settlement
		// 102.5, both base and last-deal price become 102.5.
		if (contract.settlement != 0) {
			future.setLastSettlement(contract.settlement);
			if (future.getBasePrice() == 0) {
				future.setBasePrice(contract.settlement);
			}
			if (future.getLastDealPrice() == 0) {
				future.setLastDealPrice(contract.settlement);
			}
		}

		// Registration comes before the settlement step, which reads the future's final base price
		// and month index.
		futureMarket.register(contract.id, future);

		if (future.getBasePrice() != 0 && Future.useFutureAsSynthetic(future.getBaseAsset()) &&
				future.getBaseAsset() != TABaseAsset.NIKKEI255_OSAKA) {

			BaseAsset baseAsset = future.getBaseAsset();
			int futureForMarketInd = Future.getFutureForMarket(baseAsset);
			// Only the future at the index that Future picks for this asset sets the settlement
			// market; a SettlementMarketModel is created and stored on first use.
			if (future.getMonthSettings().getIndex() == futureForMarketInd) {
				SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
				if (settlementMarketModel == null) {
					settlementMarketModel = new SettlementMarketModel(baseAsset);
					SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);
				}
				settlementMarketModel.setSettlementMarket(future.getBasePrice());
			}
		}
	}

	/**
	 * Holds the future market to fill and its contracts keyed by days to expiry, which the TreeMap
	 * keeps in ascending order.
	 */
	private static class BaseAssetContracts {
		public final FutureMarket futureMarket;
		public final Map<Integer, Contract> months = new TreeMap<Integer, Contract>();

		private BaseAssetContracts(FutureMarket futureMarket) {
			this.futureMarket = futureMarket;
		}
	}
}
