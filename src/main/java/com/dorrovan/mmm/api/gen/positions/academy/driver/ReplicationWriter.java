/*
 * Keeps driver positions in a map of maps and rewrites them to a text file in the working
 * directory on a timer. The constructor schedules a task on the shared GlobalTimer that calls
 * writeToFile every 5000 ms, starting 5000 ms after construction. Each write hands the incoming
 * position and this same map to ReplicationAgent.getOldPosition, so the timer thread reads
 * whatever that call has put there. stopAll releases the task so the file stops being rewritten.
 */
package com.dorrovan.mmm.api.gen.positions.academy.driver;

import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReplicationWriter {
	private static final Logger log = Logger.getLogger(ReplicationWriter.class);
	/**
	 * Outer map values are inner maps of DriverPosition; writeToFile only walks the values of both
	 * levels, so the keys never reach the file.
	 */
	private Map<String, Map<String, DriverPosition>> positions = new HashMap<String, Map<String, DriverPosition>>();
	/**
	 * The path is fixed when the object is built, e.g. the working directory followed by the
	 * separator and replication.dat.
	 */
	private String fileLocation = System.getProperty("user.dir") + File.separator + "replication.dat";
	private ScheduledTask scheduldTask = new ScheduledTask() {

		@Override
		public void onTimer() {
			writeToFile();
		}
	};

	/**
	 * Scheduling starts inside the constructor, so every new instance begins rewriting the same
	 * file path until stopAll is called.
	 */
	public ReplicationWriter() {
		// write to file periodically
		GlobalTimer.getInstance().scheduleTask(scheduldTask, 5000, 5000);
	}

	public void stopAll() {
		if (scheduldTask != null) {
			GlobalTimer.getInstance().releaseTask(scheduldTask);
		}
	}

	public void write(DriverPosition driverPosition) {
		ReplicationAgent.getOldPosition(driverPosition, this.positions);

	}

	/**
	 * Opens the file with append false, so each tick replaces the whole file with one line per
	 * position, fields joined by "@@@" and ending with isCall; a null currency, exchange or enum
	 * field is written as the text null.
	 */
	private void writeToFile() {
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileLocation, false));
			for (Map<String, DriverPosition> driverPositionMap : positions.values()) {
				for (DriverPosition driverPosition : driverPositionMap.values()) {
					bufferedWriter.write(
							driverPosition.getAccountNumber() + "@@@" 
									+ driverPosition.getId() + "@@@"
									+ driverPosition.getStartAmount()+ "@@@"
									+ driverPosition.getAmountDoneToday() + "@@@"
									+ driverPosition.getSymbol() + "@@@"
									+ driverPosition.getBaseAsset() + "@@@" 
									+ driverPosition.getBasePrice() + "@@@"
									+ (driverPosition.getCurrency() != null ? driverPosition.getCurrency() : "null") + "@@@" 
									+ (driverPosition.getExchange() != null ? driverPosition.getExchange() : "null") + "@@@"
									+ (driverPosition.getCurrency() != null ? driverPosition.getCurrency() : "null") + "@@@" 
									+ (driverPosition.getExchange() != null ? driverPosition.getExchange() : "null") + "@@@"
									+ driverPosition.getExpirationDate()+ "@@@"
									+ driverPosition.getStrike()+ "@@@" 
									+ driverPosition.getName()+ "@@@"
									+ (driverPosition.getTradableType() != null ? driverPosition.getTradableType().name() : "null") + "@@@"
									+ (driverPosition.getCashInstrumentType() != null ? driverPosition.getCashInstrumentType().name() : "null") + "@@@"
									+ driverPosition.getTotalActivitySum() + "@@@"
									+ driverPosition.isCall() + "\n"
					);
				}
			}
			// Close happens only when every write succeeded; an IOException is logged and the next
			// tick rewrites the file again.
			bufferedWriter.flush();
			bufferedWriter.close();
		} catch (IOException e) {
			log.error("exception while writing to file", e);
		}
	}
}
