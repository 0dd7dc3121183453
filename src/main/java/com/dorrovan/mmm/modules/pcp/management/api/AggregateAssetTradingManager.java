/*
 * Merges the price layers of several child trading managers into one sorted list and trades
 * through it as if it were a single asset. addTradingManager registers the aggregate in each
 * child's settings, so a marginal cost change on a child calls reInit here. reInit and every
 * tradableChanged call rebuild the merged list from the enabled children. The list is sorted best
 * price first for the side, and each child's layers are capped by that child's remaining delta.
 * Pricing and acquisition walk this list, and each order is sent through the manager that owns the
 * layer. Greek totals come from summing the children.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AggregateAssetTradingManager extends AbstractAssetTradingManager  {
	/**
	 * Child managers in the order they were added; the rebuild visits them in this order.
	 */
	private List<AssetTradingManager> tradingManagers;
	/**
	 * Upper bound on how many layers are taken from each child, however many the child has.
	 */
	private int relevantLayers;
	/**
	 * Replaced by a new list on each rebuild rather than changed in place.
	 */
	private List<TradableAsset> assetLayers;
	
	public AggregateAssetTradingManager(TradingManagerType type, int relaventLayers) {
		super("AggregateAsset", type);
		this.relevantLayers = relaventLayers;
		tradingManagers = new LinkedList<>();
		assetLayers = new ArrayList<>();
	}

	public List<AssetTradingManager> getTradingManagers() {
		return tradingManagers;
	}


	public int getRelevantLayers() {
		return relevantLayers;
	}

	public void addTradingManager(AssetTradingManager tradingManager) {
		tradingManager.getSettings().addATM(this);
		getTradingManagers().add(tradingManager);
	}
	
	public List<TradableAsset> getAssetLayers(){
		return assetLayers;
	}
	
	
	@Override
	public void reInit() {
		rebuildAssetLayers();
	}

	/**
	 * Each enabled child contributes its first min(child layers, relevantLayers) layers, and only
	 * until its delta left to acquire is used up. With 5 left and layer amounts 3 and 4, the first
	 * layer keeps 3, the second is cut to min(4, 2) = 2, and the loop stops at 5. setAmount
	 * changes the child's own asset objects, not copies. Layers with an amount of 0 or less are
	 * skipped.
	 */
	private void rebuildAssetLayers() {
		ArrayList<TradableAsset> newAssetLayers = new ArrayList<>();
		// The comparator never returns 0, so binarySearch always returns a negative value and
		// -result - 1 is a valid insertion point. Bid sorts by value highest first and Ask lowest
		// first. On equal values a new Bid layer goes after existing ones and a new Ask layer goes
		// before them.
		Comparator cmp = new TradableAssetComparatorNoId(getType());
				
		List<AssetTradingManager> tms = getTradingManagers();

		for(AssetTradingManager atm: tms){
			// A null enabled flag counts as off, the same check used throughout this class.
			Boolean isOn = atm.getSettings().getEnabled();
			
			if (isOn != null && isOn.booleanValue() ){

				int layersNum = Math.min(atm.getAssetLayersNum(), getRelevantLayers());
				int deltaLeftToAquire = atm.getDeltaLeftToAquire();
				int deltaSoFar = 0;
				for(int index = 0 ; index < layersNum && deltaSoFar < deltaLeftToAquire; index++){
					TradableAsset currAsset = atm.getAssetLayer(index);
					int assetAmount = currAsset.getAmount();
					if (assetAmount > 0){
						int amount = Math.min(assetAmount, deltaLeftToAquire - deltaSoFar );
						currAsset.setAmount(amount);
						int result = Collections.binarySearch (newAssetLayers, currAsset, cmp);
						int insertionIndex = -result - 1;
						newAssetLayers.add(insertionIndex, currAsset);
						deltaSoFar += currAsset.getAmount();
					}; // if
				}; // for assets in a tm
			}; // if the trading manager
		}; // for tms

		this.assetLayers = newAssetLayers;
		
	}


	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		rebuildAssetLayers();
		
	}

	@Override
	public int getAssetLayersNum() {
		return getAssetLayers().size();
	}

	@Override
	public TradableAsset getAssetLayer(int layerIndex) {
		return getAssetLayers().get(layerIndex);
	}


	@Override
	public PriceAndAmount getAverageValueForAmount(int amountRequired) {
		float lastPrice = 0.0f;
		float valuesSum = 0.0f;
		int amountSoFar = 0;

		int size = getAssetLayersNum();
		for (int index = 0; index < size; index++) {
			try {
				TradableAsset asset = getAssetLayer(index);
				int currNeededAmount = Math.min(amountRequired
						- amountSoFar, asset.getAmount());
				Boolean isOn = asset.getAssetTradingManager().getSettings()
						.getEnabled();
			
				if (isOn != null && isOn.booleanValue()) {
					lastPrice = asset.getValue();
					valuesSum += asset.getValue() * currNeededAmount;
					amountSoFar += currNeededAmount;
					if (amountSoFar == amountRequired)
						break;
				}
			} catch (IndexOutOfBoundsException e) {
				// do nothing
			}; // try
		}

		float averageValue;
		// If nothing is filled the average is 0 and the last price stays 0.
		if (amountSoFar > 0) {
			averageValue = valuesSum / amountSoFar; // amountSoFar can't be
			// bigger then what was
			// required
		} else
			averageValue = 0; // arbitrary. we won't have other info.

		return new PriceAndAmount(averageValue, lastPrice, amountSoFar);
	}


	@Override
	public void aquireAsset(OrdersExecutor oe, TradableAsset tradableAsset, int requiredAmount) {
		AssetTradingManager atm = tradableAsset.getAssetTradingManager();
		atm.aquireAsset(oe, tradableAsset, requiredAmount);
	}

	@Override
	public float aquireDelta(OrdersExecutor oe, int requiredAmount) {
		int amountSoFar = 0;
		float valueSum = 0.0f;
		
		int size = getAssetLayersNum();

		int amountAvailable = 0;
		for (int index = 0; index < size && amountAvailable < requiredAmount; index++) {
			TradableAsset asset = getAssetLayer(index);
			Boolean isOn = asset.getAssetTradingManager().getSettings()
					.getEnabled();
			if (isOn != null && isOn.booleanValue())
				amountAvailable += Math.min(requiredAmount - amountAvailable, asset.getAmount());
		}
		if (amountAvailable < requiredAmount) {
			String msg = "Insufficient assets available in the market to fill request. amount required : "
					+ requiredAmount + ", Amount available : " + amountAvailable;
			throw new PlatformException(msg, ExceptionSeverity.error);
		}

		for (int index = 0; index < size; index++) {
			TradableAsset asset = getAssetLayer(index);
			int currNeededAmount = Math.min(requiredAmount
					- amountSoFar, asset.getAmount());
			Boolean isOn = asset.getAssetTradingManager().getSettings()
					.getEnabled();
			if (isOn != null && isOn.booleanValue()) {
				AssetTradingManager tradingManager = asset
						.getAssetTradingManager();
				tradingManager.aquireAsset(oe, asset, currNeededAmount);
				valueSum += asset.getValue() * currNeededAmount;
				amountSoFar += currNeededAmount;
				if (amountSoFar == requiredAmount)
					break;
			}
			
		}

		// A second check on what was actually sent, in case the layers differ between the passes.
		if (amountSoFar < requiredAmount) {
			String msg = "Insufficient assets available in the market to fill request. amount required : "
					+ requiredAmount + ", Amount available : " + amountSoFar;
			throw new PlatformException(msg, ExceptionSeverity.error);
		}

		// A request of 0 leaves amountSoFar at 0, so this is 0f/0, which is NaN.
		float averagePrice = valueSum / amountSoFar;

		return averagePrice;
	}


	@Override
	public float getTotalDelta() {
		float delta = 0f;

		List<AssetTradingManager> tms = getTradingManagers();
		for (AssetTradingManager atm : tms)
			if (atm.getSettings().getUseForGreeksSum())
				delta += atm.getTotalDelta();
		
		return delta;
	}

	@Override
	public float getTotalVega() {
		float vega = 0f;

		List<AssetTradingManager> tms = getTradingManagers();
		for (AssetTradingManager atm : tms)
			if (atm.getSettings().getUseForGreeksSum())
				vega += atm.getTotalVega();
		
		return vega;
	}

	@Override
	public float getTotalGamma() {
		float gamma = 0f;

		List<AssetTradingManager> tms = getTradingManagers();
		for (AssetTradingManager atm : tms)
			if (atm.getSettings().getUseForGreeksSum())

			gamma += atm.getTotalGamma();
		
		return gamma;
	}

	@Override
	public float getTotalTheta() {
		float theta = 0f;

		List<AssetTradingManager> tms = getTradingManagers();
		for (AssetTradingManager atm : tms)
			if (atm.getSettings().getUseForGreeksSum())
			theta += atm.getTotalTheta();
		
		return theta;
	}


	@Override
	public float getDailyProfitAndLoss() {
		float dailyProfitAndLoss = 0f;

		List<AssetTradingManager> tms = getTradingManagers();
		for (AssetTradingManager atm : tms)
			dailyProfitAndLoss += atm.getDailyProfitAndLoss();
		
		return dailyProfitAndLoss;
	}

}
