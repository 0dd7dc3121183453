/*
 * Tracks the outstanding exposure of open option orders and two-sided quotes for each base asset,
 * and refuses new ones that would exceed the configured limits. Two maps built from
 * BaseAssetFetcher hold one RealTimeOutstandingPosition per asset. The first accumulates
 * delta-weighted amounts and the second raw contract counts, each split into long and short sides.
 * checkOrder and checkTwoSidedQuote add the new exposure before comparing it with the limits.
 * Deals, order deletions and quote cancellations later subtract it through
 * updateOutStandingPosition. An options market is pointed at its base asset's delta-weighted entry
 * on first use.
 */
package com.dorrovan.mmm.utils.guards.outstanding;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableIdentifier;
import com.dalrolio.capital.model.entity.refactor.OptionPosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.markets.options.StrikeGroupImpl;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.BaseAssetFetcher;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OptionOutStandingPositionGuard extends AbstractOutstandingPositionGuard implements
		DealHappenedListener, OrderChangeListener, QuoteChangeListener {
	
	/**
	 * Delta-weighted exposure per base asset; options markets are linked to these same objects by
	 * updateOutStandingPosition.
	 */
	private final Map<BaseAsset, RealTimeOutstandingPosition> outstandingPositions = createMap();
	/**
	 * Raw contract counts per base asset; only the net-position check reads them.
	 */
	private final Map<BaseAsset, RealTimeOutstandingPosition> outstandingPositionsAmounts = createMap();
	
	private final static int DEC = -1;
	private final static int ADD = 1;
	private final StockOptionLowLevelSettings stockOptionlowLevelSettings;

	public OptionOutStandingPositionGuard(GWKeeper gwKeeper, StockOptionLowLevelSettings stockOptionlowLevelSettings) {
		super(gwKeeper);
		this.stockOptionlowLevelSettings = stockOptionlowLevelSettings;
	}

	/**
	 * The base asset must have been present at construction or added through newBaseAssetAdded,
	 * otherwise the map lookup yields null.
	 */
	public float getShortOutStandingPositionForOption(BaseAsset baseAsset){
		return this.outstandingPositions.get(baseAsset).getShortAmount();
	}
	
	public float getLongOutStandingPositionForOption(BaseAsset baseAsset){
		return this.outstandingPositions.get(baseAsset).getLongAmount();
	}

	@Override
	public void dealHappened(Deal deal) {
		Tradable tradable = deal.getTradable();
		if (tradable != null && tradable.isOption()){
			StockOption option = (StockOption)tradable;
			// A fill is subtracted from outstanding exposure using the deal's own amount and side;
			// quote fills arrive here too through quoteDealHappened.
			updateOutStandingPosition(option, deal.getAmount(), DEC, deal.getBuySell(), false);
		}
	}

	@Override
	public void orderApproved(Order order) {
		//nothing to do - done in check
	}

	@Override
	public void orderModified(Order order) {
		//nothing to do
	}

	@Override
	public void orderDeleted(Order order) {
		Tradable tradable = order.getTradable();
		if (tradable != null && tradable.isOption()){
			StockOption option = (StockOption)tradable;
			updateOutStandingPosition(option, order.getAmount(), DEC, order.getBuySell(), false);
		}
	}

	@Override
	public void orderCancledFailure(Order order) {
		//nothing to do
	}

	/**
	 * Returns the new delta-weighted total of the affected side. The side is long for a bought
	 * call or a sold put, and short otherwise. The weight is |delta| × amount × sign, so a put
	 * with delta -0.4, amount 10 and sign ADD contributes 4.0. Both maps change, but only the
	 * weighted change is returned and recorded for revert.
	 */
	public  float updateOutStandingPosition(StockOption option, int amount, int sign, BuySell buySell, boolean revertSupport) {
		TradableIdentifier tradableIdentifier = option.getTradableIdentifier();
		BaseAsset baseAsset = ((StockOptionTradableIdentifier)tradableIdentifier).getBaseAsset();

		boolean isLong = (option.isCall() && buySell.isBuy()) ||  (option.isPut()&& buySell.isSell());
		
		float delta = Math.abs(option.getDelta())*amount*sign;
		
		OptionsMarket optionsMarket = ((StrikeGroupImpl)option.getStrikeGroup()).getOptionsMarket();
		RealTimeOutstandingPosition outstandingPosition = optionsMarket.getOutstandingPosition();
		
		// On first use the market is linked to the base asset's map entry, so later calls through
		// this market update that same object.
		if (outstandingPosition == null){
			outstandingPosition = outstandingPositions.get(baseAsset);
			optionsMarket.setOutstandingPosition(outstandingPosition);
		}

		//increment ospDelta on baseAsset (by entire market)
		float updatedPosition = outstandingPosition.increment(isLong, delta);

		if (revertSupport){
			addOSPDelta(outstandingPosition, isLong, delta);
		}

		// increment total Positions amount on Base asset
		outstandingPositionsAmounts.get(baseAsset).increment(isLong, amount*sign);

		return updatedPosition;
	}

	@Override
	public boolean checkDeal(Deal deal) {
		return true;
	}

	@Override
	public boolean checkOrder(Order order) {
		StockOption option = (StockOption)order.getTradable();
		BaseAsset baseAsset = option.getTradableIdentifier().getBaseAsset();
		// The order is added before checking; each rejecting branch below subtracts it again, so a
		// refused order leaves the totals as they were.
		float outStandingPosition = updateOutStandingPosition(option, order.getAmount(), ADD, order.getBuySell(), false);
		float outStandingPositionFromDB = stockOptionlowLevelSettings.getMaxPositionAndOutstandingDelta(baseAsset);

		// While the guard manager is partially active this limit is skipped, but the per-strike,
		// single-order and net checks below still run.
		if(!GuardManager.getInstance().isPartiallyActive() && outStandingPosition > outStandingPositionFromDB){
			updateOutStandingPosition(option, order.getAmount(), DEC, order.getBuySell(), false);
			this.gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:"+baseAsset+" in option: "+option.getName()+" \n"+"max allowed  is : "+outStandingPositionFromDB+
					" position  : "+outStandingPosition);
			return false;
		}

		float maxPerStrikeFromDB = stockOptionlowLevelSettings.getMaxPerStrike(baseAsset);
		if(maxPerStrikeFromDB > 0){
			int currentBalance = option.getStrike().getOptionsBalance();
			int willBeBalance = currentBalance + (order.getAmount() * order.getBuySell().getMult());
			// Reaching the limit exactly already rejects the order: with a limit of 20, a
			// projected balance of -20 fails.
			if (Math.abs(willBeBalance) >= maxPerStrikeFromDB){
				updateOutStandingPosition(option, order.getAmount(), DEC, order.getBuySell(), false);
				this.gwKeeper.reportGuardViolation(true, true, true, "Max position per strike exceeded  maximum allowed :\n in baseAsset:"+baseAsset+" in option: "+option.getName()+" \n"+"max allowed  is : "+maxPerStrikeFromDB+
						" position per strike will be  : "+willBeBalance);
				return false;
			}
		}

		int maxSingleOrder = stockOptionlowLevelSettings.getMaxSingleOrder(baseAsset);
		if(maxSingleOrder > 0 && order.getAmount() > maxSingleOrder){
			updateOutStandingPosition(option, order.getAmount(), DEC, order.getBuySell(), false);
			this.gwKeeper.reportGuardViolation(true, true, true, "Single order amount exceeded  maximum allowed :\n in baseAsset:"+baseAsset+" in option: "+option.getName()+" \n"+"max allowed  is : "+maxSingleOrder+
					" amount sent  : "+order.getAmount());
			return false;
		}

		int maxNetPosition = stockOptionlowLevelSettings.getMaxNetPosition(baseAsset);
		// Zero disables this check. Otherwise the bound is symmetric, so a limit of 100 rejects a
		// possible net position of 101 or -101.
		if (maxNetPosition != 0){
			// Outstanding contracts already include this order, added above. Example: a held net
			// of 60 plus outstanding long 50 minus short 5 gives 105, which a limit of 100
			// rejects.
			final int netPosition = calcOptionsNetPosition(option.getStrikeGroup().getOptionsMarket());

			final int totalNetOutstandingPosition = getTotalNetOutstandingPosition(outstandingPositionsAmounts.get(baseAsset));

			final int possibleNetPosition = netPosition + totalNetOutstandingPosition;
			if(possibleNetPosition > maxNetPosition || possibleNetPosition < -maxNetPosition){
				updateOutStandingPosition(option, order.getAmount(), DEC, order.getBuySell(), false);
				this.gwKeeper.reportGuardViolation(true, true, true, "The possible net position exceeded  "
						+ "maximum allowed :\n in baseAsset: "+baseAsset+" in option: "+option.getName()+
						" \n"+"max net pos allowed  is: "+maxNetPosition+" net position: "+netPosition+
						" net outstanding: "+totalNetOutstandingPosition+", order action: "+order.getBuySell()+
						", order amount: "+order.getAmount());
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		StockOption option = (StockOption)twoSidedQuote.getTradable();
		BaseAsset baseAsset = option.getTradableIdentifier().getBaseAsset();

		// Each side counts only its change against the replaced quote, so a smaller new side gives
		// a negative contribution that lowers exposure.
		int buyAmountContribution = updateAmountContributionSideQuote(twoSidedQuote.getBuySide(), twoSidedQuote.quoteToReplace);
		int sellAmountContribution = updateAmountContributionSideQuote(twoSidedQuote.getSellSide(), twoSidedQuote.quoteToReplace);

		// Passing true records both changes through addOSPDelta so revert can remove them; the
		// rejecting branches below do not subtract them themselves.
		float outStandingPositionBuy = updateOutStandingPosition(option, buyAmountContribution, ADD, BuySell.buy, true);
		float outStandingPositionSell = updateOutStandingPosition(option, sellAmountContribution, ADD, BuySell.sell, true);

		// Unlike in checkOrder, this limit applies even while partially active, and either side
		// alone over the limit rejects the whole quote.
		float outStandingPositionFromDB = stockOptionlowLevelSettings.getMaxPositionAndOutstandingDelta(baseAsset);
		if (outStandingPositionBuy > outStandingPositionFromDB || outStandingPositionSell > outStandingPositionFromDB) {
			this.gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:"+baseAsset+" in option: "+option.getName()+" \n"+"max allowed  is : "+outStandingPositionFromDB+
					" buy position  : "+outStandingPositionBuy + " sell position : "+outStandingPositionSell);
			return false;
		}

		float maxPerStrikeFromDB = stockOptionlowLevelSettings.getMaxPerStrike(baseAsset);
		if (maxPerStrikeFromDB > 0){
			int currentBalance = option.getStrike().getOptionsBalance();
			// Uses the full quote amounts, not the contributions net of any replaced quote.
			int willBeBalance = currentBalance + twoSidedQuote.getBuyAmount() - twoSidedQuote.getSellAmount();
			if (Math.abs(willBeBalance) >= maxPerStrikeFromDB){
				this.gwKeeper.reportGuardViolation(true, true, true, "Max position per strike exceeded  maximum allowed :\n in baseAsset:"+baseAsset+" in option: "+option.getName()+" \n"+"max allowed  is : "+maxPerStrikeFromDB+
						" position per strike will be  : "+willBeBalance);
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isQualified(TradableType tradableType) {
		return tradableType.isOption();
	}
	
	/**
	 * Keys are fixed at construction by BaseAssetFetcher; assets that appear later need
	 * newBaseAssetAdded.
	 */
	private Map<BaseAsset,RealTimeOutstandingPosition> createMap() {
		Map<BaseAsset,RealTimeOutstandingPosition> map = new HashMap<>();
		Collection<BaseAsset> baseAssets = BaseAssetFetcher.fetchBaseAssets();
		for (BaseAsset baseAsset : baseAssets){
			map.put(baseAsset, new RealTimeOutstandingPosition());
		}	
		
		return map;
	}
	
	/**
	 * ensures both maps hold a position entry for the given base asset
	 * @param baseAsset
	 */
	public void newBaseAssetAdded(BaseAsset baseAsset){
		if(!outstandingPositions.containsKey(baseAsset)){
			outstandingPositions.put(baseAsset, new RealTimeOutstandingPosition());
		}
		if(!outstandingPositionsAmounts.containsKey(baseAsset)){
			outstandingPositionsAmounts.put(baseAsset, new RealTimeOutstandingPosition());
		}
	}
	
	/**
	 * Resets values in place, so the entries and any market links to them stay valid.
	 */
	public void clear (){
		clearOutstandingValues(outstandingPositions);
		clearOutstandingValues(outstandingPositionsAmounts);
	}

	private void clearOutstandingValues(Map<BaseAsset,RealTimeOutstandingPosition> outstandingPositionsMap){
		for(RealTimeOutstandingPosition outstandingPosition : outstandingPositionsMap.values()){
			outstandingPosition.clear();
		}
	}
	
	//quotes methods

	@Override
	public void quoteApproved(TwoSidedQuote quote) {
	}

	@Override
	public void quoteModified(TwoSidedQuote quote) {
	}

	@Override
	public void quoteCancelled(TwoSidedQuote quote) {
		Tradable tradable = quote.getTradable();
		if (tradable != null && tradable.isOption()){
			StockOption option = (StockOption)tradable;
			// A rejected quote removes only the contribution stored at check time. Otherwise the
			// side's current amount is removed, falling back to amountBeforeDeletion when the
			// amount reads zero. A pending quote that was not rejected changes nothing.
			if(quote.getStatus() == OrderStatus.Rejected){
				updateOutStandingPosition(option, quote.getBuySide().origOSPAmountContribution, DEC, BuySell.buy, false);
				updateOutStandingPosition(option, quote.getSellSide().origOSPAmountContribution, DEC, BuySell.sell, false);
			}else if (!quote.isPending()){
				int buyAmount = quote.getBuyAmount(); 
				if(buyAmount == 0){ buyAmount = quote.getBuySide().amountBeforeDeletion; } 
				updateOutStandingPosition(option, buyAmount, DEC, BuySell.buy, false);
				int sellAmount = quote.getSellAmount();
				if(sellAmount == 0){ sellAmount = quote.getSellSide().amountBeforeDeletion; }
				updateOutStandingPosition(option, sellAmount, DEC, BuySell.sell, false);
			}
		}
	}

	@Override
	public void quoteCancelledFailure(TwoSidedQuote quote) {
	}

	@Override
	public void quoteDealHappened(Deal deal) {
		//handle same as regular deal
		dealHappened(deal);
	}
	
	/**
	 * Adds getTotalAmount of every option position the market iterates over.
	 */
	private static int calcOptionsNetPosition(OptionsMarket optionsMarket){
		int netPosition = 0;
		for(OptionPosition optionPosition : optionsMarket){
			netPosition += optionPosition.getTotalAmount();
		}
		return netPosition;
	}
	
	/**
	 * Long minus short contracts; each compound step narrows the float result back to int,
	 * dropping any fraction.
	 */
	private static int getTotalNetOutstandingPosition(RealTimeOutstandingPosition outstandingPosition){
		int sum = 0;
		sum += outstandingPosition.getLongAmount();
		sum -= outstandingPosition.getShortAmount();
		return sum;
	}
}
