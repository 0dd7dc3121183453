/*
 * Loads extra per-stock data from a comma-separated file once and serves lookups by stock symbol.
 * getInstance builds the single instance on its first call, and only then is the file read. Later
 * changes to the file are not picked up. Each parsed line becomes an IDStockExtraData stored in a
 * map keyed by symbol.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDStockFixDataParser.IDStockExtraData;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class IDStocksProperties
{
	protected static final Logger log = Logger.getLogger(IDStocksProperties.class);
	
	public static final String stocksDataFileName = "InteractiveDataStocks.properties";

	// singleton implementation
	private static IDStocksProperties instance = null;
	private Map<String, IDStockExtraData> stockDataMap = new HashMap<>();

	public static IDStocksProperties getInstance()
	{
		if (instance == null)
			instance = new IDStocksProperties();
		return instance;
	}
	
	// don't allow to instantiate an object of this class 
	// (except in the inner call in the code)
	private IDStocksProperties()
	{
		// The relative name resolves against the working directory. If the file does not exist,
		// the map stays empty and getStockData returns null for every symbol.
		File file = new File(stocksDataFileName);
		if (file.exists())
		{
			try
			{
				List list = FileUtils.readLines(file);
				Iterator iterator = list.iterator();
				while (iterator.hasNext())
				{
					String line = (String)iterator.next();
					// Columns are symbol, name, exchange source id, ISIN, original exchange,
					// Reuters symbol, correlated stock id, level-2 exchange source id, step and
					// SEDOL. Lines with fewer than three fields are skipped. Each nested check
					// reads one more optional column. String.split drops trailing empty fields, so
					// "A,B,X,,," has length 3 and only the first three columns are set.
					String[] lineSplit = line.split(",");
					if (lineSplit.length >= 3)
					{
						String stockSymbol = lineSplit[0];
						String stockName = lineSplit[1];
						IDExchange exchange = IDExchange.exchangesBySrcId.get(lineSplit[2]);
						String isin = null;
						String originalExchangeStr = null;
						String reutersSymbol = null;
						String correlatedStockId = null;
						IDExchange exchangeLevel2 = null;
						Double step = null;
						String sedol = null;
						if (lineSplit.length >= 4)
						{
							isin = lineSplit[3];
							if (lineSplit.length >= 5)
							{
								originalExchangeStr = lineSplit[4];
								if (lineSplit.length >= 6)
								{
									reutersSymbol = lineSplit[5];
									if (lineSplit.length >= 7)
									{
										// An empty column becomes null rather than an empty id.
										correlatedStockId = !lineSplit[6].equals("") ? lineSplit[6] : null;
										if (lineSplit.length >= 8)
										{
											exchangeLevel2 = IDExchange.exchangesBySrcId.get(lineSplit[7]);
											if (lineSplit.length >= 9)
											{
												if (!lineSplit[8].equals(""))
													step = Double.valueOf(lineSplit[8]);
												if (lineSplit.length >= 10)
													sedol = lineSplit[9];
											}
										}
									}
								}
							}
						}
						IDStockExtraData extraData = new IDStockExtraData(stockSymbol, stockName, isin, null);
						extraData.exchange = exchange;
						extraData.reutersSymbol = reutersSymbol;
						extraData.correlatedStockId = correlatedStockId;
						extraData.exchangeLevel2 = exchangeLevel2;
						extraData.step = step;
						extraData.sedol = sedol;
						if (originalExchangeStr != null) extraData.originalExchange = Exchange.getExchange(originalExchangeStr);
						// If a symbol appears on several lines, the last line wins.
						stockDataMap.put(stockSymbol, extraData);
					}
				}
			}
			catch (Exception e)
			{
				log.error("Could not parse " + stocksDataFileName + " file", e);
			}
		}
	}

	public IDStockExtraData getStockData(String stockSymbol)
	{
		return stockDataMap.get(stockSymbol);
	}
	
	public Collection<IDStockExtraData> getAllStockData()
	{
		// HashMap.values() is a live view backed by the map, not a separate collection.
		return stockDataMap.values();
	}
}
