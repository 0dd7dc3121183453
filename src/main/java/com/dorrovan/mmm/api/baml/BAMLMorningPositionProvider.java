/*
 * Downloads broker position files over SFTP into a local folder and turns them into position
 * totals keyed by platform tradables. Stock morning positions come from a dated CSV matched to
 * stocks by ISIN, optionally topped up from a swap-account file into the same maps. Derivative and
 * intraday positions come from labeled CSVs matched to futures by base asset and then by contract
 * month and year. Each public entry builds a file name from market time, downloads the first or
 * last matching remote file, requires the local file to exist, then parses row by row, logging and
 * skipping any row that throws. Loan rate and quantity come from a further file that is parsed
 * into a static map and reused while that map is non-null.
 */
package com.dorrovan.mmm.api.baml;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.gen.positions.MorningPositionResult;
import com.dorrovan.mmm.api.gen.positions.MorningPositionResult.UnrecognizedTradable;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.ftp.SFTPClient;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.read.biff.BiffException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class BAMLMorningPositionProvider {

	private static final Logger log = Logger
			.getLogger(BAMLMorningPositionProvider.class);
	/**
	 * Connection settings are read from GlobalProperties once, when the class loads, and every
	 * download helper opens its session with them.
	 */
	private static final String domain = GlobalProperties.getInstance()
			.getBAMLFTPHost();
	private static final String user = GlobalProperties.getInstance()
			.getBAMLFTPUser();
	private static final int port = GlobalProperties.getInstance()
			.getBAMLFTPPort();
	private static final String password = GlobalProperties.getInstance()
			.getBAMLFTPPassword();
	private static final String directory = GlobalProperties.getInstance()
			.getBAMLFTPDirectory();

	/**
	 * Stock parsing keeps only rows whose first column, trimmed, equals this account; the swap
	 * account is derived from it through BAMLSwapAccountUtil.
	 */
	private static final String stocksAccount = GlobalProperties.getInstance()
			.getBAMLStocksAccount();

	/**
	 * Both futures parsers keep only rows whose account column, trimmed, equals this value.
	 */
	private static final String derivativesAccount = GlobalProperties
			.getInstance().getBAMLDerivativesAccount();

	// local folder in which the downloaded files are stored
	private static final String directoryName = "bamlpos/";

	/**
	 * Maps a substring of a trade description to a base asset, for futures whose symbol prefix
	 * gives no match. Keys are tried in HashMap order, so if a description contains two keys the
	 * one chosen is not fixed.
	 */
	private static Map<String, BaseAsset> nameToBaseAsset = new HashMap<String, BaseAsset>();
	/**
	 * Ticker to "rate,quantity" text, filled by parseLoanDataFile; while it is null, the next
	 * getStocksLoanData call downloads and parses the loan file.
	 */
	private static Map<String, String> stockToLoanData;
	static {
		nameToBaseAsset.put("RDXUSD", TABaseAsset.RDX);
		nameToBaseAsset.put("IBEX 35DIV", TABaseAsset.IBEX35DIV);
		nameToBaseAsset.put("MSCI EUROPEEUR", TABaseAsset.MSCI_EUROPE_LIFFE);
		nameToBaseAsset.put("NEW FTSE 100", TABaseAsset.FTSE);
	}

	private static final String DELIM = ",";

	/**
	 * Formats passed to DateUtils.dateToString: two-digit year with dots for the stock and
	 * intraday names, four-digit year with dots for the swap name, and compact digits for
	 * derivative and loan names.
	 */
	private static String dateFormatForStocks = "yy.MM.dd";
	private static String dateFormatForStocksSwap = "yyyy.MM.dd";
	private static String dateFormatForDerivatives = "yyyyMMdd";

	public static MorningPositionResult getMorningPositionStocks(
			MarketsManager marketsManager) throws Exception {
		// A download failure throws before any parsing, so the caller gets an exception rather
		// than an empty result.
		File file = downloadStocksFile();

		return parseStocksFile(file, marketsManager);
	}

	private static File downloadStocksFile() throws Exception {

		// The name is only a prefix; downloadFtp appends "*", so a remote name with extra text
		// after the date still matches.
		String filePrefix = "bara0715.csv." + getTodayStrForStocks();
		String outputLocation = directoryName + filePrefix;

		// mkdir creates a single level, which is enough because the folder is one relative
		// directory under the working directory.
		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		// downloadFtp does not throw when nothing matches, so the existence check below is what
		// turns a missing remote file into an exception.
		downloadFtp(filePrefix, outputLocation, directory);

		File file = new File(outputLocation);

		if (!file.exists()) {
			throw new PlatformException(
					"Could not download BAML morning position file from ftp");
		}

        return file;
	}

	private static MorningPositionResult parseStocksFile(File file,
			MarketsManager marketsManager) throws Exception {
		// LazyMap's create supplies 0 for a tradable not yet present, so each row can add its
		// amount with get plus amount without a null check.
		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable tradable) {
				return 0;
			}
		};

		// Rows that match no stock are summed here, keyed by an UnrecognizedTradable built from
		// the name column.
		Map<UnrecognizedTradable, Integer> unknownTradablesMap = new LazyMap<UnrecognizedTradable, Integer>() {

			@Override
			protected Integer create(UnrecognizedTradable unrecognizedTradable) {
				return 0;
			}
		};

		// Notes for borrow, currency and unknown party-type rows; only this stocks result carries
		// them.
		List<String> messages = new ArrayList<String>();

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			CSVParser parser = new CSVParser(fileInputStream);

			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					// Columns by position: 0 account, 2 name, 4 quantity, 8 party type, 9 ISIN. A
					// header or short row throws here and the catch below skips it.
					String accountNumber = line[0];
					String isin = line[9];
					String name = line[2];
					// Quantities are rounded to whole units: "1500.6" gives 1501 and "-20.4" gives
					// -20.
					int amount = Math.round(Float.parseFloat(line[4]));
					String accountPartyType = line[8];

					if (stocksAccount.equals(accountNumber.trim())) {
						Tradable tradable = null;

						List<Stock> stocksWithIsin = new ArrayList<Stock>();
						// Every row scans the whole stock market, collecting every listing that
						// carries the row's ISIN.
						for (Stock stock : marketsManager.getStockMarket().getAllTradables()) {
							if (stock.getIsin().equals(isin)) {
								stocksWithIsin.add(stock);
							}
						}

						// No listing leaves the row unknown and a single listing is used directly.
						// With several listings, the first one that has an originalListing
						// resolves to that original, or else the first one with listed stocks is
						// taken itself. If no listing qualifies, the row also stays unknown.
						switch (stocksWithIsin.size()) {
							case 0: tradable = null;
								break;
							case 1: tradable = stocksWithIsin.iterator().next();
								break;
							default: // more then one
								for (Stock stock : stocksWithIsin) {
									if (stock.originalListing != null) { //not original
										tradable = stock.originalListing;
										break;
									}
									else {
										if (stock.listedStocks.size() > 0) { //original
											tradable = stock;
											break;
										}
									}
								}
								break;
						}

						if (tradable != null) { // found the listed stock
							// Only "Inventory" rows change the position; borrow, current and any
							// other party type are reported as text and leave positions untouched.
							if (accountPartyType.equals("Inventory")) {
								positionsMap
										.put(tradable, positionsMap.get(tradable) + amount);
							} else if (accountPartyType.equals("Stock Borrow")) {
								messages.add(name + " Borrow amount=" + amount);
							} else if (accountPartyType.equals("Current")) {
								messages.add(name + " Currency amount=" + amount);
							} else {
								messages.add(name + " - unknown party type "
										+ accountPartyType + ", amount=" + amount);
							}

						} else { // did not find the listed stock
							log.error("Could not find stock with Name " + name);
							// An unmatched "Current" row is reported after a blank separator line
							// instead of being counted as an unknown tradable.
							if (accountPartyType.equals("Current")) {
								messages.add("");
								messages.add(name + " Currency amount=" + amount);
							} else {
								UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(
										name);
								unknownTradablesMap.put(unrecognizedTradable,
										unknownTradablesMap.get(unrecognizedTradable) + amount);
							}
						}
					}
				} catch (Exception e) {
					// Any exception in one row, such as a bad index or number, only skips that
					// row; the file is still read to the end.
					log.error("Could not parse line " + line.toString());
				}
			}
		} finally {
			// Closed in finally so the stream is released even when the parser throws outside the
			// per-row catch.
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		// some of the positions are held in a separate swap account
		if (GlobalProperties.getInstance().useSwapAccount()) {
			String stocksSwapAccount = BAMLSwapAccountUtil.getSwapAccount(stocksAccount);
			if (!stocksSwapAccount.equals(stocksAccount)) {
				File swapFile = downloadStocksSwapFile();
				parseStocksSwapFile(swapFile, marketsManager, positionsMap, unknownTradablesMap);
			}
		}

		// Every final position is logged at error level, one entry per tradable.
		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		return new MorningPositionResult(positionsMap, unknownTradablesMap, messages);
	}

	private static File downloadStocksSwapFile() throws Exception {
		// Unlike the daily stock file, this name carries the last trading day in four-digit-year
		// form, and its fixed ".csv" ending comes before the pattern's "*".
		String filePrefix = "BAR1_E2520_SwapValDetailPositionMTM_" + getLastTradingDayStrForStocksSwap() + ".csv";
		String outputLocation = directoryName + filePrefix;

		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		downloadFtp(filePrefix, outputLocation, directory);

		File file = new File(outputLocation);

		if (!file.exists()) {
			throw new PlatformException("Could not download BAML morning position swap file from ftp");
		}

		return file;
	}

	/**
	 * Adds swap positions into the caller's maps. Columns: 0 account, 5 name, 7 ISIN, 15 quantity.
	 * There is no party-type column, so every matched row counts as position.
	 */
	private static void parseStocksSwapFile(File file, MarketsManager marketsManager,
			                                Map<Tradable, Integer> positionsMap, Map<UnrecognizedTradable, Integer> unknownTradablesMap) throws Exception {

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			CSVParser parser = new CSVParser(fileInputStream);

			// The same derivation as in parseStocksFile, so both methods compare against one swap
			// account.
			String stocksSwapAccount = BAMLSwapAccountUtil.getSwapAccount(stocksAccount);

			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					String accountNumber = line[0];
					String isin = line[7];
					String name = line[5];
					int amount = Math.round(Float.parseFloat(line[15]));

					if (stocksSwapAccount.equals(accountNumber.trim())) {
						Tradable tradable = null;

						List<Stock> stocksWithIsin = new ArrayList<Stock>();
						for (Stock stock : marketsManager.getStockMarket().getAllTradables()) {
							if (stock.getIsin().equals(isin)) {
								stocksWithIsin.add(stock);
							}
						}

						// The same ISIN resolution as the daily file: none stays unknown, one is
						// used as is, and among several the first with an original listing, or
						// with listed stocks, wins.
						switch (stocksWithIsin.size()) {
							case 0:
								tradable = null;
								break;
							case 1:
								tradable = stocksWithIsin.iterator().next();
								break;
							default: // more then one
								for (Stock stock : stocksWithIsin) {
									if (stock.originalListing != null) { //not original
										tradable = stock.originalListing;
										break;
									} else {
										if (stock.listedStocks.size() > 0) { //original
											tradable = stock;
											break;
										}
									}
								}
								break;
						}

						if (tradable != null) { // found the listed stock
							// Added to whatever the daily file already put here for this tradable.
							positionsMap.put(tradable, positionsMap.get(tradable) + amount);
						} else { // did not find the listed stock
							log.error("Could not find stock with Name " + name);
							UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(name);
							unknownTradablesMap.put(unrecognizedTradable, unknownTradablesMap.get(unrecognizedTradable) + amount);
						}
					}
				} catch (Exception e) {
					log.error("Could not parse line " + line.toString());
				}
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
	}

	/**
	 * Returns positions of the given account for all stocks, in stock name --> position amount map
	 */
	public static Map<String, Integer> getMorningPositionStocksForAccount(String account) throws Exception {
		// Reuses the daily stock file but skips ISIN matching and party types. Amounts for any
		// account are summed by raw name, so Inventory and Borrow rows with one name are added
		// together.
		File file = downloadStocksFile();

		Map<String, Integer> positionsMap = new LazyMap<String, Integer>() {
			@Override
			protected Integer create(String tradableName) {
				return 0;
			}
		};

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			CSVParser parser = new CSVParser(fileInputStream);

			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					String accountNumber = line[0];
					String name = line[2];
					int amount = Math.round(Float.parseFloat(line[4]));

					if (account.equals(accountNumber.trim())) {
						// The name key is not trimmed, so names that differ only in spacing stay
						// separate entries.
						positionsMap.put(name, positionsMap.get(name) + amount);
					}
				} catch (Exception e) {
					log.error("Could not parse line " + line.toString());
				}
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		return positionsMap;
	}

	public static MorningPositionResult getMorningPositionDerivatives(
			MarketsManager marketsManager) throws Exception {

		// The derivative file name uses the compact date format and a fixed ".CSV" ending before
		// the "*" added by the download.
		String filePrefix = "BARAKPEG_open_positions_"
				+ getTodayStrForDerivatives() + ".CSV";
		String outputLocation = directoryName + filePrefix;

		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		downloadFtp(filePrefix, outputLocation, directory);

		File file = new File(outputLocation);

		if (!file.exists()) {
			throw new PlatformException(
					"Could not download BAML morning position file from ftp, fileName="
							+ outputLocation);
		}

		// Unlike the stock path, the error message includes the local path that was expected.
		return parseDerivativesFile(file, marketsManager);
	}

	/**
	 * LabeledCSVParser takes the first line as the header, so each value below is fetched by
	 * column label and label order does not matter.
	 */
	private static MorningPositionResult parseDerivativesFile(File file,
			MarketsManager marketsManager) throws BiffException, IOException {

		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable tradable) {
				return 0;
			}
		};

		Map<UnrecognizedTradable, Integer> unknownTradablesMap = new LazyMap<UnrecognizedTradable, Integer>() {
			@Override
			protected Integer create(UnrecognizedTradable tradable) {
				return 0;
			}
		};
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(
					fileInputStream));

			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					String accountNumber = parser.getValueByLabel("ACCOUNT");
					String bloombergSymbol = parser.getValueByLabel("BBGCODE"); // first two characters are the contract prefix
					String name = parser.getValueByLabel("TRADEDESCRIPTION");
					String contractYearMonth = parser
							.getValueByLabel("CONTRACTYEARMONTH");
					int absAmount = Math.round(Float.parseFloat(parser.getValueByLabel("QUANTITY")));
					String buySellCode = parser.getValueByLabel("BUYSELLCODE");
					// The sign comes from the buy/sell code: "1" keeps the quantity, "2" negates
					// it and any other code yields 0. For example, QUANTITY "10" with code "2"
					// adds -10.
					int amount = buySellCode.equals("1") ? absAmount : buySellCode.equals("2") ? -absAmount : 0;

					boolean foundTradable = false;

					if (derivativesAccount.equals(accountNumber.trim())) {

						// try to match by bloomberg symbol
						BaseAsset futureBaseAsset = null;
						// The first two characters of the symbol, trimmed, are compared with each
						// base asset's trimmed futures prefix. A one-letter prefix padded with a
						// space therefore compares as that single letter.
						if (bloombergSymbol != null && bloombergSymbol.length() >= 2) {
							String baseAssetBloombergSymbol = bloombergSymbol.substring(0, 2).trim();
							if (!baseAssetBloombergSymbol.trim().isEmpty()) {
								for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
								   if (baseAsset.getBloombergFutPrefix().trim().equals(baseAssetBloombergSymbol)) {
									   futureBaseAsset = baseAsset;
									   break;
								   }
								}
							}
						}

						// try to match by name
						for (String baseAssetName : nameToBaseAsset.keySet()) {
							// A description match replaces any base asset already found from the
							// symbol.
							if (name.contains(baseAssetName)) {
								futureBaseAsset = nameToBaseAsset.get(baseAssetName);
								break;
							}
						}

						// CONTRACTYEARMONTH is read as four digits of year followed by the month
						// number passed to Month.fromId. This parse runs before any match, so a
						// malformed value drops the whole row, even one that would have been
						// unknown.
						String month = Month
								.fromId(Integer.parseInt(contractYearMonth
										.substring(4))).getName();
						int year = Integer.parseInt(contractYearMonth
								.substring(0, 4));

						// Base asset, future market and future must all be found; a null at any
						// step leaves foundTradable false.
						if (futureBaseAsset != null) {
							FutureMarket futureMarket = marketsManager
									.getFutureMarket(futureBaseAsset);

							if (futureMarket != null) {
								Future future = futureMarket
										.getFutureForMonthAndYear(month, year);
								if (future != null) {
									positionsMap.put(future, positionsMap.get(future) + amount);
									foundTradable = true;
								}
							}
						}

						if (!foundTradable) {
							log.error("Could not find derivative with Name "
									+ name);

							// Unknown futures keep type, any base asset found, month and year, so
							// a later step has more than the name to go on.
							UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(name);
							unrecognizedTradable.tradableType = TradableType.future;
							unrecognizedTradable.baseAsset = futureBaseAsset;
							unrecognizedTradable.month = month;
							unrecognizedTradable.year = year;

							unknownTradablesMap.put(unrecognizedTradable, unknownTradablesMap.get(unrecognizedTradable) + amount);
						}

					}
				} catch (Exception e) {
					log.error("Could not parse line " + line.toString());
				}
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		// The derivatives result carries no messages.
		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}

	public static MorningPositionResult getRealTimePosition(
			MarketsManager marketsManager) throws Exception {

		// The intraday name uses the stock date format, and downloadLatestFromFtp takes the last
		// match rather than the first.
		String fileName = "BARAKPEG_Intraday_Futures_Trades.CSV."
				+ getTodayStrForStocks();
		String outputLocation = directoryName + fileName;

		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		downloadLatestFromFtp(fileName, outputLocation, directory);

		File file = new File(outputLocation);

		if (!file.exists()) {
			throw new PlatformException(
					"Could not download BAML morning position file from ftp");
		}

		return parseIntradayFile(file, marketsManager);
	}

	/**
	 * Same matching as parseDerivativesFile with other column labels. Here month and year are
	 * parsed only once a future market is found, so a row with an unresolved asset is still
	 * recorded as unknown.
	 */
	private static MorningPositionResult parseIntradayFile(File file,
			MarketsManager marketsManager) throws BiffException, IOException {

		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable tradable) {
				return 0;
			}
		};

		Map<UnrecognizedTradable, Integer> unknownTradablesMap = new LazyMap<UnrecognizedTradable, Integer>() {
			@Override
			protected Integer create(UnrecognizedTradable unrecognizedTradable) {
				return 0;
			}
		};

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);

			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String[] line;
			while ((line = parser.getLine()) != null) {
				try {

					// Labels must match the header text exactly, including spaces and the slash in
					// "B/S".
					String accountNumber = parser.getValueByLabel("Account");
					String bloombergSymbol = parser.getValueByLabel("BBG Code 1"); // first two characters are the contract prefix
					String name = parser.getValueByLabel("Security Description Line 1");
					String contractYearMonth = parser.getValueByLabel("Maturity");

					int absAmount = Math.round(Float.parseFloat(parser.getValueByLabel("Quantity")));
					String buySellCode = parser.getValueByLabel("B/S");
					// The same sign rule as the derivatives file: "1" is positive, "2" is negative
					// and anything else adds 0.
					int amount = buySellCode.equals("1") ? absAmount : buySellCode.equals("2") ? -absAmount : 0;

					boolean foundTradable = false;

					if (derivativesAccount.equals(accountNumber.trim())) {

						// try to match by bloomberg symbol
						BaseAsset futureBaseAsset = null;
						if (bloombergSymbol != null && bloombergSymbol.length() >= 2) {
							String baseAssetBloombergSymbol = bloombergSymbol.substring(0, 2).trim();
							if (!baseAssetBloombergSymbol.trim().isEmpty()) {
								for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
								   if (baseAsset.getBloombergFutPrefix().trim().equals(baseAssetBloombergSymbol)) {
									   futureBaseAsset = baseAsset;
									   break;
								   }
								}
							}
						}

						// try to match by name
						for (String baseAssetName : nameToBaseAsset.keySet()) {
							if (name.contains(baseAssetName)) {
								futureBaseAsset = nameToBaseAsset.get(baseAssetName);
								break;
							}
						}

						if (futureBaseAsset != null) {
							FutureMarket futureMarket = marketsManager
									.getFutureMarket(futureBaseAsset);

							if (futureMarket != null) {
								// A bad Maturity value throws at this point, and the catch below
								// drops the whole row.
								String month = Month
										.fromId(Integer.parseInt(contractYearMonth
												.substring(4))).getName();
								int year = Integer.parseInt(contractYearMonth
										.substring(0, 4));

								Future future = futureMarket
										.getFutureForMonthAndYear(month, year);
								if (future != null) {
									positionsMap.put(future, positionsMap.get(future) + amount);
									foundTradable = true;
								}
							}
						}

						if (!foundTradable) {
							log.error("Could not find derivative with Name "
									+ name);

							// Unlike the morning derivatives path, the unknown entry here holds
							// only the name, with no type, asset, month or year.
							UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(name);
							unknownTradablesMap.put(unrecognizedTradable, unknownTradablesMap.get(unrecognizedTradable) + amount);
						}

					}
				} catch (Exception e) {
					log.error("Could not parse line " + line.toString());
				}
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}

	/**
	 * Callers supply models that expose their tradable and receive the loan rate and available
	 * quantity; getTradable must return a Stock.
	 */
	public interface StockLoanData {
		Tradable getTradable();

		void setLoanRate(Float loanRate);

		void setLoanAvailableQty(Long loanAvailableQty);
	}

	/**
	 * Returns true when every model was processed and false on any exception, which is logged.
	 * Models handled before the failure keep the values already set.
	 */
	public static boolean getStocksLoanData(
			List<? extends StockLoanData> stocks) {
		try {

			// The first successful download and parse is reused for all later calls, because
			// nothing here resets the map to null.
			if (stockToLoanData == null) {
				File file = downloadLoanDataFile();
				parseLoanDataFile(file);
			}

			for (StockLoanData model : stocks) {
				// The lookup key is the generated symbol with an empty suffix, trimmed, and it
				// must equal the first word of the file's ticker column.
				String data = stockToLoanData
						.get(BloombergSymbolGenerator
								.generateStockSymbol((Stock) model.getTradable(),
										"").trim());
				// A value of just "," means both fields are empty, and the model is left
				// unchanged. The -1 limit keeps trailing empties, so "0.5," gives rate 0.5 and
				// quantity 0.
				if (data != null && !data.equals(DELIM)) {
					model.setLoanRate(!data.split(DELIM, -1)[0].isEmpty() ? Float
							.parseFloat(data.split(DELIM, -1)[0]) : 0f);
					model.setLoanAvailableQty(!data.split(DELIM, -1)[1].isEmpty() ? Long
							.parseLong(data.split(DELIM, -1)[1]) : 0L);
				}
			}
			return true;
		} catch (Exception ex) {
			log.error("Error getting BAML loan data file from ftp: "
					+ ex.toString());
			return false;
		}
	}

	/**
	 * Splits the text on newlines and keeps rows with exactly six comma fields. It stores the
	 * first word of field 0 mapped to fields 3 and 4, and a later row with the same ticker
	 * overwrites an earlier one.
	 */
	private static void parseLoanDataFile(File file) throws Exception {
		try {
			String stocksData = FileUtils.readFileToString(file);

			String lines[] = stocksData.split("\n");

			// The map is created before the loop, so a row failure after this point leaves a
			// partly filled map in the cache.
			stockToLoanData = new HashMap<String, String>();
			for (String line : lines) {
				// Split without a limit drops trailing empty fields, so a row ending in empty
				// columns has fewer than six fields and is skipped.
				if (line.trim().length() > 0 && line.split(",").length == 6) {
					String ticker = line.split(",")[0]
							.split(" ")[0];
					String data = line.split(",")[3]+","+line.split(",")[4];
					stockToLoanData.put(ticker, data);
				}
			}

		} catch (Exception ex) {
			// The original cause is not attached, so only this generic message reaches
			// getStocksLoanData's log.
			throw new Exception("Could not parse loan data file from BAML ftp ");
		}

	}

	private static File downloadLoanDataFile() throws Exception {

		// The loan file name uses the compact date format with a ".txt" ending.
		String filePrefix = "Barak_locate_EU_res." + getTodayStrForDerivatives()
				+ ".txt";
		String outputLocation = directoryName + filePrefix;

		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		downloadFtp(filePrefix, outputLocation, directory);

		File file = new File(outputLocation);

		if (!file.exists()) {
			throw new PlatformException(
					"Could not download BAML loan data file from ftp");
		}

        return file;
	}

	/**
	 * Opens a new SFTP session for each call. It fetches the first name returned for prefix plus
	 * "*", does nothing if there is none, and always disconnects in finally.
	 */
	private static void downloadFtp(String filePrefix, String outputLocation, String directory) throws Exception {
        SFTPClient ftpClient = new SFTPClient(domain, user, password, port);
        ftpClient.connect();
        try {
            List<String> files = ftpClient.listFilesByPattern(filePrefix
                    + "*", directory);

            if (files.size() >= 1) {
                String filename = files.get(0);
                log.info("Retrieving file - " + filename
                        + " - at - "
                        + outputLocation);

                ftpClient.getFile(filename, outputLocation);
            }
        } finally {
            ftpClient.disconnect();
        }
    }

    /**
     * Same as downloadFtp except that it takes the last entry, in whatever order
     * listFilesByPattern returns.
     */
    private static void downloadLatestFromFtp(String filePrefix, String outputLocation, String directory) throws Exception {
        SFTPClient ftpClient = new SFTPClient(domain, user, password, port);
        ftpClient.connect();
        try {
            List<String> files = ftpClient.listFilesByPattern(filePrefix
                    + "*", directory);

            if (files.size() >= 1) {
                String filename = files.get(files.size() - 1);
                log.info("Retrieving file - " + filename
                        + " - at - "
                        + outputLocation);

                ftpClient.getFile(filename, outputLocation);
            }
        } finally {
            ftpClient.disconnect();
        }
    }

	/**
	 * The date comes from MarketTimeManager's market time, not the system clock, so file names
	 * follow the market's notion of today.
	 */
	private static String getTodayStrForStocks() {
		Date now = new Date(MarketTimeManager.instance.getMarketTime());
		return DateUtils.dateToString(now, dateFormatForStocks);
	}

	/**
	 * Starts from midnight of market time and subtracts the settlement model's day difference for
	 * the configured base asset, or 1 day when there is no model. A difference of 3 gives the date
	 * three days earlier.
	 */
	private static String getLastTradingDayStrForStocksSwap() {
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(GlobalProperties.getInstance().getBaseAssetForAll());
		int daysDiffFromLastBusinessDay = 1;
		SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
		if (settlementMarketModel != null) {
			daysDiffFromLastBusinessDay = settlementMarketModel.getLastBusinessDayDaysDiff();
		}

		Date lastBusinessDay = (new DateMidnight(MarketTimeManager.instance.getMarketTime())).minusDays(daysDiffFromLastBusinessDay).toDate();
		return DateUtils.dateToString(lastBusinessDay, dateFormatForStocksSwap);
	}

	private static String getTodayStrForDerivatives() {
		Date now = new Date(MarketTimeManager.instance.getMarketTime());
		return DateUtils.dateToString(now, dateFormatForDerivatives);
	}

	/**
	 * The same computation as getLastTradingDayStrForStocksSwap, formatted in the compact
	 * derivatives format.
	 */
	private static String getLastTradingDayStrForDerivatives() {
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(GlobalProperties.getInstance().getBaseAssetForAll());
		int daysDiffFromLastBusinessDay = 1;
		SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
		if (settlementMarketModel != null) {
			daysDiffFromLastBusinessDay = settlementMarketModel.getLastBusinessDayDaysDiff();
		}

		Date lastBusinessDay = (new DateMidnight(MarketTimeManager.instance.getMarketTime())).minusDays(daysDiffFromLastBusinessDay).toDate();
		return DateUtils.dateToString(lastBusinessDay, dateFormatForDerivatives);
	}

}
