/*
 * Builds and prices synthetic contracts at a strike, each pairing a bought option with a sold one.
 * A leg whose absolute delta reaches minDeltaForDeep is treated as deep: its book depth is
 * replaced by maxAmountForDeep, it is priced at its BS value, and it gets no order. On each option
 * change, optionChanged walks the ask layers of the bought leg and the bid layers of the sold leg,
 * fills the strike's preallocated contracts in order under the write lock, then hands the unused
 * slots to removeFromAllContracts and refreshes the cache. The factory overrides make the
 * contracts DeepOptionsSyntheticContract instances, which the casts in this class rely on.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.modules.pcp.management.api.TradingManagerType;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.quoting.CoverInformation;

import java.util.Map;

public class ContractTradingManagerWithDeepOptions extends ContractsTradingManager {

	/**
	 * A leg counts as deep when its absolute delta is at or above this value; for example, a delta
	 * of -0.85 counts and 0.79 does not.
	 */
	public float minDeltaForDeep = 0.8f;
	/**
	 * Amount assumed available on the opposite side whenever a leg is deep, used in place of real
	 * book depth.
	 */
	public int maxAmountForDeep = 1000;
	
	public ContractTradingManagerWithDeepOptions(
			TradingManagerType tradingManagerType, StrikeGroup sg,
			int relevantLayer, float maxDiffFromBS) {
		super(tradingManagerType, sg, relevantLayer, maxDiffFromBS);
	}
	@Override
	protected SyntheticContract createSyntheticContract(StrikeGroup sg,
			int contractID, Strike s, StockOption optionToBuy,
			StockOption optionToSell) {
		return new DeepOptionsSyntheticContract(s, optionToBuy, optionToSell,
				contractID, sg.getName(), this);
	}
	@Override
	protected SyntheticContract[] createContractsArray(int size) {
		return new DeepOptionsSyntheticContract[size];
	}
	/**
	 * The changed option only selects the strike, and the leg pair is read from contracts[0], so a
	 * change on either leg reprices every contract at that strike.
	 */
	@Override
	protected void optionChanged(StockOption o,
			Map<Float, SyntheticContract[]> contractsMap,
			SortedSyntheticContractList contractsList) {
		Strike strike = o.getStrike();
		if (strike != null) {
			float strikeVal = strike.getStrikeValue();
			SyntheticContract[] contracts = contractsMap.get(strikeVal);
			int contractIndex = 0;
			if (contracts != null) {
				StockOption optionToBuy = contracts[0].getOptionToBuy();
				StockOption optionToSell = contracts[0].getOptionToSell();
				boolean isBuyDeep = isDeep(optionToBuy);
				boolean isSellDeep = isDeep(optionToSell);
				// Each leg's checks are waived when the opposite leg is deep, so only the null
				// test still applies to it.
				if (isValidToBuy(optionToBuy, isSellDeep)
						&& isValidToSell(optionToSell, isBuyDeep)) {
					// The two cursors index book layers, and each subtract counter holds how much
					// of the current layer earlier contracts at this strike have already used.
					int askIndex = 0, bidIndex = 0;
					int askAmountToSubtract = 0, bidAmountToSubtract = 0;
					while (askIndex < getRelevantLayer()
							&& bidIndex < getRelevantLayer()) {
						// Example with neither leg deep, asks [5,3] and bids [4,6]: the first pass
						// makes 4, leaving 1 on ask layer 0; the second makes min(1,6)=1, leaving
						// 5 on bid layer 1; the third makes min(3,5)=3.
						int askAmount = isSellDeep ? maxAmountForDeep
								: (optionToBuy.getAskAmount(askIndex) - askAmountToSubtract);
						int bidAmount = isBuyDeep ? maxAmountForDeep
								: (optionToSell.getBidAmount(bidIndex) - bidAmountToSubtract);
						// A zero amount on either side produces no contract and only advances the
						// empty side's cursor.
						if ((askAmount != 0) && (bidAmount != 0)) {
							int contractAmount = Math.min(askAmount, bidAmount);
							try {
								rwl.writeLock().lock();
								DeepOptionsSyntheticContract currContract = (DeepOptionsSyntheticContract)contracts[contractIndex];
								currContract.setAmount(contractAmount);
								currContract.setOptionToBuyLMT(optionToBuy
										.getAsk(askIndex));
								currContract.setOptionToSellLMT(optionToSell
										.getBid(bidIndex));
								currContract.setValue(calcValue(currContract));
								currContract.isBuyDeep = isBuyDeep;
								currContract.isSellDeep = isSellDeep;
								// update removes and reinserts the contract so that the list's
								// order follows its new value.
								contractsList.update(currContract);						
							}
							finally {
								rwl.writeLock().unlock();
							}
							// An equal amount uses up both layers; otherwise the larger side keeps
							// its remainder and the smaller side moves on to its next layer.
							if (askAmount == bidAmount) {
								askIndex++;
								bidIndex++;
								askAmountToSubtract = 0;
								bidAmountToSubtract = 0;
							} else if (askAmount > bidAmount) {
								askAmountToSubtract += contractAmount;
								bidAmountToSubtract = 0;
								bidIndex++;
							} else if (askAmount < bidAmount) {
								bidAmountToSubtract += contractAmount;
								askAmountToSubtract = 0;
								askIndex++;
							}
							contractIndex++;
						} else {
							if (askAmount == 0) {
								askIndex++;
							}
							if (bidAmount == 0) {
								bidIndex++;
							}
						}
					}
				}
				// contractIndex is the first slot this pass did not fill; when the legs fail
				// validation it is still 0, so every contract at the strike is passed for removal.
				removeFromAllContracts(contracts, contractIndex, contractsList);
				refreshCache();
			}
		}
	}

	/**
	 * A null leg is invalid; otherwise the leg needs an ask and, when the BS check is active, a
	 * buy-side profit no greater than getMaxDiffFromBS.
	 */
	private boolean isValidToBuy(StockOption optionToBuy, boolean isSellDeep) {
		if (optionToBuy == null) {
			return false;
		}
		else if (isSellDeep) {
			return true;
		}
		else {
			boolean isDiffFromBSValid = true;
			if (isMaxDiffFromBsActive()) {
				isDiffFromBSValid = (optionToBuy.getProfitInAction(BuySell.buy) <= getMaxDiffFromBS());
			}
			return optionToBuy.hasAsk() && isDiffFromBSValid;			
		}
	}
	
	/**
	 * Mirrors isValidToBuy for the sold leg, using its bid and the sell-side profit.
	 */
	private boolean isValidToSell(StockOption optionToSell, boolean isBuyDeep) {
		if (optionToSell == null) {
			return false;
		}
		else if (isBuyDeep) {
			return true;
		}
		else {
			boolean isDiffFromBSValid = true;
			if (isMaxDiffFromBsActive()) {
				isDiffFromBSValid = (optionToSell.getProfitInAction(BuySell.sell) <= getMaxDiffFromBS());
			}
			return optionToSell.hasBid() && isDiffFromBSValid;			
		}
	}
	
	private boolean isDeep(StockOption option) {
		return (option != null) && (Math.abs(option.getDelta()) >= minDeltaForDeep);
	}
	
	/**
	 * A deep leg is priced at its BS value instead of its book limit. When the bought option is a
	 * call, the buy price goes first with BuySell.buy; otherwise the sell price goes first with
	 * BuySell.sell.
	 */
	private float calcValue(SyntheticContract sc) {
		DeepOptionsSyntheticContract deepOptionsSyntheticContract = (DeepOptionsSyntheticContract)sc;
		float buyPrice = deepOptionsSyntheticContract.isSellDeep?sc.getOptionToBuy().getBsValue():sc.getOptionToBuyLMT();
		float sellPrice = deepOptionsSyntheticContract.isBuyDeep?sc.getOptionToSell().getBsValue():sc.getOptionToSellLMT();
		float value;
		if (sc.getOptionToBuy().isCall()) {
			value = calcValueIncludeMarginalCost(buyPrice, sellPrice,
					sc.getStrike(), BuySell.buy);
		} else {
			value = calcValueIncludeMarginalCost(sellPrice, buyPrice,
					sc.getStrike(), BuySell.sell);
		}
		return value;
	}
	
	/**
	 * A deep leg gets a null order, so a contract with both legs deep sends nothing. The leg with
	 * the higher absolute delta is sent first, and a tie sends the buy first.
	 */
	@Override
	protected void acquireContract(OrdersExecutor oe, SyntheticContract sc,
			int requiredAmount, float buyPriceLMT, float sellPriceLMT,
			StockOption optionToBuy, StockOption optionToSell,
			CoverInformation coverInformation) {
		DeepOptionsSyntheticContract deepOptionsSyntheticContract = (DeepOptionsSyntheticContract)sc;
		Order buyOrder = deepOptionsSyntheticContract.isSellDeep ? null
				: new Order(optionToBuy, requiredAmount, buyPriceLMT,
						BuySell.buy, oe.getDefaultAccount(), ExecutionType.LMT,
						oe.getNextUserRef());
		Order sellOrder = deepOptionsSyntheticContract.isBuyDeep ? null
				: new Order(optionToSell, requiredAmount, sellPriceLMT,
						BuySell.sell, oe.getDefaultAccount(), ExecutionType.LMT,
						oe.getNextUserRef());
		if (coverInformation != null) {
			if (buyOrder != null) {
				buyOrder.setCoverInformation(coverInformation);
			}
			if (sellOrder != null) {
				sellOrder.setCoverInformation(coverInformation);
			}
		}
		if (Math.abs(optionToBuy.getDelta()) >= Math.abs(optionToSell
				.getDelta())) {
			if (buyOrder != null) {
				oe.newOrder(buyOrder);
			}
			if (sellOrder != null) {
				oe.newOrder(sellOrder);
			}
		} else {
			if (sellOrder != null) {
				oe.newOrder(sellOrder);
			}
			if (buyOrder != null) {
				oe.newOrder(buyOrder);
			}
		}
	}
}
