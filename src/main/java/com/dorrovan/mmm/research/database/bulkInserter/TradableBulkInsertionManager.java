/*
 * Loads a pre-bulk folder one tradable at a time: top-level files are bulk inserted with @rid and
 * @acid filled in, and each tradable subfolder is queued on the pool with its own connection and
 * @dmid replacer. biStarted and biFinished are counted inside each pool task, and insertRecording
 * waits on them before it shuts the pool down.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.database.DataBaseConnection;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class TradableBulkInsertionManager extends AbstractBulkInsertionManager{
	private static final Logger log = Logger.getLogger(TradableBulkInsertionManager.class);
	
	public TradableBulkInsertionManager(Connection con) {
		super(con);
	}

	@Override
	protected void insertRecording(File preBulk, final int recordingId, final int lastAtomicChangeId) {
		MatchReplacer recordingIdReplacer = new MatchReplacer(Pattern.compile("@rid")) {
			@Override
			public String replacement(MatchResult m) {return "" + recordingId;}
		};
		MatchReplacer atomicChangeIdReplacer  = new MatchReplacer(Pattern.compile("@acid\\+(\\d+)")) {
			@Override
			public String replacement(MatchResult m) {return "" + (lastAtomicChangeId + Integer.valueOf(m.group(1)));}
		};
		this.biStarted = new AtomicInteger();
		this.biFinished = new AtomicInteger();
		this.bulkInserterPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DatabaseProperties.getInstance().getParallelBulkInserts());
		log.info("Inserting " + preBulk.getName() + " with recording Id: " + recordingId + " and lastAtomicChangeId: " + lastAtomicChangeId);
		for (File tradableFolder : preBulk.listFiles()) {
			if (tradableFolder.isDirectory()) {
				// Folder preparation and the daily metadata id lookup run on this thread before
				// the folder is queued.
				BulkInserter.prepareFolder(tradableFolder);
				final int dailyMetadataId = BulkInserter.getDailyMetadataId(tradableFolder, recordingId);
				MatchReplacer dailyMetadataIdReplacer = new MatchReplacer(Pattern.compile("@dmid")) {
					@Override
					public String replacement(MatchResult m) {	return "" + dailyMetadataId; }
				};
				// Holds off queuing while as many tasks are active as the pool has core threads,
				// polling every 100 ms, so the folders are not all queued at once.
				while (this.bulkInserterPool.getActiveCount() >= this.bulkInserterPool.getCorePoolSize())
					Stuff.zzz(100);
				log.info("Inserting tradable " + tradableFolder.getName() + " from recordingId " + recordingId + " with dailyMetadataId " + dailyMetadataId);
				insertTradableDirectory(tradableFolder,
						recordingIdReplacer,
						atomicChangeIdReplacer,
						dailyMetadataIdReplacer);
			} else {
				// Non-directory entries are inserted right away on this manager's connection.
				bulkInsertFiles(tradableFolder,recordingIdReplacer,atomicChangeIdReplacer);
			}
		}
		log.info("Waiting for insertion to finish: " +
			this.bulkInserterPool.getActiveCount() + " left & inserting " + 
			(biStarted.get()-biFinished.get()) + " tradables");
		do {
			Stuff.zzz(500);
		} while (biStarted.get() > biFinished.get());
		this.bulkInserterPool.shutdown();
	}

	private void insertTradableDirectory(final File tradableFolder,final MatchReplacer... replacers){
		this.bulkInserterPool.execute(new Runnable() {
			public void run() {
				// Each task opens its own connection so that tradables can be inserted in parallel
				// without sharing one.
				Connection tradableConnection = DataBaseConnection.dbConnect(DatabaseProperties.getInstance());
				try {
					biStarted.incrementAndGet();
					try {
						(new FilesBulkInserter(tradableConnection)).bulkInsertFiles(tradableFolder,replacers);
					} finally {
						biFinished.incrementAndGet();
					}
					// The total shown counts every entry in the parent folder, files and
					// subfolders alike, less one.
					log.info("Finished inserting " + 
							tradableFolder.getName() + 
							". Progress: " + 
							biFinished.get() + 
							" / " + 
							(tradableFolder.getParentFile().listFiles().length - 1));
					tradableConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
}
