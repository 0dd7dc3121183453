/*
 * Periodically checks registered strike groups for options whose market prices stray from their
 * theoretical value, and reports a guard violation when too many do. connected collects every
 * strike group of every options market behind the connection's feed handlers and switches each one
 * on for this guard in the settings. While the guard manager is active, onTimer examines each
 * enabled group's money strike plus a configured number of strikes on each side of it. It counts
 * mispriced option sides through checkStrike and checkOption.
 */
package com.dorrovan.mmm.utils.guards.options;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GuardManagerImpl;

import java.util.Collection;

import org.apache.log4j.Logger;

public class StrikeGroupDiffFromTheoreticGuard implements ScheduledTask {
	private static final Logger log = Logger.getLogger(StrikeGroupDiffFromTheoreticGuard.class);
	
	private final StockOptionLowLevelSettings stockOptionlowLevelSettings;
	private final GuardManagerImpl guardManager;
	
	/**
	 * A circular list filled only by connected; onTimer walks it from next() until it reaches the
	 * header node again.
	 */
	private Header<StrikeGroup> strikeGroups = new Header<StrikeGroup>();
	
	public StrikeGroupDiffFromTheoreticGuard(StockOptionLowLevelSettings stockOptionlowLevelSettings, GuardManagerImpl guardManager) {
		this.stockOptionlowLevelSettings = stockOptionlowLevelSettings;
		this.guardManager = guardManager;
	}
	
	/**
	 * Appends rather than replaces, so a second call adds the same groups again and onTimer visits
	 * each copy.
	 */
	public void connected(TheOnlyTradingConnection tradingConnection) {
		Node<FeedHandler>  node = tradingConnection.getFeedHandlers().next();
		while (node.isNotHeader()) {
			Collection<OptionsMarket> optionsMarkets =  node.value.getMarketsManager().getOptionsMarkets();
			if (optionsMarkets != null) {
				for (OptionsMarket optionsMarket : optionsMarkets) {
					for (StrikeGroup sg : optionsMarket.getStrikeGroups()) {
						strikeGroups.addLast(sg);
						stockOptionlowLevelSettings.setSGActiveForDiffFromTheoGuard(sg, true);
					}						
				}	
			} 			
			node = node.next();
		}		
	}
	
	@Override
	public void onTimer() {
		if (!guardManager.isActive()) return;
		
		Node<StrikeGroup>  node = strikeGroups.next();
		while (node.isNotHeader()) {
			StrikeGroup sg = node.value;
			if (stockOptionlowLevelSettings.isSGActiveForDiffFromTheoGuard(sg)) {
				Strike moneyStrike = sg.getStrike(sg.getMoneyStrike());
				if (moneyStrike != null) {
					int optionsWithDiffCounter = 0;
					optionsWithDiffCounter+= checkStrike(moneyStrike);
					Strike strike1 = moneyStrike;
					Strike strike2 = moneyStrike;
					// Walks outward in both directions at once. With N=2, strikes 90..110 and
					// money strike 100, i=0 checks 105 and 95, and i=1 checks 110 and 90. Once one
					// side runs past the end of the chain it stays null while the other side
					// continues.
					for (int i = 0; i < stockOptionlowLevelSettings.getSgDiffFromTheoStrikesAroundMoney(); i++) {
						strike1 = strike1 != null ? strike1.getHigherStrike() : null;
						strike2 = strike2 != null ? strike2.getLowerStrike() : null;
						if (strike1 != null) {
							optionsWithDiffCounter+= checkStrike(strike1);
						}
						if (strike2 != null) {
							optionsWithDiffCounter+= checkStrike(strike2);
						}
					}
					// The comparison is strict: with a limit of 3, three mispriced sides pass and
					// four trigger a violation.
					if (optionsWithDiffCounter > stockOptionlowLevelSettings.getSgDiffFromTheoOptionsNum()) {
						guardManager.reportGuardViolation(true, true, false, "Options with diff from theoretic: "+sg.getBaseAsset().getName()+ " "+ sg.getMonth() + ": "+ optionsWithDiffCounter+ " options with more than "+
									stockOptionlowLevelSettings.getSgDiffFromTheoValue() +" diff from theoretic, limit is "+ stockOptionlowLevelSettings.getSgDiffFromTheoOptionsNum() +" options");
						// Stops at the first violating group, so later groups are not examined on
						// this tick.
						return;
					}
					
				} else {
					log.warn("Could not find money strike for "+sg.getBaseAsset() + " " + sg.getMonth());
				}
			}

			node = node.next();
		}
		
		
	}
	
	private int checkStrike(Strike strike) {
		int optionsWithDiffCounter = 0;
		if (strike.getCall() != null) {
			optionsWithDiffCounter+= checkOption(strike.getCall());
		}
		if (strike.getPut() != null) {
			optionsWithDiffCounter+= checkOption(strike.getPut());
		}
		
		return optionsWithDiffCounter;
	}
	
	/**
	 * Returns 0 to 2, one count per side. Example: threshold 0.5, bsValue 10, ask 9.3 and bid 9.8.
	 * Buying at the ask gains 0.7 and counts; selling at the bid gains -0.2 and does not, so the
	 * result is 1.
	 */
	private int checkOption(StockOption option) {
		int optionsWithDiffCounter = 0;
		if (option.hasAsk()) {
			float profitInBuy = option.getBsValue()- option.getAsk();
			if (profitInBuy >  stockOptionlowLevelSettings.getSgDiffFromTheoValue()) {
				optionsWithDiffCounter++;
			}
		}
		if (option.hasBid()) {
			float profitInSell = option.getBid() - option.getBsValue();
			if (profitInSell >  stockOptionlowLevelSettings.getSgDiffFromTheoValue()) {
				optionsWithDiffCounter++;
			}
		}
		return optionsWithDiffCounter;
	}
	

}
