/*
 * Loads one recording's pre-bulk folder into the database by filling in placeholders for the
 * recording id, the daily metadata id and relative atomic change ids. The recording file and the
 * merged daily metadata are inserted on the calling thread, and then one TableZipper thread is
 * started for each of tables 2 to 6. Each zipper merges the per-tradable files in the order of the
 * key file and hands CSV batches of limited size to the shared bulkInserterPool. All zippers and
 * pool tasks share the biStarted and biFinished counters, and insertRecording polls them before it
 * shuts the pool down.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import com.google.common.io.PatternFilenameFilter;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RecordingBulkInsertionManager extends AbstractBulkInsertionManager {
	private static final Logger log = Logger.getLogger(RecordingBulkInsertionManager.class);
	private File atomicChangeIdKey;

	public RecordingBulkInsertionManager(Connection con, File atomicChangeIdKey) {
		super(con);
		this.atomicChangeIdKey = atomicChangeIdKey;
	}

	@Override
	protected void insertRecording(File preBulk, final int recordingId, final int lastAtomicChangeId) throws Exception {
		final MatchReplacer recordingIdReplacer = new MatchReplacer(Pattern.compile("@rid")) {
			@Override
			public String replacement(MatchResult m) {return "" + recordingId;}
		};
		// Turns a relative id into an absolute one: with lastAtomicChangeId 1000, "@acid+7"
		// becomes "1007".
		final MatchReplacer atomicChangeIdReplacer  = new MatchReplacer(Pattern.compile("@acid\\+(\\d+)")) {
			@Override
			public String replacement(MatchResult m) {return "" + (lastAtomicChangeId + Integer.valueOf(m.group(1)));}
		};
		this.biStarted = new AtomicInteger();
		this.biFinished = new AtomicInteger();
		this.bulkInserterPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DatabaseProperties.getInstance().getParallelBulkInserts());
		log.info(DatabaseProperties.getInstance().getDatabaseName() + " " +
				"Inserting " + preBulk.getName() + 
				" with recording Id: " + recordingId + 
				" and lastAtomicChangeId: " + lastAtomicChangeId);
		// 1_DailyMetadata
		File dmOutput = File.createTempFile("1_DailyMetadata.preBulk", ".csv", preBulk);
		BufferedWriter dmOutputWriter = new BufferedWriter(new FileWriter(dmOutput));
		// The temp daily metadata file sits inside preBulk but is a plain file with another name,
		// so this loop passes over it; it only acts on subfolders and on 0_Recording.preBulk.
		for (File file : preBulk.listFiles()) {
			if (file.isDirectory()) {
				BulkInserter.prepareFolder(file);
				final int dailyMetadataId = BulkInserter.getDailyMetadataId(file, recordingId);
				MatchReplacer dailyMetadataIdReplacer = new MatchReplacer(Pattern.compile("@dmid")) {
					@Override
					public String replacement(MatchResult m) {return "" + dailyMetadataId;}
				};
				// Only the first file matching 1_DailyMetadata.preBulk in each folder is used; its
				// lines, with @rid and @dmid filled in, are appended to the single combined file.
				dmOutputWriter.write(MatchReplacer.matchReplaceToString(
						file.listFiles(new PatternFilenameFilter("1_DailyMetadata.preBulk"))[0],
						"\n",
						recordingIdReplacer,dailyMetadataIdReplacer));
			} else if ("0_Recording.preBulk".equals(file.getName()))
				bulkInsertFiles(file,recordingIdReplacer,atomicChangeIdReplacer); // 0_Recording
		}
		dmOutputWriter.flush(); dmOutputWriter.close();
		// The combined daily metadata is inserted on this connection before any zipper thread is
		// started.
		BulkInserter.bulkInsertFile(dmOutput, this.connection);
		int batchSize = DatabaseProperties.getInstance().getBulkInsertSizeMb();
		// Each zipper gets the key file, the configured batch size and the @acid replacer; the
		// five threads share the pool and the counters, but each one builds its own readers.
		new Thread(new TableZipper(preBulk,recordingId,this.connection.getCatalog(),"2_AtomicChange.preBulk",atomicChangeIdKey,batchSize,atomicChangeIdReplacer)).start();
		new Thread(new TableZipper(preBulk,recordingId,this.connection.getCatalog(),"3_Book.preBulk",atomicChangeIdKey,batchSize,atomicChangeIdReplacer)).start();
		new Thread(new TableZipper(preBulk,recordingId,this.connection.getCatalog(),"4_SubatomicChange.preBulk",atomicChangeIdKey,batchSize,atomicChangeIdReplacer)).start();
		new Thread(new TableZipper(preBulk,recordingId,this.connection.getCatalog(),"5_ExchangeTimestamp.preBulk",atomicChangeIdKey,batchSize,atomicChangeIdReplacer)).start();
		new Thread(new TableZipper(preBulk,recordingId,this.connection.getCatalog(),"6_MarketOrder.preBulk",atomicChangeIdKey,batchSize,atomicChangeIdReplacer)).start();

		log.info("Waiting for insertion to finish: " +
				this.bulkInserterPool.getActiveCount() + " left & inserting " + 
				(biStarted.get()-biFinished.get()) + " files");
		// Polls every 500 ms until biFinished has caught up with biStarted, then stops the pool
		// from taking new tasks.
		do {
			Stuff.zzz(500);
		} while (biStarted.get() > biFinished.get());
		this.bulkInserterPool.shutdown();
	}
	
	/**
	 * Builds one table's rows across all tradables in the order of the key file, and cuts the
	 * output into batch files that pool tasks insert into the database named dbName.
	 */
	private class TableZipper implements Runnable {
		private File preBulk;
		private int recordingId;
		private String dbName, tableName;
		private File key;
		private Integer batchSizeMb;
		private Set<MatchReplacer> replacers = new HashSet<MatchReplacer>();
		private TradableReaderManager trm;
		
		public TableZipper(File preBulk, int recordingId,String dbName, String tableName, File key, MatchReplacer... replacers){
			this (preBulk,recordingId,dbName,tableName,key,null,replacers);
		}

		public TableZipper(File preBulk, int recordingId,String dbName, String tableName, File key, Integer batchSizeMb, MatchReplacer... replacers){
			this.preBulk = preBulk;
			this.recordingId=recordingId;
			this.dbName = dbName;
			this.tableName = tableName;
			this.key = key;
			this.batchSizeMb = batchSizeMb;
			Collections.addAll(this.replacers, replacers);
			this.trm = new TradableReaderManager(tableName);
		}

		@Override
		public void run(){
			// This increment stands for the first batch file; each pool task later balances one
			// increment by raising biFinished.
			biStarted.incrementAndGet();
			try {
				for (File file : preBulk.listFiles()) {
					if (file.isDirectory()) {
						final int dailyMetadataId = BulkInserter.getDailyMetadataId(file,recordingId);
						MatchReplacer dailyMetadataIdReplacer = new MatchReplacer(Pattern.compile("@dmid")) {
							@Override
							public String replacement(MatchResult m) {
								return "" + dailyMetadataId;
							}
						};
						// Copying the set for each folder keeps this folder's @dmid replacer out
						// of the shared replacers.
						Set<MatchReplacer> tradableReplacers = new HashSet<MatchReplacer>(replacers);
						tradableReplacers.add(dailyMetadataIdReplacer);
						trm.manageTradableFiles(file,tradableReplacers);
					}
				}
				
				// Each key line reads "relativeAcId:tradableId"; for example, "17:42" appends the
				// rows of tradable 42 whose lines start with "@acid+17,".
				Scanner keyScanner = new Scanner (new FileInputStream(this.key));
				int batch = 0; File outputFile = File.createTempFile(this.tableName + "." + (++batch) + ".", ".csv", preBulk);
				BufferedWriter outputWriter = new BufferedWriter(new FileWriter(outputFile));
				int counter = 0;
				while (keyScanner.hasNext()) {
					counter++;
					String[] split = keyScanner.nextLine().split(":");
					// A tradableId with no reader gives a NullPointerException here, which ends
					// this table's zipping through the handler below.
					String nextRow = trm.getTradableReader(split[1]).read(this.tableName,split[0]);
					// A null row means the tradable has no open scanner for this table, either
					// because its file was empty or because it has been fully read, so nothing is
					// written.
					if (nextRow != null) outputWriter.write(nextRow);
					if ((counter%100000) == 0 && 
							outputFile.length()/1024/1024 > this.batchSizeMb/(batch == 1 ? 5 : 1)) {		// The first .csv is cut at a fifth of this.batchSizeMb
						outputWriter.flush(); outputWriter.close();
						// Run inserter using bulkInserterPool
						final File bulkInsertBatch = outputFile;
						bulkInserterPool.execute(new Runnable() {
							public void run() {
								BulkInserter.bulkInsertFile(bulkInsertBatch, TableZipper.this.dbName);
								biFinished.incrementAndGet();
							}
						});
						outputFile = File.createTempFile(this.tableName + "." + (++batch) + ".", ".csv", preBulk);
						outputWriter = new BufferedWriter(new FileWriter(outputFile));
						// Counts the batch file just opened; this is balanced when that file is
						// later submitted and its task finishes.
						biStarted.incrementAndGet();
					}
				}
				keyScanner.close();
				outputWriter.flush(); outputWriter.close();
				// Run final inserter using bulkInserterPool
				final File bulkInsertBatch = outputFile;
				// The last batch is always submitted, even when no rows were written to it.
				bulkInserterPool.execute(new Runnable() {
					public void run() {
						BulkInserter.bulkInsertFile(bulkInsertBatch, TableZipper.this.dbName);
						biFinished.incrementAndGet();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// The pending batch counted in biStarted will not be submitted.
				biFinished.incrementAndGet();
			} 
		}
	}
	
}
