/*
 * Bulk inserts preBulk files in two stages. MatchReplacer first rewrites each file on the
 * preparation pool. Then a single insert thread inserts the output through
 * BulkInserter.bulkInsertFile, which deletes it on success. The started and finished counters let
 * bulkInsertFiles wait until each submitted file is handled before it shuts both pools down, so an
 * instance serves one bulkInsertFiles call.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.database.DatabaseProperties;
import com.dorrovan.mmm.utils.saver.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class FilesBulkInserter {


    private static final Logger log = Logger.getLogger(FilesBulkInserter.class);

    private ExecutorService prepareFileExecutor = Executors.newFixedThreadPool(DatabaseProperties.getInstance().getParallelBulkInserts());

    /**
     * One thread, so at most one BULK INSERT runs at a time on the shared connection.
     */
    private ThreadPoolExecutor bulkInsertFileExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    private Connection connection;

    /**
     * started rises when a file is submitted, and finished rises when that file has been inserted
     * or has failed, so equal counts mean no file is pending.
     */
    private AtomicInteger startedInsertion = new AtomicInteger();

    private AtomicInteger finishedInsertion = new AtomicInteger();

    public FilesBulkInserter(Connection connection) {
        this.connection = connection;
    }

    /**
     * inserts all the files from a given directory, or a single given file, into the data base
     *
     * @param files
     * @param replacers
     */
    public void bulkInsertFiles(File files, MatchReplacer... replacers){
        if(files.isDirectory()) {
            for ( File file : FileUtils.getRelevantExtensionFiles(files, ".preBulk"))
                bulkInsertFile(file, replacers);
        }else{
            bulkInsertFile(files, replacers);
        }
        // Waits until the counters match and the insert thread is idle. Both pools are then shut
        // down, so later submissions are rejected.
        while (startedInsertion.get() > finishedInsertion.get() || bulkInsertFileExecutor.getActiveCount() != 0)
            Stuff.zzz(100);
        prepareFileExecutor.shutdown();
        bulkInsertFileExecutor.shutdown();
    }

    /**
     * insert single file into database
     * @param file
     * @param replacers
     */
    public void bulkInsertFile(final File file, final MatchReplacer... replacers) {
        startedInsertion.incrementAndGet();
        long start = System.nanoTime();

        Future<File> futureOutputFile = prepareFileExecutor.submit(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return MatchReplacer.matchReplace(file, AbstractBulkInsertionManager.ROWDELIM, replacers);
            }
        });


        // The caller blocks until preparation ends, so the next file's preparation overlaps only
        // with the previous file's insert.
        while (!futureOutputFile.isDone()) {
            Stuff.zzz(500);
        }

        File outputFileTmp = null;
        try {
            outputFileTmp = futureOutputFile.get();
            log.info("Prepared " + file.getParentFile() + "\\" + file.getName() + " for bulk insert (" + outputFileTmp.length() / 1024 / 1024 + " MB) in " + ((float) Math.round(System.nanoTime() - start)) / 1000000000 + " seconds");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("Interrupted while preparing " + file + " for bulk insert", e);
            // A failed preparation still counts as finished; otherwise the wait in bulkInsertFiles
            // would never end.
            finishedInsertion.incrementAndGet();
            return;
        } catch (ExecutionException e) {
            log.error("Failed to prepare " + file + " for bulk insert", e);
            finishedInsertion.incrementAndGet();
            return;
        }

        // Waits until the single insert thread is free before queuing.
        while (bulkInsertFileExecutor.getActiveCount() >= bulkInsertFileExecutor.getCorePoolSize()) {
            Stuff.zzz(500);
        }
        // Only reached when preparation succeeded.
        final File outputFile = outputFileTmp;
        bulkInsertFileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BulkInserter.bulkInsertFile(outputFile, connection);
                } finally {
                    // Counted in finally, so an exception during the insert still ends the wait.
                    finishedInsertion.incrementAndGet();
                }
            }
        });

    }
}
