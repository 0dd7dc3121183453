/*
 * Fetches broker position reports and turns each row into a signed position count per platform
 * tradable, collecting rows it cannot match separately. getMorningPosition downloads an Excel
 * report named after the last trading day and reads it by fixed column positions.
 * getMorningPositionStocks downloads a stock CSV from a second FTP server and adds a local
 * true-net recap CSV into the same totals. parseCurrentPositionFile reads a caller-supplied CSV.
 * Each parser resolves a base asset through a chain of lookups, then finds the option or future in
 * the markets, and sums amounts into LazyMaps that seed new keys with 0. The static symbol and
 * multiplier tables below are shared by all three parsers.
 */
package com.dorrovan.mmm.api.newedge;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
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
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.model.otc.OtcOptionModel;
import com.dorrovan.mmm.model.otc.OtcStockOptionAdapter;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.ftp.FTPClient;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

/**
 * All members are static, so the class is used without instances, and the static maps are read by
 * every parser on every call.
 */
public class NewEdgeMorningPositionProvider {

	private static final Logger log = Logger.getLogger(NewEdgeMorningPositionProvider.class);

	/**
	 * FTP settings are read from GlobalProperties once, when the class loads, and are never reread
	 * afterwards.
	 */
	private static final String domain = GlobalProperties.getInstance().getNewedgeFTPDomain();
	private static final String user = GlobalProperties.getInstance().getNewedgeFTPUser();
	private static final String password = GlobalProperties.getInstance().getNewedgeFTPPassword();
	private static final String directory = GlobalProperties.getInstance().getNewedgeFTPDirectory();
	private static final String stocksDirectory = GlobalProperties.getInstance().getNewedgeStocksFTPDirectory();
	private static final String barakDomain = GlobalProperties.getInstance().getBarakFTPDomain();
	private static final String barakUser = GlobalProperties.getInstance().getBarakFTPUser();
	private static final String barakPassword = GlobalProperties.getInstance().getBarakFTPPassword();
	/**
	 * Only rows for these accounts are kept. parseFile needs the trimmed cell to equal one of
	 * them, while parseCurrentPositionFile needs one of them to contain the trimmed row value.
	 */
	private static final String[] accountsArr = GlobalProperties.getInstance().getNewedgeAccount();
	/**
	 * The stock CSV keeps rows whose ACCOUNT_ID ends with this value, and the true-net CSV keeps
	 * rows whose trimmed Customer equals it. The value is also appended to the remote folder path.
	 */
	private static final String stocksAccount = GlobalProperties.getInstance().getNewedgeStocksAccount();

	/**
	 * Relative to the working directory. It is created with mkdir, which makes only this last
	 * level.
	 */
	private static final String directoryName = "newedgepos/";
	/**
	 * Matches option descriptions shaped like "CALL XYZ 1500 MAR 25 ...". Group 3 ("MAR") becomes
	 * the month and group 4 ("25") becomes the year 2025.
	 */
	private static final Pattern optionDescriptionPattern = Pattern.compile("(PUT|CALL)[ ]+[A-Z]+[ ]+(\\d+)[ ]+([A-Z]+)[ ]+(\\d+).+");
	/**
	 * Matches future descriptions shaped like "DEC 25 ...". Group 1 is the month text and group 2
	 * is the two-digit year, to which 2000 is added.
	 */
	public static final Pattern oilFutDescriptionPattern = Pattern.compile("([A-Z]+)[ ]+(\\d+)[ ]+.+");
	
	/**
	 * This is the last-resort lookup from a broker symbol to a base asset. Several symbols may map
	 * to the same asset, as GAR and GAZ do here.
	 */
	private static Map<String, BaseAsset> baseAssetMap = new HashMap<String, BaseAsset>();
	/**
	 * Recorded amounts for these assets are scaled by the factor, so 3 RIOB contracts count as
	 * 150. Assets missing from this map use 1.
	 */
	private static Map<BaseAsset, Float> baseAssetAmountMultiplier = new HashMap<BaseAsset, Float>();
	/**
	 * For futures of these assets, parseFile takes month and year from the description instead of
	 * the expiration column. The set is public and mutable, so other code can change which assets
	 * this applies to.
	 */
	public static Set<BaseAsset> baseAssetsForMonthYearFromName = new HashSet<BaseAsset>();

	static {
		baseAssetMap.put("GAR", TABaseAsset.GAZPROM);
		baseAssetMap.put("GAZ", TABaseAsset.GAZPROM);
		baseAssetMap.put("LKR", TABaseAsset.LUKOIL);
		baseAssetMap.put("RID", TABaseAsset.RIOB);
		baseAssetMap.put("SUR", TABaseAsset.SGGD);
		baseAssetMap.put("SBK", TABaseAsset.SBER);
		baseAssetMap.put("IH", TABaseAsset.NIFTY_SGX);
		baseAssetMap.put("NI", TABaseAsset.NIKKEI255_SGX);
		baseAssetMap.put("MN", TABaseAsset.NIKKEI255_OSAKA);

		baseAssetMap.put("ZRP", TABaseAsset.MSCI_EUROPE_EUREX);
		baseAssetMap.put("ZWP", TABaseAsset.MSCI_WORLD_EUREX);

		baseAssetAmountMultiplier.put(TABaseAsset.RIOB, 50f);
		baseAssetAmountMultiplier.put(TABaseAsset.GAZPROM, 100f);
		baseAssetAmountMultiplier.put(TABaseAsset.LUKOIL, 100f);
		baseAssetAmountMultiplier.put(TABaseAsset.SBER, 100f);
		baseAssetAmountMultiplier.put(TABaseAsset.SGGD, 100f);
		
		baseAssetsForMonthYearFromName.add(TABaseAsset.CRUDE_OIL_BRENT);
		baseAssetsForMonthYearFromName.add(TABaseAsset.CRUDE_OIL_WTI);
		baseAssetsForMonthYearFromName.add(TABaseAsset.GASOIL_CME);
		baseAssetsForMonthYearFromName.add(TABaseAsset.CRUDE_OIL_BRENT_ICE);
        baseAssetsForMonthYearFromName.add(TABaseAsset.CRUDE_OIL_WTI_ICE);
        baseAssetsForMonthYearFromName.add(TABaseAsset.GASOIL_ICE);
        baseAssetsForMonthYearFromName.add(TABaseAsset.CRUDE_OIL_BRENT_NFX);
        baseAssetsForMonthYearFromName.add(TABaseAsset.CRUDE_OIL_WTI_NFX);
        baseAssetsForMonthYearFromName.add(TABaseAsset.GASOIL_NFX);
	}

	/**
	 * Remote report names use this pattern. The local true-net file name uses barakDateFormat
	 * instead.
	 */
	private static final String dateFormat = "yyyyMMdd";
	private static final String barakDateFormat = "ddMMyyyy";

	/**
	 * @param marketsManager
	 * @param baseAsset used for settlement conventions to know the last trading date
	 * @return
	 * @throws Exception 
	 */
	public static MorningPositionResult getMorningPosition(MarketsManager marketsManager, BaseAsset baseAsset) throws Exception {
		// The report file is named after the last business day, computed from the given asset's
		// settlement model.
		String fileName = getLastTradingDayStr(baseAsset, dateFormat) + ".xls";
		String outputLocation = directoryName + fileName;

		// mkdir's return value is ignored. A failure to create the folder shows up later, when the
		// file check below fails.
		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		// FTP exceptions propagate unchanged. The check below only catches the case where no file
		// exists at outputLocation after the download.
		downloadFtp(fileName, outputLocation, directory);

		File file = new File(outputLocation);
		if (!file.exists()) {
			throw new PlatformException("Could not download new edge morning position file from ftp");
		}

		return parseFile(file, marketsManager);

	}
	
	public static MorningPositionResult getMorningPositionStocks(MarketsManager marketsManager) throws Exception {
		// The date comes from the first configured base asset, because this overload takes no
		// asset.
		String lastTradingDayStr = getLastTradingDayStr(dateFormat);
		String fileName = lastTradingDayStr + "_TD_COMBINED_POS_BY_COUNTRY.csv";
		String outputLocation = directoryName + fileName;

		File outputDir = new File(directoryName);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}
		
		// The remote folder is built per call from the stock account.
		String stocksDirectory = "ALL/Newedge/" + stocksAccount;

        downloadBarakFtp(fileName, outputLocation, stocksDirectory);

		File file = new File(outputLocation);
		if (!file.exists()) {
			throw new PlatformException("Could not download new edge morning position file from barak ftp, file=" + fileName);
		}
		
		// The true-net file is read from local disk, not downloaded. It is named for the same
		// business day but uses the day-first pattern.
		String barakLastTradingDayStr = getLastTradingDayStr(barakDateFormat);
		String trueNetFilePath = "./newedgeTruNet/BarakEquityRecap" + barakLastTradingDayStr + ".csv";
		File trueNetFile = new File(trueNetFilePath);
		if (!trueNetFile.exists()) {
			throw new PlatformException("Could not find true net file " + trueNetFilePath);
		}

		// Both files must exist before any parsing starts, so a missing true-net file yields no
		// positions at all, even though the stock CSV was downloaded.
		return parseStocksFile(file, trueNetFile, marketsManager);
	}

	/**
	 * This parser has no per-row exception handling. A malformed side, amount, expiration or
	 * strike cell throws out of this method and discards every row parsed so far.
	 */
	private static MorningPositionResult parseFile(File file, MarketsManager marketsManager) throws BiffException, IOException {
		Workbook wb = Workbook.getWorkbook(file);
		Sheet sheet = wb.getSheet(0);

		// Columns are read by fixed zero-based index on the first sheet. A layout change in the
		// report silently shifts every field.
		Cell[] accountNumberCol = sheet.getColumn(1);
		Cell[] descriptionCol = sheet.getColumn(3);
		Cell[] bloombergCodesCol = sheet.getColumn(4);
		Cell[] contractIdentifierCol = sheet.getColumn(5);
		Cell[] buySellCol  = sheet.getColumn(6);
		Cell[] amountsCol = sheet.getColumn(7);
		Cell[] settlementsCol = sheet.getColumn(9);
		Cell[] expirationDatesCol = sheet.getColumn(10);
		Cell[] assetClassCol = sheet.getColumn(11);
		Cell[] optionTypeCol = sheet.getColumn(12);
		Cell[] strikesCol = sheet.getColumn(13);

		// create returns 0 for a tradable not yet seen. The get-then-put updates below rely on
		// this to start each running total at zero.
		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable tradable) {
				return 0;
			}
		};
		
		Map<MorningPositionResult.UnrecognizedTradable, Integer> unknownTradablesMap = 
				new LazyMap<MorningPositionResult.UnrecognizedTradable, Integer>() {
					@Override
					protected Integer create(MorningPositionResult.UnrecognizedTradable s) {
						return 0;
					}
				};

		// data rows start at index 4
		for (int accountIndex = 4; accountIndex < accountNumberCol.length; accountIndex++) {
			// The loop does not stop at the first match, but the result is the same: a row is kept
			// when any configured account equals the trimmed cell.
			String accountNumber = accountNumberCol[accountIndex].getContents();
			boolean accountMatches = false;
			for (String account : accountsArr) {
				accountMatches = accountMatches || account.equals(accountNumber.trim());
			}
			if (accountMatches) {

				// The side cell, lowercased, must name a BuySell constant, for example "BUY"
				// becomes buy. Any other text makes valueOf throw.
				BuySell buySell = BuySell.valueOf(buySellCol[accountIndex].getContents().toLowerCase());
				// Fractional amounts are rounded to the nearest whole number, so "2.6" becomes 3.
				int amount = Math.round(Float.parseFloat(amountsCol[accountIndex].getContents()));
				String month = null;
				int year = 0;

				String expirationDateStr = expirationDatesCol[accountIndex].getContents();
				String description = descriptionCol[accountIndex].getContents();
				// The expiration column is read as month first, year last. For example
				// "03/20/2025" gives Month.fromId(3)'s name and year 2025. Only when that cell is
				// blank does the option description regex supply them.
				if (expirationDateStr != null && expirationDateStr.trim().length() > 0) {
					month = Month.fromId(Integer.parseInt(expirationDateStr.substring(0, expirationDateStr.indexOf("/")))).getName();
					year = Integer.parseInt(expirationDateStr.substring(expirationDateStr.lastIndexOf("/") + 1));
				} else {
					if (description != null) {
						Matcher matcher = optionDescriptionPattern.matcher(description);
						if (matcher.matches()) {
							// The raw month text from the description is used as is, not mapped
							// through Month, so it must match the names the markets expect.
							month = matcher.group(3);
							year = 2000 + Integer.parseInt(matcher.group(4));
						} else {
							log.error("Could not find month and year from description: " + description);
						}
					}
				}
				String optionTypeStr = optionTypeCol[accountIndex].getContents();
				// Any non-blank option-type cell makes the row an option. Rows with a blank cell
				// take the futures branch.
				boolean isOption = optionTypeStr != null && optionTypeStr.trim().length() > 0;
				if (isOption) {
					OptionPeriodType periodType = OptionPeriodType.Monthly;
					String optionBloombergSymbol = bloombergCodesCol[accountIndex].getContents();
					String optionSymbol = contractIdentifierCol[accountIndex].getContents();
					// Only an exact "C" counts as a call. Any other non-blank value is handled as
					// a put.
					boolean isCall = optionTypeStr.equals("C");
					float strike = Float.parseFloat(strikesCol[accountIndex].getContents());

					BaseAsset optionBaseAsset = null;
					// The option base asset is resolved in this order: the option prefix from the
					// Bloomberg code column, TT option symbols, baseAssetMap by contract
					// identifier, then by Bloomberg code, then the SPX, TAIEX and OES special
					// cases. Each step runs only while nothing has been found.
					if (optionBloombergSymbol != null && optionBloombergSymbol.trim().length() > 0) {
						for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
							if (baseAsset.getBloombergOptPrefix().equals(optionBloombergSymbol)) {
								optionBaseAsset = baseAsset;
								break;
							}
						}
					}
					if (optionBaseAsset == null) {
						// An exact TT symbol match ends the search. A mere containment match keeps
						// scanning, so the last containing symbol wins unless an exact match comes
						// later.
						for (BaseAsset baseAsset : TTBaseAssetExtension.ttExtensions.keySet()) {
							String optionSymbolTT = TTBaseAssetExtension.ttExtensions.get(baseAsset).getOptionSymbol();
							if (optionSymbolTT != null) {
								if (optionSymbolTT.equals(optionSymbol)) {
									optionBaseAsset = baseAsset;
									break;
								} else if (optionSymbolTT.contains(optionSymbol)) {
									optionBaseAsset = baseAsset;
								}
							}
						}
					}
					if (optionBaseAsset == null) {
						optionBaseAsset = baseAssetMap.get(optionSymbol);
					}
					if (optionBaseAsset == null) {
						optionBaseAsset = baseAssetMap.get(optionBloombergSymbol);
					}
					// SPX rows are booked on MINISP with the amount doubled before any other
					// scaling.
					if (optionBaseAsset == null && optionSymbol.equals("SPX")) {
						optionBaseAsset = TABaseAsset.MINISP;
						amount *= 2;
					}
					// The single digit after "TFX TAIEX W", 11 characters into the match, picks
					// the weekly period. Values above 2 drop by one, so W4 becomes index 3 and W1
					// stays 1.
					if (optionBaseAsset == null && description.contains("TFX TAIEX W")) {
						optionBaseAsset = TABaseAsset.TAIEX;
						int index = description.indexOf("TFX TAIEX W");
						int weekIndex = Integer.parseInt(description.substring(index + 11, index + 12));
						if (weekIndex > 2) {
							weekIndex--;
						}
						periodType = OptionPeriodType.getByIndex(weekIndex);
					}
					// Four-character symbols such as "OES3" book on ESX. The trailing digit goes
					// through the same above-2 reduction, so OES3 gives period index 2.
					if (optionBaseAsset == null && optionSymbol.startsWith("OES") && optionSymbol.length() == 4) {
						optionBaseAsset = TABaseAsset.ESX;
						int weekIndex = Integer.parseInt(optionSymbol.substring(3));
						if (weekIndex > 2) {
							weekIndex--;
						}
						periodType = OptionPeriodType.getByIndex(weekIndex);
					}
					// scale strikes to the market's units
					if (optionBaseAsset == TABaseAsset.NIKKEI255_OSAKA) {
						strike *= 100;
					}
					// For these Eurex FX options the strike is multiplied by 0.1, so 11.5 becomes
					// 1.15 before the strike lookup.
					if (optionBaseAsset == TABaseAsset.EURUSD_EUREX
							|| optionBaseAsset == TABaseAsset.EURCHF_EUREX
							|| optionBaseAsset == TABaseAsset.EURGBP_EUREX
							|| optionBaseAsset == TABaseAsset.GBPUSD_EUREX
							|| optionBaseAsset == TABaseAsset.GBPCHF_EUREX
							|| optionBaseAsset == TABaseAsset.USDCHF_EUREX) {
						strike *= 0.1;
					}
					// The tradable is searched in this order: options market, then strike group by
					// month, year and period, then strike, then call or put. A null at any step
					// leaves foundTradable false.
					boolean foundTradable = false;
					if (optionBaseAsset != null) {
						OptionsMarket optionsMarket = marketsManager.getOptionsMarket(optionBaseAsset);
						if (optionsMarket != null) {
							StrikeGroup sg = optionsMarket.getStrikeGroupByPeriod(month, year, periodType);
							if (sg != null) {
								Strike strikeObj = sg.getStrike(strike);
								// FTSE strikes are retried at 100 times the value when the first
								// lookup fails, for example 7500 then 750000.
								if (strikeObj == null && optionBaseAsset == TABaseAsset.FTSE) {
									strikeObj = sg.getStrike(strike * 100);
								}
								if (strikeObj != null) {
									StockOption option = isCall ? strikeObj.getCall() : strikeObj.getPut();
									if (option != null) {
										// For example, 2 SBER contracts give 2 × 100 × the BuySell
										// multiplier, rounded after multiplying.
										float quantityMultiplier = baseAssetAmountMultiplier.containsKey(optionBaseAsset) ? baseAssetAmountMultiplier.get(optionBaseAsset) : 1f;
										positionsMap.put(option, positionsMap.get(option) + Math.round(amount * buySell.getMult() * quantityMultiplier));
										foundTradable = true;
									}
								}
							}
						}
						
						// This fallback runs only when OTC support is enabled. It compares base
						// asset, month, year, the exact float strike and option type. It does not
						// stop at the first match, so every matching OTC tradable gets the amount.
						if (!foundTradable && GlobalProperties.getInstance().enableOtcSupport()) {
							for (OtcStockOptionAdapter otc : BTSOtcRegistry.getInstance().getAllTradables()) {
								if (otc.getBaseAsset().equals(optionBaseAsset) 
										&& otc.getStrikeGroup().getMonth().equals(month) 
										&& otc.getStrikeGroup().getYear() == year 
										&& Float.compare(otc.getStrikeValue(), strike) == 0) {
									OtcOptionModel.Type optionType = otc.getOtcOptionModel().getType();
									if (((optionType == OtcOptionModel.Type.call) && isCall) || ((optionType == OtcOptionModel.Type.put) && !isCall)) {
										float quantityMultiplier = baseAssetAmountMultiplier.containsKey(otc.getBaseAsset()) ? baseAssetAmountMultiplier.get(otc.getBaseAsset()) : 1f;
										positionsMap.put(otc, positionsMap.get(otc) + Math.round(amount * buySell.getMult() * quantityMultiplier));
										foundTradable = true;
									}
								}
							}
						}
					}
					// Unrecognized amounts keep the SPX doubling but are not scaled by
					// baseAssetAmountMultiplier. Rows whose UnrecognizedTradable keys are equal
					// are summed together.
					if (!foundTradable) {
						log.error("Could not find tradable for option" + optionBloombergSymbol + ", " + optionSymbol + ", description=" + description);
						UnrecognizedTradable ut = new UnrecognizedTradable(description);
						ut.tradableType = TradableType.option;
						ut.baseAsset = optionBaseAsset;
						ut.month = month;
						ut.year = year;
						ut.isCall = isCall;
						ut.strike = strike;
						unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + amount * buySell.getMult());
					}
				} else {
					// The future base asset is resolved in this order: futures prefix equal to the
					// Bloomberg code, futures prefix equal to the contract identifier, description
					// keywords, then baseAssetMap by Bloomberg code.
					String futureBloombergSymbol = bloombergCodesCol[accountIndex].getContents();
					BaseAsset futureBaseAsset = null;
					if (futureBloombergSymbol != null && futureBloombergSymbol.trim().length() > 0) {
						for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
							String baseAssetBloombergPrefix = baseAsset.getBloombergFutPrefix().trim();
							// Blank prefixes are skipped so that assets without a futures prefix
							// never match.
							if (!baseAssetBloombergPrefix.isEmpty() && baseAssetBloombergPrefix.equals(futureBloombergSymbol)) {
								futureBaseAsset = baseAsset;
								break;
							}
						}
					}
					String contractIdentifier = contractIdentifierCol[accountIndex].getContents();
					if (futureBaseAsset == null && contractIdentifier != null && contractIdentifier.trim().length() > 0) {
						for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
							if (baseAsset.getBloombergFutPrefix().trim().equals(contractIdentifier)) {
								futureBaseAsset = baseAsset;
								break;
							}
						}
					}
					if (futureBaseAsset == null && description != null) {
						if (description.contains("RDXUSD")) {
							futureBaseAsset = TABaseAsset.RDX;
						} else if (description.contains("FTSERUSIOB")) {
							futureBaseAsset = TABaseAsset.RIOB;
						} else if (description.contains("SBERBANK")) {
							futureBaseAsset = TABaseAsset.SBER;
						}
					}
					if (futureBaseAsset == null) {
						futureBaseAsset = baseAssetMap.get(futureBloombergSymbol);
					}
					boolean foundTradable = false;
					if (futureBaseAsset != null) {
						// For the oil and gasoil assets, a matching description replaces any month
						// and year taken from the expiration column. For example "DEC 25 ..."
						// gives DEC and 2025. A non-matching description keeps the earlier values.
						if (baseAssetsForMonthYearFromName.contains(futureBaseAsset) && description != null) {
							Matcher matcher = oilFutDescriptionPattern.matcher(description);
							if (matcher.matches()) {
								month = matcher.group(1);
								year = 2000 + Integer.parseInt(matcher.group(2));
								
								log.info("month=" + month + ", year=" + year + ", description=" + description);
							} else {
								log.info("oilFutDescriptionPattern did not match for " + description);
							}
						}
						FutureMarket futureMarket = marketsManager.getFutureMarket(futureBaseAsset);
						if (futureMarket != null) {
							// month may still be null here when neither the expiration column nor
							// the description supplied one. In that case the lookup depends on how
							// getFutureForMonthAndYear treats null.
							Future future = futureMarket.getFutureForMonthAndYear(month, year);
							if (future != null) {
								float quantityMultiplier = baseAssetAmountMultiplier.containsKey(futureBaseAsset) ? baseAssetAmountMultiplier.get(futureBaseAsset) : 1f;
								positionsMap.put(future, positionsMap.get(future) + Math.round(amount * buySell.getMult() * quantityMultiplier));
								foundTradable = true;
							}
						}
					}
					// Unmatched FX currency rows are keyed by contract identifier plus "_" plus
					// the settlement cell instead of the description. They are marked found so
					// they skip the error log and are not recorded twice.
					if (!foundTradable && "FX CURRENCY".equals(assetClassCol[accountIndex].getContents())) {
						UnrecognizedTradable ut = new UnrecognizedTradable(contractIdentifier + "_" + settlementsCol[accountIndex].getContents());
						ut.tradableType = TradableType.future;
						ut.baseAsset = futureBaseAsset;
						ut.month = month;
						ut.year = year;
						unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + amount * buySell.getMult());
						foundTradable = true;
					}
					if (!foundTradable) {
						log.error("Could not find tradable for future " + futureBloombergSymbol + ", description=" + description);
						UnrecognizedTradable ut = new UnrecognizedTradable(description);
						ut.tradableType = TradableType.future;
						ut.baseAsset = futureBaseAsset;
						ut.month = month;
						ut.year = year;
						unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + amount * buySell.getMult());
					}
				}

			}
		}

		//print parsed positions
		for (Tradable tradable : positionsMap.keySet()) {
			// Each final net position is logged, one line per tradable.
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}
	
	/**
	 * Both CSV passes add into the same two maps, so a stock present in both files ends with the
	 * sum of its two amounts.
	 */
	private static MorningPositionResult parseStocksFile(File file, File trueNetFile, MarketsManager marketsManager) throws BiffException, IOException {

		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable tradable) {
				return 0;
			}
		};
		
		Map<MorningPositionResult.UnrecognizedTradable, Integer> unknownTradablesMap = 
				new LazyMap<MorningPositionResult.UnrecognizedTradable, Integer>() {
					@Override
					protected Integer create(MorningPositionResult.UnrecognizedTradable s) {
						return 0;
					}
				};
				
		// The stream is closed in finally, even when parsing throws.
		FileInputStream fileInputStream = null;
		
		try {
			fileInputStream = new FileInputStream(file);
			// LabeledCSVParser treats the first line as labels. getValueByLabel then reads the row
			// most recently returned by getLine.
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String []line;
            while ((line = parser.getLine()) != null) {
            	// Any exception within a row, such as a bad number or a missing label value, logs
            	// the raw fields and skips just that row. Later rows are still processed.
            	try {
            		String accountNumber = parser.getValueByLabel("ACCOUNT_ID");
            		String stockName = parser.getValueByLabel("UNDERLYING_TICKER");
            		String isin = parser.getValueByLabel("ISIN");
              		// QUANTITY is taken with its own sign, because this file has no side column.
              		int amount = Math.round(Float.parseFloat(parser.getValueByLabel("QUANTITY")));
              		
              		if (accountNumber != null && accountNumber.endsWith(stocksAccount)) {
	              		Tradable tradable = null;
	              		
	              		//TODO do a direct map of stocks
	              		for (Stock stock : marketsManager.getStockMarket().getAllTradables()) {
	              			if (stock.getIsin().equals(isin)) {
	              				tradable = stock;
	              				break;
	              			}
	              		}
	              		
	              		if (tradable != null) {
		                    positionsMap.put(tradable, positionsMap.get(tradable) + amount);
	              		} else {
              				log.error("Could not find stock with ID " + stockName);
              				// Unmatched stocks are keyed by ticker, so repeated unknown rows with
              				// the same ticker accumulate into one entry.
              				UnrecognizedTradable ut = new UnrecognizedTradable(stockName);
              				unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + amount);
              			}
	              		
              		}
            	} catch (Exception e) {
            		log.error("Could not parse line " + Arrays.toString(line));
            	}

           }
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		//NOW parse true net file
		
		fileInputStream = null;
		
		try {
			// The second pass reads the true-net recap file, whose columns have different labels
			// and whose quantities are unsigned.
			fileInputStream = new FileInputStream(trueNetFile);
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String []line;
            while ((line = parser.getLine()) != null) {
            	try {
            		String accountNumber = parser.getValueByLabel("Customer");
            		String sedol = parser.getValueByLabel("Security Code");
              		int amountNoSign = Math.round(Float.parseFloat(parser.getValueByLabel("Quantity")));
              		// A Trade Type of "B" is a buy. Every other value, including an empty one, is
              		// treated as a sell.
              		BuySell buySell = parser.getValueByLabel("Trade Type").equals("B") ? BuySell.buy : BuySell.sell;
              		int amount = amountNoSign * buySell.getMult();
              		
              		// Here the trimmed Customer must equal the stock account exactly, unlike the
              		// endsWith check in the first pass.
              		if (stocksAccount.equals(accountNumber.trim())) {
	              		Tradable tradable = null;
	              		
	              		for (Stock stock : marketsManager.getStockMarket().getAllTradables()) {
	              			// Calling equals on the row's SEDOL means a stock with a null SEDOL
	              			// simply does not match.
	              			if (sedol.equals(stock.getSedol())) {
	              				tradable = stock;
	              				break;
	              			}
	              		}
	              		
	              		if (tradable != null) {
		                    positionsMap.put(tradable, positionsMap.get(tradable) + amount);
	              		} else {
              				log.error("Could not find stock with ID " + sedol);
              				UnrecognizedTradable ut = new UnrecognizedTradable(sedol);
              				unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + amount);
              			}
	              		
              		}
            	} catch (Exception e) {
            		log.error("Could not parse line " + Arrays.toString(line));
            	}

           }
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		//print parsed positions
		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}

	/**
	 * Reads a caller-supplied CSV whose Net Qty is already signed. Unlike parseFile, no per-asset
	 * multiplier is applied, and failures are contained per row.
	 */
	public static MorningPositionResult parseCurrentPositionFile(File file, MarketsManager marketsManager) throws BiffException, IOException {
		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable tradable) {
				return 0;
			}
		};
		
		Map<MorningPositionResult.UnrecognizedTradable, Integer> unknownTradablesMap = 
				new LazyMap<MorningPositionResult.UnrecognizedTradable, Integer>() {
					@Override
					protected Integer create(MorningPositionResult.UnrecognizedTradable s) {
						return 0;
					}
				};
				
		FileInputStream fileInputStream = null;
		
		try {
			fileInputStream = new FileInputStream(file);
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String []line;
            while ((line = parser.getLine()) != null) {
            	try {
            		String accountNumber = parser.getValueByLabel("Account");
            		String symbol = parser.getValueByLabel("Fut Code");
            		String description = parser.getValueByLabel("Contract Description");
            		String putCall = parser.getValueByLabel("Put/Call");
            		float strike = Float.parseFloat(parser.getValueByLabel("Strike"));
              		// Net Qty must be an integer string. A decimal value makes parseInt throw, and
              		// the row is logged and skipped.
              		int netQty = Integer.parseInt(parser.getValueByLabel("Net Qty"));
              		String lastTradingDateStr = parser.getValueByLabel("LT Date");
              		String expirationDateStr = parser.getValueByLabel("Expiration Date");
              		String maturityStr = parser.getValueByLabel("Maturity");
              		
            		// The match is reversed compared with parseFile: a configured account that
            		// contains the trimmed row value counts, so a short row value can match a
            		// longer account.
            		boolean accountMatches = false;
            		for (String account : accountsArr) {
            			accountMatches = accountMatches || account.contains(accountNumber.trim());
            		}
            		// Rows with zero net quantity are skipped, so flat positions never appear in
            		// either map.
            		if (!accountMatches || netQty == 0) {
            			continue;
            		}
            		
              		// A positive strike marks the row as an option. A zero or negative strike
              		// sends it to the futures branch.
              		if (strike > 0.0f) {
              			//process option
              			boolean isCall = putCall.trim().equals("C");
						OptionPeriodType periodType = OptionPeriodType.Monthly;
						
						BaseAsset optionBaseAsset = null;
	            		if (symbol != null && symbol.trim().length() > 0) {
	                		for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
	                			if (baseAsset.getBloombergOptPrefix().equals(symbol)) {
	                				optionBaseAsset = baseAsset;
	                				break;
	                			}
	                		}
		            	}
						// NK always goes through the TT search, even after a prefix match, so a TT
						// symbol match can replace the prefix result.
						if (optionBaseAsset == null || symbol.equals("NK")) {
							for (BaseAsset baseAsset : TTBaseAssetExtension.ttExtensions.keySet()) {
								String optionSymbolTT = TTBaseAssetExtension.ttExtensions.get(baseAsset).getOptionSymbol();
								if (optionSymbolTT != null) {
									if (optionSymbolTT.equals(symbol)) {
										optionBaseAsset = baseAsset;
										break;
									} else if (optionSymbolTT.contains(symbol)) {
										optionBaseAsset = baseAsset;
									}
								}
							}
						}
	            		if (optionBaseAsset == null) {
	            			optionBaseAsset = baseAssetMap.get(symbol);
	            		}
	            		// An NI symbol whose description contains "OSE NIK" is moved from the SGX
	            		// Nikkei to the Osaka Nikkei.
	            		if (optionBaseAsset == TABaseAsset.NIKKEI255_SGX && symbol.equals("NI") && description.contains("OSE NIK")) {
	            			optionBaseAsset = TABaseAsset.NIKKEI255_OSAKA;
	            		}
						if (optionBaseAsset == null && symbol.equals("SPX")) {
							optionBaseAsset = TABaseAsset.MINISP;
							netQty *= 2;
						}
						// Unlike parseFile, a TAIEX description overrides any base asset found
						// earlier. The weekly period is set only when a "TFX TAIEX W" or "EUX
						// TAIEX W" tag is present; otherwise it stays Monthly.
						if (description.contains("TFX TAIEX") || description.contains("EUX TAIEX")) {
							optionBaseAsset = TABaseAsset.TAIEX;
							int index = description.indexOf("TFX TAIEX W");
							if (index == -1) {
								index = description.indexOf("EUX TAIEX W");
							}
							if (index > -1) {
								int weekIndex = Integer.parseInt(description.substring(index + 11, index + 12));
								if (weekIndex > 2) {
									weekIndex--;
								}
								periodType = OptionPeriodType.getByIndex(weekIndex);
							}
						}
						
						// scale strikes to the market's units
						if (optionBaseAsset == TABaseAsset.NIKKEI255_OSAKA || optionBaseAsset == TABaseAsset.NIKKEI255_SGX) {
							// Here both Nikkei assets are scaled by 100, whereas parseFile scales
							// only the Osaka one.
							strike *= 100f;
						}
	            		boolean foundTradable = false;
	            		if (optionBaseAsset != null) {
	                		OptionsMarket market = marketsManager.getOptionsMarket(optionBaseAsset);
	                		if (market != null) {
	                			DateTime expirationDate = null;
	                			// The expiration date is tried as day-first, then year-first if
	                			// that throws. Maturity is used only when Expiration Date is
	                			// blank. If both are blank, the option goes to the unknown map.
	                			if (expirationDateStr.trim().length() > 0) {
		            				try {
		            					expirationDate = new DateTime(DateUtils.stringToDate("dd/MM/yyyy", expirationDateStr));
		            				} catch (Exception e) {
		            					expirationDate = new DateTime(DateUtils.stringToDate("yyyy-MM-dd", expirationDateStr));
		            				}
	            				}
	                			if (expirationDate == null && maturityStr.trim().length() > 0) {
		            				try {
		            					expirationDate = new DateTime(DateUtils.stringToDate("dd/MM/yyyy", maturityStr));
		            				} catch (Exception e) {
		            					expirationDate = new DateTime(DateUtils.stringToDate("yyyy-MM-dd", maturityStr));
		            				}
	            				}
	                			if (expirationDate != null) { 
		                			// The strike group is looked up by the enum constant's name(),
		                			// whereas parseFile passes Month.getName().
		                			Month month = Month.fromId(expirationDate.getMonthOfYear());
		                			StrikeGroup sg = market.getStrikeGroupByPeriod(month.name(), expirationDate.getYear(), periodType);
		                			if (sg != null) {
		                				Strike st = sg.getStrike(strike);
		            					if (st == null && optionBaseAsset == TABaseAsset.FTSE) {
		            						st = sg.getStrike(strike * 100);
		            					}
		                				if (st != null) {
		                					StockOption option = isCall ? st.getCall() : st.getPut();
					                        if (option != null) {
					                        	// netQty is added as is, with only the SPX doubling
					                        	// possibly applied.
					                        	positionsMap.put(option, positionsMap.get(option) + netQty);
					                        	foundTradable = true;
					                        }
	            			
		                				}
		                			}
	                			}
	                		}
	            		}
	            		if (!foundTradable) {
		            		log.error("Could not find tradable for option " + symbol + ", description=" + description);
		            		UnrecognizedTradable ut = new UnrecognizedTradable(description);
		            		unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + netQty);
              			}
              			
              		} else {
              			//process future
              			BaseAsset futureBaseAsset = null;
                		// The future base asset is resolved in this order: futures prefix, exact
                		// TT future symbol, baseAssetMap, TAIEX description, then the four fixed
                		// currency symbols below.
                		for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
                			if (baseAsset.getBloombergFutPrefix().trim().equals(symbol)) {
                				futureBaseAsset = baseAsset;
                				break;
                			}
                		}
                		if (futureBaseAsset == null) {
                			for (BaseAsset baseAsset : TTBaseAssetExtension.ttExtensions.keySet()) {
                				String futureSymbolTT = TTBaseAssetExtension.ttExtensions.get(baseAsset).getFutureSymbol();
    							if (futureSymbolTT != null && futureSymbolTT.equals(symbol)) {
    								futureBaseAsset = baseAsset;
    								break;
    							}
                			}
            			}
                		if (futureBaseAsset == null) {
                			futureBaseAsset = baseAssetMap.get(symbol);
                		}
                		if (futureBaseAsset == null && (description.contains("TFX TAIEX") || description.contains("EUX TAIEX"))) {
                			futureBaseAsset = TABaseAsset.TAIEX;
                		}
                		if (futureBaseAsset == null) {
                			if (symbol.equals("C1")) {
                				futureBaseAsset = TABaseAsset.CADUSD;
                			} else if (symbol.equals("J1")) {
                				futureBaseAsset = TABaseAsset.JPYUSD;
                			} else if (symbol.equals("NE")) {
                				futureBaseAsset = TABaseAsset.NZDUSD;
                			} else if (symbol.equals("E1")) {
                				futureBaseAsset = TABaseAsset.CHFUSD;
                			}
                		}
                		
	            		boolean foundTradable = false;
	            		if (futureBaseAsset != null) {
	                		FutureMarket market = marketsManager.getFutureMarket(futureBaseAsset);
	                		if (market != null) {
	                			DateTime lastTradeDate = null;
	                			// The future is chosen by the month and year of the LT Date
	                			// column, parsed day-first, then year-first if that throws.
	                			if (lastTradingDateStr.trim().length() > 0) {
		            				try {
		            					lastTradeDate = new DateTime(DateUtils.stringToDate("dd/MM/yyyy", lastTradingDateStr));
		            				} catch (Exception e) {
		            					lastTradeDate = new DateTime(DateUtils.stringToDate("yyyy-MM-dd", lastTradingDateStr));
		            				}
	            				}
	                			Month month = Month.fromId(lastTradeDate.getMonthOfYear());
	                			Future future = market.getFutureForMonthAndYear(month.name(), lastTradeDate.getYear());
	            				if (future != null) {
	            					positionsMap.put(future, positionsMap.get(future) + netQty);
	            					foundTradable = true;
	            				}
	                		}
	            		}
	            		if (!foundTradable) {
		            		log.error("Could not find tradable for future " + symbol + ", description=" + description);
		            		UnrecognizedTradable ut = new UnrecognizedTradable(description);
		            		unknownTradablesMap.put(ut, unknownTradablesMap.get(ut) + netQty);
              			}
					}
	              		
              	} catch (Exception e) {
              		// Unlike the stock parser, the row failure is logged together with its
              		// exception.
              		log.error("Could not parse line " + Arrays.toString(line), e);
            	}

           }
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		//print parsed positions
		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}



	/**
	 * Connects with the primary server's settings to the given remote directory and copies
	 * fileName to outputLocation. Errors go to the caller.
	 */
	private static void downloadFtp(String fileName, String outputLocation, String directory) throws Exception {
		com.dorrovan.mmm.utils.ftp.FTPClient ftpClient = new com.dorrovan.mmm.utils.ftp.FTPClient(domain, user, password, directory);
		ftpClient.connect();
		log.info("Retrieving file - " + fileName + " - at - " + outputLocation);
		ftpClient.getFile(fileName, outputLocation);
	}

	/**
	 * Same as downloadFtp, but with the second server's settings.
	 */
	private static void downloadBarakFtp(String fileName, String outputLocation, String directory) throws Exception {
		FTPClient ftpClient = new FTPClient(barakDomain, barakUser, barakPassword, directory);
		ftpClient.connect();
		log.info("Retrieving file - " + fileName + " - at - " + outputLocation);
		ftpClient.getFile(fileName, outputLocation);
	}

	private static String getLastTradingDayStr(String dateFormat) {

		// The first configured base asset decides the settlement model and so the date. An empty
		// list makes the index lookup throw.
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(GlobalProperties.getInstance().getBaseAssets()[0]);
		return getLastTradingDayStr(baseAsset, dateFormat);

	}
	/**
	 * Formats the last business day according to the settlement model of the given base asset.
	 */
	private static String getLastTradingDayStr(BaseAsset baseAsset, String dateFormat) {

		// A base asset without a settlement model falls back to one day back.
		int daysDiffFromLastBusinessDay = 1;
		SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
		if (settlementMarketModel != null) {
			daysDiffFromLastBusinessDay = settlementMarketModel.getLastBusinessDayDaysDiff();
		}

		// The date is midnight of the current market time minus the day difference. For example, a
		// difference of 3 from a Monday gives the previous Friday.
		Date lastBusinessDay = new DateMidnight(MarketTimeManager.instance.getMarketTime()).minusDays(daysDiffFromLastBusinessDay).toDate();

		return DateUtils.dateToString(lastBusinessDay, dateFormat);

	}

}
