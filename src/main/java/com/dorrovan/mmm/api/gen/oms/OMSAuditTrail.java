/*
 * Writes order-event lines to an audit file named for the market date and keeps a running
 * transaction number in a separate file, so the number survives a restart within the same market
 * day. Subclasses supply the file suffix, the header text, the transaction file name and the OMS
 * settings. init reloads the counter from disk. appendLineToFile queues each write on a
 * single-thread executor, which adds the header if the file is new, appends the line and then
 * saves the counter. Because one worker runs the tasks in submission order, lines land in the file
 * in the order they were queued.
 */
package com.dorrovan.mmm.api.gen.oms;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

/**
 * an abstract base class for local logging of order-events.
 *
 */
public abstract class OMSAuditTrail implements OMSAuditTrailIfc {
	private static final Logger log = Logger.getLogger(OMSAuditTrail.class);

	/**
	 * One worker thread serializes all file writes and counter saves, and keeps disk I/O off the
	 * caller's thread.
	 */
	protected ExecutorService saveDealToFileTPExecutor = Executors.newFixedThreadPool(1);
	/**
	 * Starts at 1 and is reset to 1 whenever no saved value matches today's market midnight;
	 * saveTransactionNumber persists whatever value it holds at that moment.
	 */
	protected int transactionNum = 1;
	protected String auditTrailTransactionFilePath;
	/**
	 * Computed once and cached, so the date suffix is fixed at the first write and later
	 * market-date changes do not switch files for this instance.
	 */
	protected String filePath = null;

	protected abstract String getAuditTrailFilePathSuffix(Date date);
	protected abstract String getHeadlines();
	protected abstract void initOmsSettings(OMS oms);
	protected abstract String getTransactionFileName();
	

    public OMSAuditTrail(){
        // An abstract method is called from the constructor, before subclass fields are
        // initialized, so getTransactionFileName must not depend on subclass state.
        auditTrailTransactionFilePath = GlobalProperties.getInstance().getAuditTrailTransactionFilePath()+ getTransactionFileName();
    }
	
	protected String getFilePath(){
		if (filePath == null){
			
			// get the market date to add to the suffix of the file
			Date date = new DateMidnight(MarketTimeManager.instance.getMarketTime()).toDate();
			// get the base path for this system
			String auditTrailPath = GlobalProperties.getInstance().getAuditTrailPath();
			
			// get the suffix from the specific OMS inherent class
			filePath = auditTrailPath + getAuditTrailFilePathSuffix(date);
		}
		return filePath;
	}

	@Override
	public void init(OMSType omsType){   
		// The OMS type is not used; only the saved counter is loaded.
		transactionNum = loadTransactionNumFromFile();
	}
	
	/**
	 * The file holds "<midnight millis>::<number>"; for "M::42" this returns 42 only when M equals
	 * today's market midnight. A missing file, a different date, or a read or parse failure
	 * (including an empty file, whose null line throws) all yield 1.
	 */
	protected int loadTransactionNumFromFile() {
		try {
			File file = new File(auditTrailTransactionFilePath);

			if (!file.exists()){
				return 1;
			}
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			String line = bufferedReader.readLine();

			String[] split = line.split("::");

			//Get the date saved in the file and compare with today's market midnight
			long millis = new DateMidnight(MarketTimeManager.instance.getMarketDateTime()).getMillis();
			if (Long.parseLong(split[0]) != millis){
				bufferedReader.close();
				return 1;
			}else {
				bufferedReader.close();
				return Integer.parseInt(split[1]);
			}

		} catch (Exception e) {
			log.error("Failed reading Audit Trail transaction number from file " + auditTrailTransactionFilePath + ": "
					+ e.getMessage());
		}
		return 1;
	}
	
	protected void saveTransactionNumber() {
		try {
			//Write today's midnight and the new transactionNum
			File file = new File(auditTrailTransactionFilePath);

			if (!file.exists()){
				file.createNewFile();
			}
			// The file is overwritten rather than appended, so it always holds a single line.
			DateMidnight dateMidnight = new DateMidnight(MarketTimeManager.instance.getMarketDateTime().getMillis());
			BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file, false));
			fileWriter.write("" + dateMidnight.getMillis() + "::" + transactionNum);
			fileWriter.close();

		} catch (Exception e) {
			log.error("Failed writing Audit Trail transaction number to file " + auditTrailTransactionFilePath + ": "
					+ e.getMessage());
		}
	}

	protected void appendLineToFile(final String line) {
		saveDealToFileTPExecutor.submit(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				File file;
				try {
					file = new File(getFilePath());
					// Creates any missing parent directories before the first write of the day.
					file.getParentFile().mkdirs();

					boolean appendHeadlines = false;

					// If this doesn't exist then add the headline
					if (!file.exists())
					{
						// The header is written only when this task created the file, so an
						// existing file never gets a second header.
						appendHeadlines = file.createNewFile();
					}

					BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file, true));
					if (appendHeadlines)
					{
						fileWriter.write(getHeadlines());
					}
					// The line is written as given, so callers must include their own line
					// separator.
					fileWriter.write(line);
					fileWriter.close();

					// Runs on the worker thread after the line is written, so the saved counter
					// reflects the value at the time the task runs.
					saveTransactionNumber();
				} catch (Exception e) {
					// The returned Future is discarded, so logging here is the only trace of a
					// failed write.
					log.error("Could not save deal to local file", e);
				}
				return null;
			}
		});
	}
}
