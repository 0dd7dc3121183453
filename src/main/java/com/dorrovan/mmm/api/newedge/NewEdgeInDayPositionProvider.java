/*
 * Downloads the newest broker transaction report whose name starts with a fixed prefix over FTP
 * into a dated local CSV, then turns its rows into signed net positions per futures or option
 * contract. getInDayPosition makes sure the folder exists, calls downloadFtp and then
 * parseCurrentPositionFile; the parse step can also be called on its own with any file that has
 * the same column labels. Each row is filtered by account and quantity, and its symbol and
 * description are mapped to a base asset through several lookup stages. The base asset is then
 * resolved to a contract in the markets manager, and rows that cannot be resolved are summed under
 * their description instead. FTP settings, accounts and the symbol table are static and read once
 * when the class loads.
 */
package com.dorrovan.mmm.api.newedge;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.gen.positions.MorningPositionResult;
import com.dorrovan.mmm.api.gen.positions.MorningPositionResult.UnrecognizedTradable;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class NewEdgeInDayPositionProvider {

	private final static Logger log = Logger.getLogger(NewEdgeInDayPositionProvider.class);
	private static final String domain = GlobalProperties.getInstance().getNewedgeFTPDomain();
	private static final String user = GlobalProperties.getInstance().getNewedgeFTPUser();
	private static final String password = GlobalProperties.getInstance().getNewedgeFTPPassword();
	private static final String directory = GlobalProperties.getInstance().getNewedgeFTPDirectory();
	/**
	 * A row is kept only if its trimmed FACCT value is a substring of at least one of these
	 * entries, so "123" would match an entry "A1234".
	 */
	private static final String[] accountsArr = GlobalProperties.getInstance().getNewedgeAccount();
	private static final String directoryName = "newedgepos/";
	
	/**
	 * Last-resort symbol table, read only after the prefix and TT-extension lookups fail; several
	 * symbols can share one base asset, as GAR and GAZ do.
	 */
	private static Map<String, BaseAsset> baseAssetMap = new HashMap<String, BaseAsset>(); 
	static {
		baseAssetMap.put("GAR", TABaseAsset.GAZPROM);
		baseAssetMap.put("GAZ", TABaseAsset.GAZPROM);
		baseAssetMap.put("LKR", TABaseAsset.LUKOIL);
		baseAssetMap.put("RID", TABaseAsset.RIOB);
		baseAssetMap.put("SUR", TABaseAsset.SGGD);
		baseAssetMap.put("SBK", TABaseAsset.SBER);
		baseAssetMap.put("IH", TABaseAsset.NIFTY_SGX);
		baseAssetMap.put("NI", TABaseAsset.NIKKEI255_SGX);
		
		baseAssetMap.put("N4", TABaseAsset.NIKKEI255_LARGE_OSAKA);
		
		baseAssetMap.put("ZRP", TABaseAsset.MSCI_EUROPE_EUREX);
		baseAssetMap.put("ZWP", TABaseAsset.MSCI_WORLD_EUREX);
		baseAssetMap.put("IC", TABaseAsset.IBEX35);
		baseAssetMap.put("CA", TABaseAsset.CAC);
		baseAssetMap.put("FE", TABaseAsset.DAX);
		baseAssetMap.put("EJ", TABaseAsset.AEX);
		baseAssetMap.put("G0", TABaseAsset.GILTR);
		baseAssetMap.put("RJ", TABaseAsset.STERLING);
		baseAssetMap.put("AB", TABaseAsset.STERLING_NLX);
		baseAssetMap.put("AA", TABaseAsset.EURIBOR_NLX);
		baseAssetMap.put("E4", TABaseAsset.EURIBOR_EUREX);
	}
	
	private static String dateFormat = "yyyy-MM-dd";
	
	public static MorningPositionResult getInDayPosition(MarketsManager marketsManager) throws Exception {
		String fileName = "Transaction Report";
		// Appending the market date gives each day its own file, and repeated runs on the same day
		// use the same path.
		String outputLocation = "newedgepos/InDayPosition" + getDateStr() + ".csv";
		File outputDir = new File("newedgepos/");
		// mkdir creates only this one relative folder under the working directory.
		if (!outputDir.exists())
			outputDir.mkdir();
		
		downloadFtp(fileName, outputLocation, directory);
		
		// downloadFtp returns nothing, so finding the file at the dated path afterwards is the
		// only sign that the download worked.
		File file = new File(outputLocation);
    	if (!file.exists())
    		throw new PlatformException("Could not download new edge morning position file from ftp");
		
    	return parseCurrentPositionFile(file, marketsManager);
	}

	public static MorningPositionResult parseCurrentPositionFile(File file, MarketsManager marketsManager) throws BiffException, IOException {
		
		// The LazyMap gives 0 for a key it has not seen, so get(key) plus a delta adds up totals
		// without a containsKey check.
		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override protected Integer create(Tradable key) { return 0; }
		};
		Map<UnrecognizedTradable, Integer> unknownTradablesMap = new LazyMap<UnrecognizedTradable, Integer>() {
			@Override protected Integer create(UnrecognizedTradable key) { return 0; }
		};
		
		FileInputStream fileInputStream = null;
		
		try {
		    fileInputStream = new FileInputStream(file);
		    
		    // The labeled parser takes the first line as headers, so getValueByLabel reads a
		    // column of the current line by its header name.
		    LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
		    String[] line;
		    while ((line = parser.getLine()) != null) {
		    	
		    	// Any exception in a row, such as an empty or non-numeric FSTRIK or FQTY, is
		    	// logged with the raw row, and parsing goes on with the next row.
		    	try
		    	{
		    		String accountNumber = parser.getValueByLabel("FACCT");
		    		String symbol = parser.getValueByLabel("FFC");	    	
		    		String description = parser.getValueByLabel("FSDSC1");
		    		String optionType = parser.getValueByLabel("FSUBTY");
		    		
		    		float strike = Float.parseFloat(parser.getValueByLabel("FSTRIK"));
		    		// The fractional quantity is rounded to the nearest integer, e.g. 2.5 becomes
		    		// 3; the buy or sell sign is applied later through the multiplier.
		    		int quantity = Math.round(Float.parseFloat(parser.getValueByLabel("FQTY")));
		    		// Only the value "1" means buy; any other value, blank included, is treated as
		    		// a sell.
		    		BuySell action = parser.getValueByLabel("FBS").equals("1") ? BuySell.buy : BuySell.sell;
		    		String lastTradingDateString = parser.getValueByLabel("FLTDAT");
		    		String expDateString = parser.getValueByLabel("FTDATE");
		    		String maturityString = parser.getValueByLabel("FCTYM");
		    		
		    		boolean accountMatches = false;
		    		for (String account : accountsArr)
		    			accountMatches = accountMatches || account.contains(accountNumber.trim());
		    		
		    		if (!accountMatches)
		    			continue;
		    		
		    		// Zero-quantity rows are dropped before any lookup, so they never show up as
		    		// unrecognized.
		    		if (quantity == 0)
		    			continue;
		    		
		    		// A positive strike marks an option row; a zero or negative strike sends the
		    		// row to the futures branch.
		    		if (strike > 0) {
		    			
		    			boolean isCall = optionType.trim().equals("C"); 
		    			// Stays monthly unless the weekly TAIEX parsing below picks another
		    			// period.
		    			OptionPeriodType periodType = OptionPeriodType.Monthly;
		    			
		    			BaseAsset optionBaseAsset = null;
		    			// Stage one takes the first base asset whose option prefix equals the
		    			// untrimmed symbol exactly.
		    			if (symbol != null && symbol.trim().length() > 0) {
		    				for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
		    					if (baseAsset.getBloombergOptPrefix().equals(symbol)) {
		    						optionBaseAsset = baseAsset;
		    						break;
		    					}
		    				}
		    			}
						
	    				// Stage two runs when stage one found nothing, and for "NK" even when it
	    				// found something. An exact TT option symbol ends the loop, but a
	    				// substring hit is only kept, so a later substring hit replaces it.
	    				if (optionBaseAsset == null || symbol.equals("NK")) {
							for (BaseAsset baseAsset : TTBaseAssetExtension.ttExtensions.keySet()) {
								String optionSymbolTT = TTBaseAssetExtension.ttExtensions.get(baseAsset).getOptionSymbol();
								if (optionSymbolTT != null) {
									if (optionSymbolTT.equals(symbol)) {
										optionBaseAsset = baseAsset;
										break;
									}
									if (optionSymbolTT.contains(symbol))
										optionBaseAsset = baseAsset;
								}
							}
						}
		    			
		    			if (optionBaseAsset == null) {
		    				optionBaseAsset = baseAssetMap.get(symbol);
		    			}
		    			
		    			// "MN" stands for more than one base asset, so the description decides
		    			// between them.
		    			if (optionBaseAsset == null && symbol.equals("MN")) {
		    				if (description.contains("IBEX MIN"))
		    					optionBaseAsset = TABaseAsset.IBEX35MINI;
		    				else if (description.contains("MN NIK225"))
		    					optionBaseAsset = TABaseAsset.NIKKEI255_OSAKA;
		    			}
		    			
		    			// The table maps "NI" to the SGX contract; a description containing "OSE
		    			// NIK" moves the row to Osaka.
		    			if (optionBaseAsset == TABaseAsset.NIKKEI255_SGX && symbol.equals("NI")) {
		    				if (description.contains("OSE NIK"))
		    					optionBaseAsset = TABaseAsset.NIKKEI255_OSAKA;
		    			}
		    			
		    			// An unmatched SPX row is booked on MINISP with its quantity doubled, e.g.
		    			// 3 becomes 6.
		    			if (optionBaseAsset == null && symbol.equals("SPX")) {
		    				optionBaseAsset = TABaseAsset.MINISP;
		    				quantity *= 2;
		    			}
		    			
		    			// Weekly TAIEX options carry the week number right after "TAIEX W"
		    			if (description.contains("TFX TAIEX") || description.contains("EUX TAIEX")) {
		    				optionBaseAsset = TABaseAsset.TAIEX;
		    				// "TFX TAIEX W" and "EUX TAIEX W" are both 11 characters long, so
		    				// index+11 is the single character right after the W. For "...TAIEX
		    				// W4...", 4 becomes 3 because values above 2 are reduced by one, while
		    				// 1 and 2 stay the same. A non-digit there throws, and the row is
		    				// dropped by the catch.
		    				int index = description.indexOf("TFX TAIEX W");
		    				if (index == -1)
		    					index = description.indexOf("EUX TAIEX W");
		    				
		    				if (index > -1) {
		    					int weekIndex = Integer.parseInt(description.substring(index + 11, index + 12));
		    					if (weekIndex > 2)
		    						weekIndex--;
		    					periodType = OptionPeriodType.getByIndex(weekIndex);
		    				}
		    			}
		    			
		    			// Both Nikkei option assets have their strike scaled by 100 before the
		    			// lookup, e.g. 180.0 becomes 18000.0.
		    			if (optionBaseAsset == TABaseAsset.NIKKEI255_OSAKA || optionBaseAsset == TABaseAsset.NIKKEI255_SGX)
		    				strike *= 100;
		    			
		    			
		    			boolean foundTradable = false;
		    			if (optionBaseAsset != null) {
		    			
		    				// A null at any step here (market, date, strike group, strike or
		    				// option) leaves foundTradable false, and the row is recorded as
		    				// unrecognized.
		    				OptionsMarket optionsMarket = marketsManager.getOptionsMarket(optionBaseAsset);
		    				if (optionsMarket != null) {
		    					
		    					DateTime expirationDate = null;
		    					// FCTYM (yyyyMM) is used first and FTDATE (yyyyMMdd) only as a
		    					// fallback; only the month and year are used later.
		    					if (maturityString != null && maturityString.trim().length() > 0)
		    						expirationDate = new DateTime(DateUtils.stringToDate("yyyyMM", maturityString));
		    					
		    					if (expirationDate == null && expDateString != null && expDateString.trim().length() > 0) 
		    						expirationDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", expDateString));
		    					
		    					if (expirationDate != null) {
		    						Month month = Month.fromId(expirationDate.getMonthOfYear());
		    						// The strike group is keyed by month name, year and period
		    						// type, so a weekly TAIEX row resolves to a different group
		    						// than a monthly one.
		    						StrikeGroup sg = optionsMarket.getStrikeGroupByPeriod(month.name(), expirationDate.getYear(), periodType);
		    						if (sg != null) {
		    							Strike strikeObj = sg.getStrike(strike);
		    							// FTSE alone gets a second try with the strike multiplied
		    							// by 100.
		    							if (strikeObj == null && optionBaseAsset == TABaseAsset.FTSE) {
		    								strikeObj = sg.getStrike(strike * 100);
		    							}
		    							if (strikeObj != null) {   								
		    								StockOption option = isCall ? strikeObj.getCall() : strikeObj.getPut();
		    								if (option != null) {
		    									// Quantity times the buy or sell multiplier is added
		    									// to the running total, so buys and sells of the
		    									// same option net against each other.
		    									positionsMap.put(option, positionsMap.get(option) + quantity * action.getMult());
		    									foundTradable = true;
		    								}
		    							}
		    						}
		    					}
		    				}
		    			}
		    			
		    			if (!foundTradable) {
		    				log.error("Could not find tradable for option " + symbol + ", description=" + description);
		    				// Unmatched rows are keyed by a new UnrecognizedTradable built from
		    				// the description and summed with the same signed quantity.
		    				UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(description);
		    				unknownTradablesMap.put(unrecognizedTradable, unknownTradablesMap.get(unrecognizedTradable) + quantity * action.getMult());
		    			}
		    		}
		    		else {
		    			
		    			BaseAsset futureBaseAsset = null;
		    			for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
		    				// Unlike the option lookup, the futures prefix is trimmed before it is
		    				// compared with the symbol.
		    				if (baseAsset.getBloombergFutPrefix().trim().equals(symbol)) {
		    					futureBaseAsset = baseAsset;
		    					break;
		    				}
		    			}
		    			
		    			if (futureBaseAsset == null) {
		    				// TT future symbols must match exactly; there is no substring fallback
		    				// here.
		    				for (BaseAsset baseAsset : TTBaseAssetExtension.ttExtensions.keySet()) {
		    					String futureSymbolTT = TTBaseAssetExtension.ttExtensions.get(baseAsset).getFutureSymbol();
		    					if (futureSymbolTT != null && futureSymbolTT.equals(symbol)) {
		    						futureBaseAsset = baseAsset;
		    						break;
		    					}
		    				}
		    			}
		    			
		    			if (futureBaseAsset == null)
		    				futureBaseAsset = baseAssetMap.get(symbol);
		    			
		    			if (futureBaseAsset == null && symbol.equals("MN")) {
		    				if (description.contains("IBEX MIN"))
		    					futureBaseAsset = TABaseAsset.IBEX35MINI;
		    				else if (description.contains("MN NIK225"))
		    					futureBaseAsset = TABaseAsset.NIKKEI255_OSAKA;
		    			}
		    			
		    			if (futureBaseAsset == null) {
		    				if (description.contains("MSCI EMRGNGMKT"))
		    					futureBaseAsset = TABaseAsset.MSCI_EMERGING_EUREX;
		    				else if (description.contains("ICUS MSCI EMG"))
		    					futureBaseAsset = TABaseAsset.MSCI_EMERGING_LIFFEUS;
		    			}
		    			
		    			// For "SF" the description overrides any earlier match, and the TAIEX
		    			// check just below likewise overrides any earlier result.
		    			if (symbol.equals("SF")) {
		    				if (description.contains("EURIBOR"))
		    					futureBaseAsset = TABaseAsset.EURIBOR; 
		    				else if (description.contains("E-STXX"))
		    					futureBaseAsset = TABaseAsset.ESX;
		    			}
		    			
		    			if (description.contains("TFX TAIEX") || description.contains("EUX TAIEX"))
		    				futureBaseAsset = TABaseAsset.TAIEX;
		    			
		    			// Currency futures are the final fallback, keyed only by symbol.
		    			if (futureBaseAsset == null) {
		    				if (symbol.equals("C1"))
		    					futureBaseAsset = TABaseAsset.CADUSD;
		    				else if (symbol.equals("J1"))
		    					futureBaseAsset = TABaseAsset.JPYUSD;
		    				else if (symbol.equals("NE"))
		    					futureBaseAsset = TABaseAsset.NZDUSD;
		    				else if (symbol.equals("E1"))
		    					futureBaseAsset = TABaseAsset.CHFUSD;
		    			}
		    			
		    			if (futureBaseAsset == TABaseAsset.NIKKEI255_SGX && symbol.equals("NI")) {
		    				if (description.contains("OSE NIK"))
		    					futureBaseAsset = TABaseAsset.NIKKEI255_OSAKA;
		    			}
		    			
		    			boolean foundTradable = false;
		    			if (futureBaseAsset != null) {
		    				
		    				FutureMarket futureMarket = marketsManager.getFutureMarket(futureBaseAsset);	    			
		    				if (futureMarket != null) {
		    					
		    					DateTime expirationDate = null;
		    					if (maturityString != null && maturityString.trim().length() > 0)
		    						expirationDate = new DateTime(DateUtils.stringToDate("yyyyMM", maturityString));
		    					
		    					if (expirationDate == null) {
		    						if (expDateString != null && expDateString.trim().length() > 0)
		    							expirationDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", expDateString));
		    					}
		    					
		    					// Futures add a third date source, the last trading date FLTDAT,
		    					// after FCTYM and FTDATE.
		    					if (expirationDate == null) {
		    						if (lastTradingDateString != null && lastTradingDateString.trim().length() > 0)
		    							expirationDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", lastTradingDateString));
		    					}
		    					
		    					Month month = Month.fromId(expirationDate.getMonthOfYear());
		    					
		    					// A futures contract is chosen by month name and year alone; no
		    					// period type applies.
		    					Future future = futureMarket.getFutureForMonthAndYear(month.name(), expirationDate.getYear());
		    					if (future != null) {   						
		    						positionsMap.put(future, positionsMap.get(future) + quantity * action.getMult());
		    						foundTradable = true;
		    					}
		    				}
		    			}
		    			if (!foundTradable) {
		    				log.error("Could not find tradable for future " + symbol + ", description=" + description);
		    				UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(description);
		    				unknownTradablesMap.put(unrecognizedTradable, unknownTradablesMap.get(unrecognizedTradable) + quantity * action.getMult());
		    			}
		    		}	    		
		    	}
		    	catch (Exception e)
		    	{
		    		log.error("Could not parse line " + Arrays.toString(line), e);
		    	}
		    }
		
		} finally {
		    if (fileInputStream != null) {
		        fileInputStream.close();
		    }
		}
		
		// Every accumulated total is logged, including totals that have netted out to zero.
		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}
		
		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}

	private static void downloadFtp(String fileName, String outputLocation, String directory) throws Exception {
		
		// Opens a connection with the static settings and saves the newest file whose name starts
		// with fileName to outputLocation.
		FTPClient ftpClient = new FTPClient(domain, user, password, directory);
		ftpClient.connect();
		log.info("Retrieving file - " + fileName + " - at - " + outputLocation);
		ftpClient.getRecentFileByPrefix(fileName, outputLocation);
	}
	
	private static String getDateStr() {
		
    	// Market time is truncated to midnight so that only the date goes into the file name.
    	Date lastBusinessDay = new DateMidnight(MarketTimeManager.instance.getMarketTime()).toDate();
		
		return DateUtils.dateToString(lastBusinessDay, dateFormat);
	}
}
