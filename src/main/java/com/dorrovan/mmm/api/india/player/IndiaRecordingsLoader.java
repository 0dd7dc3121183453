/*
 * Builds a date-ordered list of replayable India market recordings from a directory of month
 * folders, each holding an options CSV and a futures CSV. load scans each month folder once and
 * reads only the date and sym columns. From them it learns which days exist and which symbols
 * trade on each, and it makes one recording per day. loadRows later rereads both files of one
 * recording, keeps the quote rows of its day and returns them in time order. The loader keeps no
 * state between calls, so load and loadRows may be called repeatedly and in any order.
 */
package com.dorrovan.mmm.api.india.player;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class IndiaRecordingsLoader implements RecordingsLoader {

	private static final Logger log = Logger.getLogger(IndiaRecordingsLoader.class);

	/**
	 * Evaluated once, when the class is initialised, so a later change to the configured directory
	 * is not seen by this class.
	 */
	public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory
			(FeedHandlerType.FeedHandlerTypeEnum.India);

	@Override
	public Recording[] load() {
		File dir = new File(recordingsDirectory);
		ArrayList<IndiaRecording> recordings = new ArrayList<>();
		// When the directory is missing or is a plain file, nothing is scanned and load returns an
		// empty array.
		if (dir.exists() && dir.isDirectory()) {
			// Each subdirectory is taken as one month; a plain file here, or a month lacking an
			// options or futures file, is skipped.
			for (File monthDir : dir.listFiles()) {
				if (!monthDir.isDirectory()) {
					continue;
				}
				File[] optionsFiles = monthDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith("options");
					}
				});
				File[] futuresFiles = monthDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith("futures");
					}
				});
				if (optionsFiles == null || optionsFiles.length == 0 || futuresFiles == null || futuresFiles.length == 0) {
					log.error("Missing options or futures recordings of month " + monthDir.getName());
					continue;
				}
				// If several files match a prefix, only the first one listFiles returns is used,
				// and File.listFiles does not specify that order.
				File optionsFile = optionsFiles[0];
				File futuresFile = futuresFiles[0];
				// Nested map of day string, then tradable type, then symbols; the create overrides
				// supply an empty inner map or HashSet for a key not yet present, which is what
				// lets the parsers chain get(date).get(type).add(sym) on the first row of a day.
				Map<String, Map<TradableType, Set<String>>> symbols = new LazyMap<String, Map<TradableType, Set<String>>>() {
					@Override
					protected Map<TradableType, Set<String>> create(String key) {
						return new LazyMap<TradableType, Set<String>>() {
							@Override
							protected Set<String> create(TradableType key) {
								return new HashSet<>();
							}
						};
					}
				};

				// fill up instruments
				parseOptionsFile(optionsFile, symbols, monthDir.getName());
				// Both files fill the same map, so a day found in only one of the two files still
				// yields a recording.
				parseFuturesFile(futuresFile, symbols, monthDir.getName());

				// create recordings
				for (String dateStr : symbols.keySet()) {
					// Each recording keeps both file handles and its raw day string, which
					// loadRows uses later to reread the files and filter rows.
					IndiaRecording recording = new IndiaRecording(optionsFile, futuresFile, dateStr, symbols.get(dateStr));
					recordings.add(recording);
				}
			}
		}
		// Sorting across all months together gives one chronological sequence whatever order
		// listFiles returned the folders in.
		Collections.sort(recordings, new Comparator<IndiaRecording>() {
			@Override
			public int compare(IndiaRecording o1, IndiaRecording o2) {
				return o1.getDate().compareTo(o2.getDate());
			}
		});
		IndiaRecording[] arrRecordings = new IndiaRecording[recordings.size()];
		return recordings.toArray(arrRecordings);
	}

	/**
	 * Records which option symbols appear on each day. A row whose fields can't be read is logged
	 * and skipped. A failure to open or read the file as a whole is logged, and the map keeps the
	 * rows read before it. The stream is closed in finally, and a failing close is ignored.
	 */
	private void parseOptionsFile(File optionsFile, Map<String, Map<TradableType, Set<String>>> symbols, String name) {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(optionsFile);
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					String date = parser.getValueByLabel("date");
					String sym = parser.getValueByLabel("sym");
					String time = parser.getValueByLabel("time");

					symbols.get(date).get(TradableType.option).add(sym);
				} catch (Exception e) {
					log.error("Could not parse line " + Arrays.toString(line));
				}
			}
		} catch (Exception e) {
			log.error("Could not read options recordings of month " + name);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Works like parseOptionsFile but files symbols under the future type and reads no time
	 * column.
	 */
	private void parseFuturesFile(File futuresFile, Map<String, Map<TradableType, Set<String>>> symbols, String name) {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(futuresFile);
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					String date = parser.getValueByLabel("date");
					String sym = parser.getValueByLabel("sym");

					symbols.get(date).get(TradableType.future).add(sym);
				} catch (Exception e) {
					log.error("Could not parse line " + Arrays.toString(line));
				}
			}
		} catch (Exception e) {
			log.error("Could not read futures recordings of month " + name);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The quote rows of one recording day from both files (columns date, sym, time, bid, bidSize,
	 * ask, askSize and an optional ticker), in time order.
	 */
	public List<IndiaRecordingsRow> loadRows(IndiaRecording recording) {
		List<IndiaRecordingsRow> rows = new ArrayList<>();
		parseRows(recording.optionsFile, TradableType.option, recording.dateStr, rows);
		parseRows(recording.futuresFile, TradableType.future, recording.dateStr, rows);
		// Collections.sort is stable, so rows with the same millisecond keep the order they were
		// added in: all option rows of that instant before all future rows, each in file order.
		Collections.sort(rows);
		return rows;
	}

	private void parseRows(File file, TradableType type, String dateStr, List<IndiaRecordingsRow> rows) {
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));
			String[] line;
			while ((line = parser.getLine()) != null) {
				try {
					// Every row of the month file is read and compared, so each call makes a full
					// pass over both files even though it returns a single day.
					if (dateStr.equals(parser.getValueByLabel("date"))) {
						// The ticker column is optional; a null or empty value becomes a null
						// ticker rather than an error.
						String ticker = parser.getValueByLabel("ticker");
						// If any of the four numbers fails Float parsing, the whole row is logged
						// and dropped, not just that field.
						rows.add(new IndiaRecordingsRow(createDate(dateStr, parser.getValueByLabel("time")).getMillis(),
								parser.getValueByLabel("sym"), type, Float.parseFloat(parser.getValueByLabel("bid")),
								Float.parseFloat(parser.getValueByLabel("bidSize")), Float.parseFloat(parser.getValueByLabel("ask")),
								Float.parseFloat(parser.getValueByLabel("askSize")),
								ticker == null || ticker.isEmpty() ? null : Float.valueOf(ticker)));
					}
				} catch (Exception e) {
					log.error("Could not parse line " + Arrays.toString(line));
				}
			}
		} catch (Exception e) {
			log.error("Could not read recording rows of " + file);
		}
	}

	/**
	 * Builds a Joda DateTime in the JVM default time zone. The digits after the dot are read as a
	 * whole count of milliseconds, so the sample time 9:00:00.023 gives hour 9, minute 0, second 0
	 * and 23 ms. A time with no fractional part leaves secondsArr with one entry, and the
	 * resulting index error makes parseRows drop the row.
	 */
	private DateTime createDate(String date, String time) {
		// date: 2013-01-02
		String[] dateArr = date.split("-");

		// time: 9:00:00.023
		String[] timeArr = time.split(":");
		String[] secondsArr = timeArr[2].split("\\.");

		return new DateTime(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]),
				Integer.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]), Integer.parseInt(secondsArr[0]),
				Integer.parseInt(secondsArr[1]));
	}

}
