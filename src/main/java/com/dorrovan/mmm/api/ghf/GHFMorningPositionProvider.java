/*
 * Downloads a daily CSV position report over SFTP for one base asset and turns it into net
 * positions per future. getMorningPosition first builds the file name from that asset's last
 * trading day and fetches it into a local folder. It then reads each row by its header label. Rows
 * of the configured account with type FUT are matched to a base asset, then to a Future by
 * delivery month and year, and long minus short is summed per Future. Rows that match nothing are
 * summed per UnrecognizedTradable, and rows that fail to parse are logged and skipped.
 */
package com.dorrovan.mmm.api.ghf;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.entity.Future;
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
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.ftp.SFTPClient;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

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

public class GHFMorningPositionProvider {
	private final static Logger log = Logger.getLogger(GHFMorningPositionProvider.class);

	/**
	 * Connection settings and the account are read from GlobalProperties once, when the class
	 * loads; downloadFtp uses the connection settings and parseLine uses the account.
	 */
	private static final String domain = GlobalProperties.getInstance().getGHFFTPHost();
	private static final String user = GlobalProperties.getInstance().getGHFFTPUser();
	private static final int port = GlobalProperties.getInstance().getGHFFTPPort();
	private static final String password = GlobalProperties.getInstance().getGHFFTPPassword();
	private static final String directory = GlobalProperties.getInstance().getGHFFTPDirectory();
	private static final String account = GlobalProperties.getInstance().getGHFAccount();
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private static final String directoryName = "ghfpos/"; // where to save the downloaded files.

	/**
	 * Maps contract codes straight to base assets. parseLine checks it after the prefix search, so
	 * an entry here overrides a prefix match.
	 */
	private static Map<String, BaseAsset> nameToBaseAsset = new HashMap<>();

	static {
		nameToBaseAsset.put("F1U", TABaseAsset.F1U);
		nameToBaseAsset.put("NLXNI", TABaseAsset.EURIBOR_NLX);
		nameToBaseAsset.put("BCO", TABaseAsset.CRUDE_OIL_BRENT_ICE);
		nameToBaseAsset.put("NBZ", TABaseAsset.CRUDE_OIL_BRENT);
	}

	/**
	 * Pattern for the date part of the file name: four-digit year, then two-digit month and day.
	 */
	private static final String dateFormat = "yyyyMMdd";

	public GHFMorningPositionProvider() {

	}

	/**
	 * Download comes first, then parsing; exceptions from either step reach the caller.
	 */
	public static MorningPositionResult getMorningPosition(MarketsManager marketsManager, BaseAsset baseAsset)
			throws Exception {
		File file = downloadFile(baseAsset);

		return parseFile(file, marketsManager);
	}

	private static File downloadFile(BaseAsset baseAsset) throws Exception {

		String fileName = "ecmir14" + "ACME" + "_" + getLastTradingDayStr(baseAsset) + ".csv";
		String outputLocation = directoryName + fileName;
		File outputDir = new File(directoryName);
		// mkdir makes only this one folder and its result is not checked; a failure shows up later
		// as the missing-file exception.
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}

		downloadFtp(fileName, outputLocation);

		File file = new File(outputLocation);
		// Covers a download that returns without producing the file; errors thrown inside
		// downloadFtp propagate before this check.
		if (!file.exists()) {
			throw new PlatformException("Could not download GHF morning position file from ftp, name=" + fileName);
		}
		return file;
	}

	private static MorningPositionResult parseFile(File file, MarketsManager marketsManager)
			throws BiffException, IOException {
		// create supplies the starting value 0 for a key seen first, so the get-plus-amount
		// updates in parseLine can sum into it.
		Map<Tradable, Integer> positionsMap = new LazyMap<Tradable, Integer>() {
			@Override
			protected Integer create(Tradable key) {
				return 0;
			}
		};
		Map<MorningPositionResult.UnrecognizedTradable, Integer> unknownTradablesMap = new LazyMap<MorningPositionResult.UnrecognizedTradable, Integer>() {
			@Override
			protected Integer create(MorningPositionResult.UnrecognizedTradable key) {
				return 0;
			}
		};
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			// LabeledCSVParser takes the first line as column labels, which getValueByLabel in
			// parseLine relies on.
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String[] line;
			while ((line = parser.getLine()) != null) {
				parseLine(marketsManager, positionsMap, unknownTradablesMap, parser, line);
			}
		} finally {
			// The stream is closed even if reading throws; per-line errors never reach here
			// because parseLine catches them.
			if (fileInputStream != null)
				fileInputStream.close();
		}

		// Logs each matched future with its summed net position.
		for (Tradable tradable : positionsMap.keySet()) {
			Integer pos = positionsMap.get(tradable);
			log.error(tradable.getName() + " = " + pos);
		}

		return new MorningPositionResult(positionsMap, unknownTradablesMap);
	}

	private static void parseLine(MarketsManager marketsManager, Map<Tradable, Integer> positionsMap,
			Map<UnrecognizedTradable, Integer> unknownTradablesMap, LabeledCSVParser parser, String[] line) {
		try {
			String accountNumber = parser.getValueByLabel("Account");
			String contract = parser.getValueByLabel("Contract");
			String type = parser.getValueByLabel("Type");
			String delivery = parser.getValueByLabel("Delivery");
			// Long and Short are parsed as floats and rounded to the nearest int, so Long "3.0"
			// and Short "5" give an amount of -2.
			int longAmount = Math.round(Float.parseFloat(parser.getValueByLabel("Long")));
			int shortAmount = Math.round(Float.parseFloat(parser.getValueByLabel("Short")));
			int amount = longAmount - shortAmount;

			boolean foundTradable = false;
			// Only lines of the configured account are used
			if (account.equals(accountNumber.trim())) {
				// Any other type, or a null contract, goes to the else branch below.
				if (type.equals("FUT") && null != contract) {
					BaseAsset futureBaseAsset = null;
					// The first base asset whose trimmed prefix equals the contract wins.
					for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
						if (baseAsset.getBloombergFutPrefix().trim().equals(contract)) {
							futureBaseAsset = baseAsset;
							break;
						}
					}
					for (String baseAssetName : nameToBaseAsset.keySet()) {
						if (contract.equals(baseAssetName)) {
							futureBaseAsset = nameToBaseAsset.get(baseAssetName);
							break;
						}
					}

					// Delivery is split on "-". The first part goes to Month.fromString, and the
					// second is added to 2000, so 25 gives 2025. A missing part throws, and the
					// catch below skips the whole line.
					String[] deliverySplit = delivery.split("-");
					String month = Month.fromString(deliverySplit[0]).getName();
					int year = 2000 + Integer.parseInt(deliverySplit[1]);
					// If the base asset, its market or the month-year future is missing,
					// foundTradable stays false and the line counts as unrecognized.
					if (null != futureBaseAsset) {
						FutureMarket futureMarket = marketsManager.getFutureMarket(futureBaseAsset);
						if (null != futureMarket) {
							Future future = futureMarket.getFutureForMonthAndYear(month, year);
							if (null != future) {
								// Nets this line with earlier lines for the same future.
								positionsMap.put(future, positionsMap.get(future) + amount);
								foundTradable = true;
							}
						}
					}

					if (!foundTradable) {
						log.error("Could not find derivative with Name " + contract);
						UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(contract + delivery);
						unrecognizedTradable.tradableType = TradableType.future;
						// baseAsset can be null here when the contract matched neither lookup.
						unrecognizedTradable.baseAsset = futureBaseAsset;
						unrecognizedTradable.month = month;
						unrecognizedTradable.year = year;
						unknownTradablesMap.put(unrecognizedTradable,
								unknownTradablesMap.get(unrecognizedTradable) + amount);
					}
				} else {
					// Rows of another type are recorded by contract plus delivery only, with no
					// type, base asset, month or year.
					log.error("Could not find derivative with Name " + contract + ", type=" + type);
					UnrecognizedTradable unrecognizedTradable = new UnrecognizedTradable(contract + delivery);
					unknownTradablesMap.put(unrecognizedTradable,
							unknownTradablesMap.get(unrecognizedTradable) + amount);
				}
			}
		} catch (Exception e) {
			// Any exception in one row, such as a missing column, a bad number or a bad delivery,
			// is logged and only that row is dropped.
			log.error("Could not parse line " + Arrays.toString(line), e);
		}
	}

	/**
	 * If connect throws, the exception propagates and disconnect is not called. Once connected,
	 * disconnect runs even if getFile throws.
	 */
	private static void downloadFtp(String fileName, String outputLocation) throws Exception {
		SFTPClient ftpClient = new SFTPClient(domain, user, password, port, directory);
		ftpClient.connect();
		try {
			log.info("Retrieving file - " + fileName + " - at - " + outputLocation);
			ftpClient.getFile(fileName, outputLocation);
		} finally {
			ftpClient.disconnect();
		}
	}

	/**
	 * Counts days back from midnight of the market time, one by default or the settlement model's
	 * diff if present. These are calendar days, so a diff of 3 on a Monday gives the previous
	 * Friday.
	 */
	private static String getLastTradingDayStr(BaseAsset baseAsset) {
		int daysDiffFromLastBusinessDay = 1; // Default is yesterday
		SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance()
				.getSettlementMarketModel(baseAsset);
		if (settlementMarketModel != null) {
			daysDiffFromLastBusinessDay = settlementMarketModel.getLastBusinessDayDaysDiff();
		}
		Date lastBusinessDay = new DateMidnight(MarketTimeManager.instance.getMarketTime())
				.minusDays(daysDiffFromLastBusinessDay).toDate();
		return DateUtils.dateToString(lastBusinessDay, dateFormat);
	}

}
