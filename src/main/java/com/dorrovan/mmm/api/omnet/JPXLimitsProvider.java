/*
 * Reads a CSV limits file from a fixed directory and copies per-base-asset order size and net
 * position limits into the running guards profile. getJPXLimits checks that the file exists and
 * hands it to parseLimitsFile. parseLimitsFile matches each row to a base asset and then to a
 * futures or options outstanding position, updating any value that differs. When something
 * changed, saveOrUpdateProfileToDB writes the profile through a Hibernate session factory that is
 * built and closed on every call. A bad row is logged and skipped, and top-level failures are
 * logged rather than thrown.
 */
package com.dorrovan.mmm.api.omnet;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.GuardsProfile;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

/**
 * This class reads the JPX limits file and applies its limits to the guards
 * profile. When a limit has changed, the profile is saved to the DB.
 */
public class JPXLimitsProvider {
	private static final Logger log = Logger.getLogger(JPXLimitsProvider.class);
	private static final String directoryName = "C:/cygwin/home/trader/etc/";
	
	/**
	 * Catches every exception, including a missing file and a failed DB save, so callers never see
	 * a failure.
	 */
	public static void getJPXLimits() {
		try {
			String filePrefix = "ExampleFirmLTD-0000000-sdma-CMAExample_10.134.210.52.csv";
			String fileName = directoryName + filePrefix;
			
			File file = new File(fileName);
			if (!file.exists()) {
				throw new PlatformException("Could not download JPX limits file from SSH, fileName="+fileName);
			}
			parseLimitsFile(file);
		} catch (Exception e) {
			log.error("Error getting JPX limits from SSH: "+e.getMessage());
		} 
	}
	
	private static void parseLimitsFile(File file) throws BiffException, IOException {
		FileInputStream fileInputStream = null;
		try {
			// When no guards profile is loaded, the method returns before the file is opened.
			GuardsProfile guardsProfile = SettingsLoader.getInstance().getRunner().getGuardsProfile();
			if (guardsProfile == null) {
				return;
			}
			
			// Set once any limit differs; the profile is saved at most once, after all rows are
			// read.
			boolean shouldSaveToDB = false;
			fileInputStream = new FileInputStream(file);
			// LabeledCSVParser treats the first line as column labels, so getValueByLabel reads
			// the named column of the current row.
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					String baseAssetCode = parser.getValueByLabel("PLATFORM_PRODUCT_NAME");
					String instrumentType = parser.getValueByLabel("INSTRUMENT_TYPE");
					String limitType = parser.getValueByLabel("NE_LIMIT_TYPE");
					int limitValue = Integer.parseInt(parser.getValueByLabel("LIMIT_VALUE"));
					// The product name column must hold an integer id; a non-numeric value throws
					// and lands in the row catch.
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(Integer.parseInt(baseAssetCode));
					if (baseAsset == null) {
						log.error("Unknown base asset code in limits file from SSH. Code: "+baseAssetCode);
						continue;
					}
					// Instrument types are matched exactly ("FUTURE", "OPTION"), while limit types
					// accept both upper case and camel case spellings.
					if (instrumentType.equals("FUTURE")) {
						FuturesLowLevelSettings futureSettings = guardsProfile.getFuturesLowLevelSettings();
						for (OutStandingPosition outStandingPosition : futureSettings.getOutstandingPositions()) {
							if (outStandingPosition.getBaseAssetInstance().equals(baseAsset)) {
								if (limitType.equals("ORDERSIZEQTY") || limitType.equals("OrderSizeQty")) {
									Integer maxSingleOrder = outStandingPosition.getMaxSingleOrder();
									if (maxSingleOrder != limitValue) {
										PlatformUIUtils.reportInfoMsg("Future guard MaxSingleOrder for base asset " +
												baseAsset.getName() + " has changed from " + maxSingleOrder + " to " + limitValue);
										outStandingPosition.setMaxSingleOrder(limitValue);
										// The base asset's guards extension is updated together
										// with the profile entry, so both hold the same value.
										baseAsset.getGuardsExt().futMaxSingleOrder = limitValue;
										shouldSaveToDB = true;
									}
								} else if (limitType.equals("NETPOSITIONQTY") || limitType.equals("NetPositionQty")) {
									Integer maxLongPos = outStandingPosition.getMaxLongPos();
									// A single net position limit sets both the long and short
									// maximums, e.g. a LIMIT_VALUE of 500 gives max long 500 and
									// max short 500.
									if (maxLongPos == null || maxLongPos != limitValue) {
										PlatformUIUtils.reportInfoMsg("Future guard MaxLongPosPerFuture for base asset " +
												baseAsset.getName() + " has changed from " + maxLongPos + " to " + limitValue);
										outStandingPosition.setMaxLongPos(limitValue);
										baseAsset.getGuardsExt().futMaxLongPos = limitValue;
										shouldSaveToDB = true;
									}
									Integer maxShortPos = outStandingPosition.getMaxShortPos();
									if (maxShortPos == null || maxShortPos != limitValue) {
										PlatformUIUtils.reportInfoMsg("Future guard MaxShortPosPerFuture for base asset " +
												baseAsset.getName() + " has changed from " + maxShortPos + " to " + limitValue);
										outStandingPosition.setMaxShortPos(limitValue);
										baseAsset.getGuardsExt().futMaxShortPos = limitValue;
										shouldSaveToDB = true;
									}
								} else {
									log.error("Unknown limit type for future instrument. Type: " + limitType);
								}
								// Only the first position matching the base asset is updated; any
								// later entries for the same asset are left alone.
								break;
							}
						}
					} else if (instrumentType.equals("OPTION")) {
						StockOptionLowLevelSettings optionSettings = guardsProfile.getStockOptionLowLevelSettings();
						for (OutStandingPosition outStandingPosition : optionSettings.getMaxOptionOutStandingPositions()) {
							if (outStandingPosition.getBaseAssetInstance().equals(baseAsset)) {
								if (limitType.equals("ORDERSIZEQTY") || limitType.equals("OrderSizeQty")) {
									Integer maxSingleOrder = outStandingPosition.getMaxSingleOrder();
									if (maxSingleOrder != limitValue) {
										PlatformUIUtils.reportInfoMsg("Option guard MaxSingleOrder for base asset " +
												baseAsset.getName() + " has changed from " + maxSingleOrder + " to " + limitValue);
										outStandingPosition.setMaxSingleOrder(limitValue);
										shouldSaveToDB = true;
									}
								} else if (limitType.equals("NETPOSITIONQTY") || limitType.equals("NetPositionQty")) {
									// For options, the net position limit goes to maxNetPosition,
									// and no guards extension field is touched.
									Integer maxNetPosition = outStandingPosition.getMaxNetPosition();
									if (maxNetPosition == null || maxNetPosition != limitValue) {
										PlatformUIUtils.reportInfoMsg("Option guard MaxLongPosPerFuture for base asset " +
												baseAsset.getName() + " has changed from " + maxNetPosition + " to " + limitValue);
										outStandingPosition.setMaxNetPosition(limitValue);
										shouldSaveToDB = true;
									}
								} else {
									log.error("Unknown limit type for option instrument. Type: " + limitType);
								}
								break;
							}
						}
					} else {
						log.error("Unknown instrument type in limits file from SSH. Type: " + instrumentType);
					}
				} catch (Exception e) {
					// Any exception in a row logs the raw row and moves on to the next one.
					log.error("Could not parse line " + Arrays.toString(line));
				}
			}
			if (shouldSaveToDB) {
				saveOrUpdateProfileToDB(guardsProfile);
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private static SessionFactory createSessionFactory() {
		Configuration config = new AnnotationConfiguration().configure("hibernateSettings.cfg.xml");	
		String dbUrl = GlobalProperties.getInstance().getSql_Db_Url();
		// The placeholder text "schemaName" in the configured URL is swapped for "settings", e.g.
		// ".../schemaName" becomes ".../settings".
		dbUrl = dbUrl.replace("schemaName", "settings");
		config.setProperty("hibernate.connection.url", dbUrl);
		return config.buildSessionFactory();
	}
	
	private static void saveOrUpdateProfileToDB(GuardsProfile guardsProfile) {
		Session session = null;
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = JPXLimitsProvider.createSessionFactory();
			session = sessionFactory.openSession();
			session.beginTransaction();
			session.flush();
			session.saveOrUpdate(guardsProfile);
			session.getTransaction().commit();
		} catch (Exception e) {
			if (session != null) {
				// The transaction is rolled back and the failure is rethrown as fatal, which
				// getJPXLimits then catches and logs.
				session.getTransaction().rollback();
			}
			throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
		} finally {
			if (session != null) {
				session.close();
			}
			// The factory is closed after each save, since a new one is built on every call.
			if (sessionFactory != null) {
				sessionFactory.close();
			}
		}
	}
}
