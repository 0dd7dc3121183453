/*
 * Holds each user's trades of the day in memory and answers position and trade queries from them.
 * Trades enter through addTrade; positions are recomputed on every call by summing signed amounts
 * per tradable. With the backup option on, the constructor first replays the backup file through
 * addTrade if it is recent enough, then schedules a save every five minutes that rewrites the
 * whole file as a timestamp line followed by one serialized trade per line.
 */
package com.dorrovan.mmm.api.gen.trades.server;

import com.dorrovan.mmm.api.gen.trades.interfaces.InDayTradesServerServicesIfc;
import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class InDayTradesServerServicesImpl implements InDayTradesServerServicesIfc {
	
	private static final Logger log = Logger.getLogger(InDayTradesServerServicesImpl.class);
	
	/**
	 * Per-user lists are copy-on-write so queries and the save task can iterate while trades are
	 * appended.
	 */
	private final Map<String, List<InDayTrade>> tradesMap = new ConcurrentHashMap<String, List<InDayTrade>>();
	
	private static final String backupFileName = "inDayTradesServer.backup";
	
	private static final String DELIM = "\n";
	
	public InDayTradesServerServicesImpl(boolean useBackupFile, String backupStartTime) {
		if (useBackupFile) {
			// Loading runs before the save task starts, so no save can overwrite the file before
			// it is read.
			loadFromFile(backupStartTime);
			startSaveToFileTask();
		}
	}
	
	/* implement */
	public List<InDayPosition> getInDayPosition(String user) {
		// Users with no trades get null, not an empty list.
		List<InDayTrade> inDayTrades = getInDayTrades(user);
		if (inDayTrades != null) {
			Map<String, InDayPosition> positionsMap = new HashMap<String, InDayPosition>();
			for (InDayTrade trade: inDayTrades) {
				InDayPosition inDayPosition = positionsMap.get(trade.tradableId);
				if (inDayPosition == null) {
					inDayPosition = new InDayPosition(trade.tradableId);
					positionsMap.put(trade.tradableId, inDayPosition);
				}
				// Each trade adds amount times its side's multiplier; keying by tradable makes
				// several trades on the same id accumulate into one position.
				inDayPosition.netAmount += (trade.amount * trade.side.getMult());
			}
			// List order follows HashMap iteration, not trade order.
			return new ArrayList<InDayPosition>(positionsMap.values());
		} else 
			return null;
	}
	
	/* implement */
	public List<InDayTrade> getInDayTrades(String user) {
		return tradesMap.get(user);
	}
	
	public void addTrade(InDayTrade trade) {
		List<InDayTrade> userTrades;
		// The lock makes look-up and creation one step, so two first trades for a user cannot each
		// create a list and lose one; the add stays outside because the list is itself
		// thread-safe.
		synchronized(tradesMap) {
			userTrades = tradesMap.get(trade.user);
			if (userTrades == null) {
				userTrades = new CopyOnWriteArrayList<InDayTrade>();
				tradesMap.put(trade.user, userTrades);
			}
		}
		userTrades.add(trade);
	}

	private void loadFromFile(String startTime) {
		try {
			File file = new File(backupFileName);
			if (file.exists() == true) {
				String snapshot = FileUtils.readFileToString(file);
				StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
				boolean fromToday = false;
				if (stGen.hasMoreTokens() == true) {
					// The first line holds the epoch millis at which the file was saved.
					long fileTime = Long.parseLong(stGen.nextToken());
					if (startTime == null) {
						fromToday = new DateMidnight(System.currentTimeMillis()).isBefore(fileTime);  //will recover if file is of today
					} else {
						DateTime now = new DateTime(System.currentTimeMillis());
						// startTime is read as hour in characters 0-1 and minute in 3-4, seconds
						// kept from now; with "08:30", a file saved at 08:29:50 is rejected and
						// one saved at 08:31 is replayed.
						Date backupStartDate = now.withHourOfDay(Integer.parseInt(startTime.substring(0, 2))).withMinuteOfHour(Integer.parseInt(startTime.substring(3, 5))).toDate();
						fromToday = backupStartDate.before(new Date(fileTime));
					}
				}
				
				// A stale file is not replayed, and the next save overwrites it.
				if (fromToday == true) {
					while(stGen.hasMoreTokens() == true) {
						String tradeStr = stGen.nextToken();
						InDayTrade trade = InDayTrade.deSerialize(tradeStr);
						addTrade(trade);
					}
				}
			}
		}catch(Exception e) {
			// Read or parse errors are logged and the server starts with whatever trades were
			// loaded before the failure.
			log.error("Could not load trades from file", e);
		}
	}
	
	private void startSaveToFileTask() {
		int fiveMinutes = 300000;
		GlobalTimer.getInstance().scheduleTask(
				new ScheduledTask() {
					@Override
					public void onTimer() {
						saveToFile();
					}
				}, fiveMinutes, fiveMinutes);
	}
	
	private void saveToFile() {
		try {
			StringBuilder sb = new StringBuilder();
			// The timestamp goes first so loadFromFile can judge how fresh the file is.
			sb.append(System.currentTimeMillis()).append(DELIM);
			for (List<InDayTrade> tradeList: tradesMap.values()) {
				for (InDayTrade trade: tradeList) {
					sb.append(trade.serialize()).append(DELIM);
				}
			}
			FileUtils.writeStringToFile(new File(backupFileName), sb.toString());
		}catch(Exception e) {
			log.error("Could not save trades to file", e);
		}
	}

}
