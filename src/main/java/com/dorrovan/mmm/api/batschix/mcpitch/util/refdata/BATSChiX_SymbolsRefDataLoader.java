/*
 * Reads a symbol CSV and registers a Stock in the markets manager for each new symbol that passes
 * its group filter. Each row gives identity, currency, MIC, a previous close used as base price,
 * and a tick type that selects a step strategy from the map built by
 * BATSChiX_TicksRefDataLoader.load, so that map must be loaded first and keyed by the same
 * tick-type strings.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.util.refdata;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.TradableFactory;
import com.google.common.collect.ImmutableSet;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileReadCSV;

import java.util.List;
import java.util.Map;

public class BATSChiX_SymbolsRefDataLoader
{
	/**
	 * Maps field names to fixed column indexes; columns 5 to 7 and 11 are not read.
	 */
	private enum SymbolsCSVCols
	{
		company_name(0),
		bats_name(1),
		isin(2),
		currency(3),
		mic(4),
		tick_type(8),
		ref_price(9),
		bats_prev_close(10),
		bloomberg_primary(12),
		bloomberg_bats(13);
		
		private final int col;
		
		private SymbolsCSVCols(int col)
		{
			this.col = col;
		}
	}
	
	public static void loadAndPopulateMarket(String symbolsCSVFilename, MarketsManager marketsManager, Exchange exchange, Map<String, RangeStepStrategy> stepStratMap)
	{
		// Every row from the third on must have at least 14 fields, since column 13 is read
		// without a length check.
		List<String[]> symbolsList = FileReadCSV.readDelimitredFileSimple(symbolsCSVFilename, ",");
		int ticksListSize = symbolsList.size();

		// Starts at 2, so the first two rows are skipped as headers.
		for (int i = 2; i < ticksListSize; i++)
		{
			String[] recordStrArr = symbolsList.get(i);
			
			//	Read the values of each line into dedicated containers
			String name = recordStrArr[SymbolsCSVCols.company_name.col].trim();
			
			String symbol = recordStrArr[SymbolsCSVCols.bats_name.col].trim();
			String isin = recordStrArr[SymbolsCSVCols.isin.col].trim();
			String currencyStr = recordStrArr[SymbolsCSVCols.currency.col].trim();
			String mic = recordStrArr[SymbolsCSVCols.mic.col].trim();
			String tickType = recordStrArr[SymbolsCSVCols.tick_type.col].trim();
			String refPriceStr = recordStrArr[SymbolsCSVCols.ref_price.col].trim();
			String batsPrevCloseStr = recordStrArr[SymbolsCSVCols.bats_prev_close.col].trim();
			String bloombergPrimaryStr = recordStrArr[SymbolsCSVCols.bloomberg_primary.col].trim();
			String bloombergBatsStr = recordStrArr[SymbolsCSVCols.bloomberg_bats.col].trim();
		
			// Yields null when the tick type has no entry in the map, and the stock then gets a
			// null step strategy.
			RangeStepStrategy stepStrategy = stepStratMap.get(tickType);
			
			Currency currency = Currency.fromName(currencyStr);
			
			// A symbol already known to the manager is skipped, so the first row for a duplicate
			// symbol wins.
			if (marketsManager.getTradable(symbol) == null)
			{
				StockTradableIdentifier tradableIdentifier = new StockTradableIdentifier(symbol, name, TradableType.stock, exchange);
				Stock stock = TradableFactory.createTradable(tradableIdentifier);
				stock.setMinimumAmount(1);
				
				// An empty previous close leaves the base price unset; a non-numeric one throws
				// NumberFormatException and stops the load.
				if (!batsPrevCloseStr.isEmpty())
				{
					stock.setBasePrice(Float.parseFloat(batsPrevCloseStr));
				}
				
				stock.setIsin(isin);
				stock.setMic(mic);
				stock.setCurrency(currency);
				stock.setStepStrategy(stepStrategy);
				stock.setBloombergPrimarySymbol(bloombergPrimaryStr);
				stock.setBloombergSymbol(bloombergBatsStr);

				// Stocks rejected by the manager's tradable-group filter are built but never
				// registered.
				if (marketsManager.isQualifiedByTGS(stock))
					marketsManager.getStockMarket().register(stock.getId(), stock);
			}
			
			System.out.println("");
			
		}
		System.out.println("");

	}	
	
	public static void main(String[] args)
	{
		String ticksCSVFilename = "/home/user/Workspace-Maya/platform/runenv/Infrastructure/BATS-ChiX/RefData/CXETicks-PROD.csv";
		// The tick map comes first because each symbol row looks up its step strategy in it.
		Map<String, RangeStepStrategy> stepStrategyMap = BATSChiX_TicksRefDataLoader.load(ticksCSVFilename);
		
		ImmutableSet.Builder<TradableGroup> builder = ImmutableSet.builder();
		builder.add(new CustomStocksIdGroup("ABCAp"));
		// A manager with a single custom stock id group, so only stocks passing that group are
		// registered.
		MarketsManager mm = new MarketsManager(builder.build(), null);
		
		String symbolsCSVFilename = "/home/user/Workspace-Maya/platform/runenv/Infrastructure/BATS-ChiX/RefData/CXESymbols-PROD.csv";
		BATSChiX_SymbolsRefDataLoader.loadAndPopulateMarket(symbolsCSVFilename, mm, Exchange.CXE, stepStrategyMap);
		
		System.out.println();
	}

}
